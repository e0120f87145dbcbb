package com.valtalia.database.dao;

/**
 * Entity of table "VOA_WORD_INFO": one word-book entry; desc (the key) holds the TranslateInfo JSON.
 */
public class VoaWordInfo {

    private Long time;
    private String desc;

    public VoaWordInfo() {
    }

    public VoaWordInfo(Long time, String desc) {
        this.time = time;
        this.desc = desc;
    }

    public Long getTime() {
        return this.time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
