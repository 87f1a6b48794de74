package com.seltetra.entity;

/**
 * An album (MediaStore bucket): its name and the file of its cover picture.
 */
public class LocalImageGallery {
    public String galleryName;
    public String filePath;

    public LocalImageGallery(String galleryName, String filePath) {
        this.galleryName = galleryName;
        this.filePath = filePath;
    }
}
