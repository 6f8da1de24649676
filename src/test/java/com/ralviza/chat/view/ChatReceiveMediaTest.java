/*
 * Checks incoming media in a ChatScreen chat. The test puts two files in the local upload folder,
 * and the friend then sends file tags that point at them. The picture's download button shows the
 * wheel and starts DownloadingService; once that runs, the picture shows and opens
 * ImageZoomActivity with the downloaded path. The document's open button first asks for a folder
 * in a dialog and downloads into it. It then opens the file in the system viewer only when one
 * resolves.
 */
package com.ralviza.chat.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviza.chat.R;
import com.ralviza.chat.core.filetransfer.download.DownloadingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Media from the friend: the row downloads it with the wheel showing; a picture opens zoomed, a
 * file is saved in a chosen folder and opens in the system's viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatReceiveMediaTest {

	@Test
	public void receivedPictureAndFileAreDownloadedFromTheirRowsAndOpen() throws Exception {
		ChatScreen screen = new ChatScreen("penerima", "pengirim2");
		// Their lengths, 17 and 13 bytes, match the size fields of the tags sent below.
		byte[] picture = "gambar dari teman".getBytes("UTF-8");
		byte[] document = "materi kuliah".getBytes("UTF-8");
		// What the friend uploaded before sending the tags.
		Files.write(new File("target/servers/uploads/kiriman1.png").toPath(), picture);
		Files.write(new File("target/servers/uploads/materi1.pdf").toPath(), document);

		// The tag is the prefix :RalviZa:Type=File followed by JSON holding the file's url on the
		// upload server, its name and its size.
		screen.friendSends("penerima@messenger.example",
				":RalviZa:Type=File{\"url\":\"kiriman1.png\",\"name\":\"kiriman1.png\",\"size\":17.0}");
		ChatScreen.until(() -> screen.chat.messageList.getAdapter().getCount() == 1);
		View row = screen.lastRow();
		row.findViewById(R.id.btn_download).performClick();
		// The wheel must already be visible right after the click, before the service runs.
		assertEquals(View.VISIBLE, row.findViewById(R.id.pgr_content).getVisibility());
		screen.runStartedService(DownloadingService.class);
		ChatScreen.until(() -> screen.lastRow().findViewById(R.id.img_content).isShown());
		screen.lastRow().findViewById(R.id.img_content).performClick();
		Intent zoom = shadowOf(screen.chat).getNextStartedActivity();
		assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
		// The zoom screen gets the downloaded file's path in img_uri; comparing bytes shows that
		// the download copied the server's file.
		assertArrayEquals(picture, Files.readAllBytes(new File(zoom.getStringExtra("img_uri")).toPath()));

		File folder = new File(Environment.getExternalStorageDirectory(), "Dokumen");
		// The folder must exist before open is tapped, so that the chooser can list it as
		// Dokumen/.
		folder.mkdirs();
		screen.friendSends("penerima@messenger.example",
				":RalviZa:Type=File{\"url\":\"materi1.pdf\",\"name\":\"materi1.pdf\",\"size\":13.0}");
		ChatScreen.until(() -> screen.chat.messageList.getAdapter().getCount() == 2);
		screen.lastRow().findViewById(R.id.btn_open).performClick();
		ChatScreen.idle();
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView folders = ChatScreen.find(chooser.getWindow().getDecorView(), ListView.class);
		// Folder entries carry a trailing slash; the one named Dokumen/ is clicked, and then the
		// first Button found in the dialog's tree confirms the choice.
		for (int i = 0; i < folders.getAdapter().getCount(); i++) {
			if ("Dokumen/".equals(folders.getAdapter().getItem(i))) {
				folders.performItemClick(null, i, i);
			}
		}
		ChatScreen.find(chooser.getWindow().getDecorView(), Button.class).performClick();
		screen.runStartedService(DownloadingService.class);
		File saved = new File(folder, "materi1.pdf");
		// Done once all 13 bytes are in Dokumen and the row shows the saved path.
		ChatScreen.until(() -> saved.length() == document.length
				&& ((TextView) screen.lastRow().findViewById(R.id.txt_file_path)).getText().toString().equals(saved.getPath()));

		// No viewer for PDF: a toast says so; with one installed, the file opens in it.
		shadowOf(screen.app).checkActivities(true);
		screen.lastRow().findViewById(R.id.btn_open).performClick();
		assertEquals(screen.app.getString(R.string.no_handler_file), ShadowToast.getTextOfLatestToast());
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(saved), "application/pdf");
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new android.content.pm.ActivityInfo();
		viewer.activityInfo.packageName = "pembaca.pdf";
		viewer.activityInfo.name = "pembaca.pdf.Baca";
		// Registering a ResolveInfo for this exact uri and type makes the view intent resolvable,
		// so the next click starts it.
		shadowOf(screen.app.getPackageManager()).addResolveInfoForIntent(view, viewer);
		screen.lastRow().findViewById(R.id.btn_open).performClick();
		// The viewer start is recorded on the application's shadow, so it is read from there.
		Intent opened = shadowOf(screen.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.fromFile(saved), opened.getData());
		assertEquals("application/pdf", opened.getType());
	}
}
