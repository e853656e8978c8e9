/*
 * Robolectric tests of adding a custom link and of picking a saved one. Each test runs with the
 * real player service bound and the main InternetRadio screen started. It drives the
 * CreateCustomLink screen or the RadioChannelList through their views, then passes the result back
 * to the main screen through RadioTestSupport.handOver, which must yield the chosen channel. Links
 * are also written straight into the provider to set up the duplicate and list cases.
 */
package com.zenvino.internetradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomLinkTest {

    private ServiceController<RadioPlayerService> service;
    private ActivityController<InternetRadio> radio;

    @Before
    public void setUp() {
        service = RadioTestSupport.bindRealService();
        radio = RadioTestSupport.startRadio();
    }

    @After
    public void tearDown() {
        RadioTestSupport.exit(radio, service);
    }

    /**
     * Each call builds a fresh CreateCustomLink and types into its fields, so the save button's
     * enabled state reflects that input.
     */
    private CreateCustomLink enter(String name, String link) {
        CreateCustomLink dialog = Robolectric.buildActivity(CreateCustomLink.class).setup().get();
        ((EditText) dialog.findViewById(R.id.channel_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.custom_link)).setText(link);
        return dialog;
    }

    /**
     * Writes a row through the ContentResolver, bypassing the dialog, so the link is already
     * stored before the screens are opened.
     */
    private static void save(String name, String link) {
        ContentValues values = new ContentValues();
        values.put(Constants.CHANNEL, name);
        values.put(Constants.LINK, link);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Constants.CONTENT_URI, values);
    }

    @Test
    public void customLinkIsPlayedAndKept() throws Exception {
        // Menu item 1 must start CreateCustomLink for a result under request code 1.
        shadowOf(radio.get()).clickMenuItem(1);
        ShadowActivity.IntentForResult started =
                shadowOf(radio.get()).getNextStartedActivityForResult();
        assertEquals(CreateCustomLink.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);

        CreateCustomLink dialog = enter("Jazz One", "example.org/jazz");
        dialog.findViewById(R.id.save).performClick();
        assertTrue(dialog.isFinishing());
        Intent result = shadowOf(dialog).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals("Jazz One", result.getStringExtra("channel"));
        assertEquals("http://example.org/jazz", result.getStringExtra("url"));

        assertEquals("Jazz One", RadioTestSupport.handOver(radio, service, started.intent, result));

        // The saved row must be the only one and must hold the name and the prefixed link, so
        // saving also stored the link.
        Cursor cursor = MusicUtils.query(radio.get(), Constants.CONTENT_URI,
                new String[]{Constants.CHANNEL, Constants.LINK}, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Jazz One", cursor.getString(0));
        assertEquals("http://example.org/jazz", cursor.getString(1));
        cursor.close();
    }

    @Test
    public void linkWithSchemeIsKeptAsItIs() {
        CreateCustomLink dialog = enter("Talk", "http://example.org/talk");
        dialog.findViewById(R.id.save).performClick();
        assertEquals("http://example.org/talk", shadowOf(dialog).getResultIntent().getStringExtra("url"));
        dialog = enter("Secure Talk", "https://example.org/talk");
        dialog.findViewById(R.id.save).performClick();
        assertEquals("https://example.org/talk", shadowOf(dialog).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void blankNameKeepsPlayDisabled() {
        // A name of only spaces counts as blank and leaves the save button disabled before any
        // click.
        CreateCustomLink dialog = enter("   ", "example.org/x");
        assertFalse(dialog.findViewById(R.id.save).isEnabled());
    }

    @Test
    public void emptyLinkIsRefused() {
        CreateCustomLink dialog = enter("News", "");
        // An empty link doesn't disable the button; the refusal happens on click, which keeps the
        // dialog open and shows a toast.
        assertTrue(dialog.findViewById(R.id.save).isEnabled());
        dialog.findViewById(R.id.save).performClick();
        assertFalse(dialog.isFinishing());
        assertEquals(dialog.getString(R.string.empty_channel_name_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedNameIsRefusedAsDuplicate() {
        save("Jazz One", "http://example.org/jazz");
        // Reusing a saved name disables saving and shows the duplicate toast as soon as the name
        // is entered.
        CreateCustomLink dialog = enter("Jazz One", "example.org/other");
        assertFalse(dialog.findViewById(R.id.save).isEnabled());
        assertEquals(dialog.getString(R.string.duplicate_channel_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelListOffersSavedLinksByTitle() throws Exception {
        save("Beta", "http://example.org/beta");
        // A plain byte-order sort puts "Beta" before "alpha" because 'B' sorts before 'a', so the
        // expected order, alpha then Beta, needs a case-insensitive sort.
        save("alpha", "http://example.org/alpha");

        radio.get().findViewById(R.id.play_button).performClick();
        ShadowActivity.IntentForResult started =
                shadowOf(radio.get()).getNextStartedActivityForResult();
        assertEquals(RadioChannelList.class.getName(), started.intent.getComponent().getClassName());
        // With nothing playing, the play button opens the saved-link list under request code 3.
        assertEquals(3, started.requestCode);

        RadioChannelList list = Robolectric.buildActivity(RadioChannelList.class).setup().get();
        ListView listView = list.getListView();
        // populateItems lays the rows out so getChildAt can reach their views.
        shadowOf(listView).populateItems();
        assertEquals(2, listView.getCount());
        assertEquals("alpha", ((TextView) listView.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("http://example.org/alpha", ((TextView) listView.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
        assertEquals("Beta", ((TextView) listView.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

        // Tapping the second row must return Beta's name and link.
        shadowOf(listView).performItemClick(1);
        assertTrue(list.isFinishing());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("Beta", result.getStringExtra("channel"));
        assertEquals("http://example.org/beta", result.getStringExtra("url"));

        assertEquals("Beta", RadioTestSupport.handOver(radio, service, started.intent, result));
    }
}
