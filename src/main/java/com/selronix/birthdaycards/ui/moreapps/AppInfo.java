/*
 * A read-only value with getters only. Its fields are filled by deserialising the service response
 * and otherwise keep Java defaults: null strings and order 0.
 */
package com.selronix.birthdaycards.ui.moreapps;

/**
 * One of the developer's other apps, as the web service lists it.
 */
public class AppInfo {

    private String appId;
    private String name;
    private String description;
    private int order;

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getOrder() {
        return order;
    }
}
