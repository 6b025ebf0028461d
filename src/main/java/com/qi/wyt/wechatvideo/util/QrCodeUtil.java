/*
 * Builds a QR code bitmap for a string, stamps an app logo in its centre and saves the result as a
 * PNG. createQrCode sizes the code from the display width, then runs the bitmap through
 * encodeQrBitmap, overlayBitmap and saveQrImage in that order. A null from either earlier step
 * reaches saveQrImage and ends in the catch, which returns whatever bitmap was assigned by then.
 */
package com.qi.wyt.wechatvideo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.qi.minshi.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class QrCodeUtil {

    /**
     * Encodes qrContent as a QR bitmap, centres the logo on it and writes the result to
     * hiddenDir/wechat.png. Returns null if encoding fails. An exception after encoding returns
     * whatever bitmap was built so far.
     */
    public static Bitmap createQrCode(Context context, String qrContent) {
        Bitmap bitmap = null;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(
                    Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // The side is 30% of the display width with a floor of 360 px: a 1920-wide screen
            // gives 576, while a 1024-wide screen gives 307, which is raised to 360.
            int size = width * 3 / 10;
            size = size < 360 ? 360 : size;
            bitmap = encodeQrBitmap(context, qrContent, size);
            Bitmap logo = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.shouhulogo100);
            bitmap = overlayBitmap(bitmap, logo);
            saveQrImage(context, bitmap);
            return bitmap;
        } catch (Exception exception) {
            exception.printStackTrace();
            SystemUtils.log("4============Exception = " + exception.getMessage());
            return bitmap;
        }

    }

    private static Bitmap encodeQrBitmap(Context context, String contents,
                                         int desiredWidth) throws WriterException {
        Bitmap ret = null;
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Level H keeps the code decodable even though the logo covers its centre.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A narrow one-module quiet zone around the symbol.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = null;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            matrix = writer.encode(contents, BarcodeFormat.QR_CODE, desiredWidth,
                    desiredWidth, hints);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The matrix can come back larger than requested, so the bitmap is sized from the matrix
        // rather than from desiredWidth.
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        // Pixels are row-major at index y*width+x, so module (3, 2) on a 400-wide matrix lands at
        // index 803.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = Color.BLACK;
                } else {
                    pixels[y * width + x] = Color.WHITE;
                }
            }
        }

        ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ret.setPixels(pixels, 0, width, 0, 0, width, height);

        return ret;
    }

    private static boolean saveQrImage(Context ctx, Bitmap bmp) {
        File saveFile = new File(SystemUtils.hiddenDir + "/wechat.png");
        FileOutputStream out = null;
        try {
            // createNewFile just returns false when the file exists; the stream below truncates
            // it, so an old image is replaced.
            saveFile.createNewFile();
            out = new FileOutputStream(saveFile);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closed in finally so the stream is released on both the success and the failure
            // path; a close failure is only logged, and the method still returns true.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    // Draws the foreground centered on top of the background
    private static Bitmap overlayBitmap(Bitmap background, Bitmap foreground) {
        // A null or zero-sized background yields null, while a missing or empty logo returns the
        // background unchanged.
        if (null == background) {
            return null;
        }
        if (null == foreground) {
            return background;
        }
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();
        if (0 == bgWidth || 0 == bgHeight) {
            return null;
        }
        if (0 == fgWidth || 0 == fgHeight) {
            return background;
        }
        Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight,
                Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(newmap);
            canvas.drawBitmap(background, 0, 0, null);
            // The offsets centre the logo by halving the size difference: a 360-pixel code with an
            // 80-pixel logo gets offset (140, 140).
            canvas.drawBitmap(foreground, (bgWidth - fgWidth) / 2,
                    (bgHeight - fgHeight) / 2, null);
        } catch (Exception e) {
            newmap = null;
            e.getStackTrace();
        }
        return newmap;
    }
}
