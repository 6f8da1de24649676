package com.ralviza.chat.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class TimelineItemClickListener implements AdapterView.OnItemClickListener{

    final TimelineFragment fragment;

    TimelineItemClickListener(TimelineFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(fragment.context, ActivityChat.class);
        // The sender's username is passed under the key "id". ActivityChat is started before
        // getActivity().finish() runs.
        intent.putExtra("id", fragment.updates.get(position).getFrom().getUsername());
        fragment.startActivity(intent);
        fragment.getActivity().finish();
    }
}
