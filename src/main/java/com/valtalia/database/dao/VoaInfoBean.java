/*
 * Plain holder of one row: a nullable Long id, filled from the row id after insert, and the
 * issue's JSON as text.
 */
package com.valtalia.database.dao;

/**
 * Entity of table "VOA_INFO_BEAN": the JSON of the latest VOA issue.
 */
public class VoaInfoBean {

    /**
     * Left null for a new entity so the DAO binds NULL and SQLite assigns the id.
     */
    private Long id;
    private String jsonData;

    public VoaInfoBean() {
    }

    public VoaInfoBean(Long id, String jsonData) {
        this.id = id;
        this.jsonData = jsonData;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJsonData() {
        return this.jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
