package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for TalkingData's analytics agent: a page report is written to the log (tag TCAgent)
 * instead of being sent to the analytics service.
 */
public class TCAgent {
    public static void onPageStart(Context context, String pageName) {
        Log.i("TCAgent", "onPageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.i("TCAgent", "onPageEnd " + pageName);
    }
}
