package com.gartaro.xhl;

/**
 * A calendar date handed to the library; month runs from 1 (January) to 12.
 */
public class YearMonthDay {

    public final int year;
    public final int month;
    public final int day;

    public YearMonthDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
