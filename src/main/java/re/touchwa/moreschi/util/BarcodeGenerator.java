/*
 * Renders barcode bitmaps with zxing through a lazily created single instance. The int overload
 * converts a type number to a BarcodeFormat by its position in BarcodeFormat.values(). The
 * BarcodeFormat overload encodes the text and copies the bit matrix into a black-on-white ARGB
 * bitmap, one pixel per cell.
 */
package re.touchwa.moreschi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws barcodes (card codes, coupons, gift cards) as black on white bitmaps with zxing.
 */
public class BarcodeGenerator {

    private static BarcodeGenerator mInstance;

    private BarcodeGenerator() {
    }

    public static synchronized BarcodeGenerator getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BarcodeGenerator();
        }
        return mInstance;
    }

    /**
     * @param barcodeType the type number given by Utils.getBarcodeType
     */
    public Bitmap encodeAsBitmap(String contents, int barcodeType, int width, int height) throws WriterException {
        // The number indexes values(), so 0 is the first declared format. A number outside 0 to
        // values().length-1 throws ArrayIndexOutOfBoundsException.
        return encodeAsBitmap(contents, BarcodeFormat.values()[barcodeType], width, height);
    }

    public Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // With no margin the bars reach the bitmap edges. The matrix can still exceed width or
        // height, so its sizes are read back from result.
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix result = new MultiFormatWriter().encode(contents, format, width, height, hints);
        int matrixWidth = result.getWidth();
        int matrixHeight = result.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            // Row-major order puts cell (x, y) at y*matrixWidth + x, the layout setPixels expects
            // with stride matrixWidth.
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }
}
