package com.seltetra.entity;

/**
 * A song on the phone (MediaStore): its title, file path and duration in milliseconds.
 */
public class MusicInfo {
    public String musicName;
    public String data;
    public long duration;

    public MusicInfo(String musicName, String data, long duration) {
        this.musicName = musicName;
        this.data = data;
        this.duration = duration;
    }
}
