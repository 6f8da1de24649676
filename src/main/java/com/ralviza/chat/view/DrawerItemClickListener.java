/*
 * Handles taps on the main drawer: for an item whose type is not 2 it swaps in that item's
 * fragment, when it has one, sets the toolbar subtitle to the item's title and closes the drawer.
 */
package com.ralviza.chat.view;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.ralviza.chat.R;

class DrawerItemClickListener implements AdapterView.OnItemClickListener{

    final MainActivity activity;

    DrawerItemClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on a type 2 item does nothing at all.
        if(activity.menuItems.get(position).getType() != 2){
            if(activity.menuItems.get(position).getFragment() != null){
                activity.fragmentManager.beginTransaction().replace(R.id.content, activity.menuItems.get(position).getFragment()).commit();
            }
            activity.toolbar.setSubtitle(activity.menuItems.get(position).getTitle());
            activity.drawerLayout.closeDrawer(Gravity.START);
        }
    }
}
