/*
 * Lets the user pick a song by turning what is typed into the search box, or a song link shared
 * into the activity, into a song search whose results fill a two-column grid. intent_action
 * matches shared text against known link hosts. Each match either writes a song name straight into
 * the box or fetches the linked page in MyAsyncShareClass and writes the page title there. Every
 * change to the box shows the spinner at once, and one second after changes stop the latest text
 * goes to call_itunes_api. MusicPlayerAsyncTask fetches and parses the search JSON in the
 * background, then refills postList in place, refreshes the adapter and hides the spinner.
 */
package in.app.symphony.symphonychat.QAFeature;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import in.app.symphony.symphonychat.PostFeature.PostBoxItem;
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

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import rx.functions.Action1;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

public class QAAnswer1 extends AppCompatActivity {
    private RecyclerView recyclerView;
    protected TextView info;
    /**
     * Backing list for the grid. After onCreate it is only cleared and refilled, never reassigned,
     * so it stays the same instance that was handed to the adapter.
     */
    private List<PostBoxItem> postList;
    public PostListAdapterQA adapter;
    EditText et;
    String question, uid, username, user_thumbnail, question_id, color_text, color_back;
    Long time;
    String Textshared;
    int post_type;
    String post_key;
    Tracker mTracker;
    ProgressBar spb;
    private static final int REQUEST_CODE = 1;
    private boolean shouldOpenFragment;
    FrameLayout container;
    private FragmentManager fragmentManager;
    /**
     * Latest search task. A new one is made for every search because an AsyncTask instance can be
     * executed only once.
     */
    MusicPlayerAsyncTask musicSearchTask;
    static int counter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qaanswer1);
        SymphonyChat application = (SymphonyChat) getApplication();
        mTracker = application.getDefaultTracker();
        question_id = getIntent().getStringExtra("question_id");
        color_text = getIntent().getStringExtra("color_text");
        color_back = getIntent().getStringExtra("color_back");
        question = getIntent().getStringExtra("question");
        post_key = getIntent().getStringExtra("post_key");
        uid = getIntent().getStringExtra("uid");
        user_thumbnail = getIntent().getStringExtra("user_thumbnail");
        username = getIntent().getStringExtra("username");
        // A missing time extra becomes 0, and a missing post_type becomes 7; both go unchanged to
        // the adapter.
        time = getIntent().getLongExtra("time", (long) 0);
        post_type = getIntent().getIntExtra("post_type", 7);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() == null) {
            finish();
        }
        et = findViewById(R.id.search_box);
        SharedPreferences prefiiss = getApplicationContext().getSharedPreferences("PostStep1", MODE_PRIVATE);
        // Counts openings of this screen, starting at 1 when unset, so the guide shows only on the
        // second and fifth opening.
        int counterr = prefiiss.getInt("PostStep1", 1);
        if(counterr==2 || counterr==5){
            final GuideView guv = new GuideView.Builder(this)
                    .setContentText("You can directly share songs from your music streaming app too!")
                    .setGravity(GuideView.Gravity.center)
                    .setDismissType(GuideView.DismissType.anywhere)
                    .setGuideListener(new GuideView.GuideListener() {
                        @Override
                        public void onDismiss(View view) {

                        }
                    })
                    .setTargetView(et)
                    .setContentTextSize(18)
                    .setTitleTextSize(14)
                    .build();
            guv.show();

            // Dismisses the guide after 3000 ms, unless it was already dismissed by a touch
            // anywhere.
            guv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guv.dismiss();
                }
            }, 3000);

        }
        counterr++;
        SharedPreferences.Editor edittt = prefiiss.edit();
        edittt.putInt("PostStep1", counterr);
        // commit writes synchronously, so the incremented count is stored before the screen goes
        // on.
        edittt.commit();
        spb = findViewById(R.id.spb);
        // Runs before the listeners below are attached. A song name written here by wynk is still
        // searched, because RxTextView.textChanges emits the box's current text on subscribe, but
        // the TextWatcher does not see that change.
        intent_action();
        // Debounce emits only the latest text once one second passes without a change, so a typed
        // word sends one search instead of one per keystroke. Empty text is searched as well.
        RxTextView.textChanges(et)
                .debounce(1, TimeUnit.SECONDS)
                .subscribe(new Action1<CharSequence>() {
                    @Override public void call(CharSequence charSequence) {
                        Log.d("Laptop Charsequence", charSequence.toString());
                        call_itunes_api(charSequence.toString());
                    }
                });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The spinner is shown on every change and is hidden only in
                // MusicPlayerAsyncTask.onPostExecute, so it stays up until a search completes.
                spb.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        postList = new ArrayList<>();
        adapter = new PostListAdapterQA(this, postList, question_id, color_text, color_back, question, post_key, uid, user_thumbnail, username, post_type , time);
        // Two columns with 10dp spacing that also pads the outer edges, laid out by the manager
        // that survives index errors during layout.
        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new QAAnswer1.GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }

    private void intent_action() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only ACTION_SEND is handled. The host checks are independent ifs, so text containing
        // links to several hosts starts one fetch per match, and the last fetch to finish sets the
        // box.
        if (Intent.ACTION_SEND.equals(action)) {
            Textshared = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (Textshared.contains("http://wynk.in") ) {
                wynk();
            }
            if(Textshared.contains("https://www.saavn.com"))
            {
                saavn();
            }
            if(Textshared.contains("https://gaana.com"))
            {
                gaana();
            }
            if(Textshared.contains("https://play.google.com"))
            {
                play_music();
            }
            if(Textshared.contains("https://youtu.be"))
            {
                youtube();
            }
            if(Textshared.contains("https://soundcloud.com"))
            {
                soundcloud();
            }
            if(Textshared.contains("https://itunes.apple.com"))
            {
                itunes();
            }
        }
    }

    private void itunes() {
        String sharedd = Textshared;
        MyAsyncShareClass asyncShareClass = new MyAsyncShareClass();
        asyncShareClass.execute(sharedd);
    }

    private void soundcloud() {
        String sharedd = "https://soundcloud" + Textshared.split("https://soundcloud")[1];
        MyAsyncShareClass asyncShareClass = new MyAsyncShareClass();
        asyncShareClass.execute(sharedd);
    }

    private void youtube() {
        String sharedd = Textshared;
        MyAsyncShareClass asyncShareClass = new MyAsyncShareClass();
        asyncShareClass.execute(sharedd);
    }

    private void play_music() {
        String sharedd = Textshared;
        MyAsyncShareClass asyncShareClass = new MyAsyncShareClass();
        asyncShareClass.execute(sharedd);
    }

    private void saavn() {
        String[] saavnParts = Textshared.split("on Saavn at");
        String sharedd = saavnParts.length > 1 ? saavnParts[1] : Textshared;
        if(sharedd.contains("referrer"))
        {
            String[] split2 = sharedd.split("referrer");
            sharedd = split2[0].substring(0,split2[0].length()-1);
        }
        MyAsyncShareClass asyncShareClass = new MyAsyncShareClass();
        asyncShareClass.execute(sharedd);
    }

    private void gaana() {
        String sharedd = Textshared;
        MyAsyncShareClass asyncShareClass = new MyAsyncShareClass();
        asyncShareClass.execute(sharedd);
    }

    private void wynk() {
        String sharedd = Textshared.substring(10, Textshared.length() - 1);
        String[] split = sharedd.split("at http://");
        String uri = "http://" + split[1].split("on Wynk")[0].trim();
        String songname = split[0].trim();
        et.setText(songname);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mTracker != null) {
            // Sends a screen-view hit named "PostStep1" on every resume, but only when the
            // application supplied a tracker.
            mTracker.setScreenName("PostStep1");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    // Runs the iTunes search for the given words and waits for it to finish
    private void call_itunes_api(String words) {

        musicSearchTask = new MusicPlayerAsyncTask();
        String status2 = musicSearchTask.getStatus().toString();
        Log.d("Status2", status2);
        musicSearchTask.execute(words);
        musicSearchTask.getStatus().toString();
        Log.d("Status3", status2);
        try {
            // get() blocks the calling thread until doInBackground returns. The returned count is
            // ignored because onPostExecute does all the UI work, and an interruption or task
            // failure is only logged.
            int x = musicSearchTask.get();
        } catch (Exception e) {
            Log.d("Wynk exception 1st", e.toString());
        }
    }



    class MusicPlayerAsyncTask extends AsyncTask<String, Void, Integer> {

        /**
         * Stays at its default 0 when the fetch or the parse fails before the count is read, which
         * makes onPostExecute show the not-found toast.
         */
        int resultCount;
        String track_image, track_name, artist_name, itunes_link_url, album_name, primaryGenreName;
        String previewUrl;
        Boolean isStreamable;
        /**
         * Filled in the background and copied into postList only in onPostExecute on the main
         * thread, so the adapter's list is never changed off that thread.
         */
        private final List<PostBoxItem> foundPosts = new ArrayList<>();
        @Override
        protected Integer doInBackground(String... params) {
            String url1 = "";
            try {
                // Form-encodes the term, e.g. "hey jude" becomes "hey+jude". If encoding fails,
                // the raw text is sent.
                params[0] = URLEncoder.encode(params[0], "UTF-8");
                Log.d("Track name", params[0]);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The endpoint can be overridden with the system property symphony.search.url. E.g.
            // the term "hey+jude" yields
            // .../search?term=hey+jude&entity=song&limit=10&media=music.
            String url = System.getProperty("symphony.search.url", "https://itunes.apple.com/search") + "?term=" + params[0] + "&entity=song&limit=10&media=music";
            BufferedReader in = null;
            try {
                URL url4 = new URL(url);
                URLConnection yc = url4.openConnection();
                in = new BufferedReader(
                        new InputStreamReader(
                                yc.getInputStream()));
                String inputLine;

                // Lines are joined without separators, which is harmless for a JSON body.
                while ((inputLine = in.readLine()) != null) {
                    url1 += inputLine;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                Log.d("RLB ERROR", e1.toString());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            JSONObject number = new JSONObject();
            try {
                // An empty body from a failed fetch makes this constructor throw. The catch below
                // then leaves resultCount at 0 and foundPosts empty.
                number = new JSONObject(url1);
                resultCount = number.getInt("resultCount");
                Log.d("MILO RESULT COUNT", "" + resultCount);
                if (resultCount != 0) {
                    // Iterates up to the reported count. If any entry lacks one of the keys read
                    // below, getString or getBoolean throws and ends the loop, keeping the items
                    // already added while resultCount still holds the reported total.
                    for(int i=0; i<resultCount; i++) {
                        // preview url
                        previewUrl = number.getJSONArray("results").getJSONObject(i).getString("previewUrl");
                        // artwork url
                        track_image = number.getJSONArray("results").getJSONObject(i).getString("artworkUrl100");
                        // track name
                        track_name = number.getJSONArray("results").getJSONObject(i).getString("trackName");
                        // artist name
                        artist_name = number.getJSONArray("results").getJSONObject(i).getString("artistName");
                        // itunes music link
                        itunes_link_url = number.getJSONArray("results").getJSONObject(i).getString("trackViewUrl");
                        // Is Streamable
                        isStreamable = number.getJSONArray("results").getJSONObject(i).getBoolean("isStreamable");
                        // Album name
                        album_name = number.getJSONArray("results").getJSONObject(i).getString("collectionName");
                        // primary Genre Name
                        primaryGenreName = number.getJSONArray("results").getJSONObject(i).getString("primaryGenreName");

                        // saving bigger, better resolution image by modifying the image url
                        track_image = track_image.replace("100x100bb.jpg", "200x200bb.jpg");
                        // Built from the fields just read. The fields are overwritten on each
                        // pass, so each item must be created before the next iteration.
                        PostBoxItem post = new PostBoxItem(track_name, artist_name, track_image, previewUrl, isStreamable, itunes_link_url, album_name, primaryGenreName);
                        foundPosts.add(post);
                    }
                }
            }
            catch (Exception e2) {
                Log.d("RLB exceptionnnn", e2.toString());
            }
            return resultCount;
        }

        @Override
        protected void onPostExecute(Integer resultCount) {
            super.onPostExecute(resultCount);
            // Refills the same list instance and notifies the adapter, so each search replaces the
            // previous results instead of adding to them.
            postList.clear();
            postList.addAll(foundPosts);
            adapter.notifyDataSetChanged();
            spb.setVisibility(View.INVISIBLE);
            // Tests the reported count, not the number of parsed items, so a count read before a
            // parse failure shows no toast even when the grid is empty.
            if (resultCount == 0) {
                Toast.makeText(getApplicationContext(), "Song not found" , Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Spreads the spacing so that every column ends up the same width. Example with 2 columns and
     * 10px, edges included: column 0 gets left 10 and right 5, and column 1 gets left 5 and right
     * 10. That gives 10px at each outer edge and 5+5 between the columns.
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
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing, and every item gets bottom spacing, so rows
                // are separated by exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without edges, column 0 gets left 0 and right 5, and column 1 gets left 5 and
                // right 0. Every row except the first gets top spacing.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converts using the display density and rounds, e.g. 10dp at density 2.0 gives 20px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Fetches a shared page and returns its Open Graph fields. Slot 0 is the title, slot 1 the
     * image URL and slot 2 the description, and the rest of the 10 slots stay null.
     */
    class MyAsyncShareClass extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String[] stringList) {
            // The box is filled once the page fetch ends. Slot 0 holds the page title, or null
            // when the page could not be fetched.
            et.setText(stringList[0]);
        }

        @Override
        protected String[] doInBackground(String... params) {
            String title=null,desc=null, imgUrl=null;
            StringBuilder result = new StringBuilder();
            Connection conn = Jsoup.connect(params[0]);
            String[] pageInfo = new String[10];
            Document document = null;
            try {
                // An IOException here leaves document null, so an array of all nulls is returned
                // and the box is set to null text.
                document = conn.get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (document == null) {
                return pageInfo;
            }

            // select returns an empty Elements when nothing matches, and attr on it returns "", so
            // absent description or image tags give empty strings rather than null.
            Elements OGText = document.select("meta[property=og:title]");
            Elements OGDesc = document.select("meta[property=og:description]");
            Elements OGImg = document.select("meta[property=og:image]");

            if(!OGText.isEmpty()) {
                title = OGText.attr("content");
            } else {
                // Falls back to the page's title element when there is no og:title tag.
                title = document.title();
            }

            if(OGDesc != null) {
                desc = OGDesc.attr("content");
            } else {
                desc = "I'm not description";
            }

            if(OGImg != null) {
                imgUrl = OGImg.attr("content");
            }

            if (imgUrl != null) {
                result.append("<img src='");
                pageInfo[1] = imgUrl;
                result.append("' align='left'");
                result.append(" hspace='12'");
                result.append(" vspace='12'");
                result.append(" width='150px'");
                result.append(">");
            }

            if(title != null)
            {
                // The description is stored only together with a title.
                pageInfo[0] = title;
                pageInfo[2] = desc;


            }
            return pageInfo;
        }
    }


    /**
     * Grid manager that logs an IndexOutOfBoundsException thrown during layout and skips that
     * pass, so a layout that runs while the list is being cleared and refilled does not crash the
     * activity.
     */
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
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("probe", "meet a IOOBE in RecyclerView");
            }
        }
    }
}
