/*
 * Robolectric tests of the file transfer services against the local servers. Each test stores a
 * ChatMessage whose text is a file tag and starts UploadService or DownloadingService with a
 * FileSerialize extra naming that message. It then waits for a NotificationCenter event and checks
 * the message row and the files on disk. Alongside events, poster records which thread posted 991
 * and 993, so tests can compare or join those threads.
 */
package com.ralviza.chat.core.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.ralviza.chat.LocalServers;
import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.android.NotificationObserver;
import com.ralviza.chat.core.filetransfer.download.DownloadingService;
import com.ralviza.chat.core.filetransfer.upload.UploadService;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.db.SessionState;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.mapper.MessageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Uploads through UploadService to the backend stand-in, downloads through DownloadingService. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

	private final LocalServers.Events events = new LocalServers.Events(991, 992, 993, 994);
	/** The threads that post 991 and 993, in order. */
	private final LinkedBlockingQueue<Thread> posters = new LinkedBlockingQueue<Thread>();
	private final NotificationObserver poster = (id, args) -> posters.add(Thread.currentThread());
	private DatabaseHelper db;
	private Friend me;

	@Before
	public void setUp() throws Exception {
		// Uploads authenticate with SessionState's user and password, so the refused-upload test
		// only has to change the password.
		LocalServers.account("pengirim", "rahasia1");
		SessionState.username = "pengirim";
		SessionState.password = "rahasia1";
		// As in a process Android starts for the service alone: no broadcast manager made yet.
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		// Clearing the private static instance by reflection makes the services build a new
		// LocalBroadcastManager instead of reusing one from an earlier test.
		broadcasts.set(null, null);
		NotificationCenter.getInstance().addObserver(poster, 991);
		NotificationCenter.getInstance().addObserver(poster, 993);
		db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		me = new Friend();
		me.setUsername("pengirim@messenger.example");
		// The sender row must exist before messages reference it in their from field.
		// createOrUpdate lets setUp run again when the row is already there.
		db.friendDao.createOrUpdate(me);
	}

	@After
	public void tearDown() {
		events.stop();
		NotificationCenter.getInstance().removeObserver(poster, 991);
		NotificationCenter.getInstance().removeObserver(poster, 993);
	}

	@Test
	public void uploadStoresTheAnswerInTheMessageAndPostsDone() throws Exception {
		// 2500 bytes, checked later as a stored size within 0.5 of 2500, so the size must come out
		// as exactly the byte count.
		byte[] bytes = new byte[2500];
		File picture = localFile("kirim.png", bytes);
		ChatMessage message = fileMessage("up1", picture.getPath(), null);

		upload("up1", picture.getPath());

		Object[] done = events.next();
		assertEquals(991, done[0]);
		ChatMessage stored = db.chatMessageDao.queryForEq("msg_id", "up1").get(0);
		assertEquals("FSUC", stored.getEvent());
		ContentFile sent = MessageUtils.parseFile(stored.getText());
		// The server keeps the extension in the name it returns, and the uploaded copy is looked
		// up under target/servers/uploads by that name.
		assertTrue(sent.getUrl().endsWith(".png"));
		assertEquals(2500.0, sent.getSize(), 0.5);
		assertTrue(new File("target/servers/uploads", sent.getUrl()).isFile());
		// The event's first argument is the ChatMessage, compared by msg_id.
		assertEquals(message.getMsg_id(), ((ChatMessage) done[1]).getMsg_id());
	}

	@Test
	public void uploadsOfLaterServicesRunOnTheOneUploadThread() throws Exception {
		for (String id : new String[] {"up3", "up4"}) {
			File picture = localFile(id + ".png", new byte[10]);
			fileMessage(id, picture.getPath(), null);
			upload(id, picture.getPath());
			assertEquals(991, events.next()[0]);
		}
		// Two uploads, each from a newly built service, must post from the same thread, so that
		// thread outlives a single service.
		assertSame(posters.poll(20, TimeUnit.SECONDS), posters.poll(20, TimeUnit.SECONDS));
	}

	@Test
	public void fileWithoutExtensionUploadsAsAFile() throws Exception {
		File note = localFile("catatan", new byte[10]);
		fileMessage("up5", note.getPath(), null);

		upload("up5", note.getPath());

		assertEquals(991, events.next()[0]);
		ChatMessage stored = db.chatMessageDao.queryForEq("msg_id", "up5").get(0);
		assertEquals("FILE", MessageUtils.parseFile(stored.getText()).getType());
	}

	@Test
	public void refusedUploadMarksTheMessageFailed() throws Exception {
		// A wrong password makes the server refuse the upload, which must end as event 992 and the
		// event FFAIL in the row.
		SessionState.password = "salah";
		File picture = localFile("ditolak.png", new byte[10]);
		fileMessage("up2", picture.getPath(), null);

		upload("up2", picture.getPath());

		assertEquals(992, events.next()[0]);
		assertEquals("FFAIL", db.chatMessageDao.queryForEq("msg_id", "up2").get(0).getEvent());
	}

	@Test
	public void downloadPutsTheFileInItsMediaFolderAndPostsDone() throws Exception {
		byte[] bytes = "isi berkas".getBytes("UTF-8");
		// The file is written directly into the server's upload folder, and the message carries
		// only its name as url, with no local path.
		Files.write(new File("target/servers/uploads/unduh1.png").toPath(), bytes);
		fileMessage("down1", null, "unduh1.png");

		ServiceController<DownloadingService> service = download("down1");

		assertEquals(993, events.next()[0]);
		ChatMessage stored = db.chatMessageDao.queryForEq("msg_id", "down1").get(0);
		assertEquals("FSUC", stored.getEvent());
		File local = new File(MessageUtils.parseFile(stored.getText()).getLocalname());
		// The local path recorded in the row must lie in a folder named UMMMImage and hold exactly
		// the served bytes.
		assertEquals("UMMMImage", local.getParentFile().getName());
		assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
		// Android destroys the service once it has handled its intent; the pool's thread then ends.
		service.destroy();
		// The first thread poster recorded is the one that posted 993. Once the service is
		// destroyed, that thread must end within five seconds.
		Thread pool = posters.poll(20, TimeUnit.SECONDS);
		pool.join(5000);
		assertFalse(pool.isAlive());
	}

	@Test
	public void cancelledDownloadStopsAndIsMarkedFailed() throws Exception {
		Files.write(new File("target/servers/uploads/batal.png").toPath(), new byte[100000]);
		fileMessage("down3", null, "batal.png");
		// The download's first progress write waits for this transaction: it is running when
		// the user cancels it.
		SQLiteDatabase lock = db.getWritableDatabase();
		lock.beginTransaction();
		// A one-element array lets the anonymous receiver set a flag that the test loop reads.
		boolean[] queued = new boolean[1];
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
		broadcasts.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				queued[0] = true;
			}
		}, new IntentFilter(DownloadingService.PROGRESS_UPDATE_ACTION));
		download("down3");
		// Up to 2000 rounds of 10 ms, about 20 seconds, wait for the first progress broadcast.
		// Running the main looper each round delivers it to the receiver.
		for (int i = 0; i < 2000 && !queued[0]; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// Sent synchronously, so the cancel is handled before the lock is released and the blocked
		// progress write can go on.
		broadcasts.sendBroadcastSync(new Intent(DownloadingService.CANCEL_DOWNLOAD_ACTION).putExtra("id", "down3"));
		lock.endTransaction();

		assertEquals(994, events.next()[0]);
		assertEquals("FFAIL", db.chatMessageDao.queryForEq("msg_id", "down3").get(0).getEvent());
	}

	@Test
	public void missingFileMarksTheDownloadFailed() throws Exception {
		// A url with no file behind it on the server must end as event 994 and FFAIL.
		fileMessage("down2", null, "tidak-ada.png");

		download("down2");

		assertEquals(994, events.next()[0]);
		assertEquals("FFAIL", db.chatMessageDao.queryForEq("msg_id", "down2").get(0).getEvent());
	}

	/**
	 * Writes the bytes to a file in the app's cache directory and returns it; an existing file of
	 * that name is overwritten.
	 */
	private File localFile(String name, byte[] bytes) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	/**
	 * Stores a FILE message from the sender in state FPROG. Its file tag names a local path for an
	 * upload or a server url for a download, and the file name is the local file's name or else
	 * the url.
	 */
	private ChatMessage fileMessage(String id, String localPath, String url) throws Exception {
		ContentFile content = new ContentFile();
		content.setName(localPath != null ? new File(localPath).getName() : url);
		content.setLocalname(localPath);
		content.setUrl(url);
		ChatMessage message = new ChatMessage();
		message.setMsg_id(id);
		message.setFrom(me);
		message.setDate(new Date());
		message.setType("FILE");
		message.setEvent("FPROG");
		message.setText(MessageUtils.toFileTag(content));
		db.chatMessageDao.create(message);
		return message;
	}

	private void upload(String id, String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadService.class);
		intent.putExtra("file", new FileSerialize(id, path));
		// startCommand(0, 1) delivers the intent with no flags and start id 1.
		Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
	}

	private ServiceController<DownloadingService> download(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadingService.class);
		// The path is null here; the extra names only the message id.
		intent.putExtra("file", new FileSerialize(id, null));
		// The controller is returned so that a test can destroy the service itself.
		return Robolectric.buildService(DownloadingService.class, intent).create().startCommand(0, 1);
	}
}
