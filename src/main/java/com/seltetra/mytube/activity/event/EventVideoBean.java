package com.seltetra.mytube.activity.event;

/**
 * A cast of rawUrl started (actionType 1) or failed (2).
 */
public class EventVideoBean {
    public String rawUrl;
    public int actionType;
    public String name;

    public EventVideoBean(String rawUrl, int actionType, String name) {
        this.rawUrl = rawUrl;
        this.actionType = actionType;
        this.name = name;
    }
}
