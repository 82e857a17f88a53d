package cn.com.telnolor.mayday.util;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The application: holds the one request queue and image loader that every screen uses.
 */
public class AppController extends Application {
    public static final String TAG = AppController.class.getSimpleName();
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * When the system property mayday.server is set (e.g. http://127.0.0.1:8089), every request goes
     * to that address with the path and query it was built with; unset, requests go where they name.
     */
    private synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            final String server = System.getProperty("mayday.server");
            mRequestQueue = server == null ? Volley.newRequestQueue(getApplicationContext())
                    : Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    try {
                        return server + new URL(originalUrl).getFile();
                    } catch (MalformedURLException e) {
                        return originalUrl;
                    }
                }
            }));
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), ImageCacheMemory.init());
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
}
