/*
 * Gives the image loader an in-memory bitmap cache keyed by request URL. Once the total byte count
 * passes an eighth of the heap limit, the least recently used entries are dropped. Each init call
 * builds a separate, empty cache.
 */
package cn.com.telnolor.mayday.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of loaded bitmaps by URL, bounded to an eighth of the heap.
 */
public class ImageCacheMemory implements ImageLoader.ImageCache {
    private final LruCache<String, Bitmap> cache;

    private ImageCacheMemory() {
        // The budget is a byte count; with a 256 MB heap limit the cache holds up to 32 MB of
        // bitmaps.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counting bytes matches the byte budget; a 100 by 100 ARGB_8888 bitmap counts as
                // 40000.
                return bitmap.getByteCount();
            }
        };
    }

    public static ImageCacheMemory init() {
        return new ImageCacheMemory();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
