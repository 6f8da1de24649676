/*
 * Handles a tap on a transfer's toggle control by giving ChatAdapter.chooseSaveLocation the
 * message at the stored position, together with its progress wheel and layout. The index is read
 * from adapter.messages when the click happens, so it must still refer to the intended message.
 */
package com.ralviza.chat.view.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import com.pnikosis.materialishprogress.ProgressWheel;

class TransferToggleClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final int position;
    final ProgressWheel progressWheel;
    final RelativeLayout layout;

    TransferToggleClickListener(ChatAdapter adapter, int position,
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
