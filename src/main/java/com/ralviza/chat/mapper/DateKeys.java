/*
 * Joins year, month and day into a hyphenated key, padding a one-digit month or day with a zero;
 * all three values are used exactly as passed.
 */
package com.ralviza.chat.mapper;

public class DateKeys
{
    public static String buildDateKey(int y, int m, int d)
    {
        String year = String.valueOf(y);
        String month = String.valueOf(m);
        String day = String.valueOf(d);
        if(month.length() == 1)
        {
            month = "0" + month;
        }
        if(day.length() == 1)
        {
            day = "0" + day;
        }
        return year + "-" + month + "-" + day;
    }
}
