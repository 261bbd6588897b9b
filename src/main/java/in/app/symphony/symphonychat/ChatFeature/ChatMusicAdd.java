/*
 * Song picker screen. Text typed in the search box is debounced for one second, then sent as a
 * search term to a song search endpoint. Up to ten songs parsed from the JSON reply are shown in a
 * two-column grid through AdapterForChooseSong, which hands the chosen track back to the caller.
 * Each search runs in a new MusicPlayerAsyncTask, which collects results off the main thread. Its
 * onPostExecute then replaces the contents of the list the adapter shares and hides the progress
 * bar that every keystroke showed.
 */
package in.app.symphony.symphonychat.ChatFeature;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;

import in.app.symphony.symphonychat.PostFeature.PostBoxItem;
import in.app.symphony.symphonychat.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;

public class ChatMusicAdd extends AppCompatActivity {
    private RecyclerView recyclerView;
    private List<PostBoxItem> postList;
    public AdapterForChooseSong adapter;
    /**
     * The most recently started search. Each search creates a fresh task, because an AsyncTask can
     * run only once.
     */
    MusicPlayerAsyncTask musicPlayerTask;
    ProgressBar spb;
    FrameLayout container;
    private static final int REQUEST_CODE=1;
    static int sharedCounter;
    private FragmentManager fragmentManager;
    private boolean shouldOpenFragment;
    protected TextView info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_music_add);
        spb = findViewById(R.id.spb);
        EditText search_box = findViewById(R.id.search_box);
        // textChanges also emits the box's current text on subscribe, so a search also runs for
        // the starting text.
        Observable<CharSequence> observable = RxTextView.textChanges(search_box);
        // The search waits until the text has been still for one second. Typing "adele" quickly
        // and then pausing searches once for "adele", not once per letter. The callback runs on
        // the timer's background thread.
        observable.debounce(1, TimeUnit.SECONDS).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {

                Log.d("Laptop Charsequence", charSequence.toString());
                call_itunes_api(charSequence.toString());
            }
        });
        search_box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The progress bar appears on every keystroke and is hidden only in onPostExecute,
                // once a search has finished.
                spb.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        postList = new ArrayList<>();
        // The adapter shares postList with this activity, and onPostExecute refills that same
        // list.
        adapter = new AdapterForChooseSong(this, postList);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // 10 dp gaps with outer edges included, for the same two columns as the layout manager.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }
    private void call_itunes_api(String track_name) {
        musicPlayerTask = new MusicPlayerAsyncTask();
        String stat = musicPlayerTask.getStatus().toString();
        Log.d("Status2", stat);

        String[] parameters = {track_name};
        // execute starts doInBackground on a worker thread. get then blocks the thread that called
        // this method until the task returns, and a failed wait is only logged.
        musicPlayerTask.execute(parameters);
        String stat1 = musicPlayerTask.getStatus().toString();
        Log.d("Status3", stat);
        try {
            int result_count = musicPlayerTask.get();
        } catch (Exception e) {
            Log.d("Wynk exception 1st", e.toString());
        }
    }
    class MusicPlayerAsyncTask extends AsyncTask<String, Void, Integer> {
        int resultCount;
        /**
         * Scratch fields, overwritten for each parsed result before being copied into a new
         * PostBoxItem.
         */
        String previewUrl, track_image, track_name, artist_name, itunes_link_url, album_name, primaryGenreName, stream_url;
        Boolean isStreamable;
        /**
         * Results stay private to the task until onPostExecute copies them into postList on the
         * main thread.
         */
        List<PostBoxItem> results = new ArrayList<>();

        @Override
        protected Integer doInBackground(String... params) {
            // Empties this task's result list before the fetch starts.
            results.clear();
            try {
                // URL-encodes the term, so "daft punk" becomes "daft+punk". If encoding fails, the
                // raw term is used.
                params[0] = URLEncoder.encode(params[0], "UTF-8");
                Log.d("Track name", params[0]);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Asks for at most 10 songs. The base URL is the symphony.search.url system property
            // when set, and the iTunes search endpoint otherwise.
            String str = System.getProperty("symphony.search.url", "https://itunes.apple.com/search") + "?term=" + params[0] + "&entity=song&limit=10&media=music";
            String response = "";
            BufferedReader in = null;
            try {
                URL url = new URL(str);
                URLConnection urlConnect = url.openConnection();
                in = new BufferedReader(
                        new InputStreamReader(
                                urlConnect.getInputStream()));
                String inputLine;
                // Lines are joined without separators, which does not change how the JSON parses.
                while ((inputLine = in.readLine()) != null) {
                    response += inputLine;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("RLB ERROR", e.toString());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.d("RLB ERROR", e.toString());
                    }
                }
            }
            // If the request failed before anything was read, response is empty and parsing
            // throws. The task then returns resultCount at its default 0 with no results, so the
            // grid is cleared.
            JSONObject json = new JSONObject();
            try {
                json = new JSONObject(response);
                resultCount = json.getInt("resultCount");
                Log.d("ROBY RESULT COUNT", resultCount + "");
                if (resultCount != 0) {
                    // Every field read here must exist in each result. A missing key makes
                    // getString or getBoolean throw, which ends the loop, and the items parsed
                    // before it are still shown.
                    for (int rx = 0; rx < resultCount; rx++) {
                        previewUrl = json.getJSONArray("results").getJSONObject(rx).getString("previewUrl");
                        track_image = json.getJSONArray("results").getJSONObject(rx).getString("artworkUrl100");
                        track_name = json.getJSONArray("results").getJSONObject(rx).getString("trackName");
                        artist_name = json.getJSONArray("results").getJSONObject(rx).getString("artistName");
                        itunes_link_url = json.getJSONArray("results").getJSONObject(rx).getString("trackViewUrl");
                        isStreamable = json.getJSONArray("results").getJSONObject(rx).getBoolean("isStreamable");
                        album_name = json.getJSONArray("results").getJSONObject(rx).getString("collectionName");
                        primaryGenreName = json.getJSONArray("results").getJSONObject(rx).getString("primaryGenreName");
                        // Asks for larger artwork by rewriting the size in the file name, e.g.
                        // .../100x100bb.jpg becomes .../200x200bb.jpg. Other URLs are left
                        // unchanged.
                        track_image = track_image.replace("100x100bb.jpg", "200x200bb.jpg");
                        PostBoxItem a = new PostBoxItem(track_name, artist_name, track_image, previewUrl, isStreamable, itunes_link_url, album_name, primaryGenreName);
                        results.add(a);

                    }
                }
            } catch (Exception E) {
                Log.d("RLB exceptionnnn", E.toString());
            }
            // Returns the count reported by the server, which can exceed the number of items
            // actually parsed.
            return resultCount;
        }

        @Override
        protected void onPostExecute(Integer resultCount) {
            super.onPostExecute(resultCount);
            postList.clear();
            postList.addAll(results);
            adapter.notifyDataSetChanged();
            spb.setVisibility(View.INVISIBLE);


        }
    }
    /**
     * Converts dp to whole pixels for this screen's density, e.g. 10 dp at density 2.0 gives 20
     * px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Spreads equal gaps across a fixed-column grid by giving each item a share of the spacing on
     * its left and right.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column
            // With edges, take 2 columns and spacing 20. Column 0 gets left 20 and right 10, and
            // column 1 gets left 10 and right 20, so the outer edges and the middle gap are all
            // 20. Only the first row adds a top gap, and every row adds a bottom gap.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the same example gives column 0 left 0 and right 10, and column 1
                // left 10 and right 0, so only the 20 px middle gap remains. Every row after the
                // first gets a top gap.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; //item top
                }
            }
        }
    }

}
