package com.seltetra.entity;

/**
 * A picture on the phone (MediaStore): its file, its thumbnail file ("" when it has none) and its
 * file name.
 */
public class LocalImage {
    public String filePath;
    public String thumnailPath;
    public String fileName;

    public LocalImage(String filePath, String thumnailPath, String fileName) {
        this.filePath = filePath;
        this.thumnailPath = thumnailPath;
        this.fileName = fileName;
    }
}
