package com.seltetra.databases;

/**
 * A video in the favorites or the play history, keyed by rowUrl (the page or file it came from).
 * playing and selected are the lists' marks.
 */
public class VideoBean {
    public String name;
    public String rowUrl;
    public String picUrl;
    public long lastTime;
    public boolean playing;
    public boolean selected;
}
