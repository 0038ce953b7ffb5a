/*
 * Holds one timestamp string, set by the constructor and read through getTimestamp.
 */
package com.aldevia;

public class EmployeeBean {

    String timestamp;

    public EmployeeBean(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
