package com.valtalia.database.dao;

/**
 * Entity of table "TAB_LIST_BEAN": the cached JSON of the home-screen publisher tabs.
 */
public class TabListBean {

    private Long id;
    private String jsonData;

    public TabListBean() {
    }

    public TabListBean(Long id, String jsonData) {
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
