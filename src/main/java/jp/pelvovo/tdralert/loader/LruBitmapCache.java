/*
 * Bitmap memory cache keyed by request URL, which Volley's ImageLoader reads from and fills.
 * LruCache evicts the least recently used entries once the sum of sizeOf exceeds maxSize.
 */
package jp.pelvovo.tdralert.loader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader用のメモリキャッシュ。
 * 上限はバイト数で指定し、各画像はビットマップのバイト数で数える。
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    /**
     * @param maxSize キャッシュ上限(バイト)
     */
    public LruBitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Row bytes times height is the size of the pixel buffer. For example, a 100x100 ARGB_8888
        // bitmap counts 400 × 100 = 40000 bytes.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
