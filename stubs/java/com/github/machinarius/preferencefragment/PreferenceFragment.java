/*
 * Stand-in for the machinarius PreferenceFragment library (a PreferenceFragment for the support
 * library's Fragment), which no registry serves here: written for this app from its caller
 * (SettingsFragment). It shows the preferences of the default SharedPreferences in a ListView with
 * id android.R.id.list. Android keeps PreferenceManager's constructor and dispatch methods hidden,
 * so they are reached by reflection (android-all, as used under Robolectric, holds them).
 */
package com.github.machinarius.preferencefragment;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Unlike the library, which saves the preference hierarchy's state with the fragment's instance
 * state and restores it, this stub keeps none, so an open preference dialog is not brought back
 * after the fragment is recreated.
 */
public abstract class PreferenceFragment extends Fragment {

    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;
    private ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> constructor =
                    PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            preferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
        } catch (Exception e) {
            throw new RuntimeException("cannot create a PreferenceManager", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The library inflates its own list layout and binds the screen from onActivityCreated or
        // through a posted message; here the list is built in code and bound at once.
        FrameLayout root = new FrameLayout(inflater.getContext());
        list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        root.addView(list, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bind();
        return root;
    }

    @Override
    public void onDestroyView() {
        list = null;
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatch("dispatchActivityStop");
    }

    /** Hands a result to the preference that asked for it (RingtonePreference's picker). */
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Method method = PreferenceManager.class.getDeclaredMethod("dispatchActivityResult",
                    int.class, int.class, android.content.Intent.class);
            method.setAccessible(true);
            method.invoke(preferenceManager, requestCode, resultCode, data);
        } catch (Exception e) {
            throw new RuntimeException("cannot hand on the result " + requestCode, e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispatch("dispatchActivityDestroy");
    }

    /** Inflates the preference XML (adding to what is already shown) and binds it to the list. */
    public void addPreferencesFromResource(int preferencesResId) {
        if (preferenceManager == null) {
            throw new IllegalStateException("call addPreferencesFromResource after super.onCreate");
        }
        try {
            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
                    android.content.Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            preferenceScreen = (PreferenceScreen) inflate.invoke(preferenceManager,
                    getActivity(), preferencesResId, preferenceScreen);
            Method setPreferences = PreferenceManager.class.getDeclaredMethod("setPreferences",
                    PreferenceScreen.class);
            setPreferences.setAccessible(true);
            setPreferences.invoke(preferenceManager, preferenceScreen);
        } catch (Exception e) {
            throw new RuntimeException("cannot inflate preferences " + preferencesResId, e);
        }
        bind();
    }

    private void bind() {
        if (list != null && preferenceScreen != null) {
            preferenceScreen.bind(list);
        }
    }

    private void dispatch(String methodName) {
        if (preferenceManager == null) {
            return;
        }
        try {
            Method method = PreferenceManager.class.getDeclaredMethod(methodName);
            method.setAccessible(true);
            method.invoke(preferenceManager);
        } catch (Exception e) {
            // only tells registered preferences (their open dialogs) of the stop or destroy
        }
    }
}
