package com.mivarex.pose.model;

import java.io.Serializable;

/**
 * One pose category on the main screen (title, content, image, image2 as drawable ids) or one
 * pose in the float window (url1 thumbnail and pose, url2 sample, isvip "N" for free, titleKey).
 */
public class MainBean implements Serializable {
    /**
     * Serializable lets a bean travel in a Bundle, so every field must stay serializable.
     */
    private String title;
    private String content;
    /**
     * Drawable ids can change between builds, so a serialized copy is valid only within the same
     * build.
     */
    private int image;
    private int image2;
    private String url1;
    private String url2;
    private String isvip;
    private String titleKey;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getImage2() {
        return image2;
    }

    public void setImage2(int image2) {
        this.image2 = image2;
    }

    public String getUrl1() {
        return url1;
    }

    public String getUrl2() {
        return url2;
    }

    public String getIsvip() {
        return isvip;
    }

    public String getTitleKey() {
        return titleKey;
    }
}
