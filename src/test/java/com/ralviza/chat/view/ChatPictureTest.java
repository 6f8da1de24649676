package com.ralviza.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.ralviza.chat.LocalServers;
import com.ralviza.chat.R;
import com.ralviza.chat.core.filetransfer.upload.UploadService;
import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.mapper.MessageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/** Pictures from the camera and the gallery go up to the backend and on to the friend as file tags. */
@RunWith(RobolectricTestRunner.class)
public class ChatPictureTest {

	@Test
	public void cameraAndGalleryPicturesReachTheFriendAndAFailedUploadIsRetried() throws Exception {
		ChatScreen screen = new ChatScreen("fotografer", "penonton");

		// The camera writes its picture where the app asked; the backend then refuses the upload
		// (the password was changed meanwhile), so the row offers retry.
		screen.attach(R.id.action_camera);
		Intent camera = shadowOf(screen.chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		try (OutputStream out = screen.app.getContentResolver()
				.openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(new byte[1500]);
		}
		shadowOf(screen.chat).receiveResult(camera, Activity.RESULT_OK, null);
		// The row shows its progress wheel as soon as the result arrives, before any upload
		// service has run.
		assertEquals(View.VISIBLE, screen.lastRow().findViewById(R.id.pgr_content).getVisibility());
		// The upload service runs only after this change, so its attempt must fail and leave the
		// retry button showing.
		LocalServers.account("fotografer", "berubah");
		screen.runStartedService(UploadService.class);
		ChatScreen.until(() -> screen.lastRow().findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE);

		// Restoring PASSWORD before the retry click lets the second UploadService run succeed.
		LocalServers.account("fotografer", ChatScreen.PASSWORD);
		screen.lastRow().findViewById(R.id.btn_retry).performClick();
		// Retry again only asks Android to start UploadService, so the test must run it by hand.
		screen.runStartedService(UploadService.class);
		ContentFile sent = MessageUtils.parseFile(screen.nextReceived().getBody());
		assertTrue(sent.getUrl().endsWith(".jpg"));
		assertEquals(1500, new File("target/servers/uploads", sent.getUrl()).length());
		ChatScreen.until(() -> screen.lastRow().findViewById(R.id.img_content).getVisibility() == View.VISIBLE);

		// The gallery hands back a picture of its own.
		screen.attach(R.id.action_picture);
		Intent gallery = shadowOf(screen.chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		File picked = new File(screen.app.getCacheDir(), "galeri.png");
		Files.write(picked.toPath(), new byte[700]);
		shadowOf(screen.chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		screen.runStartedService(UploadService.class);
		sent = MessageUtils.parseFile(screen.nextReceived().getBody());
		assertEquals(700, new File("target/servers/uploads", sent.getUrl()).length());
		// Two rows: the retried camera picture and the gallery picture; the failed attempt added
		// no row of its own.
		assertEquals(2, screen.chat.messageList.getAdapter().getCount());
	}
}
