/*
 * Drives the QR screen end to end under Robolectric. It sets the session's username, opens
 * ActivityMyProfile, taps its QR menu item and builds ActivityQRCode from the intent that tap
 * started. It then decodes the shown bitmap with ZXing and checks the caption, the clipboard and
 * the toast after copy. Close must finish only the QR screen. The static read helper carries an
 * Android Bitmap over to ZXing's decoder.
 */
package com.ralviza.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralviza.chat.R;
import com.ralviza.chat.db.SessionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The user's own id as a QR code, opened from the my-profile screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ActivityQRCodeTest {

	@Test
	public void showsTheIdAsAReadableQrCodeCopiesItAndCloses() throws Exception {
		// SessionState.username is a static field set before any activity is built, so both
		// screens are expected to show this exact value.
		SessionState.username = "201910370311042";
		ActivityMyProfile profile = Robolectric.buildActivity(ActivityMyProfile.class).setup().get();
		shadowOf(profile).clickMenuItem(R.id.action_qrcode);
		// The QR screen is built from the very intent the menu tap started, so whatever the
		// profile screen puts in it reaches ActivityQRCode as it would in the app.
		Intent next = shadowOf(profile).getNextStartedActivity();
		ActivityQRCode screen = Robolectric.buildActivity(ActivityQRCode.class, next).setup().get();

		Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
		assertEquals("201910370311042", read(code));
		assertEquals("201910370311042", ((TextView) screen.findViewById(R.id.qrcode_nim)).getText().toString());

		screen.findViewById(R.id.qrcode_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("201910370311042", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("NIM disalin ke clipboard", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.qrcode_close).performClick();
		assertTrue(screen.isFinishing());
		// Close finishes the QR screen only; the profile screen under it must stay open.
		assertFalse(profile.isFinishing());
	}

	/** Reads the QR code in the picture with ZXing, as a scanner would. */
	static String read(Bitmap picture) throws Exception {
		// getPixels fills one ARGB int per pixel, row by row, with a stride equal to the width,
		// which is the layout RGBLuminanceSource takes; a 200 by 200 bitmap gives 40000 ints.
		int[] pixels = new int[picture.getWidth() * picture.getHeight()];
		picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels);
		// HybridBinarizer turns the luminance into black and white; decode throws when no QR code
		// is found, which fails the test instead of returning text.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}
}
