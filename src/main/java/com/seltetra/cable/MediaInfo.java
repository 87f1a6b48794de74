package com.seltetra.cable;

/**
 * What a renderer plays: the title and the duration ("hh:mm:ss", or "NOT_IMPLEMENTED").
 */
public class MediaInfo {
    public String name;
    public String duration;

    public MediaInfo(String name, String duration) {
        this.name = name;
        this.duration = duration;
    }
}
