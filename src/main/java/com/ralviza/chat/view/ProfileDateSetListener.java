/*
 * Writes the date chosen in the picker into the birthday field, in the format built by DateKeys.
 */
package com.ralviza.chat.view;

import com.ralviza.chat.mapper.DateKeys;
import com.fourmob.datetimepicker.date.DatePickerDialog;

class ProfileDateSetListener
    implements DatePickerDialog.OnDateSetListener
{

    final ActivityMyProfile profile;

    ProfileDateSetListener(ActivityMyProfile activitymyprofile)
    {
        profile = activitymyprofile;
    }

    // The picker's month is zero-based
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day)
    {
        // A picker month of 2 is passed on as 3, because DatePickerDialog counts months from 0.
        profile.birthdayEdit.setText(DateKeys.buildDateKey(year, month + 1, day));
    }
}
