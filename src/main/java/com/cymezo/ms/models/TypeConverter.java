/*
 * Walks Type.values() and returns the constant whose value() equals the int, or null for any other
 * int, such as 2.
 */
package com.cymezo.ms.models;

/**
 * Gives the Type of a stored value.
 */
public class TypeConverter {

    public Type convertToEntityProperty(int value) {
        for (Type type : Type.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        return null;
    }
}
