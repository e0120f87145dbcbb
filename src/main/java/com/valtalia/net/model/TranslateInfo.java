package com.valtalia.net.model;

import java.io.Serializable;
import java.util.List;

/** A dictionary entry. */
public class TranslateInfo implements Serializable {
    public String word_name;
    public List<Symbol> symbols;

    public static class Symbol implements Serializable {
        /** British phonetic, and the URL of its sound. */
        public String ph_en;
        public String ph_en_mp3;
        public List<Part> parts;
    }

    public static class Part implements Serializable {
        /** Part of speech, e.g. "n.". */
        public String part;
        public List<String> means;
    }
}
