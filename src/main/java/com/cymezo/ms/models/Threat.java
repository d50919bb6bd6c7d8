/*
 * Holds a threats row: its id, its Type and its content text. ThreatsManager writes the type's
 * value() and the content, and it deletes by id.
 */
package com.cymezo.ms.models;

/**
 * A threat found by a scan. For Malware the content is a package name, for File a file path.
 * A null id marks a threat that isn't stored.
 */
public class Threat {

    private Long id;
    private Type type;
    private String content;

    public Threat(Long id, Type type, String content) {
        this.id = id;
        this.type = type;
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
