/*
 * Opens ImageZoomActivity for a tapped image, passing the file's local name as the "img_uri" extra
 * and starting the activity from the adapter's context.
 */
package com.ralviza.chat.view.adapter;

import android.content.Intent;
import android.view.View;

import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.view.ImageZoomActivity;

class ImageZoomClickListener implements View.OnClickListener {
   final ChatAdapter adapter;
   final ContentFile file;

   ImageZoomClickListener(ChatAdapter adapter, ContentFile file) {
      super();
      this.adapter = adapter;
      this.file = file;
   }


   public void onClick(View view) {
      Intent intent = new Intent(adapter.context, ImageZoomActivity.class);
      // The extra holds the plain string from getLocalname, not a parsed Uri object.
      intent.putExtra("img_uri", file.getLocalname());
      adapter.context.startActivity(intent);
   }

}
