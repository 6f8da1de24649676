/*
 * Builds the rows of the chat message list, picking a layout by whether a message was received or
 * sent and by its type code, and filling it from the message's date, text and event. Text,
 * picture, audio, video, file and location messages each parse their payload from the message
 * text, through MessageUtils. Upload and download progress arrives through two local broadcast
 * receivers that call updateProgress. That method writes the new percentage back into the stored
 * message text and repaints the progress wheel if the row is on screen. Click listeners created
 * per row get this adapter and act on the same shared message list.
 */
package com.ralviza.chat.view.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviza.chat.R;
import com.ralviza.chat.android.AndroidUtilities;
import ar.com.daidalos.afiledialog.FileChooserDialog;
import com.ralviza.chat.core.AudioPlayerRecorder;
import com.ralviza.chat.core.filetransfer.download.DownloadingService;
import com.ralviza.chat.core.filetransfer.upload.UploadService;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.entity.message.ContentLocation;
import com.ralviza.chat.mapper.DateUtils;
import com.ralviza.chat.mapper.MessageUtils;
import com.ralviza.chat.view.ActivityChat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter over a list of ChatMessage. getView builds every row from scratch, and the
 * progress methods change entries of the same list in place, so later renders show the updated
 * state.
 */
public class ChatAdapter extends BaseAdapter {

	/**
	 * Holds the same ActivityChat object as the activity field. It is used where only a Context is
	 * needed: inflater lookup, strings, resources and broadcast registration.
	 */
	Context context;
	/**
	 * The constructor replaces this empty list with the caller's list reference. Changes made
	 * here, such as progress written by updateProgress, are therefore seen by whoever else holds
	 * that list, and the reverse.
	 */
	List<ChatMessage> messages = new ArrayList<ChatMessage>();
	LayoutInflater inflater;
	ImageLoader imageLoader;

	/**
	 * A single player shared by all audio rows. getView asks it whether it is playing and which
	 * message id is its source, so that only the matching row shows the stop icon.
	 */
	AudioPlayerRecorder audioPlayer; // use to play a recorder

	/**
	 * Needed for its messageList field, which updateProgress reads to find visible rows, and as
	 * the parent of the save-location dialog.
	 */
	ActivityChat activity;


	/* filetransfer */
	private boolean registered;
	/**
	 * Both receivers are created with this adapter so they can call back into updateProgress or
	 * updateProgresses. The registered flag records whether they are currently attached to
	 * LocalBroadcastManager.
	 */
	private final BroadcastReceiver uploadReceiver = new UploadProgressReceiver(
			this);
	private final BroadcastReceiver downloadReceiver = new DownloadProgressReceiver(
			this);


	/**
	 * Registers the progress receivers straight away, so updates can reach this adapter before the
	 * list is ever drawn. The owner must later call unregisterReceivers to detach them.
	 */
	public ChatAdapter(ActivityChat activity, List<ChatMessage> messages)
	{
		this.context = activity;
		this.activity = activity;
		this.messages = messages;
		// Takes the inflater from the activity context, so inflated rows pick up the activity's
		// theme.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();

		// register to receive file upload and download progress updates.
		registerReceivers();

		// initialize audio players and recorder
		audioPlayer = new AudioPlayerRecorder();

	}


	/**
	 * Opens a folder-only chooser for the file carried in the message text. SaveLocationListener
	 * receives the parsed file, the message, the dialog itself and the row's wheel and layout, so
	 * it can act on the row once a folder is picked.
	 */
	final void chooseSaveLocation(final ChatMessage message, final ProgressWheel wheel,
							final RelativeLayout layout)
	{
		// The file descriptor is parsed once, when the dialog opens. A later change to the message
		// text does not reach the listener's copy.
		ContentFile file = MessageUtils.parseFile(message.getText());

		FileChooserDialog fileDialog = new FileChooserDialog(
				activity);
		// Folder mode makes the dialog pick a target directory rather than an existing file.
		fileDialog.setFolderMode(true);
		fileDialog
		.addListener(new SaveLocationListener(
					   this, file, message, fileDialog, wheel, layout));
		fileDialog.show();

	}


	/**
	 * Finds the wheel inside the given row view by the pgr_content id, which every file-type
	 * layout here shares. It then hands the wheel and the new file state to a runnable posted
	 * through AndroidUtilities.runOnUIThread, so the view is changed on the UI thread.
	 */
	private void refreshProgress(final ContentFile file, View view) {
		final ProgressWheel wheel = view
				.findViewById(R.id.pgr_content);

		// refresh progress on Main thread
		AndroidUtilities.runOnUIThread(new ProgressRefreshRunnable(this, wheel, file));

	}


	/* file download/upload progress related methods */
	private void registerReceivers() {

		// Unregistering first makes this safe to call again: a second call detaches both receivers
		// before attaching them anew, so neither is registered twice.
		unregisterReceivers();

		IntentFilter uploadFilter = new IntentFilter();
		uploadFilter.addAction(UploadService.PROGRESS_UPDATE_ACTION);
		LocalBroadcastManager.getInstance(context).registerReceiver(
				uploadReceiver, uploadFilter);

		IntentFilter downloadFilter = new IntentFilter();
		downloadFilter.addAction(DownloadingService.PROGRESS_UPDATE_ACTION);
		LocalBroadcastManager.getInstance(context).registerReceiver(
				downloadReceiver, downloadFilter);

		// Set only after both registrations, so unregisterReceivers acts only once both receivers
		// are attached.
		registered = true;
	}


	/**
	 * Public so the owner can detach the receivers when the list goes away. The flag guard makes
	 * repeated calls do nothing after the first.
	 */
	public void unregisterReceivers() {
		if (registered) {
			LocalBroadcastManager
					.getInstance(context).unregisterReceiver(uploadReceiver);

			LocalBroadcastManager.getInstance(context).unregisterReceiver(
					downloadReceiver);

			registered = false;
		}
	}


	/**
	 * Called by the progress receivers. It finds the message by id, stores the clamped percentage
	 * inside its text as a file tag, and repaints the row only when it is on screen. Rows off
	 * screen pick up the stored value the next time getView renders them.
	 */
	protected void updateProgress(String messageId, float percent) {

		ListView list = activity.messageList;

		int start = list.getFirstVisiblePosition();
		int end = list.getLastVisiblePosition();

		// A result of -1 means the id is not in this list, for example a transfer for another
		// conversation. In that case nothing is stored or drawn.
		final int index = MessageUtils.indexOfMessage(messages, messageId);

		if (index != -1) {
			ContentFile fileContent = MessageUtils.parseFile(messages.get(index)
					.getText());
			// Caps overshoot, so a report of 130 is stored as 100. Values below zero are not
			// changed.
			percent = percent > 100 ? 100 : percent;
			fileContent.setProgress(percent);
			// Writes the progress back into the message text itself. This lets getView read it
			// later through parseFile and getProgress, without any separate progress store.
			messages.get(index).setText(MessageUtils.toFileTag(fileContent));

			// The list index becomes a child index by subtracting the first visible position. For
			// example, with positions 10 to 15 visible, message 12 is child 2.
			boolean inView = index >= start && index <= end;
			if (inView) {
				refreshProgress(fileContent, activity.messageList.getChildAt(index
						- start));
			}
		}
	}


	/**
	 * Applies a batch of updates in order. The two arrays are parallel: percents[i] belongs to
	 * messageIds[i], and percents must be at least as long as messageIds.
	 */
	protected void updateProgresses(String[] messageIds, float[] percents) {

		for (int i = 0; i < messageIds.length; i++) {
			updateProgress(messageIds[i], percents[i]);
		}
	}
	/* file download/upload progress related methods */


	//////////////////////////////////// over-wrote methods /////////////////////////////

	@Override
	public int getCount() {
		// The count follows the shared list directly, so entries added by the owner show up once
		// the list is told to redraw.
		return messages.size();
	}


	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}


	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so no stable per-item ids are offered to the ListView.
		return 0;
	}


	/**
	 * convertView is never used: each call inflates a new layout, chosen first by isReceive and
	 * then by the type string. Received rows never set a status icon, while sent rows set
	 * img_status from getMessageIcon. Every branch that fills a layout shows txt_tanggal with the
	 * long date for position 0, and for any message whose day differs from the one before it;
	 * otherwise the header is hidden.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi;

		// Received messages use the plain layouts with download controls. Sent messages, in the
		// else branch below, use the _send layouts with a status icon and a retry button.
		if (messages.get(position).isReceive()) {
			if (messages.get(position).getType().equals("T")) {
				// Inflating with a null parent means the root layout parameters of the XML are not
				// applied against the ListView.
				vi = inflater.inflate(R.layout.activity_chat_item_message,
						null);

				TextView txt_tanggal = vi
						.findViewById(R.id.txt_tanggal);
				TextView txt_message = vi
						.findViewById(R.id.txt_message);

				TextView txt_time = vi
						.findViewById(R.id.txt_time);

				txt_time.setText(DateUtils.formatTime(messages
						.get(position).getDate()));

				// createSpannable gets the text view's font metrics, presumably so inline spans
				// can be sized to the line height. The raw message text is passed in unchanged.
				txt_message.setText(MessageUtils.createSpannable(messages
						.get(position).getText(), txt_message.getPaint()
						.getFontMetricsInt()));

				// Date header rule: compare with the previous message. For example, if messages 4
				// and 5 fall on the same day, row 5 hides the header; if row 5 is the first of a
				// new day, it shows that day's long date.
				if (position > 0) {
					if (DateUtils.isDifferentDay(messages
							.get(position - 1).getDate(), messages.get(
							position).getDate())) {
						txt_tanggal.setVisibility(View.VISIBLE);

						txt_tanggal.setText(DateUtils
								.formatDateLong(messages.get(position)
										.getDate()));
					} else {
						txt_tanggal.setVisibility(View.GONE);
					}
				} else {
					txt_tanggal.setVisibility(View.VISIBLE);

					txt_tanggal.setText(DateUtils
							.formatDateLong(messages.get(position)
									.getDate()));
				}

			}
			else if (messages.get(position).getType().equals("LAY"))
			{
				vi = inflater.inflate(R.layout.activity_chat_item_message,
						null);

				TextView txt_tanggal = vi
						.findViewById(R.id.txt_tanggal);
				TextView txt_message = vi
						.findViewById(R.id.txt_message);

				TextView txt_time = vi
						.findViewById(R.id.txt_time);

				txt_time.setText(DateUtils.formatTime(messages
						.get(position).getDate()));

				// LAY rows ignore the message text and show a fixed resource string at size 25 in
				// the primaryDark colour.
				txt_message.setText(context.getString(R.string.message_lay));
				txt_message.setTextSize(25);
				txt_message.setTextColor(context.getResources().getColor(R.color.primaryDark));

				if (position > 0) {
					if (DateUtils.isDifferentDay(messages
							.get(position - 1).getDate(), messages.get(
							position).getDate())) {
						txt_tanggal.setVisibility(View.VISIBLE);

						txt_tanggal.setText(DateUtils
								.formatDateLong(messages.get(position)
										.getDate()));
					} else {
						txt_tanggal.setVisibility(View.GONE);
					}
				} else {
					txt_tanggal.setVisibility(View.VISIBLE);

					txt_tanggal.setText(DateUtils
							.formatDateLong(messages.get(position)
									.getDate()));
				}
			}

			else if (messages.get(position).getType().equals("P")) {
				// In picture rows the visible parts are chosen first by whether the file is
				// downloaded and then by the message event. Only one of the wheel, the image or
				// the download panel is meant to be shown.
				vi = inflater
						.inflate(
								R.layout.activity_chat_item_message_picture,
								null);

				TextView txt_tanggal = vi
						.findViewById(R.id.txt_tanggal);
				TextView txt_time = vi
						.findViewById(R.id.txt_time);

				ImageView img_content = vi
						.findViewById(R.id.img_content);
				ProgressWheel pgr_content = vi
						.findViewById(R.id.pgr_content);
				Button btn_retry = vi
						.findViewById(R.id.btn_download);
				TextView txt_info = vi
						.findViewById(R.id.txt_info);
				RelativeLayout rl_download = vi
						.findViewById(R.id.rl_download);

				if (position > 0) {
					if (DateUtils.isDifferentDay(messages
							.get(position - 1).getDate(), messages.get(
							position).getDate())) {
						txt_tanggal.setVisibility(View.VISIBLE);

						txt_tanggal.setText(DateUtils
								.formatDateLong(messages.get(position)
										.getDate()));
					} else {
						txt_tanggal.setVisibility(View.GONE);
					}
				} else {
					txt_tanggal.setVisibility(View.VISIBLE);

					txt_tanggal.setText(DateUtils
							.formatDateLong(messages.get(position)
									.getDate()));
				}
				txt_time.setText(DateUtils.formatTime(messages
						.get(position).getDate()));

				ContentFile file = MessageUtils.parseFile(messages
						.get(position).getText());

				// Only downloaded files look at the event. A file that is not downloaded always
				// shows the download panel, whatever its event.
				if (file.isDownloaded()) { // File downloaded.
					if (messages.get(position).getEvent().equals("PGR")) { // File
																		   // downloading.
						pgr_content.setVisibility(View.VISIBLE);
						img_content.setVisibility(View.GONE);
						rl_download.setVisibility(View.GONE);
						// Progress is stored as a percentage and the wheel takes a fraction, so 45
						// becomes 0.45. A stored 0 leaves the wheel at whatever progress the fresh
						// layout starts with.
						float percent = file.getProgress();
						if (percent > 0) {
							// This same percent-to-fraction step repeats in every branch below
							// that shows the wheel.
							pgr_content.setProgress(percent / 100);
						}

					} else if (messages.get(position).getEvent().equals("FFAIL")) {
						pgr_content.setVisibility(View.GONE);
						img_content.setVisibility(View.GONE);
						rl_download.setVisibility(View.VISIBLE);

						// The image is still loaded into img_content even though it is hidden in
						// this branch. The visible part is the download panel, with the size and
						// the download button.
						ContentFile contentFile = MessageUtils.parseFile(messages
								.get(position).getText());
						imageLoader.displayImage(
								"file://" + contentFile.getLocalname(),
								img_content);

						// Size is shown divided by 1000 as a double, so 2500 shows as "(2.5)KB".
						txt_info.setText(context
								.getString(R.string.chat_message_picture_info)
								+ "\n (" + file.getSize() / 1000.0 + ")KB");
						btn_retry.setText(context
								.getString(R.string.chat_message_download));
						btn_retry
								.setOnClickListener(new DownloadClickListener(
										this,pgr_content, img_content, rl_download, position));

					} 
					else {
						pgr_content.setVisibility(View.GONE);
						rl_download.setVisibility(View.GONE);
						img_content.setVisibility(View.VISIBLE);

						ContentFile contentFile = MessageUtils.parseFile(messages
								.get(position).getText());
						imageLoader.displayImage(
								"file://" + contentFile.getLocalname(),
								img_content);
						// Each tap is handled by a listener holding the parsed file, so the zoom
						// works with the local name known when the row was built.
						img_content
								.setOnClickListener(new ImageZoomClickListener(this, contentFile));
					}
				} else { // File need to be downloaded.
					// The download panel is shown with the size, and the button gets a listener
					// holding this row's position, its wheel, its image and its panel, so it can
					// switch these views itself.
					pgr_content.setVisibility(View.GONE);
					img_content.setVisibility(View.GONE);
					rl_download.setVisibility(View.VISIBLE);

					txt_info.setText(context
							.getString(R.string.chat_message_picture_info)
							+ "\n (" + file.getSize() / 1000.0 + ")KB");
					btn_retry.setText(context
							.getString(R.string.chat_message_download));
					btn_retry
							.setOnClickListener(new DownloadClickListener(
									this, pgr_content, img_content, rl_download, position));
				}
			} else if (messages.get(position).getType().equals("A")) {
				// Audio rows follow the same downloaded/event scheme as pictures. rl_audio takes
				// the place of the image, and the play button state depends on audioPlayer.
				vi = inflater
						.inflate(R.layout.activity_chat_item_message_audio,
								null);

				TextView txt_tanggal = vi
						.findViewById(R.id.txt_tanggal);

				TextView txt_time = vi
						.findViewById(R.id.txt_time);

				ImageView img_audio = vi
						.findViewById(R.id.img_audio);
				RelativeLayout rl_audio = vi
						.findViewById(R.id.rl_audio);
				ProgressWheel pgr_content = vi
						.findViewById(R.id.pgr_content);
				Button btn_retry = vi
						.findViewById(R.id.btn_download);
				TextView txt_info = vi
						.findViewById(R.id.txt_info);
				RelativeLayout rl_download = vi
						.findViewById(R.id.rl_download);

				if (position > 0) {
					if (DateUtils.isDifferentDay(messages
							.get(position - 1).getDate(), messages.get(
							position).getDate())) {
						txt_tanggal.setVisibility(View.VISIBLE);

						txt_tanggal.setText(DateUtils
								.formatDateLong(messages.get(position)
										.getDate()));
					} else {
						txt_tanggal.setVisibility(View.GONE);
					}
				} else {
					txt_tanggal.setVisibility(View.VISIBLE);

					txt_tanggal.setText(DateUtils
							.formatDateLong(messages.get(position)
									.getDate()));
				}
				txt_time.setText(DateUtils.formatTime(messages
						.get(position).getDate()));

				ContentFile file = MessageUtils.parseFile(messages
						.get(position).getText());

				if (file.isDownloaded()) { // File is downloaded.
					if (messages.get(position).getEvent().equals("PGR")) { // Audio
																		   // file
																		   // is
																		   // downloading.
						pgr_content.setVisibility(View.VISIBLE);
						rl_audio.setVisibility(View.GONE);
						rl_download.setVisibility(View.GONE);
						float percent = file.getProgress();
						if (percent > 0) {
							pgr_content.setProgress(percent / 100);
						}
					} else if (messages.get(position).getEvent().equals("FFAIL")) {
						pgr_content.setVisibility(View.GONE);
						rl_audio.setVisibility(View.GONE);
						rl_download.setVisibility(View.VISIBLE);

						txt_info.setText(context
								.getString(R.string.chat_message_audio_info)
								+ "\n (" + file.getSize() / 1000.0 + ")KB");
						btn_retry.setText(context
								.getString(R.string.chat_message_download));
						btn_retry
								.setOnClickListener(new DownloadClickListener(
										this, pgr_content, rl_audio, rl_download, position));

					} else {
						pgr_content.setVisibility(View.GONE);
						rl_download.setVisibility(View.GONE);
						rl_audio.setVisibility(View.VISIBLE);
						// The stop icon is shown only when the shared player is playing and its
						// source equals this message's id. All other rows keep the default icon
						// from the layout.
						if (audioPlayer.isPlaying() && audioPlayer.getSource()
																  .equals(messages.get(position)
																				  .getMsg_id())) {
							img_audio.setImageResource(R.drawable.ic_media_stop);
						}
						// The listener gets the icon, the parsed file and the position, so it can
						// toggle playback and change this row's icon.
						img_audio
								.setOnClickListener(new AudioPlayClickListener(this, img_audio, file, position));
					}

				} else { // Audio file need to be downloaded.
					pgr_content.setVisibility(View.GONE);
					rl_audio.setVisibility(View.GONE);
					rl_download.setVisibility(View.VISIBLE);

					txt_info.setText(context
							.getString(R.string.chat_message_audio_info)
							+ "\n (" + file.getSize() / 1000.0 + ")KB");
					btn_retry.setText(context
							.getString(R.string.chat_message_download));
					// The not-downloaded audio case uses RetryDownloadClickListener, while the
					// FFAIL case above uses DownloadClickListener. The two audio branches wire
					// different handlers to the same button.
					btn_retry
							.setOnClickListener(new RetryDownloadClickListener(
									this, pgr_content, rl_audio, rl_download, position));
				}
			} else if (messages.get(position).getType().equals("V")) {
				// Video rows use rl_video in place of the image. Each of the three video states
				// (FFAIL, not downloaded, ready) wires its own listener class.
				vi = inflater
						.inflate(R.layout.activity_chat_item_message_video,
								null);

				TextView txt_tanggal = vi
						.findViewById(R.id.txt_tanggal);
				TextView txt_time = vi
						.findViewById(R.id.txt_time);
				ImageView img_video = vi
						.findViewById(R.id.img_video);
				RelativeLayout rl_video = vi
						.findViewById(R.id.rl_video);

				ProgressWheel pgr_content = vi
						.findViewById(R.id.pgr_content);
				RelativeLayout rl_download = vi
						.findViewById(R.id.rl_download);
				Button btn_retry = vi
						.findViewById(R.id.btn_download);
				TextView txt_info = vi
						.findViewById(R.id.txt_info);

				if (position > 0) {
					if (DateUtils.isDifferentDay(messages
							.get(position - 1).getDate(), messages.get(
							position).getDate())) {
						txt_tanggal.setVisibility(View.VISIBLE);

						txt_tanggal.setText(DateUtils
								.formatDateLong(messages.get(position)
										.getDate()));
					} else {
						txt_tanggal.setVisibility(View.GONE);
					}
				} else {
					txt_tanggal.setVisibility(View.VISIBLE);

					txt_tanggal.setText(DateUtils
							.formatDateLong(messages.get(position)
									.getDate()));
				}
				txt_time.setText(DateUtils.formatTime(messages
						.get(position).getDate()));

				ContentFile file = MessageUtils.parseFile(messages
						.get(position).getText());

				if (file.isDownloaded()) { // File is downloaded.
					if (messages.get(position).getEvent().equals("PGR")) { // Video
																		   // file
																		   // is
																		   // downloading.
						pgr_content.setVisibility(View.VISIBLE);
						rl_download.setVisibility(View.GONE);
						rl_video.setVisibility(View.GONE);
						float percent = file.getProgress();
						if (percent > 0) {
							pgr_content.setProgress(percent / 100);
						}
					} else if (messages.get(position).getEvent().equals("FFAIL")) { // Video
																				 // file
																				 // download
																				 // failed.
						pgr_content.setVisibility(View.GONE);
						rl_video.setVisibility(View.GONE);
						rl_download.setVisibility(View.VISIBLE);

						txt_info.setText(context
								.getString(R.string.chat_message_video_info)
								+ "\n (" + file.getSize() / 1000.0 + ")KB");
						btn_retry.setText(context
								.getString(R.string.chat_message_download));
						// Gets this row's wheel, video panel and download panel, plus its
						// position, so the handler can switch the row's views when the user taps
						// download.
						btn_retry
								.setOnClickListener(new ResumeDownloadClickListener(
										this, pgr_content, rl_video, rl_download, position));

					} else {
						pgr_content.setVisibility(View.GONE);
						rl_video.setVisibility(View.VISIBLE);
						rl_download.setVisibility(View.GONE);
						img_video
								.setOnClickListener(new VideoClickListener(this, position));
					}

				} else { // Video file need to be downloaded.
					pgr_content.setVisibility(View.GONE);
					rl_video.setVisibility(View.GONE);
					rl_download.setVisibility(View.VISIBLE);

					txt_info.setText(context
							.getString(R.string.chat_message_video_info)
							+ "\n (" + file.getSize() / 1000.0 + ")KB");
					btn_retry.setText(context
							.getString(R.string.chat_message_download));
					btn_retry
							.setOnClickListener(new VideoDownloadClickListener(
									this, pgr_content, rl_video, rl_download, position));
				}
			}

			else if (messages.get(position).getType().equals("F")) {
				// In received file rows, rl_file stays visible in every state. What changes is the
				// text in txt_file_path and the label, visibility and handler of btn_open.
				vi = inflater
						.inflate(R.layout.activity_chat_item_message_file,
								null);

				TextView txt_tanggal = vi
						.findViewById(R.id.txt_tanggal);
				TextView txt_time = vi
						.findViewById(R.id.txt_time);

				RelativeLayout rl_file = vi
						.findViewById(R.id.rl_file);

				ProgressWheel pgr_content = vi
						.findViewById(R.id.pgr_content);
				TextView txt_info = vi
						.findViewById(R.id.txt_file_path);
				Button btn_open = vi
						.findViewById(R.id.btn_open);

				if (position > 0) {
					if (DateUtils.isDifferentDay(messages
							.get(position - 1).getDate(), messages.get(
							position).getDate())) {
						txt_tanggal.setVisibility(View.VISIBLE);

						txt_tanggal.setText(DateUtils
								.formatDateLong(messages.get(position)
										.getDate()));
					} else {
						txt_tanggal.setVisibility(View.GONE);
					}
				} else {
					txt_tanggal.setVisibility(View.VISIBLE);

					txt_tanggal.setText(DateUtils
							.formatDateLong(messages.get(position)
									.getDate()));
				}

				txt_time.setText(DateUtils.formatTime(messages
						.get(position).getDate()));

				ContentFile file = MessageUtils.parseFile(messages
						.get(position).getText());

				// The FFAIL and not-downloaded cases both show size and name with a download
				// label, but they attach different listener classes to btn_open.
				if (file.isDownloaded()) {
					if (messages.get(position).getEvent().equals("PGR")) {
						// While in progress the row keeps the file panel, shows the file name and
						// hides the open button, so the user cannot open a file that is
						// incomplete.
						pgr_content.setVisibility(View.VISIBLE);

						rl_file.setVisibility(View.VISIBLE);

						txt_info.setText(file.getName());
						btn_open.setVisibility(View.GONE);
						float percent = file.getProgress();
						if (percent > 0) {
							pgr_content.setProgress(percent / 100);
						}
					} else if (messages.get(position).getEvent().equals("FFAIL")) {
						pgr_content.setVisibility(View.GONE);
						rl_file.setVisibility(View.VISIBLE);

						// Same KB formula as the other rows: a size of 1000 shows as "(1.0)KB",
						// followed by the name on a new line.
						txt_info.setText(context
								.getString(R.string.capasity)
								+ " ("
								+ file.getSize()
								/ 1000.0
								+ ")KB\n" + file.getName());
						btn_open.setVisibility(View.VISIBLE);
						btn_open.setText(context
								.getString(R.string.download));
						btn_open
								.setOnClickListener(new TransferToggleClickListener(this, position, pgr_content, rl_file));

					} else {
						pgr_content.setVisibility(View.GONE);
						rl_file.setVisibility(View.VISIBLE);

						// Once downloaded, the row shows the local name rather than the original
						// name, and the open listener is given the parsed file.
						txt_info.setText(file.getLocalname());
						btn_open.setText(context
								.getString(R.string.open));
						btn_open.setOnClickListener(new OpenFileClickListener(this, file));

					}
				} else {
					pgr_content.setVisibility(View.GONE);
					rl_file.setVisibility(View.VISIBLE);
					btn_open.setVisibility(View.VISIBLE);
					txt_info.setText(context
							.getString(R.string.capasity)
							+ " ("
							+ file.getSize()
							/ 1000.0
							+ ")KB\n" + file.getName());
					btn_open.setText(context
							.getString(R.string.download));
					btn_open
							.setOnClickListener(new TransferStopClickListener(this, position, pgr_content, rl_file));

				}

			} else if (messages.get(position).getType().equals("L")) {
				// Location rows parse the text as a ContentLocation, show its name with the
				// distance in metres, and load a map image built from its coordinates.
				vi = inflater
						.inflate(R.layout.activity_chat_item_message_location,
								null);

				TextView txt_tanggal = vi
						.findViewById(R.id.txt_tanggal);
				TextView txt_time = vi
						.findViewById(R.id.txt_time);

				ProgressWheel pgr_content = vi
						.findViewById(R.id.pgr_content);
				ImageView img_content = vi
						.findViewById(R.id.img_content);

				TextView txt_accuracy = vi
						.findViewById(R.id.txt_accuracy);

				if (position > 0) {
					if (DateUtils.isDifferentDay(messages
							.get(position - 1).getDate(), messages.get(
							position).getDate())) {
						txt_tanggal.setVisibility(View.VISIBLE);

						txt_tanggal.setText(DateUtils
								.formatDateLong(messages.get(position)
										.getDate()));
					} else {
						txt_tanggal.setVisibility(View.GONE);
					}
				} else {
					txt_tanggal.setVisibility(View.VISIBLE);

					txt_tanggal.setText(DateUtils
							.formatDateLong(messages.get(position)
									.getDate()));
				}
				txt_time.setText(DateUtils.formatTime(messages
						.get(position).getDate()));

				// txt_accuracy gets name and distance, so a distance of 20 shows as "name (20m)".
				final ContentLocation location = MessageUtils.parseLocation(messages
						.get(position).getText());
				txt_accuracy.setText(location.getName() + " ("
						+ location.getDistance() + "m)");

				// Commas in the coordinates are replaced with dots before they go into the query
				// string, so a latitude stored as "-6,2" is sent as "-6.2".
				String url = "http://m.nokia.me/?c="
						+ location.getLatitude().replaceAll(",", ".") + ","
						+ location.getLongitude().replaceAll(",", ".")
						+ "&t=0&z=" + 15 + "&h=" + 300 + "&w=" + 500
						+ "&nord";
				// ImageLoadListener is given the wheel and the image view, so it can update both
				// as loading proceeds. The tap listener gets the parsed location.
				imageLoader.displayImage(url, img_content, new ImageLoadListener(this, pgr_content, img_content));

				img_content
						.setOnClickListener(new LocationClickListener(this, location));

			}
			else {
				// Received messages of any other type get the bare text layout with no fields set.
				vi = inflater.inflate(R.layout.activity_chat_item_message,
						null);
			}

		} else {
			// Sent branches mirror the received ones but hang their transfer state on the event
			// alone, with no isDownloaded check. A sent message's file is taken to be local.
			if (messages.get(position).getType().equals("T")) { // message
																// text
																// send
				vi = inflater.inflate(
						R.layout.activity_chat_item_message_send, null);

				TextView txt_tanggal = vi
						.findViewById(R.id.txt_tanggal);
				TextView txt_message = vi
						.findViewById(R.id.txt_message);
				TextView txt_time = vi
						.findViewById(R.id.txt_time);
				ImageView img_status = vi
						.findViewById(R.id.img_status);

				txt_time.setText(DateUtils.formatTime(messages
						.get(position).getDate()));

				// The status icon comes from the event and the receive flag. Here the flag is
				// always false, because this is the sent branch.
				img_status.setImageResource(MessageUtils
						.getMessageIcon(messages.get(position)
								.getEvent(), messages.get(position)
								.isReceive()));

				txt_message.setText(MessageUtils.createSpannable(messages
						.get(position).getText(), txt_message.getPaint()
						.getFontMetricsInt()));

				if (position > 0) {
					if (DateUtils.isDifferentDay(messages
							.get(position - 1).getDate(), messages.get(
							position).getDate())) {
						txt_tanggal.setVisibility(View.VISIBLE);

						txt_tanggal.setText(DateUtils
								.formatDateLong(messages.get(position)
										.getDate()));
					} else {
						txt_tanggal.setVisibility(View.GONE);
					}
				} else {
					txt_tanggal.setVisibility(View.VISIBLE);

					txt_tanggal.setText(DateUtils
							.formatDateLong(messages.get(position)
									.getDate()));
				}

			}
			else if (messages.get(position).getType().equals("LAY"))
			{
				// Sent LAY rows show the same fixed string, size and colour as received ones, plus
				// the status icon.
				vi = inflater.inflate(
						R.layout.activity_chat_item_message_send, null);

				TextView txt_tanggal = vi
						.findViewById(R.id.txt_tanggal);
				TextView txt_message = vi
						.findViewById(R.id.txt_message);
				TextView txt_time = vi
						.findViewById(R.id.txt_time);
				ImageView img_status = vi
						.findViewById(R.id.img_status);

				img_status.setImageResource(MessageUtils
						.getMessageIcon(messages.get(position)
								.getEvent(), messages.get(position)
								.isReceive()));

				txt_time.setText(DateUtils.formatTime(messages
						.get(position).getDate()));

				txt_message.setText(context.getString(R.string.message_lay));
				txt_message.setTextSize(25);
				txt_message.setTextColor(context.getResources().getColor(R.color.primaryDark));

				if (position > 0) {
					if (DateUtils.isDifferentDay(messages
							.get(position - 1).getDate(), messages.get(
							position).getDate())) {
						txt_tanggal.setVisibility(View.VISIBLE);

						txt_tanggal.setText(DateUtils
								.formatDateLong(messages.get(position)
										.getDate()));
					} else {
						txt_tanggal.setVisibility(View.GONE);
					}
				} else {
					txt_tanggal.setVisibility(View.VISIBLE);

					txt_tanggal.setText(DateUtils
							.formatDateLong(messages.get(position)
									.getDate()));
				}

			}
			else if (messages.get(position).getType().equals("P")) {
				// Sent pictures: a PGR event shows only the wheel, FFAIL shows the image and the
				// retry button, and any other event shows the image with zoom enabled.
				vi = inflater
						.inflate(
								R.layout.activity_chat_item_message_picture_send,
								null);

				TextView txt_tanggal = vi
						.findViewById(R.id.txt_tanggal);

				TextView txt_time = vi
						.findViewById(R.id.txt_time);
				ImageView img_content = vi
						.findViewById(R.id.img_content);
				ProgressWheel pgr_content = vi
						.findViewById(R.id.pgr_content);
				ImageView img_status = vi
						.findViewById(R.id.img_status);
				Button btn_retry = vi
						.findViewById(R.id.btn_retry);

				img_status.setImageResource(MessageUtils
						.getMessageIcon(messages.get(position)
								.getEvent(), messages.get(position)
								.isReceive()));
				// The retry listener is attached before the event is checked, but the button is
				// visible only in the FFAIL branch.
				btn_retry
						.setOnClickListener(new UploadImageClickListener(this, pgr_content, img_content, btn_retry, position));

				if (position > 0) {
					if (DateUtils.isDifferentDay(messages
							.get(position - 1).getDate(), messages.get(
							position).getDate())) {
						txt_tanggal.setVisibility(View.VISIBLE);
						txt_tanggal.setText(DateUtils
								.formatDateLong(messages.get(position)
										.getDate()));
					} else {
						txt_tanggal.setVisibility(View.GONE);
					}
				} else {
					txt_tanggal.setVisibility(View.VISIBLE);
					txt_tanggal.setText(DateUtils
							.formatDateLong(messages.get(position)
									.getDate()));
				}
				txt_time.setText(DateUtils.formatTime(messages
						.get(position).getDate()));

				// Upload progress is read from the same file tag that updateProgress rewrites, so
				// a re-rendered row resumes at the last reported percentage.
				if (messages.get(position).getEvent().equals("PGR")) {
					pgr_content.setVisibility(View.VISIBLE);
					img_content.setVisibility(View.GONE);
					btn_retry.setVisibility(View.GONE);

					ContentFile file = MessageUtils.parseFile(messages
							.get(position).getText());
					float percent = file.getProgress();
					if (percent > 0) {
						pgr_content.setProgress(percent / 100);
					}

				} else if (messages.get(position).getEvent().equals("FFAIL")) {
					pgr_content.setVisibility(View.GONE);
					img_content.setVisibility(View.VISIBLE);
					btn_retry.setVisibility(View.VISIBLE);

					ContentFile file = MessageUtils.parseFile(messages
							.get(position).getText());
					imageLoader.displayImage(
							"file://" + file.getLocalname(), img_content);

				} else {
					pgr_content.setVisibility(View.GONE);
					img_content.setVisibility(View.VISIBLE);
					btn_retry.setVisibility(View.GONE);

					ContentFile file = MessageUtils.parseFile(messages
							.get(position).getText());
					imageLoader.displayImage(
							"file://" + file.getLocalname(), img_content);
					img_content
							.setOnClickListener(new ImageZoomClickListener(this, file));
				}

			} else if (messages.get(position).getType().equals("A")) {
				// Sent audio follows the same three-way event split as sent pictures, with
				// rl_audio in place of the image and its own retry listener.
				vi = inflater
						.inflate(
								R.layout.activity_chat_item_message_audio_send,
								null);

				TextView txt_tanggal = vi
						.findViewById(R.id.txt_tanggal);

				TextView txt_time = vi
						.findViewById(R.id.txt_time);
				RelativeLayout rl_audio = vi
						.findViewById(R.id.rl_audio);
				ProgressWheel pgr_content = vi
						.findViewById(R.id.pgr_content);
				ImageView img_status = vi
						.findViewById(R.id.img_status);
				Button btn_retry = vi
						.findViewById(R.id.btn_retry);

				ImageView img_audio = vi
						.findViewById(R.id.img_audio);

				img_status.setImageResource(MessageUtils
						.getMessageIcon(messages.get(position)
								.getEvent(), messages.get(position)
								.isReceive()));
				btn_retry
						.setOnClickListener(new UploadLayoutClickListener(this, pgr_content, rl_audio, btn_retry, position));

				if (position > 0) {
					if (DateUtils.isDifferentDay(messages
							.get(position - 1).getDate(), messages.get(
							position).getDate())) {
						txt_tanggal.setVisibility(View.VISIBLE);
						txt_tanggal.setText(DateUtils
								.formatDateLong(messages.get(position)
										.getDate()));
					} else {
						txt_tanggal.setVisibility(View.GONE);
					}
				} else {
					txt_tanggal.setVisibility(View.VISIBLE);
					txt_tanggal.setText(DateUtils
							.formatDateLong(messages.get(position)
									.getDate()));
				}

				txt_time.setText(DateUtils.formatTime(messages
						.get(position).getDate()));

				if (messages.get(position).getEvent().equals("PGR")) {
					pgr_content.setVisibility(View.VISIBLE);
					rl_audio.setVisibility(View.GONE);
					btn_retry.setVisibility(View.GONE);

					ContentFile file = MessageUtils.parseFile(messages
							.get(position).getText());
					float percent = file.getProgress();
					if (percent > 0) {
						pgr_content.setProgress(percent / 100);
					}

				} else if (messages.get(position).getEvent().equals("FFAIL")) {
					pgr_content.setVisibility(View.GONE);
					rl_audio.setVisibility(View.VISIBLE);
					btn_retry.setVisibility(View.VISIBLE);

				} else {
					pgr_content.setVisibility(View.GONE);
					rl_audio.setVisibility(View.VISIBLE);
					btn_retry.setVisibility(View.GONE);

					// The same shared-player check as received audio: only the row whose id
					// matches the playing source shows the stop icon.
					if (audioPlayer.isPlaying() && audioPlayer.getSource()
															  .equals(messages.get(position).getMsg_id())) {
						img_audio.setImageResource(R.drawable.ic_media_stop);
					}
					img_audio
							.setOnClickListener(new SentAudioPlayClickListener(this, position, img_audio));
				}

			} else if (messages.get(position).getType().equals("V")) {
				// Sent video: a PGR event hides the panel and retry in favour of the wheel, FFAIL
				// shows both panel and retry, and otherwise the thumbnail gets a preview listener.
				vi = inflater
						.inflate(
								R.layout.activity_chat_item_message_video_send,
								null);

				TextView txt_tanggal = vi
						.findViewById(R.id.txt_tanggal);
				TextView txt_time = vi
						.findViewById(R.id.txt_time);
				RelativeLayout rl_video = vi
						.findViewById(R.id.rl_video);
				ProgressWheel pgr_content = vi
						.findViewById(R.id.pgr_content);
				ImageView img_status = vi
						.findViewById(R.id.img_status);
				Button btn_retry = vi
						.findViewById(R.id.btn_retry);

				ImageView img_video = vi
						.findViewById(R.id.img_video);

				img_status.setImageResource(MessageUtils
						.getMessageIcon(messages.get(position)
								.getEvent(), messages.get(position)
								.isReceive()));
				// Gets this row's wheel, video panel and retry button, plus its position, so the
				// handler can switch the row's views on retry.
				btn_retry
						.setOnClickListener(new UploadRetryClickListener(this, pgr_content, rl_video, btn_retry, position));

				if (position > 0) {
					if (DateUtils.isDifferentDay(messages
							.get(position - 1).getDate(), messages.get(
							position).getDate())) {
						txt_tanggal.setVisibility(View.VISIBLE);
						txt_tanggal.setText(DateUtils
								.formatDateLong(messages.get(position)
										.getDate()));
					} else {
						txt_tanggal.setVisibility(View.GONE);
					}
				} else {
					txt_tanggal.setVisibility(View.VISIBLE);
					txt_tanggal.setText(DateUtils
							.formatDateLong(messages.get(position)
									.getDate()));
				}
				txt_time.setText(DateUtils.formatTime(messages
						.get(position).getDate()));

				if (messages.get(position).getEvent().equals("PGR")) {
					pgr_content.setVisibility(View.VISIBLE);
					rl_video.setVisibility(View.GONE);
					btn_retry.setVisibility(View.GONE);

					ContentFile file = MessageUtils.parseFile(messages
							.get(position).getText());
					float percent = file.getProgress();
					if (percent > 0) {
						pgr_content.setProgress(percent / 100);
					}

				} else if (messages.get(position).getEvent().equals("FFAIL")) {
					pgr_content.setVisibility(View.GONE);
					rl_video.setVisibility(View.VISIBLE);
					btn_retry.setVisibility(View.VISIBLE);

				} else {
					pgr_content.setVisibility(View.GONE);
					rl_video.setVisibility(View.VISIBLE);
					btn_retry.setVisibility(View.GONE);
					img_video
							.setOnClickListener(new VideoPreviewClickListener(this, position));
				}
			}

			else if (messages.get(position).getType().equals("F")) {
				// Sent files differ from sent pictures and videos on failure: FFAIL hides the file
				// panel, leaving only the retry button in view.
				vi = inflater
						.inflate(
								R.layout.activity_chat_item_message_file_send,
								null);

				TextView txt_tanggal = vi
						.findViewById(R.id.txt_tanggal);
				TextView txt_time = vi
						.findViewById(R.id.txt_time);
				RelativeLayout rl_file = vi
						.findViewById(R.id.rl_file);
				ProgressWheel pgr_content = vi
						.findViewById(R.id.pgr_content);
				ImageView img_status = vi
						.findViewById(R.id.img_status);
				Button btn_retry = vi
						.findViewById(R.id.btn_retry);

				Button btn_open = vi
						.findViewById(R.id.btn_open);

				TextView txt_file_path = vi
						.findViewById(R.id.txt_file_path);

				img_status.setImageResource(MessageUtils
						.getMessageIcon(messages.get(position)
								.getEvent(), messages.get(position)
								.isReceive()));
				btn_retry
						.setOnClickListener(new UploadResendClickListener(this, pgr_content, rl_file, btn_retry, position));

				if (position > 0) {
					if (DateUtils.isDifferentDay(messages
							.get(position - 1).getDate(), messages.get(
							position).getDate())) {
						txt_tanggal.setVisibility(View.VISIBLE);
						txt_tanggal.setText(DateUtils
								.formatDateLong(messages.get(position)
										.getDate()));
					} else {
						txt_tanggal.setVisibility(View.GONE);
					}
				} else {
					txt_tanggal.setVisibility(View.VISIBLE);
					txt_tanggal.setText(DateUtils
							.formatDateLong(messages.get(position)
									.getDate()));
				}
				txt_time.setText(DateUtils.formatTime(messages
						.get(position).getDate()));

				if (messages.get(position).getEvent().equals("PGR")) {
					pgr_content.setVisibility(View.VISIBLE);
					rl_file.setVisibility(View.GONE);
					btn_retry.setVisibility(View.GONE);

					ContentFile file = MessageUtils.parseFile(messages
							.get(position).getText());
					float percent = file.getProgress();
					if (percent > 0) {
						pgr_content.setProgress(percent / 100);
					}

				} else if (messages.get(position).getEvent().equals("FFAIL")) {
					// Unlike the other sent types, the panel is not shown beside the retry button
					// here.
					pgr_content.setVisibility(View.GONE);
					rl_file.setVisibility(View.GONE);
					btn_retry.setVisibility(View.VISIBLE);

				} else {
					// Parsing happens only in this branch because only the completed state needs
					// the local name for the path text and the open listener.
					ContentFile file = MessageUtils.parseFile(messages
							.get(position).getText());
					pgr_content.setVisibility(View.GONE);
					rl_file.setVisibility(View.VISIBLE);
					btn_retry.setVisibility(View.GONE);
					txt_file_path.setText(file.getLocalname());
					btn_open
							.setOnClickListener(new OpenFileClickListener(this, file));

				}
			} else if (messages.get(position).getType().equals("L")) {
				// Sent location rows match received ones: same text, same map URL and same
				// listeners, plus the status icon.
				vi = inflater
						.inflate(
								R.layout.activity_chat_item_message_location_send,
								null);

				TextView txt_tanggal = vi
						.findViewById(R.id.txt_tanggal);
				TextView txt_time = vi
						.findViewById(R.id.txt_time);
				ProgressWheel pgr_content = vi
						.findViewById(R.id.pgr_content);
				ImageView img_status = vi
						.findViewById(R.id.img_status);
				ImageView img_content = vi
						.findViewById(R.id.img_content);
				TextView txt_accuracy = vi
						.findViewById(R.id.txt_accuracy);

				img_status.setImageResource(MessageUtils
						.getMessageIcon(messages.get(position)
								.getEvent(), messages.get(position)
								.isReceive()));

				if (position > 0) {
					if (DateUtils.isDifferentDay(messages
							.get(position - 1).getDate(), messages.get(
							position).getDate())) {
						txt_tanggal.setVisibility(View.VISIBLE);
						txt_tanggal.setText(DateUtils
								.formatDateLong(messages.get(position)
										.getDate()));
					} else {
						txt_tanggal.setVisibility(View.GONE);
					}
				} else {
					txt_tanggal.setVisibility(View.VISIBLE);
					txt_tanggal.setText(DateUtils
							.formatDateLong(messages.get(position)
									.getDate()));
				}
				txt_time.setText(DateUtils.formatTime(messages
						.get(position).getDate()));

				final ContentLocation location = MessageUtils.parseLocation(messages
						.get(position).getText());
				txt_accuracy.setText(location.getName() + " ("
						+ location.getDistance() + "m)");

				// Built with the same comma-to-dot replacement as the received location row, so
				// both directions request the same map image for the same coordinates.
				String url = "http://m.nokia.me/?c="
						+ location.getLatitude().replaceAll(",", ".") + ","
						+ location.getLongitude().replaceAll(",", ".")
						+ "&t=0&z=" + 15 + "&h=" + 300 + "&w=" + 500
						+ "&nord";
				imageLoader.displayImage(url, img_content, new ImageLoadListener(this, pgr_content, img_content));

				img_content
						.setOnClickListener(new LocationClickListener(this, location));

			}
			else // other message types are not rendered yet
			{
				// Any unmatched sent type gets the bare sent layout with none of its views filled.
				vi = inflater.inflate(R.layout.activity_chat_item_message_send, null);
			}
		}

		return vi;
	}
}
