/*
 * Holds one call-log entry: number, caller name, call type, date and a repeat count. The first
 * four are fixed at construction, while total starts at 0 and changes only through setTotal.
 */
package com.cymezo.ms.models;

/**
 * One call of the device's call log; total counts the repeats of one number grouped into it.
 */
public class CallLog {

    private String phoneNumber;
    private String callersName;
    /**
     * Stored as given; the contact picked in CallBlockerActivity uses 0 for both the type and the
     * date.
     */
    private int callType;
    private long callDate;
    private int total;

    public CallLog(String phoneNumber, String callersName, int callType, long callDate) {
        this.phoneNumber = phoneNumber;
        this.callersName = callersName;
        this.callType = callType;
        this.callDate = callDate;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCallersName() {
        return callersName;
    }

    public int getCallType() {
        return callType;
    }

    public long getCallDate() {
        return callDate;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
