package com.seltetra.entity;

import android.graphics.Bitmap;

/**
 * A video on the phone (MediaStore): its name, file path and thumbnail file, or a bitmap made from
 * the video when MediaStore has no thumbnail.
 */
public class LocalEntityVideo {
    public String name;
    public String path;
    public String thumnailPath;
    public Bitmap bitmap;

    public LocalEntityVideo(String name, String path, String thumnailPath, Bitmap bitmap) {
        this.name = name;
        this.path = path;
        this.thumnailPath = thumnailPath;
        this.bitmap = bitmap;
    }
}
