package cn.com.telnolor.mayday.util;

import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleySingle {
    private static VolleySingle volley;
    private RequestQueue queue;
    private ImageCacheMemory imageCache;
    private ImageLoader imageLoader;

    private VolleySingle() {
        queue = Volley.newRequestQueue(AppController.getInstance());
        imageCache = ImageCacheMemory.init();
        imageLoader = new ImageLoader(queue, imageCache);
    }

    /**
     * Built lazily on the first call. AppController.getInstance() must already return a usable
     * context by then, because the constructor uses it for the queue.
     */
    public static VolleySingle instance() {
        if (volley == null) {
            volley = new VolleySingle();
        }
        return volley;
    }

    public void newImageRequest(String url, ImageView img, int defaultImgValue) {
        // defaultImgValue is shown both while the image loads and if loading fails.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(img,
                defaultImgValue, defaultImgValue);
        // This sets the delay on the shared loader on every call. Responses from this loader are
        // batched with up to 100 ms between deliveries.
        imageLoader.setBatchedResponseDelay(100);
        imageLoader.get(url, listener);
    }
}
