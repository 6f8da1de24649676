/*
 * Formats Date values for display and compares them by calendar day, reading the fields through a
 * Calendar in the default time zone and locale.
 */
package com.ralviza.chat.mapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils
{

    public static String formatTime(Date dt)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(dt);

        // HOUR_OF_DAY runs from 0 to 23, so 9:05 in the evening becomes "21:05" once both fields
        // are padded.
        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String minute = String.valueOf(c.get(Calendar.MINUTE));

        if(hour.length() == 1)
        {
            hour = "0"+hour;
        }
        if(minute.length() == 1)
        {
            minute = "0" + minute;
        }

        return hour+":"+minute;
    }

    public static boolean isDifferentDay(Date fdt, Date ndt)
    {
        Calendar firstCalendar = Calendar.getInstance();
        firstCalendar.setTime(fdt);
        Calendar nextCalendar = Calendar.getInstance();
        nextCalendar.setTime(ndt);
        // Only year, month and day are compared, so 23:59 and 00:01 of the next day count as
        // different days, while any two times on one day do not.
        if(nextCalendar.get(Calendar.YEAR) != firstCalendar.get(Calendar.YEAR) || nextCalendar.get(Calendar.MONTH) != firstCalendar.get(Calendar.MONTH) ||
                nextCalendar.get(Calendar.DAY_OF_MONTH) != firstCalendar.get(Calendar.DAY_OF_MONTH))
        {
            return true;
        }
        return false;
    }

    public static String formatDateLong(Date d)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH counts from 0, hence the +1 before the text is reparsed as dd/MM/yyyy.
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String year = String.valueOf(c.get(Calendar.YEAR));
        SimpleDateFormat date_def_format = new SimpleDateFormat("dd/MM/yyyy");
        // Four or more M letters print the full month name in the default locale.
        SimpleDateFormat date_req_format = new SimpleDateFormat("dd MMMMM yyyy");
        String date_str;
        try
        {
            Date date = date_def_format.parse(day+"/"+month+"/"+year);
            date_str = date_req_format.format(date);
        } catch (ParseException e)
        {
            e.printStackTrace();
            // If parsing fails, the numeric day, month and year are joined by spaces instead.
            date_str = day + " " + month + " " + year;
        }
        return date_str;
    }
}
