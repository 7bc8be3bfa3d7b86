/*
 * Stand-in for the app's API server: placeholder images for its img/... paths (not the app's code).
 */
package apistub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Builds a small PNG of one colour taken from the image path, so that different images differ.
 * Written by hand because javax.imageio may not be usable under Robolectric.
 */
final class PlaceholderImage {

    private static final int WIDTH = 80;
    private static final int HEIGHT = 60;

    private PlaceholderImage() {
    }

    /**
     * @param path 画像のパス
     * @return [byte[]] PNGのバイト列
     */
    static byte[] png(String path) {
        int h = path.hashCode();
        // keep the colour in a middle range so it shows on white and on dark backgrounds
        int r = 64 + ((h >>> 16) & 0x7f);
        int g = 64 + ((h >>> 8) & 0x7f);
        int b = 64 + (h & 0x7f);

        // raw scanlines: a filter byte 0, then RGB per pixel
        byte[] raw = new byte[HEIGHT * (1 + WIDTH * 3)];
        int p = 0;
        for (int y = 0; y < HEIGHT; y++) {
            raw[p++] = 0;
            for (int x = 0; x < WIDTH; x++) {
                raw[p++] = (byte) r;
                raw[p++] = (byte) g;
                raw[p++] = (byte) b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            idat.write(buf, 0, n);
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.write('P');
        out.write('N');
        out.write('G');
        out.write(0x0d);
        out.write(0x0a);
        out.write(0x1a);
        out.write(0x0a);
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, WIDTH);
        putInt(ihdr, 4, HEIGHT);
        ihdr[8] = 8;  // bit depth
        ihdr[9] = 2;  // colour type RGB
        ihdr[10] = 0; // compression
        ihdr[11] = 0; // filter
        ihdr[12] = 0; // interlace
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
