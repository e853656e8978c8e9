package com.zenvino.internetradio;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Locale;

/**
 * Small helpers shared by the activities: time formatting and provider queries.
 */
public class MusicUtils {

    /**
     * Formats a duration in seconds as M:SS below an hour and as H:MM:SS from an hour on.
     */
    public static String makeTimeString(Context context, long secs) {
        if (secs < 3600) {
            // Example: 125 seconds gives 2:05. Locale.US keeps the digits ASCII whatever the
            // device locale is.
            return String.format(Locale.US, "%d:%02d", secs / 60, secs % 60);
        }
        // Example: 3725 seconds gives 1:02:05; minutes wrap at 60 because the hours are shown on
        // their own.
        return String.format(Locale.US, "%d:%02d:%02d", secs / 3600, (secs / 60) % 60, secs % 60);
    }

    /**
     * Queries the given uri through the context's ContentResolver; returns null when the resolver
     * can't answer.
     */
    public static Cursor query(Context context, Uri uri, String[] projection,
                               String selection, String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs,
                sortOrder);
    }
}
