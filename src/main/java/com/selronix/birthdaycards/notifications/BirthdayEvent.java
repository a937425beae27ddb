/*
 * A serializable value for one birthday. The name and date fields can change, but the id and the
 * notification flag are fixed at construction. hasYear tests for the 1900 placeholder, and
 * getCalendar turns the stored year, month and day into a Calendar for display.
 */
package com.selronix.birthdaycards.notifications;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A birthday of RemindersActivity, saved as JSON and handed to its alarm. An unknown year is
 * saved as 1900; the month counts from 0, as in Calendar.
 */
public class BirthdayEvent implements Serializable {

    private String name;
    private final int id;
    private int year;
    private int month;
    private int day;
    private final boolean notification;

    public BirthdayEvent(String name, int id, int year, int month, int day, boolean notification) {
        this.name = name;
        this.id = id;
        this.year = year;
        this.month = month;
        this.day = day;
        this.notification = notification;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /** False for a birthday saved without its year. */
    public boolean hasYear() {
        return year != 1900;
    }

    /** A new Calendar on the event's date. */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Clears the time fields that getInstance filled from the current moment. The result is
        // midnight on the event's date, and two calls for the same event compare equal.
        calendar.clear();
        // Calendar is lenient by default, so an invalid date rolls over instead of failing. For
        // example, day 31 of month 3 (April) becomes 1 May.
        calendar.set(year, month, day);
        return calendar;
    }
}
