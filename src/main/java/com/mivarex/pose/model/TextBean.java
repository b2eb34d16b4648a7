package com.mivarex.pose.model;

/**
 * A tab of the pose panel: its label and the key it filters the poses by.
 */
public class TextBean {
    private String text;
    private String key;

    /**
     * The no-argument constructor lets Gson build tabs from the pose data JSON.
     */
    public TextBean() {
    }

    public TextBean(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public String getKey() {
        return key;
    }
}
