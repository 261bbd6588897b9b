/*
 * Lets a signed-in user find a song either by typing into a search box or by sharing text from
 * another music app. Typed text is debounced for one second and sent by MusicPlayerAsyncTask to
 * the iTunes Search API by default. The parsed results replace postList and refresh a two-column
 * grid. Shared text is matched by host: most hosts start MyAsyncShareClass, which fetches the page
 * with Jsoup and writes its Open Graph title into the search box, and that text change then
 * triggers the search. The progress bar is shown on each edit and hidden when a search finishes.
 */
package in.app.symphony.symphonychat.PostFeature;

import android.content.Context;
import android.content.Intent;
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
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.jakewharton.rxbinding.widget.RxTextView;

import in.app.symphony.symphonychat.HomeScreen.PostListAdapter;
import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.SymphonyChat;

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
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import rx.functions.Action1;

/**
 * postList, adapter and progressBar are shared between onCreate and the inner task classes, which
 * update them in onPostExecute on the UI thread.
 */
public class PostStep1 extends AppCompatActivity {
    EditText searchBox;
    private RecyclerView recyclerView;
    public PostListAdapter adapter;
    ProgressBar progressBar;
    private List<PostBoxItem> postList;
    protected TextView info;
    private boolean shouldOpenFragment;
    FrameLayout container;
    private FragmentManager fragmentManager;
    private static final int REQUEST_CODE = 1;
    String Textshared;
    /**
     * Holds the latest search task. Each search creates a new one, because an AsyncTask can
     * execute only once.
     */
    MusicPlayerAsyncTask musicPlayerTask;
    static int count;
    Tracker mTracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_step1);
        mTracker = ((SymphonyChat) getApplication()).getDefaultTracker();
        // finish() does not return from onCreate, so the setup below still runs when no user is
        // signed in.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            finish();
        }



        searchBox = findViewById(R.id.search_box);
        progressBar = findViewById(R.id.spb);




        // Runs before the subscription below. Text set by wynk here is still searched, because
        // textChanges emits the current text when subscribed.
        intent_action();




        // debounce passes on only the latest text once the box has been still for one second, so
        // typing "abc" quickly gives one search for "abc", not three.
        RxTextView.textChanges(searchBox)
                .debounce(1, TimeUnit.SECONDS) // default Scheduler is Schedulers.computation()
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence charSequence) {
                        Log.d("Laptop Charsequence", charSequence.toString());

                        PostStep1.this.call_itunes_api(charSequence.toString());
                    }
                });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shown on every change, including text set by the share handlers; only
                // MusicPlayerAsyncTask.onPostExecute hides it again.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        recyclerView = findViewById(R.id.recycler_view);

        // onPostExecute clears and refills this same list and then notifies the adapter, so the
        // list object should not be replaced.
        postList = new ArrayList<>();
        adapter = new PostListAdapter(PostStep1.this, postList);


        WrapContentGridLayoutManager wclM = new WrapContentGridLayoutManager(PostStep1.this, 2);
        recyclerView.setLayoutManager(wclM);
        int spanCount = 2;
        int spacing = dpToPx(10);
        boolean includeEdge = true;

        // With 2 columns and includeEdge true, the outer edges and the gap between columns all
        // come out at the same spacing; see getItemOffsets.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);


    }

    private void intent_action() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only ACTION_SEND with an EXTRA_TEXT string is handled. Each host check is a separate
        // substring test, so text that names several hosts starts one handler per match.
        if (Intent.ACTION_SEND.equals(action) ) {
            Textshared = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (Textshared == null) {
                return;
            }

            if (Textshared.contains("http://wynk.in")) {
                wynk();
            }

            if (Textshared.contains("https://www.saavn.com")) {
                saavn();
            }

            if (Textshared.contains("https://gaana.com")){
                gaana();
            }

            if (Textshared.contains("https://play.google.com")){
                play_music();
            }

            if (Textshared.contains("https://youtu.be")){
               youtube();
            }

            if (Textshared.contains("https://soundcloud.com")){
                soundcloud();
            }

            if (Textshared.contains("https://itunes.apple.com")){
                itunes();
            }
        }

    }

    private void itunes() {
        String itunes_url = Textshared;
        // split takes a regular expression, and "?" is a regex metacharacter, so it is quoted to
        // split on the literal character.
        String[] parts = itunes_url.split(Pattern.quote("?"));
        String i = (parts.length > 1 && parts[1].length() >= 2) ? parts[1].substring(2) : "";
        MyAsyncShareClass myAsyncShareClass = new MyAsyncShareClass();
        myAsyncShareClass.execute(itunes_url);
    }

    private void soundcloud() {
        String soundcloud_url = Textshared;

        String[] parts = soundcloud_url.split("https://soundcloud");
        String i = "https://soundcloud" + parts[1];

        MyAsyncShareClass myAsyncShareClass = new MyAsyncShareClass();

        myAsyncShareClass.execute(i);
    }

    private void youtube() {
        String youtubeurl = Textshared;
        MyAsyncShareClass myAsyncShareClass = new MyAsyncShareClass();
        // The whole shared text is fetched as the URL.
        myAsyncShareClass.execute(youtubeurl);
    }

    private void play_music() {
        String play_url = Textshared;
        MyAsyncShareClass myAsyncShareClass = new MyAsyncShareClass();
        myAsyncShareClass.execute(play_url);
    }

    private void saavn() {
        // Keeps the text after "on Saavn at". When a "referrer" part follows, the text before it
        // loses its last character, so " abc?referrer=q" becomes " abc".
        String[] shareParts = Textshared.split("on Saavn at");
        if (shareParts.length < 2) {
            return;
        }
        String saavn_url = shareParts[1];
        if (saavn_url.contains("referrer")){
            String[] parts = saavn_url.split("referrer");
            if (parts.length == 0 || parts[0].length() == 0) {
                return;
            }
            saavn_url = parts[0].substring(0, parts[0].length()-1);
        }
        MyAsyncShareClass obj = new MyAsyncShareClass();
        obj.execute(saavn_url);
    }

    private void gaana() {
        String gaana_url = Textshared;
        MyAsyncShareClass myAsyncShareClass = new MyAsyncShareClass();
        myAsyncShareClass.execute(gaana_url);
    }

    /**
     * Fetches a shared page in the background and returns its title, image and description. Only
     * the title is used, and it is written into the search box.
     */
    class MyAsyncShareClass extends AsyncTask<String, Void, String[]>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String[] s) {
            // The box is filled once the page fetch ends. Slot 0 holds the page title, or null
            // when the page could not be fetched.
            searchBox.setText(s[0]);
        }

        @Override
        protected String[] doInBackground(String... urls) {

            Document doc = null;
            StringBuilder builder =  new StringBuilder();

            // Ten slots, but only slot 0 (title), 1 (image URL) and 2 (description) are ever
            // written; the rest stay null.
            String[] pageInfo = new String[10];
            try {
                // connect rejects a malformed URL with IllegalArgumentException, which, like an
                // IOException from get, is caught and leaves doc null.
                Connection connection1 =  Jsoup.connect(urls[0]);
                doc = connection1.get();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // An all-null array is returned, so onPostExecute receives null in slot 0.
            if (doc == null) {
                return pageInfo;
            }
            String title = null;
            String desc="I'm not description";





            // A page without og:title gives its <title> instead.
            Elements elements1 = doc.select("meta[property=og:title]");
            if (!elements1.isEmpty())
                title = elements1.attr("content");
            else
                title = doc.title();

            Elements elements2 = doc.select("meta[property=og:description]");
            if (elements2 != null)
                desc = elements2.attr("content");



            String imgsrc=null;
            Elements elements3=doc.select("meta[property=og:image]");
            if(elements3!=null)
                imgsrc=elements3.attr("content");

            if (imgsrc!=null){

                builder.append("<img src='");
                pageInfo[1] = imgsrc;
                builder.append("' align='left' hspace='12' vspace='12' width='150px'>");
            }
            // Title and description are stored together, so slot 2 is set only when slot 0 is.
            if (title!=null){
                pageInfo[0] = title;
                pageInfo[2] = desc;
            }

            return pageInfo;
        }
    }

    private void wynk() {
        String[] parts = Textshared.substring(10, Textshared.length() - 1).split("at http://");
        if (parts.length < 2) {
            return;
        }
        String first_url = parts[1].split("on Wynk")[0].trim();
        String first_url_new = "http://"+ first_url;
        String Song_name = parts[0].trim();
        searchBox.setText(Song_name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen-view hit named "PostStep1" each time the screen returns to the front, if
        // a tracker was obtained.
        if (mTracker != null) {
            mTracker.setScreenName("PostStep1");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    private void call_itunes_api(String str1) {
        // get() below waits until doInBackground finishes. Any exception it throws is logged, not
        // passed on.
        musicPlayerTask = new MusicPlayerAsyncTask();
        String status2 = musicPlayerTask.getStatus().toString();
        Log.d("Status2", status2);
        musicPlayerTask.execute(str1);
        musicPlayerTask.getStatus().toString();
        Log.d("Status3", status2);
        try {
            musicPlayerTask.get().intValue();
        } catch (Exception e) {
            Log.d("Wynk exception 1st", e.toString());
        }
    }

    /**
     * Queries the search endpoint with the typed text, parses up to ten song records into
     * PostBoxItems on the background thread, and publishes them on the UI thread. It returns the
     * resultCount the server reported, or 0 when the request or parse fails before that point.
     */
    class MusicPlayerAsyncTask extends AsyncTask<String, Void, Integer> {
        int resultCount;
        String track_name, artist_name, track_image, previewUrl ,primaryGenreName, itunes_link_url, album_name;
        Boolean isStreamable;
        /**
         * Filled on the background thread and copied into postList only in onPostExecute, so
         * postList is changed only on the UI thread.
         */
        private final List<PostBoxItem> foundPosts = new ArrayList<>();
        @Override
        protected Integer doInBackground(String... voids) {


            try {
                // Encodes spaces as "+" and reserved characters as %XX, so "a b&c" becomes
                // "a+b%26c". If encoding fails, the raw text is used.
                voids[0] = URLEncoder.encode(voids[0].toString(), "UTF-8");
                Log.d("Track name",voids[0]);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The system property "symphony.search.url" can replace the base URL. limit=10 caps
            // the records returned.
            String URL = System.getProperty("symphony.search.url", "https://itunes.apple.com/search") + "?term=" + voids[0] +"&entity=song&limit=10&media=music";
            String result = "";
            BufferedReader bufferedReader = null;
            try {
                URL url = new URL(URL);
                URLConnection conn = url.openConnection();
                bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    result = result + line;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("RLB ERROR", e.toString());
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            JSONObject json1 = new JSONObject();
            try {
                JSONObject json = new JSONObject(result);

                resultCount = json.getInt("resultCount");
                Log.d("KIM RESULT COUNT","" + resultCount);

                if (resultCount !=0){
                    // A missing key or a short results array throws and ends the loop, but the
                    // items already added are kept. For example, if resultCount is 10 and record 4
                    // lacks previewUrl, records 0 to 3 are shown and there is no toast, since 10
                    // is returned.
                    for (int i=0;i < resultCount;i++){


                        previewUrl = json.getJSONArray("results").getJSONObject(i).getString("previewUrl");
                        track_image = json.getJSONArray("results").getJSONObject(i).getString("artworkUrl100");
                        track_name = json.getJSONArray("results").getJSONObject(i).getString("trackName");
                        primaryGenreName = json.getJSONArray("results").getJSONObject(i).getString("primaryGenreName");
                        artist_name = json.getJSONArray("results").getJSONObject(i).getString("artistName");

                        itunes_link_url = json.getJSONArray("results").getJSONObject(i).getString("trackViewUrl");
                        isStreamable = json.getJSONArray("results").getJSONObject(i).getBoolean("isStreamable");
                        album_name = json.getJSONArray("results").getJSONObject(i).getString("collectionName");

                        // Asks for the larger artwork by rewriting the size in the URL; the URL is
                        // left as it is unless it contains exactly "100x100bb.jpg".
                        track_image = track_image.replace("100x100bb.jpg","200x200bb.jpg");

                        PostBoxItem a = new PostBoxItem(track_name,artist_name,track_image,previewUrl,isStreamable,itunes_link_url,album_name,primaryGenreName);
                        foundPosts.add(a);
                    }

                }
            } catch (Exception e) {
                Log.d("RLB exceptionnnn", e.toString());
            }

            return resultCount;
        }

        protected void onPostExecute(Integer num) {
            super.onPostExecute(num);

            // Replaced as a whole, so a failed search leaves the list empty.
            postList.clear();
            postList.addAll(foundPosts);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.INVISIBLE);
            // num is the count the server reported, not the number of items parsed.
            if (num == 0) {
                Toast.makeText(getApplicationContext(), "Song not found", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Converts density-independent pixels to whole pixels, so 10 dp on a screen with density 2.0
     * gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Spaces grid cells evenly by splitting the spacing between the two sides of each column gap,
     * using only the item position and the column count.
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

            if (includeEdge) {
                // With spanCount 2 and spacing 10: column 0 gets left 10 and right 5, and column 1
                // gets left 5 and right 10, so both outer edges are 10 and the middle gap is
                // 5+5=10.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every row gets bottom spacing, so the space
                // between rows is a single spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges and with spanCount 2 and spacing 10: column 0 gets left 0 and
                // right 5, column 1 gets left 5 and right 0, and every row after the first gets
                // top spacing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


    public class WrapContentGridLayoutManager extends GridLayoutManager {
        public WrapContentGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public WrapContentGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        public WrapContentGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException during layout is logged and that layout pass is
            // dropped, so the app does not crash.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("probe", "meet a IOOBE in RecyclerView");
            }
        }
    }
}
