package com.mivarex.pose.model;

/**
 * A server answer whose data is a plain string (a flag, a key, or JSON parsed again by the caller).
 */
public class Version {
    /**
     * No setters: both fields keep their defaults (0 and null) unless something fills them from
     * outside this class.
     */
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
