/*
 * Holds one configs row. The id is kept but never read back, and ConfigManager stores only the tag
 * and the value.
 */
package com.cymezo.ms.models;

/**
 * A setting: one value under a tag.
 */
public class Config {

    private Long id;
    private String tag;
    private String value;

    public Config(Long id, String tag, String value) {
        this.id = id;
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }
}
