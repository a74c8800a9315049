// Local stand-in for net.glxn.qrgen.android.QRCode (QRGen, not on Maven Central): zxing core encodes, this draws the Bitmap.
package net.glxn.qrgen.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRCode {
    private static final int LADO = 125;
    private final String texto;

    private QRCode(String texto) {
        this.texto = texto;
    }

    public static QRCode from(String text) {
        return new QRCode(text);
    }

    /** A LADO x LADO bitmap, black modules on white. */
    public Bitmap bitmap() {
        BitMatrix matriz;
        try {
            matriz = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, LADO, LADO);
        } catch (WriterException e) {
            // Here an encoding failure throws IllegalStateException, whereas QRGen throws its own
            // unchecked QRGenerationException.
            throw new IllegalStateException("Failed to create QR image from text", e);
        }
        int ancho = matriz.getWidth(), alto = matriz.getHeight();
        int[] pixeles = new int[ancho * alto];
        for (int y = 0; y < alto; y++) {
            for (int x = 0; x < ancho; x++) {
                pixeles[y * ancho + x] = matriz.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixeles, ancho, alto, Bitmap.Config.ARGB_8888);
    }
}
