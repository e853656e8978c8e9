/*
 * Starts InsertSD and checks that the first view of its layout shows the nosd_text string, so the
 * test depends on that view order.
 */
package com.zenvino.internetradio;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InsertSDTest {

    @Test
    public void showsTheNoSdScreen() {
        InsertSD activity = Robolectric.buildActivity(InsertSD.class).setup().get();
        // android.R.id.content holds the inflated layout as its first child.
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.nosd_text),
                ((TextView) screen.getChildAt(0)).getText().toString());
    }
}
