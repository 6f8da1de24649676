/*
 * Handles a tap on a transfer's stop control by passing the message at the stored position, with
 * its progress wheel and layout, to ChatAdapter.chooseSaveLocation. The position is resolved
 * against adapter.messages only at click time, so it must still point at the same message then.
 */
package com.ralviza.chat.view.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import com.pnikosis.materialishprogress.ProgressWheel;

class TransferStopClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final int position;
    final ProgressWheel progressWheel;
    final RelativeLayout layout;

    TransferStopClickListener(ChatAdapter adapter, int position,
                              ProgressWheel progressWheel, RelativeLayout layout) {
        super();
        this.adapter = adapter;
        this.position = position;
        this.progressWheel = progressWheel;
        this.layout = layout;
    }


    public void onClick(View view) {
        adapter.chooseSaveLocation(adapter.messages.get(position), progressWheel, layout);
    }
}
