/*
 * Queries the saved links through MusicUtils.query and shows each one as a two-line row, channel
 * over link. A tap returns that row's channel and link as "channel" and "url" extras with
 * RESULT_OK. The cursor opened in onCreate backs the adapter for the activity's whole life and is
 * closed in onDestroy.
 */
package com.zenvino.internetradio;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the saved radio links; a tap hands the channel and its link back to the caller.
 */
public class RadioChannelList extends ListActivity {

    private Cursor cursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cursor = MusicUtils.query(this, Constants.CONTENT_URI,
                new String[]{Constants._ID, Constants.CHANNEL, Constants.LINK},
                null, null, Constants.ORDER_BY);
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{Constants.CHANNEL, Constants.LINK},
                new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A cursor adapter's getItem moves the shared cursor to that position and returns it, so
        // the reads below come from the tapped row.
        Cursor row = (Cursor) getListAdapter().getItem(position);
        Intent result = new Intent();
        result.putExtra("channel", row.getString(row.getColumnIndexOrThrow(Constants.CHANNEL)));
        result.putExtra("url", row.getString(row.getColumnIndexOrThrow(Constants.LINK)));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // query can return null, so closing is guarded.
        if (cursor != null) {
            cursor.close();
        }
    }
}
