/*
 * Event payload that wraps one Site, exposed through the public mSite field.
 */
package com.seltetra.mytube.activity.event;

import com.seltetra.entity.Site;

public class EventSiteBean {

    public Site mSite;
    public EventSiteBean(Site site) {
        this.mSite = site;

    }
}
