/*
 * Reacts to a faculty choice on the profile form by passing the selected faculty to selectFaculty.
 */
package com.ralviza.chat.view;

import android.view.View;
import android.widget.AdapterView;

class ProfileSpinnerListener
    implements android.widget.AdapterView.OnItemSelectedListener
{

    final ActivityMyProfile profile;

    ProfileSpinnerListener(ActivityMyProfile activitymyprofile)
    {
        profile = activitymyprofile;
    }

    public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l)
    {
        // Position i indexes profile.faculties, so that list must be in the spinner's order.
        profile.selectFaculty(profile.faculties.get(i));
    }

    public void onNothingSelected(AdapterView<?> adapterview)
    {
    }
}
