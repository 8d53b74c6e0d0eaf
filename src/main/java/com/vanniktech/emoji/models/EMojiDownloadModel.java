/*
 * Has no setters and only the default constructor, so each getter returns null until something
 * outside this class assigns the private fields.
 */
package com.vanniktech.emoji.models;

/**
 * One downloadable emoji pack from the pack list JSON: its display name, preview image URL (may be
 * empty) and key, which names the downloaded archive.
 */
public class EMojiDownloadModel {

    private String name;
    private String image;
    private String key;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getKey() {
        return key;
    }
}
