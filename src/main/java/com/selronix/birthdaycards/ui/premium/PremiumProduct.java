/*
 * A read-only value filled by deserialising the service's product list. A missing key leaves a
 * null string or an order of 0.
 */
package com.selronix.birthdaycards.ui.premium;

/**
 * What the full version gives, as the web service lists it.
 */
public class PremiumProduct {

    private String title;
    private String description;
    private int order;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getOrder() {
        return order;
    }
}
