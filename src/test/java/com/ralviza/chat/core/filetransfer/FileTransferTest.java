package com.ralviza.chat.core.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralviza.chat.LocalServers;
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

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

/** Uploads through UploadService to the backend stand-in, downloads through DownloadingService. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

	private final LocalServers.Events events = new LocalServers.Events(991, 992, 993, 994);
	private DatabaseHelper db;
	private Friend me;

	@Before
	public void setUp() throws Exception {
		LocalServers.account("pengirim", "rahasia1");
		SessionState.username = "pengirim";
		SessionState.email = "rahasia1";
		// The chat screen listens for transfer progress before any transfer starts.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
		db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		me = new Friend();
		me.setUsername("pengirim@messenger.example");
		db.friendDao.createOrUpdate(me);
	}

	@After
	public void tearDown() {
		events.stop();
	}

	@Test
	public void uploadStoresTheAnswerInTheMessageAndPostsDone() throws Exception {
		byte[] bytes = new byte[2500];
		File picture = localFile("kirim.png", bytes);
		ChatMessage message = fileMessage("up1", picture.getPath(), null);

		upload("up1", picture.getPath());

		Object[] done = events.next();
		assertEquals(991, done[0]);
		ChatMessage stored = db.chatMessageDao.queryForEq("msg_id", "up1").get(0);
		assertEquals("FSUC", stored.getEvent());
		ContentFile sent = MessageUtils.parseFile(stored.getText());
		assertTrue(sent.getUrl().endsWith(".png"));
		assertEquals(2500.0, sent.getSize(), 0.5);
		assertTrue(new File("target/servers/uploads", sent.getUrl()).isFile());
		assertEquals(message.getMsg_id(), ((ChatMessage) done[1]).getMsg_id());
	}

	@Test
	public void refusedUploadMarksTheMessageFailed() throws Exception {
		SessionState.email = "salah";
		File picture = localFile("ditolak.png", new byte[10]);
		fileMessage("up2", picture.getPath(), null);

		upload("up2", picture.getPath());

		assertEquals(992, events.next()[0]);
		assertEquals("FFAIL", db.chatMessageDao.queryForEq("msg_id", "up2").get(0).getEvent());
	}

	@Test
	public void downloadPutsTheFileInItsMediaFolderAndPostsDone() throws Exception {
		byte[] bytes = "isi berkas".getBytes("UTF-8");
		Files.write(new File("target/servers/uploads/unduh1.png").toPath(), bytes);
		fileMessage("down1", null, "unduh1.png");

		download("down1");

		assertEquals(993, events.next()[0]);
		ChatMessage stored = db.chatMessageDao.queryForEq("msg_id", "down1").get(0);
		assertEquals("FSUC", stored.getEvent());
		File local = new File(MessageUtils.parseFile(stored.getText()).getLocalname());
		assertEquals("UMMMImage", local.getParentFile().getName());
		assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
	}

	@Test
	public void missingFileMarksTheDownloadFailed() throws Exception {
		fileMessage("down2", null, "tidak-ada.png");

		download("down2");

		assertEquals(994, events.next()[0]);
		assertEquals("FFAIL", db.chatMessageDao.queryForEq("msg_id", "down2").get(0).getEvent());
	}

	private File localFile(String name, byte[] bytes) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), bytes);
		return file;
	}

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
		Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
	}

	private void download(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadingService.class);
		intent.putExtra("file", new FileSerialize(id, null));
		Robolectric.buildService(DownloadingService.class, intent).create().startCommand(0, 1);
	}
}
