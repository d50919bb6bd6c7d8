/*
 * Two kinds with fixed ints, 0 and 1. A stored int must equal one of them for TypeConverter to map
 * it back.
 */
package com.cymezo.ms.models;

/**
 * The kind of a threat; value() is what is stored and sent.
 */
public enum Type {
    Malware(0), File(1);

    private final int value;

    Type(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
