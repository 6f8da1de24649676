/*
 * Checks two outgoing attachments in a ChatScreen chat. The file picker's GET_CONTENT request is
 * answered with a 900-byte file from the cache. The camcorder's request is answered by writing
 * 1200 bytes to its EXTRA_OUTPUT uri. After each answer the test runs UploadService and reads the
 * tag the friend receives. The video row then opens ActivityVidPlayer, whose VideoView must start
 * on the uploaded bytes and finish the player on completion.
 */
package com.ralviza.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralviza.chat.R;
import com.ralviza.chat.core.filetransfer.upload.UploadService;
import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.mapper.MessageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/** A picked file and a recorded video go up and on to the friend; the video plays and closes at its end. */
@RunWith(RobolectricTestRunner.class)
public class ChatFileVideoTest {

	@Test
	public void pickedFileAndRecordedVideoReachTheFriendAndTheVideoPlays() throws Exception {
		ChatScreen screen = new ChatScreen("perekam", "pemirsa");

		screen.attach(R.id.action_file);
		Intent picker = shadowOf(screen.chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		File picked = new File(screen.app.getCacheDir(), "jadwal.pdf");
		Files.write(picked.toPath(), new byte[900]);
		// receiveResult hands the chat's onActivityResult an OK result whose data is the picked
		// file's uri, as a picker would return it.
		shadowOf(screen.chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		screen.runStartedService(UploadService.class);
		ContentFile file = MessageUtils.parseFile(screen.nextReceived().getBody());
		assertEquals("jadwal.pdf", file.getName());
		assertEquals(900, new File("target/servers/uploads", file.getUrl()).length());
		// The row's path text is filled in asynchronously, so the test waits until it ends with
		// the picked file's name.
		ChatScreen.until(() -> ((TextView) screen.lastRow().findViewById(R.id.txt_file_path)).getText().toString()
				.endsWith("/jadwal.pdf"));

		screen.attach(R.id.action_video);
		Intent recorder = shadowOf(screen.chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.getAction());
		// The app chooses where the video goes and passes that uri as EXTRA_OUTPUT; the test
		// writes there itself, and the result below carries no data, so the app must rely on the
		// uri it chose.
		try (OutputStream out = screen.app.getContentResolver()
				.openOutputStream((Uri) recorder.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(new byte[1200]);
		}
		shadowOf(screen.chat).receiveResult(recorder, Activity.RESULT_OK, null);
		screen.runStartedService(UploadService.class);
		ContentFile video = MessageUtils.parseFile(screen.nextReceived().getBody());
		assertTrue(video.getUrl().endsWith(".mp4"));
		assertEquals(1200, new File("target/servers/uploads", video.getUrl()).length());
		ChatScreen.until(() -> screen.lastRow().findViewById(R.id.rl_video).getVisibility() == View.VISIBLE);

		screen.lastRow().findViewById(R.id.img_video).performClick();
		Intent play = shadowOf(screen.chat).getNextStartedActivity();
		ActivityVidPlayer player = Robolectric.buildActivity(ActivityVidPlayer.class, play).setup().get();
		ShadowVideoView shown = shadowOf((VideoView) player.findViewById(R.id.vid_player_video));
		// The path given to the VideoView must point at a file that holds the same 1200 bytes.
		assertEquals(1200, new File(shown.getVideoPath()).length());
		assertEquals(ShadowVideoView.START, shown.getCurrentVideoState());
		// Calling the completion listener by hand ends playback; the player screen must then
		// finish.
		shown.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}
}
