package com.qualerix.glass.mobileapp.lib.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR code images (zxing) written as PNG files to the app's cache folder "qr". BaseLibrary.initialize
 * must run before use.
 */
public class QRUtils {
    private static File mQRDir;

    public static void init(Context context) {
        mQRDir = new File(context.getApplicationContext().getCacheDir(), "qr");
    }

    /**
     * A black on white QR code of content (UTF-8), size x size pixels with a quiet zone of margin
     * modules; null when it cannot be encoded or written.
     */
    public static File createQRCode(String content, int size, int margin) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, margin);
        File file = new File(mQRDir, "qr_" + System.currentTimeMillis() + ".png");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
            mQRDir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            bitmap.recycle();
            return file;
        } catch (WriterException | IOException e) {
            Logger.e("createQRCode failed: " + e);
            return null;
        }
    }

    public static void deleteQRFile(String name) {
        new File(mQRDir, name).delete();
    }
}
