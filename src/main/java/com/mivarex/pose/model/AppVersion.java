package com.mivarex.pose.model;

/**
 * Update info carried as JSON in Version.data.
 */
public class AppVersion {
    /** Channels the update is for; "all" means every channel. */
    private String channel;
    /**
     * There are no setters: every field comes from the JSON, and a missing key leaves null, 0 or
     * false.
     */
    private String url;
    private String version;
    private int version_i;
    /** Size of the package in bytes, as a number string. */
    private String target_size;
    private String update_log;
    private boolean isforce;

    public String getChannel() {
        return channel;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public int getVersion_i() {
        return version_i;
    }

    public String getTarget_size() {
        return target_size;
    }

    public String getUpdate_log() {
        return update_log;
    }

    public boolean isIsforce() {
        return isforce;
    }
}
