package com.ralviza.chat.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralviza.chat.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers the "com.ralviza.chat.SCAN" action (QrScanClickListener): asks the system camera for a
 * picture, reads the QR code in it and returns its text in the "SCAN_RESULT" extra with RESULT_OK.
 * A cancelled picture or one without a readable code gives RESULT_CANCELED.
 */
public class ActivityScan extends Activity {

    static final String AUTHORITY = "com.ralviza.chat.fileprovider";
    static final int REQUEST_CAPTURE = 1;
    // Pictures are scaled down on decoding until their longer side is at most this many pixels.
    static final int MAX_SIDE = 1280;

    File pictureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pictureFile = new File(new File(getCacheDir(), "scan"), "scan.jpg");
        // After a restart the camera has been asked already; its answer comes to onActivityResult.
        if (savedInstanceState == null) {
            pictureFile.getParentFile().mkdirs();
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, AUTHORITY, pictureFile));
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                startActivityForResult(capture, REQUEST_CAPTURE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getBaseContext(), getString(R.string.media_scan_no_camera), Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        String text = null;
        if (resultCode == RESULT_OK) {
            text = decode(pictureFile);
            if (text == null) {
                Toast.makeText(getBaseContext(), getString(R.string.media_scan_not_found), Toast.LENGTH_LONG).show();
            }
        }
        pictureFile.delete();
        if (text != null) {
            Intent result = new Intent();
            result.putExtra("SCAN_RESULT", text);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Returns the text of the QR code in the picture, or null when the picture cannot be read or
     * holds no readable code.
     */
    static String decode(File picture) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getAbsolutePath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();

        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
