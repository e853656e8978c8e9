/*
 * Runs LiveRadioChannelList against a local StationDirectoryServer that is started before each
 * test. The tests cover browsing, searching, show-more and reload, repeat launches, directory and
 * playlist failures, and recreation or destruction mid-fetch. The list fetches in AsyncTasks, so
 * every check polls through waitFor and reads task fields by reflection. Rows are read back as the
 * three text lines of their row views.
 */
package com.zenvino.internetradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import stationdirectory.StationDirectoryServer;

@RunWith(RobolectricTestRunner.class)
public class LiveDirectoryTest {

    /**
     * Row count after a full, unfiltered fetch from the test server.
     */
    private static final int STATIONS = 18;

    @Before
    public void setUp() throws Exception {
        StationDirectoryServer.start();
        // The list keeps its stations in static fields; a new app process starts with none.
        for (String list : new String[]{"channelNames", "channelIds", "currentTracks", "genres",
                "listenerCounts"}) {
            ReflectionHelpers.<List<?>>getStaticField(LiveRadioChannelList.class, list).clear();
        }
        // Also resets the list's and the main screen's static flags, so no test inherits "already
        // started" behaviour from the one before.
        ReflectionHelpers.setStaticField(LiveRadioChannelList.class, "previousCount", 0);
        ReflectionHelpers.setStaticField(LiveRadioChannelList.class, "notFirstRun", false);
        ReflectionHelpers.setStaticField(InternetRadio.class, "channelListStarted", false);
    }

    /**
     * Polls done for up to 15 s of wall time. Each round pairs a real 20 ms sleep, which gives the
     * background fetch time, with a 250 ms step through RadioTestSupport.advance, so results
     * posted to the main thread arrive. It fails with "timed out" when the time runs out.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            RadioTestSupport.advance(250);
        }
    }

    private static LiveRadioChannelList open(Intent intent, int rows) throws InterruptedException {
        LiveRadioChannelList list =
                Robolectric.buildActivity(LiveRadioChannelList.class, intent).setup().get();
        // Rows that an earlier list left show at once: wait for this list's own fetch too
        waitFor(() -> {
            // parseTask can still be null right after setup, so null counts as not done.
            AsyncTask<?, ?, ?> fetch = ReflectionHelpers.getField(list, "parseTask");
            return fetch != null && fetch.getStatus() == AsyncTask.Status.FINISHED
                    && list.getListAdapter().getCount() == rows;
        });
        return list;
    }

    /** The three lines of each row, as the list shows them. */
    private static List<String[]> rows(LiveRadioChannelList list) {
        ListView listView = list.getListView();
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            // The adapter builds a fresh view for each row, so the text is read without laying out
            // the ListView.
            View row = list.getListAdapter().getView(i, null, listView);
            rows.add(new String[]{((TextView) row.findViewById(R.id.line_1)).getText().toString(),
                    ((TextView) row.findViewById(R.id.line_2)).getText().toString(),
                    ((TextView) row.findViewById(R.id.line_3)).getText().toString()});
        }
        return rows;
    }

    /**
     * Goes through the real search flow: the search button must start EnterSearchText, whose
     * result is built in a separate activity and delivered back to the list with RESULT_OK.
     */
    private static void search(LiveRadioChannelList list, String term) {
        list.findViewById(R.id.search_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(EnterSearchText.class.getName(), started.intent.getComponent().getClassName());
        EnterSearchText dialog = Robolectric.buildActivity(EnterSearchText.class).setup().get();
        ((EditText) dialog.findViewById(R.id.search_text)).setText(term);
        dialog.findViewById(R.id.search_go).performClick();
        assertTrue(dialog.isFinishing());
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK,
                shadowOf(dialog).getResultIntent());
    }

    private static void assertAllMatch(LiveRadioChannelList list, String term) {
        for (String[] row : rows(list)) {
            assertTrue(row[0] + " " + row[2], (row[0] + row[2]).toLowerCase().contains(term));
        }
    }

    @Test
    public void browsedStationIsPlayed() throws Exception {
        ServiceController<RadioPlayerService> service = RadioTestSupport.bindRealService();
        ActivityController<InternetRadio> radio = RadioTestSupport.startRadio();
        radio.get().findViewById(R.id.browse_net_button).performClick();
        ShadowActivity.IntentForResult started =
                shadowOf(radio.get()).getNextStartedActivityForResult();
        // The browse button asks for the list under request code 5.
        assertEquals(5, started.requestCode);

        LiveRadioChannelList list = open(started.intent, STATIONS);
        String[] first = rows(list).get(0);
        assertEquals("Harbour Jazz Radio", first[0]);
        assertEquals("Recently played: Blue Harbour - Night Shift", first[1]);
        assertEquals("Listeners: 842 | Genre: Jazz", first[2]);

        // Row 4 is the fifth station; its playlist is fetched before the list can finish, hence
        // the wait.
        shadowOf(list.getListView()).performItemClick(4);
        waitFor(list::isFinishing);
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("Smooth Jazz Lounge", result.getStringExtra("channel"));
        assertEquals("http://streams.example.net/smooth-jazz-lounge", result.getStringExtra("url"));

        // handOver passes the result back to the main screen, and its answer must be the picked
        // station.
        assertEquals("Smooth Jazz Lounge",
                RadioTestSupport.handOver(radio, service, started.intent, result));
        RadioTestSupport.exit(radio, service);
    }

    @Test
    public void searchListsOnlyMatchesOrSaysNothingWasFound() throws Exception {
        LiveRadioChannelList list = open(new Intent(), STATIONS);
        search(list, "jazz");
        // Four of the stations match "jazz" by name or genre.
        waitFor(() -> list.getListAdapter().getCount() == 4);
        assertAllMatch(list, "jazz");

        search(list, "no such station");
        // No match leaves the list empty and shows the empty_result_text dialog.
        waitFor(() -> RadioTestSupport.shownDialog(list.getString(R.string.empty_result_text)) != null);
        assertEquals(0, list.getListAdapter().getCount());
    }

    @Test
    public void showMoreListsTopStationsAndReloadListsAllAgain() throws Exception {
        LiveRadioChannelList list = open(new Intent(), STATIONS);
        list.findViewById(R.id.showmore_button).performClick();
        // Show more reorders by listener count: the top row changes, and counts never rise down
        // the list.
        waitFor(() -> rows(list).size() == STATIONS && rows(list).get(0)[0].equals("Chart Pop Live"));
        int previous = Integer.MAX_VALUE;
        for (String[] row : rows(list)) {
            // The regex keeps the number after "Listeners: ", so "Listeners: 842 | Genre: Jazz"
            // gives 842.
            int listeners = Integer.parseInt(row[2].replaceAll("Listeners: (\\d+) .*", "$1"));
            assertTrue(listeners <= previous);
            previous = listeners;
        }

        list.findViewById(R.id.reload_button).performClick();
        // Reload restores the default order, with Harbour Jazz Radio first again.
        waitFor(() -> rows(list).size() == STATIONS && rows(list).get(0)[0].equals("Harbour Jazz Radio"));
    }

    @Test
    public void laterLaunchKeepsTheLastSearch() throws Exception {
        // From its second launch on, InternetRadio marks the list as started
        Intent again = new Intent().putExtra("isStarted", true);
        LiveRadioChannelList first = open(again, STATIONS);
        search(first, "jazz");
        waitFor(() -> first.getListAdapter().getCount() == 4);
        first.finish();

        // The second list, also marked started, must come up with the four jazz results rather
        // than with all stations.
        LiveRadioChannelList second = open(again, 4);
        assertAllMatch(second, "jazz");
    }

    @Test
    public void browsingAgainShowsEachStationOnceAndAddsNewOnes() throws Exception {
        ServiceController<RadioPlayerService> service = RadioTestSupport.bindRealService();
        ActivityController<InternetRadio> radio = RadioTestSupport.startRadio();
        radio.get().findViewById(R.id.browse_net_button).performClick();
        Intent started = shadowOf(radio.get()).getNextStartedActivityForResult().intent;
        LiveRadioChannelList first = open(started, STATIONS);
        search(first, "jazz");
        waitFor(() -> first.getListAdapter().getCount() == 4);
        first.finish();
        // Tells the main screen that the first list closed without a pick, as pressing back would.
        shadowOf(radio.get()).receiveResult(started, Activity.RESULT_CANCELED, null);

        radio.get().findViewById(R.id.browse_net_button).performClick();
        Intent again = shadowOf(radio.get()).getNextStartedActivityForResult().intent;
        // The second browse marks the list as already started.
        assertTrue(again.getBooleanExtra("isStarted", false));
        List<String> names = new ArrayList<>();
        for (String[] row : rows(open(again, STATIONS))) {
            names.add(row[0]);
        }
        // All 18 names are distinct, so the narrowed first list left no duplicates behind when the
        // full list came back.
        assertEquals(STATIONS, new HashSet<>(names).size());
        RadioTestSupport.exit(radio, service);
    }

    @Test
    public void unreachableDirectoryEndsTheSpinnerAndShowsNoEarlierStations() throws Exception {
        LiveRadioChannelList list = open(new Intent(), STATIONS);
        // This is the finished first fetch; the wait below needs a different, newer task.
        AsyncTask<?, ?, ?> earlier = ReflectionHelpers.getField(list, "parseTask");
        StationDirectoryServer.stop();
        try {
            list.findViewById(R.id.reload_button).performClick();
            waitFor(() -> {
                AsyncTask<?, ?, ?> fetch = ReflectionHelpers.getField(list, "parseTask");
                return fetch != earlier && fetch.getStatus() == AsyncTask.Status.FINISHED;
            });
            // A failed fetch must leave no rows from the earlier fetch and must close the progress
            // dialog.
            assertEquals(0, list.getListAdapter().getCount());
            assertFalse(ReflectionHelpers.<ProgressDialog>getField(list, "progressDialog").isShowing());
        } finally {
            StationDirectoryServer.start();
        }
    }

    @Test
    public void recreatedListStillSaysNothingWasFound() throws Exception {
        ActivityController<LiveRadioChannelList> controller =
                Robolectric.buildActivity(LiveRadioChannelList.class, new Intent()).setup();
        String notFound = controller.get().getString(R.string.empty_result_text);
        search(controller.get(), "no such station");
        waitFor(() -> RadioTestSupport.shownDialog(notFound) != null);
        RadioTestSupport.shownDialog(notFound).dismiss();

        // recreate builds a new activity instance, and the search runs again on it.
        LiveRadioChannelList list = controller.recreate().get();
        search(list, "no such station");
        waitFor(() -> RadioTestSupport.shownDialog(notFound) != null);
        Context owner = RadioTestSupport.shownDialog(notFound).getContext();
        // A dialog's context can be a wrapper, such as a themed context; unwrapping stops at the
        // first Activity, which must be the recreated list and not the old one.
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        assertSame(list, owner);
    }

    @Test
    public void leavingStopsThePendingFetchAndTheDownload() throws Exception {
        ActivityController<LiveRadioChannelList> controller =
                Robolectric.buildActivity(LiveRadioChannelList.class, new Intent()).setup();
        LiveRadioChannelList list = controller.get();
        waitFor(() -> list.getListAdapter().getCount() == STATIONS);
        AsyncTask<?, ?, ?> fetch = ReflectionHelpers.getField(list, "parseTask");
        StationDirectoryServer.stop();
        try {
            // Tapping a row starts a playlist download that can't reach the stopped server; show
            // more is requested while it runs, and then the activity is destroyed.
            shadowOf(list.getListView()).performItemClick(0);
            list.findViewById(R.id.showmore_button).performClick();
            controller.destroy();
            AsyncTask<?, ?, ?> download = ReflectionHelpers.getField(list, "downloadTask");
            waitFor(() -> download.getStatus() == AsyncTask.Status.FINISHED);
            RadioTestSupport.advance(500);
            // parseTask is still the original fetch, so the show-more request never started a new
            // one after destroy, and the failed download showed no warning.
            assertSame(fetch, ReflectionHelpers.getField(list, "parseTask"));
            assertNull(RadioTestSupport.shownDialog(list.getString(R.string.download_playlist_error_warning)));
        } finally {
            StationDirectoryServer.start();
        }
    }

    @Test
    public void unreachablePlaylistShowsAWarning() throws Exception {
        LiveRadioChannelList list = open(new Intent(), STATIONS);
        StationDirectoryServer.stop();
        try {
            // The failed playlist download must warn and keep the list open so another station can
            // be picked.
            shadowOf(list.getListView()).performItemClick(0);
            waitFor(() -> RadioTestSupport.shownDialog(
                    list.getString(R.string.download_playlist_error_warning)) != null);
            assertFalse(list.isFinishing());
        } finally {
            StationDirectoryServer.start();
        }
    }
}
