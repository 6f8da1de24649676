package com.ralviza.chat.view;

import android.view.View;

/**
 * Chooses hint or list from updates.size(). updates must be non-null, which onCreate(Bundle) ensures.
 */
class EmptyStateRunnable implements Runnable {

    final TimelineFragment fragment;

    EmptyStateRunnable(TimelineFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if(fragment.updates.size() > 0){
            fragment.hintView.setVisibility(View.GONE);
            fragment.listView.setVisibility(View.VISIBLE);
        }else{
            fragment.hintView.setVisibility(View.VISIBLE);
            fragment.listView.setVisibility(View.GONE);
        }
    }
}
