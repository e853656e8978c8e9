/*
 * Shows a scrollable list of radio channels fetched from a directory web service and, when one is
 * tapped, resolves its stream address and hands the channel name and address back to the calling
 * activity. A Handler-posted Runnable starts a ParseJsonTask, whose background step parses a JSON
 * array of channels and whose main-thread step appends new entries to five static parallel lists
 * that ChannelListAdapter reads by position. Because those lists, the search endpoint and the
 * query value are static, they outlive a single activity instance and are shared by every
 * instance. The reload, top-list and search buttons clear the lists, change the query and schedule
 * a new fetch, while a tap runs downloadPlaylistTask, which reads the station's playlist and
 * finishes the activity with the result.
 */
package com.zenvino.internetradio;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveRadioChannelList extends ListActivity implements View.OnClickListener {

    private ChannelListAdapter adapter;
    public static int LastIndexOfLink = 0;
    ListView listView;
    private static int previousCount;
    private static String searchTerm;
    private static boolean loading;
    private static boolean notFirstRun;
    private static boolean notFoundDialogShown;
    private AlertDialog notFoundDialog;
    /**
     * The five lists are parallel: index i in each describes the same channel, and channelIds
     * decides the row count, so additions and clears touch all five together.
     */
    private static ArrayList<String> channelNames = new ArrayList<String>();
    private static ArrayList<String> channelIds = new ArrayList<String>();
    private static ArrayList<String> currentTracks = new ArrayList<String>();
    private static ArrayList<String> genres = new ArrayList<String>();
    private static ArrayList<String> listenerCounts = new ArrayList<String>();

    /**
     * Static so the chosen endpoint survives recreation; detectCountry and a returned search reset
     * it, the top-list button switches it and the search button empties it until a search term
     * comes back.
     */
    private static String searchUrl = "http://directory.shoutcast.com/Search/UpdateSearch";
    /**
     * Holds what each fetch passes to its POST call: the display name of the SIM's country after
     * detectCountry, or the user's search term after onActivityResult.
     */
    private static String country = "";
    private Context context;
    private ProgressDialog progressDialog;
    private Handler handler;
    private ExecutorService executor;
    private Runnable refreshRunnable;
    private Future<?> currentFuture;
    private ParseJsonTask parseTask;
    private downloadPlaylistTask downloadTask;

    /**
     * Returns the live static list itself, not a copy, so additions made through it show up in the
     * adapter after the next notify.
     */
    static ArrayList<String> getChannelIds() {
        return channelIds;
    }

    /**
     * Used after the lists are cleared so the ListView drops its rows before the next fetch
     * refills them.
     */
    private Handler adapterHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Carries one page of parsed channels from the background thread to onPostExecute as five
     * parallel lists; endReached marks a page that was empty or held fewer than ten new channels.
     */
    private class ParsedResult{
        ArrayList<String> names = new ArrayList<String>(),
                ids = new ArrayList<String>(), tracks  = new ArrayList<String>(),
                genres = new ArrayList<String>(), listeners = new ArrayList<String>();
        boolean endReached = false, loaded = false;
    }
    private class ParseJsonTask extends AsyncTask{

        /**
         * Cleared by onCancelled; once it is false, handleResult merges nothing and leaves the
         * dialogs alone.
         */
        private volatile boolean active = true;
        private Handler updateHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                adapter.notifyDataSetChanged();
            }
        };
        /**
         * The dialog is created once per activity, then reused by later tasks. notFoundDialogShown
         * limits it to one showing per search until onActivityResult resets the flag.
         */
        private void showNotFoundDialog(){
            Log.d("LiveChannels", "notFoundAlertDialog = "+String.valueOf(notFoundDialog));
            if (notFoundDialog == null){
                notFoundDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.warning_title)
                        .setMessage(getString(R.string.empty_result_text))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(true).create();
            }
            Log.d("LiveChannels", "isNotFoundAlertDialogAlreadyShown is "+notFoundDialogShown);
            if (!notFoundDialog.isShowing() && !notFoundDialogShown){
                notFoundDialog.show();
                notFoundDialogShown = true;
                Log.d("LiveChannels", "isNotFoundAlertDialogAlreadyShown set to true");
            }
        }
        /**
         * Records the list size after a merge as previousCount, the baseline the next
         * fetchChannels compares against, then hides the spinner if it is up.
         */
        private boolean dismissProgress(boolean pAllowContinuance) {
            previousCount = getChannelIds().size();
            if (progressDialog.isShowing()) {
                //	Finished so kill this
                progressDialog.dismiss();
            }
            return true;
        }
        protected ParsedResult fetchChannels(String... params){
            ParsedResult parsedResult = new ParsedResult();

            Log.d("LiveChannels", "Fetching...");

            JSONServiceHandler jsh = new JSONServiceHandler();

            // The call receives country, which holds either a detected country name or a search
            // term; a null reply is logged and yields a null result.
            String jsonStr = jsh.makeServiceCall(searchUrl, JSONServiceHandler.POST, country);

            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONArray jsonarray = new JSONArray(jsonStr);
                    boolean empty = true;

                    int i;

                    for (i = 0; i < jsonarray.length(); i++){
                        // getString throws JSONException when any of these keys is missing, which
                        // abandons the whole page and returns null rather than skipping just that
                        // record.
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        String id = jsonobject.getString("ID");
                        String name = jsonobject.getString("Name");
                        String format = jsonobject.getString("Format");
                        String bitrate = jsonobject.getString("Bitrate");
                        String genre = jsonobject.getString("Genre");
                        String listeners = jsonobject.getString("Listeners");
                        String track = jsonobject.getString("CurrentTrack");

                        // Skip channels whose id is already in the result or in the list
                        if(!parsedResult.ids.contains(id) && !getChannelIds().contains(id)){
                            parsedResult.names.add(name);
                            parsedResult.ids.add(id);
                            parsedResult.tracks.add(track);
                            parsedResult.listeners.add(listeners);
                            parsedResult.genres.add(genre);
                        }

                        // Set for every element, duplicate or not, so empty stays true only when
                        // the array itself has no elements; a page made entirely of known ids is
                        // not treated as empty.
                        empty = false;
                    }
                    // An empty array is the only case that returns a result with no ids and
                    // endReached set, which handleResult turns into the not-found dialog.
                    if (empty) {
                        parsedResult.endReached = true;
                        return parsedResult;
                    }
                    Log.d("LinkList", "List successfully made. List size = "
                            + parsedResult.ids.size() + " i value = " + i);
                    Log.d("LinkList", "ChannelId Size = " + parsedResult.ids.size()
                            + ", Previous size = " + previousCount);
                    // Pages with fewer than ten new channels are flagged as the end: 7 new ids set
                    // endReached, while 10 or more leave it false.
                    if (parsedResult.ids.size() < 10) {
                        parsedResult.endReached = true;
                    }
                    // Example: with 20 channels listed, previousCount 20 and 5 new ids, 20 < 25 so
                    // the page is returned; with 0 new ids the first test fails, the method falls
                    // through and returns null, so handleResult only hides the spinner.
                    if (parsedResult.ids.size() > 0
                            && previousCount < getChannelIds().size()
                                + parsedResult.ids.size()) {
                        Log.d("LinkList", "call setNotify to set the new list to listView.");
                        return parsedResult;
                    }
                    Log.d("LiveChannels", "Method ended. Null returned.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchChannels((String[])params);
        }

        /**
         * Runs on the main thread, the same thread that runs getView, so the lists grow between
         * layout passes rather than during one.
         */
        protected void handleResult(ParsedResult result){
            Log.d("LinkList", "result is "+result);

            if (active && result != null){
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace( );
                }
                // Reached only from an empty response array; a null result never gets here, so a
                // failed request or an all-duplicate page shows no dialog.
                if (result.ids.size() == 0 && result.endReached){
                    try {
                        showNotFoundDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    // All five lists grow by the same count, keeping index i aligned across them
                    // for the adapter.
                    channelNames.addAll(result.names);
                    getChannelIds().addAll(result.ids);
                    currentTracks.addAll(result.tracks);
                    listenerCounts.addAll(result.listeners);
                    genres.addAll(result.genres);

                    // Sent through a Handler created with the task on the main thread, so
                    // notifyDataSetChanged runs on a later pass of the main looper after this
                    // method returns.
                    updateHandler.sendEmptyMessage(0);

                    Log.d("LinkList", "NotifyDataSetChanged has been called.");
                    dismissProgress(!result.endReached);
                }
            } else if (active && progressDialog.isShowing()) {
                // A failed fetch has nothing to merge, but its spinner ends too
                progressDialog.dismiss();
            }

            loading = false;
            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((ParsedResult)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            active = false;
            super.onCancelled();
        }
    }

    /**
     * Rows come from the static lists by position and getCount follows channelIds, so the other
     * four lists need to be at least as long to avoid the N/A fallbacks in getView.
     */
    private class ChannelListAdapter extends BaseAdapter {

        private Context context;

        public ChannelListAdapter (Context context){
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return getChannelIds().size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View itemView = null;
            ViewHolder holder;
            LayoutInflater inflate = getLayoutInflater();
            // Without a recycled row a new one is inflated and its three TextViews cached in a
            // ViewHolder tag, so scrolling reuses rows without repeating findViewById.
            if (convertView== null){
                itemView = inflate.inflate(R.layout.live_list_item, null);
                holder = new ViewHolder();

                holder.titleView = (TextView)itemView.findViewById(R.id.line_1);
                holder.subtitleView = (TextView)itemView.findViewById(R.id.line_2);
                holder.detailView = (TextView)itemView.findViewById(R.id.line_3);
                itemView.setTag(holder);
            }else {
                itemView = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(channelNames.get(position));
            // The catches cover a list shorter than channelIds or a missing entry, showing N/A
            // instead of failing the whole row.
            try {
                holder.subtitleView.setText(getString(R.string.recently_played)
                        + " "+ currentTracks.get(position));
            }catch (NullPointerException e){
                holder.subtitleView.setText(getString(R.string.recently_played)
                        + " N/A");
                e.printStackTrace();
            }catch (IndexOutOfBoundsException e){
                holder.subtitleView.setText(getString(R.string.recently_played)
                        + " N/A");
                e.printStackTrace();
            }
            try {
                holder.detailView.setText(getString(R.string.no_of_listeners)
                        + " " + listenerCounts.get(position)
                        + " | " +getString(R.string.genre)
                        + " " + genres.get(position));
            }catch (NullPointerException e){
                holder.detailView.setText(getString(R.string.no_of_listeners)
                        + " N/A | " +getString(R.string.genre)
                        + " N/A");
                e.printStackTrace();
            }catch (IndexOutOfBoundsException e){
                holder.subtitleView.setText(getString(R.string.recently_played)
                        + " N/A");
                e.printStackTrace();
            }
            return itemView;
        }
    }

    /**
     * Per-row cache of the three text lines, stored as the row view's tag.
     */
    private static class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView detailView;
    }

    /**
     * Removing the pending Runnable first means clicks within 200 ms of each other collapse into
     * one fetch instead of several.
     */
    private void scheduleRefresh(long pDelay) {

        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, pDelay);
    }

    /**
     * Returns RESULT_OK with the channel name and stream address to the activity that started this
     * one for a result, then closes it.
     */
    private void finishWithResult(String pChannel, String pUrl) {

        Intent data = new Intent();
        data.putExtra("channel", pChannel);
        data.putExtra("url", pUrl);
        data.putExtra("isNotFirstRun", false);
        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * Takes the channel name and id, and yields {name, stream address}, or null on any failure.
     */
    private class downloadPlaylistTask extends AsyncTask<String,Integer, String[]>{
        protected String[] downloadStreamUrl(String... params){

            try {
                Log.d("LiveChannels", "Download id = "+params[1]);
                // The id is appended to the tune-in query, and the reply is read line by line as a
                // playlist.
                URL tuneUrl = new URL("http://yp.shoutcast.com/sbin/tunein-station.pls?id=" + params[1]);
                BufferedReader reader = new BufferedReader(new InputStreamReader(tuneUrl.openStream()));
                String[] result = new String[2];

                // The first two lines are skipped and only the third is examined; a reply with
                // fewer than three lines makes trim throw, which the catch turns into null.
                reader.readLine();
                reader.readLine();
                String line = reader.readLine();
                line = line.trim();

                // For example a third line "File1=X" yields "X", since the prefix is six
                // characters; any other third line leaves result[1] null while result[0] still
                // carries the name.
                if (line.startsWith("File1=")) {
                    line = line.substring(6);
                    result[1] = line;
                }

                result[0] = params[0];
                reader.close();

                Log.d("LiveChannels", "result is "+params[0]+", "+params[1]);
                return result;
            }catch (Exception e){
                Log.d("LiveChannels", String.valueOf(e.getMessage()));
            }
            return null;
        }

        @Override
        protected String[] doInBackground(String... params) {
            return downloadStreamUrl(params);
        }

        /**
         * A null result keeps the activity open and shows a warning; a non-null one finishes the
         * activity through finishWithResult.
         */
        protected void handleDownload(String[] result){
            Log.d("LiveChannels", "result in postExecute: "+result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result != null) {
                Log.d("LiveChannels", "result is not null "+result[0]+", "+result[1]);
                finishWithResult(result[0], result[1]);
            }else {
                Log.d("LiveChannels", "Result is null.");
                AlertDialog warningBox = new AlertDialog.Builder(context)
                        .setTitle(R.string.warning_title)
                        .setMessage(getString(R.string.download_playlist_error_warning))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("LiveChannels", "Can't play. Error receiving stream.");
                                dialog.dismiss();
                            }
                        }).setCancelable(true).create();
                warningBox.show();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecute(String[] result) {handleDownload(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner is shown before the network read starts, and handleDownload hides it
            // whatever the outcome.
            showProgress();
        }
    }

    /**
     * The position indexes straight into the parallel lists, so the tapped row's name and id are
     * passed to the download task.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            downloadTask = new downloadPlaylistTask();
            downloadTask.execute(channelNames.get(position), getChannelIds().get(position));
        }
    };

    /**
     * Builds the main-thread Handler and the Runnable that scheduleRefresh posts; each run cancels
     * the previous parse task when loading is not set and starts a fresh one.
     */
    private void setupRefresher() {

        handler = new Handler();
        executor = Executors.newSingleThreadExecutor();

        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (parseTask != null && !loading){
                    parseTask.cancel(true);
                    Log.d("LiveChannels", "Thread cancelled");
                }

                try{
                    parseTask = new ParseJsonTask();
                    // An AsyncTask can execute only once, so each refresh builds a new task; a
                    // rejected launch is logged and leaves the list untouched.
                    parseTask.execute(new String[]{searchUrl});
                    Log.d("LiveChannels", "New ListLink thread started.");
                }catch (RejectedExecutionException e){
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Turns the SIM's two-letter country code into a display name through Locale, for example "de"
     * into "Germany" under an English default locale, and makes that name the query sent to the
     * search endpoint.
     */
    private void detectCountry(){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        String usersCountryCode = telephonyManager.getSimCountryIso();
        Log.d("COUNTRY", "usersCountryCode is set to "+usersCountryCode);
        Locale loc = new Locale("", usersCountryCode);
        String usersCountry = loc.getDisplayCountry();
        Log.d("COUNTRY", "usersCountry is set to "+usersCountry);

        searchUrl = "http://directory.shoutcast.com/Search/UpdateSearch";
        country = usersCountry;
    }

    /**
     * Reuses one dialog for the activity's lifetime, so the task callbacks call isShowing and
     * dismiss on the same object that was shown.
     */
    private void showProgress(){
        if (progressDialog == null){
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.loading_data_text));
        progressDialog.show();
    }

    /**
     * Request code 1 is the search screen started from onClick; a returned searchFor string
     * replaces the list with the results for that term.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK && data != null){
            searchTerm = data.getStringExtra("searchFor");
            if(searchTerm != null){
                if (parseTask != null){
                    parseTask.cancel(true);
                    Log.d("LiveChannels", "Thread cancelled");
                }

                channelIds.clear();
                channelNames.clear();
                currentTracks.clear();
                genres.clear();
                listenerCounts.clear();
                adapterHandler.sendEmptyMessage(0);

                previousCount = 0;
                searchUrl = "http://directory.shoutcast.com/Search/UpdateSearch";
                // The search term goes into the field the fetch sends, replacing the detected
                // country.
                country = searchTerm;

                Log.d("LiveChannels", "After removing ChannelID size = "+channelIds.size());
                showProgress();
                scheduleRefresh(200);
                // Reset so the not-found dialog may appear once for this new search.
                notFoundDialogShown = false;
                Log.d("LinkList", "Now loading...."+searchTerm);
            }
        }
    }

    /**
     * Reload and top-list both empty the lists, show the spinner, zero previousCount and then
     * reach one shared scheduleRefresh; search only opens the search screen and returns, leaving
     * the refresh to onActivityResult.
     */
    @Override
    public void onClick(View v) {
        int buttonId = v.getId();
        switch (buttonId){
            case R.id.reload_button:
                if (currentFuture != null) {
                    currentFuture.cancel(true);
                    Log.d("LiveChannels", "Thread cancelled");
                }
                channelIds.clear();
                channelNames.clear();
                currentTracks.clear();
                genres.clear();
                listenerCounts.clear();
                adapterHandler.sendEmptyMessage(0);
                showProgress();
                previousCount = 0;
                // Restores the search endpoint and the detected country as the query, replacing
                // any earlier search term or top-list choice.
                detectCountry();
                break;
            case R.id.search_button:
                searchUrl = "";
                Intent searchIntent = new Intent(this, EnterSearchText.class);
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(searchIntent, 1);
                return;
            case R.id.showmore_button:
                if (currentFuture != null) {
                    currentFuture.cancel(true);
                    Log.d("LiveChannels", "Thread cancelled");
                }
                channelIds.clear();
                channelNames.clear();
                currentTracks.clear();
                genres.clear();
                listenerCounts.clear();
                adapterHandler.sendEmptyMessage(0);
                showProgress();
                previousCount = 0;
                // Switches to the top-list endpoint; country keeps its current value.
                searchUrl = "http://directory.shoutcast.com/Home/Top";
                break;
            default:
                return;
        }
        scheduleRefresh(200);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Lists kept from an earlier instance are not cleared here, so a recreated activity shows them
     * at once and the fetch scheduled below adds only ids not already present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.live_playlist);
        context = this;

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(),
                "ca-app-pub-0000000000000000~0000000000");

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Only detect country for first run
        if (!notFirstRun){
            detectCountry();
            notFirstRun = true;
        }
        // The flag is then taken from the launching intent's isStarted extra, defaulting to false,
        // which decides whether the next creation detects the country again.
        notFirstRun = getIntent().getBooleanExtra("isStarted", false);
        progressDialog = new ProgressDialog(this);
        // The spinner appears only when there is nothing to show yet.
        if (getChannelIds().size() <= 0){
            showProgress();
        }
        if(getChannelIds() == null){
            channelNames = new ArrayList<>();
            channelIds = new ArrayList<>();
        }

        listView = getListView();

        findViewById(R.id.showmore_button).setOnClickListener(this);
        findViewById(R.id.reload_button).setOnClickListener(this);
        findViewById(R.id.search_button).setOnClickListener(this);
        // The adapter is read back from the ListActivity so ParseJsonTask and the handlers can
        // notify it.
        setListAdapter(new ChannelListAdapter(this));
        adapter = (ChannelListAdapter)getListAdapter();

        // Setup has to precede scheduleRefresh, which uses the handler and Runnable created there.
        setupRefresher();
        scheduleRefresh(200);

        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onDestroy() {
        // Stops any threads started by the single-thread executor, the pending refresh and the
        // running tasks, so they do not outlive the activity and touch its dialogs.
        executor.shutdownNow();
        handler.removeCallbacks(refreshRunnable);
        if (parseTask != null) {
            parseTask.cancel(true);
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the restored flag affects the next creation's country detection,
        // not this one's.
        notFirstRun = savedInstanceState.getBoolean("isNotFirstRun");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            outState.putBoolean("isNotFirstRun",notFirstRun);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
