/*
 * Posted after a WeChat login succeeds, carrying the user's name and avatar URL.
 */
package com.seltetra.mytube.activity.event;

public class EventLoginSuccess {

    public String name;
    public String icon;

    public EventLoginSuccess(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }
}
