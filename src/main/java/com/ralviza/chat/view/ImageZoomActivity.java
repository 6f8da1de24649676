package com.ralviza.chat.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralviza.chat.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one local image whose filesystem path arrives in the "img_uri" extra.
 */
public class ImageZoomActivity extends Activity {
	
	ImageView imageView;
	String imageUri;
	ImageLoader imageLoader;
	uk.co.senab.photoview.PhotoViewAttacher attacher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_activity);
		imageUri = getIntent().getStringExtra("img_uri");
		// A missing or empty path closes the screen with a toast, so nothing below runs without a
		// path.
		if (imageUri == null || imageUri.length() == 0) {
			Toast.makeText(getBaseContext(), "can't show your picture.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		imageLoader = ImageLoader.getInstance();
		imageView = findViewById(R.id.img_main);
		imageLoader.displayImage("file://" + imageUri, imageView, new ImageLoadListener(this));
	}

}
