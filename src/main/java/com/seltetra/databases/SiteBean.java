/*
 * Serializable holder for one site entry: names, icon and raw URLs, a selection flag, an id, an
 * update time, icon bytes, a package name and an icon color.
 */
package com.seltetra.databases;

import java.io.Serializable;

public class SiteBean implements Serializable{
    public String name;
    public String nameMd5;
    public String iconUrl;
    public String rowUrl;
    public boolean selected = false;
    public int id;
    public long updateTime;
    public byte[] picBuffer;

    public String packageName;

    public int iconColor;

    @Override
    public String toString() {
        // updateTime is concatenated into a String so that it fits the %s slot. id alone uses %d.
        return String.format("\n id:%d ## rowUrl:%s,name is %s ## nameMd5 is %s ## icon url is %s ##update time is :%s,##packageName is :%s"
                , id,rowUrl, name, nameMd5,iconUrl , ""+ updateTime,packageName);
    }

}
