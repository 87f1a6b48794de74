/*
 * Holds one search site's URL and display name as given.
 */
package com.seltetra.entity;

public class SearchSiteEntity {
    public String url;
    public String name;

    public SearchSiteEntity(String url, String name) {
        this.url = url;
        this.name = name;
    }
}
