/*
 * Shows preferences from R.xml.setting on a support-library PreferenceFragment and pads the
 * preference list equally on every side.
 */
package com.ralviza.chat.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralviza.chat.R;
import com.ralviza.chat.android.AndroidUtilities;

public class SettingsFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // The null check skips the padding when super returns no view; the same dp(16.0F) value
        // goes to the left, top, right and bottom.
        if(view != null) {
            view.findViewById(android.R.id.list).setPadding(AndroidUtilities.dp(16.0F), AndroidUtilities.dp(16.0F), AndroidUtilities.dp(16.0F), AndroidUtilities.dp(16.0F));
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting);
    }
}
