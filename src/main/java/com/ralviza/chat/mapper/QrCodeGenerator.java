/*
 * Renders text as a 350 by 350 pixel QR code bitmap, drawing black for set modules and white for
 * the rest.
 */
package com.ralviza.chat.mapper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QrCodeGenerator
{
    public static Bitmap createQrBitmap(String text) {
        Bitmap qrBitmap = null;
        Writer qrCode = new QRCodeWriter();
        // The text is passed through Uri.encode before it goes into the code.
        String finalData = Uri.encode(text,"ISO-8859-1");
        try {

            BitMatrix bm = qrCode.encode(finalData, BarcodeFormat.QR_CODE, 350, 350);

            qrBitmap = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);

            for (int row = 0; row < 350; row++) {
                for (int col = 0; col < 350; col++) {
                    // Matrix and bitmap are read with the same x and y order, so the pattern is
                    // copied without rotation.
                    qrBitmap.setPixel(row, col,bm.get(row, col)?  Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Null when the ZXing writer throws.
        return qrBitmap;
    }
}
