/*
 * Runs one conversation screen. onCreate loads the friend and its history into the list the
 * adapter shares, wires the input, attachment and emoji controls, and only then registers for
 * events. onNotification appends or swaps ChatMessage copies by msg_id and asks for a redraw.
 * Outgoing text, buzz and location go to MessageSender and come back as event 114 to be added.
 * Attachments leave through system screens and return in onActivityResult, with pendingPath
 * carrying camera and video targets across the round trip. checkKeyboard, setEmojiPanel and
 * updateEmojiShown keep keyboard size, emoji panel and header in step.
 */
package com.ralviza.chat.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviza.chat.R;
import com.ralviza.chat.android.AndroidUtilities;
import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.android.NotificationObserver;
import com.ralviza.chat.core.filetransfer.FileSerialize;
import com.ralviza.chat.core.filetransfer.upload.UploadService;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.db.MediaFolders;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.entity.MessageEvent;
import com.ralviza.chat.entity.MessageType;
import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.entity.message.ContentLocation;
import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.mapper.MessageUtils;
import com.ralviza.chat.system.AvatarStore;
import com.ralviza.chat.system.messaging.MessageSender;
import com.ralviza.chat.view.adapter.ChatAdapter;
import com.ralviza.chat.view.component.EmojiView;
import com.ralviza.chat.view.component.menu.context.IconContextMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pkmmte.view.CircularImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.packet.id.StanzaIdUtil;

/**
 * The conversation with one friend, whose username arrives in the "id" extra. Messages come from
 * the database and stay current through NotificationCenter events; text goes out through
 * MessageSender, files through UploadService. The list is only grown on the UI thread, and every
 * change is followed by one of the refresh runnables through runOnUiThread (run at once on the UI
 * thread, posted from any other).
 */
public class ActivityChat extends AppCompatActivity implements NotificationObserver {

	/**
	 * Log tag, the simple class name; copyToFile uses it when a copy fails.
	 */
	static final String TAG = ActivityChat.class.getSimpleName();

	// request codes of the system screens started for an attachment
	static final int REQUEST_CAMERA = 1;
	/**
	 * Gallery and file results carry a content uri in the result data, while camera and video
	 * results are read from pendingPath instead.
	 */
	static final int REQUEST_GALLERY = 2;
	static final int REQUEST_FILE = 3;
	static final int REQUEST_VIDEO = 4;

	// composing notifications go out at most this often while typing; the other side takes typing
	// as stopped 5 s after the last one
	static final long COMPOSING_INTERVAL = 3000;

	/**
	 * Set to the activity itself in onCreate; used for FileProvider uris, the upload service
	 * intent and toasts.
	 */
	Context context;
	/**
	 * Built on the application context; every MessageSender.getInstance call in this class passes
	 * it.
	 */
	public DatabaseHelper dbHelper;
	ImageLoader imageLoader;
	/**
	 * Replaced as a whole when events 124 to 127 or 1110 bring a newer copy, so code should read
	 * the field each time rather than keep an old reference.
	 */
	Friend friend;

	/**
	 * Shared with the adapter, so it is filled in place and never replaced.
	 */
	List<ChatMessage> messages = new ArrayList<ChatMessage>();
	ChatAdapter adapter;

	Toolbar toolbar;
	/**
	 * Root layout: its global layout callbacks drive checkKeyboard, and its visible display frame
	 * is what the keyboard height is measured from.
	 */
	RelativeLayout sizeNotifierLayout;
	RelativeLayout detailLayout;
	CircularImageView photoImage;
	TextView nameText, statusText;
	ImageView statusImage;
	public ListView messageList;
	EditText messageInput;

	IconContextMenu attachMenu;

	/* emoji panel and keyboard */
	PopupWindow emojiPopup;
	/**
	 * Created together with the popup on the first show and reused on later shows.
	 */
	EmojiView emojiView;
	/**
	 * Size of the emoji panel; its height is also the bottom padding kept while the panel shows
	 * without the keyboard.
	 */
	ViewGroup.LayoutParams emojiLayoutParams;
	/**
	 * Whether the popup is showing; onPause, Back and checkKeyboard close it through
	 * closeEmojiPanel.
	 */
	boolean emojiPanelOpen = false;
	/**
	 * True while the keyboard or the emoji panel takes the bottom of the screen. KeyboardCheckTask
	 * swaps the header for the toolbar title while it is true.
	 */
	boolean emojiShown = false;
	/**
	 * Set by checkKeyboard when more than dp(50) of the window is covered.
	 */
	boolean keyboardVisible = false;
	/**
	 * Last measured keyboard height in pixels. It is kept after the keyboard hides so the emoji
	 * panel can reuse it, and stays 0 until a keyboard has been seen.
	 */
	int keyboardHeight = 0;

	/** Between onResume and onPause: received messages are marked read at once. */
	boolean chatOpen = false;
	/**
	 * Time in ms of the last composing notification; starting at 0 means the first keystroke
	 * always sends one.
	 */
	long lastComposing = 0;
	/** Where the camera or the video recorder was asked to write. */
	String pendingPath;

	// event ids handled in onNotification
	private void registerEvents() {
		// Each id here has a branch in onNotification, and unregisterEvents has to list the same
		// ids so none stays registered after onDestroy.
		NotificationCenter.getInstance().addObserver(this, 111);
		NotificationCenter.getInstance().addObserver(this, 112);
		NotificationCenter.getInstance().addObserver(this, 113);
		NotificationCenter.getInstance().addObserver(this, 114);
		NotificationCenter.getInstance().addObserver(this, 116);
		NotificationCenter.getInstance().addObserver(this, 117);
		NotificationCenter.getInstance().addObserver(this, 119);
		NotificationCenter.getInstance().addObserver(this, 1110);
		NotificationCenter.getInstance().addObserver(this, 124);
		NotificationCenter.getInstance().addObserver(this, 125);
		NotificationCenter.getInstance().addObserver(this, 126);
		NotificationCenter.getInstance().addObserver(this, 127);
		NotificationCenter.getInstance().addObserver(this, 29);
		NotificationCenter.getInstance().addObserver(this, 991);
		NotificationCenter.getInstance().addObserver(this, 992);
		NotificationCenter.getInstance().addObserver(this, 993);
		NotificationCenter.getInstance().addObserver(this, 994);
		NotificationCenter.getInstance().addObserver(this, 995);
		NotificationCenter.getInstance().addObserver(this, 997);
	}

	/**
	 * Mirror of registerEvents, called from onDestroy. 995 and 997 arrive while the recorder or the
	 * map is in front, so the events stay registered until then, not only while resumed.
	 */
	private void unregisterEvents() {
		// Keep this list identical to registerEvents.
		NotificationCenter.getInstance().removeObserver(this, 111);
		NotificationCenter.getInstance().removeObserver(this, 112);
		NotificationCenter.getInstance().removeObserver(this, 113);
		NotificationCenter.getInstance().removeObserver(this, 114);
		NotificationCenter.getInstance().removeObserver(this, 116);
		NotificationCenter.getInstance().removeObserver(this, 117);
		NotificationCenter.getInstance().removeObserver(this, 119);
		NotificationCenter.getInstance().removeObserver(this, 1110);
		NotificationCenter.getInstance().removeObserver(this, 124);
		NotificationCenter.getInstance().removeObserver(this, 125);
		NotificationCenter.getInstance().removeObserver(this, 126);
		NotificationCenter.getInstance().removeObserver(this, 127);
		NotificationCenter.getInstance().removeObserver(this, 29);
		NotificationCenter.getInstance().removeObserver(this, 991);
		NotificationCenter.getInstance().removeObserver(this, 992);
		NotificationCenter.getInstance().removeObserver(this, 993);
		NotificationCenter.getInstance().removeObserver(this, 994);
		NotificationCenter.getInstance().removeObserver(this, 995);
		NotificationCenter.getInstance().removeObserver(this, 997);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		context = this;

		toolbar = findViewById(R.id.toolbar);
		sizeNotifierLayout = findViewById(R.id.rl_chat_root);
		detailLayout = findViewById(R.id.rl_chat_detail);
		photoImage = findViewById(R.id.img_photo);
		nameText = findViewById(R.id.txt_name);
		statusText = findViewById(R.id.txt_status);
		statusImage = findViewById(R.id.img_status);
		messageList = findViewById(R.id.lv_message);
		messageInput = findViewById(R.id.edt_message);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title stays empty while the header shows; KeyboardCheckTask fills it when the header
		// is hidden.
		toolbar.setTitle("");
		toolbar.setNavigationOnClickListener(new BackClickListener(this));

		// The application context: MessageSender, a singleton, may keep this helper.
		dbHelper = new DatabaseHelper(getApplicationContext());
		imageLoader = ImageLoader.getInstance();
		// Opened from a message notification, this screen can come before MainActivity, which
		// otherwise sets the loader up.
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		// sets AvatarStore.avatarDir, read by the header
		AvatarStore.getInstance(getApplicationContext());

		try {
			// The "id" extra is the friend's username, used as the key of the friend table.
			friend = dbHelper.friendDao.queryForId(getIntent().getStringExtra("id"));
			// buildMessage also sets from to the friend for outgoing messages, so this one filter
			// loads both directions. The messages are sorted oldest first by id, matching the way
			// new ones are appended at the end.
			messages.addAll(dbHelper.chatMessageDao.queryBuilder().orderBy("id", true)
					.where().eq("from_id", friend.getUsername()).query());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// The adapter holds this same list, so later adds and sets show only after one of the
		// refresh runnables notifies it.
		adapter = new ChatAdapter(this, messages);
		messageList.setAdapter(adapter);

		attachMenu = new IconContextMenu(this, R.menu.chat_attachment);
		attachMenu.setOnIconContextItemSelectedListener(new ActivityChatContextMenuListener(this));

		findViewById(R.id.btn_send).setOnClickListener(new SendClickListener(this));
		findViewById(R.id.btn_emoji).setOnClickListener(new ChatOptionsClickListener(this));
		findViewById(R.id.btn_attach).setOnClickListener(new AttachClickListener(this));
		detailLayout.setOnClickListener(new DetailClickListener(this));
		messageInput.addTextChangedListener(new ComposingTextWatcher(this));
		// Fires on every layout of the root, including each keyboard show and hide, which is how
		// checkKeyboard sees them.
		sizeNotifierLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));

		// Fills the header from the friend just loaded.
		AndroidUtilities.runOnUIThread(new UpdateChatHeaderRunnable(this));
		scrollToBottom();
		// Registered last, once the adapter and the friend exist.
		registerEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		chatOpen = true;
		// No message notification for this friend while the chat is open.
		NotificationCenter.getInstance().postNotification(151, friend);
		// Runs on every resume, not only the first, so messages that arrived while paused are
		// acknowledged too.
		sendReadReceipts();
	}

	@Override
	protected void onPause() {
		closeEmojiPanel();
		chatOpen = false;
		// Posted in pairs with the 151 from onResume.
		NotificationCenter.getInstance().postNotification(152);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterEvents();
		// The adapter's own receivers are released along with the events.
		adapter.unregisterReceivers();
		super.onDestroy();
	}

	/**
	 * Back closes the emoji panel first; otherwise, like the toolbar arrow, it returns to a new
	 * MainActivity, since the screens that open a chat finish it.
	 */
	@Override
	public void onBackPressed() {
		if (emojiPanelOpen) {
			closeEmojiPanel();
		} else {
			// The chat finishes, so it does not stay below the new MainActivity.
			startActivity(new Intent(getBaseContext(), MainActivity.class));
			finish();
		}
	}

	@Override
	public void onNotification(int id, Object... args) {
		// The first argument depends on the id, as the casts below assume: a ChatMessage for
		// message events, a Friend for 124 to 127, a username for 119 and 1110, a path for 995 and
		// a ContentLocation for 997. A different type throws ClassCastException.
		if (id == 111) {
			ChatMessage message = (ChatMessage) args[0];
			// Posted from the connection's thread: the message is added on the UI thread.
			if (message.getFrom().getUsername().equals(friend.getUsername())) {
				runOnUiThread(new MessageReceivedRunnable(this, message));
			}
		} else if (id == 114) {
			// A text or location message just stored by MessageSender (on the UI thread).
			ChatMessage message = (ChatMessage) args[0];
			// The index check keeps a message that is already in the list, for example one
			// delivered twice, from showing twice.
			if (message.getFrom().getUsername().equals(friend.getUsername())
					&& MessageUtils.indexOfMessage(messages, message.getMsg_id()) == -1) {
				messages.add(message);
				runOnUiThread(new ChatRefreshRunnable(this));
				scrollToBottom();
			}
		} else if (id == 112) {
			// 112, 113, 116, 117 and 991 to 994 all carry an updated ChatMessage. replaceMessage
			// swaps it in by msg_id, and only a match triggers a redraw, so updates that belong to
			// other chats are dropped here.
			if (replaceMessage((ChatMessage) args[0]))
				runOnUiThread(new ChatRefreshRunnable(this));
		} else if (id == 113) {
			if (replaceMessage((ChatMessage) args[0]))
				runOnUiThread(new ChatRefreshRunnable(this));
		} else if (id == 116) {
			if (replaceMessage((ChatMessage) args[0]))
				runOnUiThread(new ChatRefreshRunnable(this));
		} else if (id == 117) {
			if (replaceMessage((ChatMessage) args[0]))
				runOnUiThread(new ChatRefreshRunnable(this));
		} else if (id == 991) {
			if (replaceMessage((ChatMessage) args[0]))
				runOnUiThread(new ChatRefreshRunnable(this));
		} else if (id == 992) {
			if (replaceMessage((ChatMessage) args[0]))
				runOnUiThread(new ChatRefreshRunnable(this));
		} else if (id == 993) {
			if (replaceMessage((ChatMessage) args[0]))
				runOnUiThread(new ChatRefreshRunnable(this));
		} else if (id == 994) {
			if (replaceMessage((ChatMessage) args[0]))
				runOnUiThread(new ChatRefreshRunnable(this));
		} else if (id == 29) {
			// An emoji sheet is ready: rows drawn with placeholders are drawn again.
			runOnUiThread(new RefreshChatAdapterRunnable(this));
		} else if (id == 119) {
			// While the friend types, the status line says so; 1110 brings the stored status back.
			if (friend.getUsername().equals(args[0])) {
				// Only the in-memory copy changes, so the typing text is never stored.
				friend.setStatus(getString(R.string.message_typing));
				AndroidUtilities.runOnUIThread(new UpdateChatHeaderRunnable(this));
			}
		} else if (id == 1110) {
			if (friend.getUsername().equals(args[0])) {
				try {
					// A fresh read from the database replaces the typing text set by 119; if the
					// read fails, the header keeps showing typing.
					friend = dbHelper.friendDao.queryForId(friend.getUsername());
				} catch (SQLException e) {
					e.printStackTrace();
				}
				AndroidUtilities.runOnUIThread(new UpdateChatHeaderRunnable(this));
			}
		} else if (id == 124 || id == 125 || id == 126 || id == 127) {
			// name, status, picture or presence of a friend changed; each carries the stored friend
			Friend changed = (Friend) args[0];
			if (changed.getUsername().equals(friend.getUsername())) {
				// The whole object is replaced, so every later read sees what the event's friend
				// carries.
				friend = changed;
				AndroidUtilities.runOnUIThread(new UpdateChatHeaderRunnable(this));
			}
		} else if (id == 995) {
			// the path of the voice message recorded by ActivityRecording
			sendFile(new File((String) args[0]), MessageType.AUDIO, new RefreshChatAdapterRunnable(this));
		} else if (id == 997) {
			// the place picked in ActivityMap, or the current position
			sendLocation((ContentLocation) args[0]);
		}
	}

	/**
	 * Puts the updated copy of a message in place of the one in the list with the same msg_id.
	 * Returns false when the message is not in this chat.
	 */
	private boolean replaceMessage(ChatMessage message) {
		// Linear search by msg_id over the whole list; the first match wins.
		int index = MessageUtils.indexOfMessage(messages, message.getMsg_id());
		if (index != -1) {
			// set keeps the position, so the row stays where it was.
			messages.set(index, message);
			return true;
		}
		return false;
	}

	/**
	 * Called on the UI thread by MessageReceivedRunnable.
	 */
	void addReceivedMessage(ChatMessage message) {
		messages.add(message);
		runOnUiThread(new ChatRefreshRunnable(this));
		scrollToBottom();
		// While paused, the message stays unread in the list until sendReadReceipts picks it up on
		// the next onResume.
		if (chatOpen) {
			MessageSender.getInstance(dbHelper).sendReadReceipt(message);
		}
	}

	/**
	 * Tells the friend that every received message still unread ("RU") has been seen. Each
	 * receipt sent comes back as 116, which refreshes the row.
	 */
	private void sendReadReceipts() {
		MessageSender sender = MessageSender.getInstance(dbHelper);
		// Scans the whole list on each resume; messages that are sent or already read are skipped
		// by the check below.
		for (int i = 0; i < messages.size(); i++) {
			ChatMessage message = messages.get(i);
			// Only received messages are acknowledged. The constant is compared first, so a null
			// event counts as not unread.
			if (message.isReceive() && MessageEvent.RECEIVE_UNREAD.equals(message.getEvent())) {
				sender.sendReadReceipt(message);
			}
		}
	}

	/**
	 * A new outgoing message to the friend, dated now, with a fresh stanza id as msg_id.
	 */
	private ChatMessage buildMessage(String type, String text) {
		ChatMessage message = new ChatMessage();
		// from is the friend for outgoing messages too; isReceive, not from, tells the direction.
		message.setFrom(friend);
		// The stanza id doubles as msg_id, the key that replaceMessage and indexOfMessage match
		// updates on.
		message.setMsg_id(StanzaIdUtil.newStanzaId());
		message.setType(type);
		message.setText(text);
		message.setDate(Calendar.getInstance().getTime());
		message.setReceive(false);
		return message;
	}

	/**
	 * Sends what the input holds and empties it. Nothing is sent for blank input. MessageSender
	 * stores the message and posts 114, which adds it to the list.
	 */
	void sendText() {
		String text = messageInput.getText().toString();
		// Whitespace-only input stays in the field and nothing is sent; otherwise the untrimmed
		// text goes out.
		if (text.trim().length() == 0) {
			return;
		}
		ChatMessage message = buildMessage(MessageType.TEXT, text);
		// The field is cleared before the message is handed over, whatever MessageSender then does
		// with it.
		messageInput.setText("");
		MessageSender.getInstance(dbHelper).queueOrSend(message);
	}

	/** The buzz: a LAY message whose text is the tag alone; the friend's phone vibrates. */
	void sendLay() {
		MessageSender.getInstance(dbHelper).queueOrSend(buildMessage(MessageType.LAY, MessageUtils.getLayTag()));
	}

	/**
	 * Reached from event 997. The location travels as a MessageUtils tag in the text, and its row
	 * arrives through 114 like a text message does.
	 */
	void sendLocation(ContentLocation location) {
		ChatMessage message = buildMessage(MessageType.LOCATION, MessageUtils.toLocationTag(location));
		MessageSender.getInstance(dbHelper).queueOrSend(message);
	}

	/**
	 * Stores a file message in progress ("PGR") and starts its upload. When the upload is done,
	 * 991 makes ChatService send the message with the server's file name.
	 */
	void sendFile(File file, String type, Runnable refresh) {
		ContentFile content = new ContentFile();
		content.setName(file.getName());
		content.setLocalname(file.getAbsolutePath());
		// Size in bytes at the moment of sending; File.length gives 0 for a file that does not
		// exist.
		content.setSize(file.length());
		content.setProgress(0);
		// The file is on this device already.
		content.setDownloaded(true);

		// The file details go into the message text as a tag, the same way a location does.
		ChatMessage message = buildMessage(type, MessageUtils.toFileTag(content));
		message.setEvent(MessageEvent.FILE_PROGRESS);
		try {
			// If storing fails, the message is still shown and uploaded, just not kept in the
			// database.
			dbHelper.chatMessageDao.create(message);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Added here directly, since this path does not go through MessageSender and so gets no
		// 114; the refresh passed in decides how the list is redrawn.
		messages.add(message);
		runOnUiThread(refresh);
		scrollToBottom();

		Intent upload = new Intent(context, UploadService.class);
		// The upload is paired with this row's msg_id along with the file path.
		upload.putExtra("file", new FileSerialize(message.getMsg_id(), file.getAbsolutePath()));
		startService(upload);
	}

	/**
	 * A name for a new media file: the friend's normalized username and the time, with one dot
	 * only, before the extension (FileTypes reads the category after the first dot).
	 */
	private String newFileName(String extension) {
		// Example: a normalized username u, time 1234 and "jpg" give u_1234.jpg.
		return AccountUtils.normalizeUsername(friend.getUsername()) + "_" + System.currentTimeMillis() + "."
				+ extension;
	}

	/* attachments */

	private Uri shareUri(File file) {
		// The authority is the package name plus ".fileprovider", which has to match the provider
		// the app declares; the camera app writes to the file only through this content uri.
		return FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", file);
	}

	void capturePhoto() {
		File photo = new File(MediaFolders.getImageDir(), newFileName("jpg"));
		// Kept in a field because the camera result carries no path; onActivityResult reads it
		// back.
		pendingPath = photo.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, shareUri(photo));
		// Grants the camera app write and read access to the uri for this request.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	void openGallery() {
		// Any app that can return an image may answer; the content uri it returns is copied in
		// onActivityResult.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, REQUEST_GALLERY);
	}

	void openFilePicker() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Any type is accepted, and CATEGORY_OPENABLE limits results to content that
		// openInputStream can read.
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, REQUEST_FILE);
	}

	void recordVideo() {
		File video = new File(MediaFolders.getVideoDir(), newFileName("mp4"));
		// Like capturePhoto: the recorder result carries no path, so it is read back from here.
		pendingPath = video.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, shareUri(video));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_VIDEO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen sends nothing; pendingPath is left for the next capture to overwrite.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CAMERA) {
			// Sends the file at the path chosen in capturePhoto, with FileSentTask as the refresh
			// for the new row.
			sendFile(new File(pendingPath), MessageType.PICTURE, new FileSentTask(this));
		} else if (requestCode == REQUEST_VIDEO) {
			// The same flow as the photo, but sent as VIDEO with VideoSentTask as the refresh.
			sendFile(new File(pendingPath), MessageType.VIDEO, new VideoSentTask(this));
		} else if (requestCode == REQUEST_GALLERY) {
			// The picked picture is copied into the picture folder, named for its type.
			String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(
					getContentResolver().getType(data.getData()));
			// A type the platform map does not know gives no extension, and jpg is used.
			if (extension == null) {
				extension = "jpg";
			}
			// Example: an image/png pick becomes u_1234.png in the image folder.
			File picture = copyToFile(data.getData(), new File(MediaFolders.getImageDir(), newFileName(extension)));
			// A failed copy has already shown its toast, so nothing more happens.
			if (picture != null) {
				sendFile(picture, MessageType.PICTURE, new FileSentTask(this));
			}
		} else if (requestCode == REQUEST_FILE) {
			// The picked file is copied, under its own name, into the temporary folder.
			File file = copyToFile(data.getData(), new File(MediaFolders.getTempDir(), displayName(data.getData())));
			if (file != null) {
				sendFile(file, MessageType.FILE, new FileSentTask(this));
			}
		}
	}

	/**
	 * The name the providing app gives the content, or the last segment of the uri.
	 */
	private String displayName(Uri uri) {
		String name = null;
		// Asks only for DISPLAY_NAME; a provider without it, or an empty cursor, leaves name null.
		Cursor cursor = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		// The fallback is the uri's last path segment, which may have no extension.
		return name != null ? name : uri.getLastPathSegment();
	}

	/**
	 * Copies the content at uri into target. Returns target, or null with a toast when the content
	 * cannot be read or written.
	 */
	private File copyToFile(Uri uri, File target) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(target);
			// Reads in 8 KB chunks; read returns -1 at the end and may fill less than the buffer,
			// so only count bytes are written each time.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
			// Both streams are closed before target is returned, so the file is complete when
			// sendFile takes its length.
			return target;
		} catch (IOException e) {
			// The same log line and toast cover failures in opening, reading or writing.
			Log.e(TAG, "copy failed: " + e.getMessage());
			Toast.makeText(context, getString(R.string.chat_attach_failed), Toast.LENGTH_LONG).show();
			return null;
		}
	}

	/* typing */

	/**
	 * Tells the friend that this side is typing, at most once every COMPOSING_INTERVAL.
	 */
	void notifyComposing() {
		// Example: after a notification at time t, keystrokes at t+1000 and t+3000 send nothing,
		// and one at t+3001 sends the next.
		long now = System.currentTimeMillis();
		if (now - lastComposing > COMPOSING_INTERVAL) {
			lastComposing = now;
			MessageSender.getInstance(dbHelper).notifyComposing(friend);
		}
	}

	/* list */

	void scrollToBottom() {
		// Called after every append; ScrollToLastMessageRunnable does the scrolling.
		AndroidUtilities.runOnUIThread(new ScrollToLastMessageRunnable(this));
	}

	/* emoji panel and keyboard */

	/**
	 * Shows or hides the emoji panel. The panel is a window over the bottom of the screen, as high
	 * as the keyboard was (200dp before any keyboard was seen): over the keyboard when it is up,
	 * otherwise below the input, which is lifted by a bottom padding of the same height.
	 */
	void setEmojiPanel(boolean show) {
		if (show) {
			// Popup, view and params are built once and reused; only the height is recomputed on
			// each show.
			if (emojiPopup == null) {
				emojiView = new EmojiView(this);
				emojiView.setListener(new EmojiListener(this));
				emojiPopup = new PopupWindow(emojiView);
				emojiLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
			}
			// Example: a 700 px keyboard measured earlier gives a 700 px panel; with none seen
			// yet, the height is dp(200) pixels.
			emojiLayoutParams.height = keyboardHeight > 0 ? keyboardHeight : AndroidUtilities.dp(200);
			// The width comes from the params' MATCH_PARENT and is passed straight to the popup.
			emojiPopup.setWidth(emojiLayoutParams.width);
			emojiPopup.setHeight(emojiLayoutParams.height);
			// Anchored at the bottom left of the decor view, so it covers the bottom of the screen
			// instead of being laid out inside the activity.
			emojiPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
			emojiPanelOpen = true;
			if (!keyboardVisible) {
				AndroidUtilities.runOnUIThread(new RestorePaddingTask(this));
			}
		} else {
			// Cleared before dismiss, so any checkKeyboard call from here on treats the panel as
			// closed.
			emojiPanelOpen = false;
			if (emojiPopup != null) {
				emojiPopup.dismiss();
			}
			AndroidUtilities.runOnUIThread(new HideEmojiTask(this));
		}
		// Both branches end here, so the header follows the combined keyboard-or-panel state.
		updateEmojiShown();
	}

	void closeEmojiPanel() {
		// Does nothing when the panel is closed, so onPause, Back and checkKeyboard can call it at
		// any time.
		if (emojiPanelOpen) {
			setEmojiPanel(false);
		}
	}

	/**
	 * Called by KeyboardLayoutListener on every layout of the window: works out how much of the
	 * window the keyboard covers.
	 */
	void checkKeyboard() {
		View rootView = sizeNotifierLayout.getRootView();
		Rect rect = new Rect();
		sizeNotifierLayout.getWindowVisibleDisplayFrame(rect);
		// Usable height is the root height minus the status bar, counted only when the visible
		// frame starts below the top, and minus the bottom inset.
		int usableViewHeight = rootView.getHeight() - (rect.top != 0 ? AndroidUtilities.statusBarHeight : 0)
				- AndroidUtilities.getViewBottomInset(rootView);
		// Example: root 2000, status bar 60, inset 0 and visible frame 60 to 1100 give usable
		// 1940, frame 1040 and keyboard 900.
		int height = usableViewHeight - (rect.bottom - rect.top);

		boolean wasVisible = keyboardVisible;
		// Gaps of dp(50) or less do not count as a keyboard.
		keyboardVisible = height > AndroidUtilities.dp(50);
		if (keyboardVisible) {
			// Updated only while the keyboard is visible, so the last real height survives it
			// hiding.
			keyboardHeight = height;
		}
		if (emojiPanelOpen) {
			if (keyboardVisible != wasVisible) {
				// The keyboard came up under a panel shown on its own, or went down under the
				// panel covering it: either way the panel closes.
				closeEmojiPanel();
			} else if (keyboardVisible && emojiLayoutParams.height != keyboardHeight) {
				// The keyboard height changed while both are showing, so the panel is resized to
				// match it.
				emojiLayoutParams.height = keyboardHeight;
				emojiPopup.update(emojiLayoutParams.width, emojiLayoutParams.height);
			}
		}
		updateEmojiShown();
	}

	/**
	 * KeyboardCheckTask runs a moment later and acts only if the state still differs from the one
	 * it was given, so a quick switch between keyboard and emoji panel leaves the header alone.
	 */
	private void updateEmojiShown() {
		boolean shown = keyboardVisible || emojiPanelOpen;
		if (shown != emojiShown) {
			// The old value is handed to KeyboardCheckTask for its comparison after the 100 ms
			// delay.
			boolean before = emojiShown;
			emojiShown = shown;
			AndroidUtilities.runOnUIThread(new KeyboardCheckTask(this, before), 100);
		}
	}
}
