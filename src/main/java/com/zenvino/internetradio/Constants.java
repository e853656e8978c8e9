package com.zenvino.internetradio;

import android.net.Uri;
import android.provider.BaseColumns;

public interface Constants extends BaseColumns {

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + Constants.AUTHORITY + "/radiolinks");

    /**
     * The content provider authority
     */
    static final String AUTHORITY = "com.zenvino.internetradio";

    /**
     * The default sort order for this table
     */
    public static final String ORDER_BY = "channel COLLATE NOCASE ASC";
    /**
     * Column holding the stream URL; the same key also names nothing else here, so rename both
     * column and stored rows together.
     */
    static final String LINK = "link";
    /**
     * Column holding the channel title; CreateCustomLink uses it both as a query column and as the
     * result extra key.
     */
    static final String CHANNEL = "channel";
    public static final String TABLE_NAME = "radiolinks";
}
