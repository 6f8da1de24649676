/*
 * Shows the given message as a long toast on the login screen when run.
 */
package com.ralviza.chat.view;

import android.widget.Toast;

class ShowToastRunnable
    implements Runnable
{

    final ActivityLogin login;
    final String message;

    ShowToastRunnable(ActivityLogin activitylogin, String message)
    {
        login = activitylogin;
        this.message = message;
    }

    public void run()
    {
        Toast.makeText(login.appContext, message, Toast.LENGTH_LONG).show();
    }
}
