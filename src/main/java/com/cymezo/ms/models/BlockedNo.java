/*
 * Holds an optional row id and the number text. Only the number is read back, and BlockedNoManager
 * deletes by it.
 */
package com.cymezo.ms.models;

/**
 * A phone number the call blocker ends calls from.
 */
public class BlockedNo {

    private Long id;
    private String phoneNumber;

    public BlockedNo(Long id, String phoneNumber) {
        this.id = id;
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
