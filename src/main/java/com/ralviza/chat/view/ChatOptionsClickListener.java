/*
 * Toggles the chat screen's emoji panel, reading activity.emojiPanelOpen to choose between
 * setEmojiPanel(true) and closeEmojiPanel().
 */
package com.ralviza.chat.view;

import android.view.View;

class ChatOptionsClickListener implements View.OnClickListener {

    final ActivityChat activity;

    ChatOptionsClickListener(ActivityChat activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(!activity.emojiPanelOpen){
            activity.setEmojiPanel(true);
        }else{
            activity.closeEmojiPanel();
        }
    }
}
