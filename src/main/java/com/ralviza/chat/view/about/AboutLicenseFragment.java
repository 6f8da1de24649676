/*
 * Shows the static about_license layout as a fragment page. It is inflated with a null root, so
 * the container does not apply its root's layout attributes.
 */
package com.ralviza.chat.view.about;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralviza.chat.R;

public class AboutLicenseFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about_license, null);
    }
}
