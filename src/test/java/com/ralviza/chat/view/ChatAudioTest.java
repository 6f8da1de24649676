/*
 * Tests the voice-message flow in a ChatScreen chat. The attachment menu opens ActivityRecording,
 * and the test writes 800 bytes into the file it records to. Save finishes the recorder and asks
 * Android to start UploadService, which the test runs by hand. The friend's client then receives a
 * file tag, and the upload is checked on disk. Discard and close must add no row. Finally the
 * friend echoes the tag back, and the new row's download, play and stop are checked through
 * ShadowMediaPlayer.
 */
package com.ralviza.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviza.chat.R;
import com.ralviza.chat.core.filetransfer.download.DownloadingService;
import com.ralviza.chat.core.filetransfer.upload.UploadService;
import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.mapper.MessageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A voice message recorded in ActivityRecording reaches the friend; discard and close send
 * nothing; a received voice message plays and stops from its row.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAudioTest {

	@Test
	public void recordedAudioReachesTheFriendAndAReceivedOnePlaysAndStops() throws Exception {
		ChatScreen screen = new ChatScreen("penyiar", "pendengar");

		ActivityRecording recording = record(screen);
		// Advances the main looper one second at a time, 65 times, so the recorder's timer ticks
		// as a clock would; 65 seconds must read 1:05, so minutes roll over after 59 seconds.
		for (int second = 0; second < 65; second++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertEquals("1:05", ((TextView) recording.findViewById(R.id.recording_timer)).getText().toString());
		recording.findViewById(R.id.recording_save).performClick();
		assertTrue(recording.isFinishing());
		// Saving only asks Android to start UploadService; runStartedService checks that request
		// and runs the service, which sends the tag the friend then receives.
		screen.runStartedService(UploadService.class);
		String body = screen.nextReceived().getBody();
		ContentFile sent = MessageUtils.parseFile(body);
		assertTrue(sent.getUrl().endsWith(".m4a"));
		// Uploads land under target/servers/uploads by the tag's url; the 800 bytes written in
		// record must arrive whole.
		assertEquals(800, new File("target/servers/uploads", sent.getUrl()).length());

		recording = record(screen);
		File discarded = new File(recording.filePath);
		recording.findViewById(R.id.recording_discard).performClick();
		assertTrue(recording.isFinishing());
		// Discard must delete the recorded file, while close simply leaves; neither adds a row, so
		// the count stays at the one saved message.
		assertFalse(discarded.exists());
		recording = record(screen);
		recording.findViewById(R.id.recording_close).performClick();
		assertTrue(recording.isFinishing());
		assertEquals(1, screen.chat.messageList.getAdapter().getCount());

		// The friend sends the same voice message back; its row downloads it, then plays and stops.
		screen.friendSends("penyiar@messenger.example", body);
		// The echoed tag arrives over XMPP on another thread, so until keeps idling the main
		// looper until the adapter shows the second row.
		ChatScreen.until(() -> screen.chat.messageList.getAdapter().getCount() == 2);
		screen.lastRow().findViewById(R.id.btn_download).performClick();
		screen.runStartedService(DownloadingService.class);
		ChatScreen.until(() -> screen.lastRow().findViewById(R.id.rl_audio).isShown());
		// The device's player knows any file as three seconds of sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The create listener captures the MediaPlayer the row makes, so the test can ask that
		// player whether it is playing.
		AtomicReference<MediaPlayer> speaker = new AtomicReference<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> speaker.set(player));
		ImageView play = (ImageView) screen.lastRow().findViewById(R.id.img_audio);
		// The same image toggles: the first click starts playback and shows the stop icon, and the
		// second stops it and shows play again.
		play.performClick();
		assertEquals(R.drawable.ic_media_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertTrue(speaker.get().isPlaying());
		play.performClick();
		assertEquals(R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertFalse(speaker.get().isPlaying());
	}

	/** Opens the recorder from the attachment menu; the microphone fills the file it records to. */
	private static ActivityRecording record(ChatScreen screen) throws Exception {
		screen.attach(R.id.action_audio);
		Intent intent = shadowOf(screen.chat).getNextStartedActivity();
		ActivityRecording recording = Robolectric.buildActivity(ActivityRecording.class, intent).setup().get();
		// filePath is known only once the recorder is set up; writing 800 zero bytes there gives
		// the upload a known size to compare against.
		Files.write(new File(recording.filePath).toPath(), new byte[800]);
		return recording;
	}
}
