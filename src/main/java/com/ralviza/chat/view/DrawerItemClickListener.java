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
        // Items of type 2 do nothing on click. Other items set the subtitle and call drawerLayout
        // even with no fragment, in which case the content stays as it was.
        if(activity.drawerItems.get(position).getType() != 2){
            if(activity.drawerItems.get(position).getFragment() != null){
                activity.fragmentManager.a().a(R.id.content, activity.drawerItems.get(position).getFragment()).a();
            }
            activity.toolbar.setSubtitle(activity.drawerItems.get(position).getTitle());
            activity.drawerLayout.e(Gravity.START);
        }
    }
}
