package com.mivarex.pose.model;

/**
 * The code and error message every server answer carries.
 */
public class Respon {
    /**
     * Only the JSON fills these fields; there are no setters.
     */
    private int code;
    private String errmsg;

    public int getCode() {
        return code;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
