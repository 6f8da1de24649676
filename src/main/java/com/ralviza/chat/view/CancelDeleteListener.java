/*
 * Cancels a pending friend deletion by dismissing the confirmation dialog that the popup menu
 * stored on the friend list fragment; nothing is removed.
 */
package com.ralviza.chat.view;

import android.view.View;

class CancelDeleteListener implements android.view.View.OnClickListener {
    final PopupMenuItemListener popupItem;

    CancelDeleteListener(PopupMenuItemListener popupItem) {
        this.popupItem = popupItem;
    }

    @Override
    public void onClick(View v) {
        // Close the confirmation dialog
        popupItem.longClickListener.fragment.dialog.dismiss();
    }
}
