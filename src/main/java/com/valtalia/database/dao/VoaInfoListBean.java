package com.valtalia.database.dao;

/**
 * Entity of table "VOA_INFO_LIST_BEAN": the cached article list (JSON) of one tab, keyed by the tab's id.
 */
public class VoaInfoListBean {

    private String key;
    private String jsonData;

    public VoaInfoListBean() {
    }

    public VoaInfoListBean(String key, String jsonData) {
        this.key = key;
        this.jsonData = jsonData;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getJsonData() {
        return this.jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
