/*
 * Reads and writes string entries in two private preference files, opening the file by name on
 * each call. Writes use apply, which updates the in-memory copy at once and saves to disk in the
 * background, so a read right after a write sees the new value.
 */
package cn.com.telnolor.mayday.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's own data (file "mayday") and the search histories (file "searchHistory"), kept in
 * SharedPreferences. A missing key reads as "".
 */
public class SharedHelper {
    private Context mContext;

    public SharedHelper(Context context) {
        mContext = context;
    }

    private SharedPreferences preferences(String name) {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String readByKeyFromMayday(String key) {
        return preferences("mayday").getString(key, "");
    }

    public void saveOneToMayday(String key, String value) {
        preferences("mayday").edit().putString(key, value).apply();
    }

    public void deleteByKeyFromMayday(String key) {
        // After removal, reads of the key return "" again, the same as for a key never saved.
        preferences("mayday").edit().remove(key).apply();
    }

    public String readHistoryByKey(String key) {
        return preferences("searchHistory").getString(key, "");
    }

    public void saveSearchHistory(String key, String value) {
        preferences("searchHistory").edit().putString(key, value).apply();
    }
}
