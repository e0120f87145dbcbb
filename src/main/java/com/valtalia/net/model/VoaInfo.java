package com.valtalia.net.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * One article of a feed. Two VoaInfo are equal when they are the same post (favourites are
 * compared after a JSON round trip).
 */
public class VoaInfo implements Serializable {
    /** Position in the feed; the first tab pages with maxId = the last id shown. */
    public int id;
    public String updatedAt;
    /** The sentence being played, counted from 1; null when not set. */
    public Integer curChapter;
    public Data data;

    public static class Data implements Serializable {
        public String title;
        /** The audio. */
        public String url;
        /** The sentences: one JSON object per line, lines separated by CRLF. */
        public String text;
        public Image image;
        public Post post;
    }

    public static class Image implements Serializable {
        public String url;
    }

    public static class Post implements Serializable {
        public String objectId;
        public int pageviews;
        public String lectureUrl;
    }

    private String key() {
        if (data == null) return null;
        return data.post != null && data.post.objectId != null ? data.post.objectId : data.url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof VoaInfo && Objects.equals(key(), ((VoaInfo) o).key());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key());
    }
}
