package com.ralviza.chat.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ralviza.chat.entity.RecentUpdate;

class TimelineItemClickListener implements AdapterView.OnItemClickListener{

    final TimelineFragment fragment;

    TimelineItemClickListener(TimelineFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(fragment.context, ActivityChat.class);
        // The sender's username is passed under the key "id", read from the adapter the list shows
        // (a reload may have replaced updates). ActivityChat is started before
        // getActivity().finish() runs.
        intent.putExtra("id", ((RecentUpdate) parent.getItemAtPosition(position)).getFrom().getUsername());
        fragment.startActivity(intent);
        fragment.getActivity().finish();
    }
}
