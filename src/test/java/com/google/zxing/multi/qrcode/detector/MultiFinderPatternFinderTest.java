package com.google.zxing.multi.qrcode.detector;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.detector.FinderPatternInfo;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;

/** The project's multi finder (detectMulti) on one image holding two QR codes. */
public class MultiFinderPatternFinderTest {

    @Test
    public void findsTheFinderPatternsOfTwoCodesInOneImage() throws Exception {
        // two version-1 codes (21 modules + 4 quiet modules a side), 5 px a module, 2 px padding
        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix image = new BitMatrix(340, 220);
        copy(writer.encode("momq first code", BarcodeFormat.QR_CODE, 150, 150), image, 10, 10);
        copy(writer.encode("momq second code", BarcodeFormat.QR_CODE, 150, 150), image, 180, 50);

        FinderPatternInfo[] found = new MultiFinderPatternFinder(image, null).detectMulti(null);

        assertEquals(2, found.length);
        Arrays.sort(found, Comparator.comparingDouble(info -> info.getTopLeft().getX()));
        assertCode(found[0], 10, 10);
        assertCode(found[1], 180, 50);
    }

    /** The three finder centres of a code drawn at (left, top): 3.5 modules into the symbol, 14 modules apart. */
    private static void assertCode(FinderPatternInfo info, int left, int top) {
        float x = left + 2 + 20 + 17.5f;
        float y = top + 2 + 20 + 17.5f;
        assertEquals(new ResultPoint(x, y), new ResultPoint(info.getTopLeft().getX(), info.getTopLeft().getY()));
        assertEquals(new ResultPoint(x + 70, y), new ResultPoint(info.getTopRight().getX(), info.getTopRight().getY()));
        assertEquals(new ResultPoint(x, y + 70), new ResultPoint(info.getBottomLeft().getX(), info.getBottomLeft().getY()));
    }

    private static void copy(BitMatrix from, BitMatrix to, int left, int top) {
        for (int y = 0; y < from.getHeight(); y++) {
            for (int x = 0; x < from.getWidth(); x++) {
                if (from.get(x, y)) {
                    to.set(left + x, top + y);
                }
            }
        }
    }
}
