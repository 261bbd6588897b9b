/*
 * Shows a local music player screen that reads audio entries from the device media store into Song
 * lists, lists them in a scrolling view and drives a bound MusicPlayService through play, pause,
 * next, previous, seek, shuffle and loop controls. onStart starts and binds the service. Once
 * onServiceConnected fires, the service receives the song list and the state saved in
 * SharedPreferences is restored into it and onto the screen. Service events arrive as local
 * broadcasts, whose receivers update the title, album art and play or pause icons and save the
 * state again. A Handler repeatedly posts a task that copies the service's position and duration
 * to the seek bar and time labels. A sliding panel switches between a collapsed mini player and an
 * expanded player.
 */
package in.app.symphony.symphonychat.HomeScreen;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cleveroad.audiovisualization.DbmHandler;
import com.cleveroad.audiovisualization.GLAudioVisualizationView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.l4digital.fastscroll.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import in.app.symphony.symphonychat.CustomEditText;
import in.app.symphony.symphonychat.LocalMusicPlayerFeature.MusicPlayService;
import in.app.symphony.symphonychat.LocalMusicPlayerFeature.Song;
import in.app.symphony.symphonychat.LocalMusicPlayerFeature.SongsListAdapter;
import in.app.symphony.symphonychat.LocalMusicPlayerFeature.SongsSorter;
import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.RecyclerItemClickListener;
import in.app.symphony.symphonychat.SimpleDividerItemDecoration;
import in.app.symphony.symphonychat.SymphonyChat;
import in.app.symphony.symphonychat.Utilities;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayerActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{

    //----------- Variables ----------//
    String TAG = MusicPlayerActivity.class.getSimpleName();
    ImageButton close_btn;
    private ImageView back_iv;
    private ImageView front_iv;
    CardView cardView;
    RelativeLayout expanded;

    TextView collapse_song_name;
    TextView collapse_artist_name;
    ImageView collapse_player_control;
    FastScrollRecyclerView songListView;
    private Intent serviceIntent;
    private MusicPlayService musicPlayService;
    /**
     * Set to true in onServiceConnected and to false in onServiceDisconnected; in this class it is
     * only written to the log.
     */
    private boolean musicBound = false;
    private boolean paused = false;
    /**
     * Selects which list the adapter shows and how a row tap is resolved: true means songsList,
     * the whole library, and false means searchedSongsList, the search results.
     */
    private boolean isSongsListRendered = true;
    /**
     * Play and pause state as the screen shows it. True means the play icon is shown and the next
     * tap starts playback. False means the pause icon is shown and the next tap pauses.
     */
    boolean flag = true;
    /**
     * True while the panel is sliding or expanded and false once it is collapsed; here it is only
     * written to the log.
     */
    boolean slideUp = false;
    private Uri uri;
    private String songTitle;
    private String albumTitle;
    /**
     * Id of the current song, copied from the service after next, previous or a row tap, or from
     * the "newSongId" extra of a song finished broadcast.
     */
    private long idOfSongPlayed;
    /**
     * Whole media store library sorted by title; it is the list handed to the service with
     * setSongsList.
     */
    private List<Song> songsList;
    /**
     * Result of the latest search. Row positions index into this list while isSongsListRendered is
     * false.
     */
    private List<Song> searchedSongsList;
    Tracker mTracker;
    LinearLayout collapse_song_info;

    ImageView player_control_iv;
    private CustomEditText input;
    SlidingUpPanelLayout slidingUpPanelLayout;
    /**
     * Preference keys. The song name, album, playing state, list position and stop time keys are
     * written by saveSharedPref and read by retrieveSharedPref.
     */
    String savedCollapseSongName="savedCollapseSongName";
    String savedCollapseArtistName="savedCollapseArtistName";
    String savedFlag="savedFlag";
    String savedPosOfSongPlayed ="savedPosOfSongPlayed";
    String savedBoolOnTaskRemoved="savedBoolOnTaskRemoved";
    String savedSongStopTime="savedSongStopTime";
    String savedSeekPosition="savedSeekPosition";
    String savedDrawableId="savedDrawableId";
    SharedPreferences sharedPreferences;
    SharedPreferences prefs;
    /**
     * Name of the preferences file, opened in MODE_PRIVATE by both the save and the restore
     * methods.
     */
    public static final String MyPrefs="MyPrefs";
    /**
     * Screen size in pixels from the display metrics; onCreate sizes the album card and the seek
     * bar from the height.
     */
    int window_height;
    int window_width;

    //--------     Song Seek Bar    ----------//
    private Utilities utils;
    private SeekBar musicSeekBar; // Music seek bar.
    /**
     * Created while the activity is constructed on the main thread, so mUpdateTimeTask runs on the
     * UI thread and may touch views directly.
     */
    private Handler mHandler = new Handler(); // Handler to update UI timer, progress bar etc., .
    private ImageView play;
    private ImageView prev;
    private ImageView next;
    private TextView timeStart;
    private TextView timeEnd;
    private int seekForwardTime = 5000; // 5000 milliseconds.
    private int seekBackwardTime = 5000; // 5000 milliseconds.
    private int songduration;

    public boolean boolBackPress=false;
    private View mMainView;

    //-------- Visualizer ---------//
    public GLAudioVisualizationView visualizationView = null;
    /**
     * True only when onCreate found RECORD_AUDIO already granted and linked the visualizer;
     * onRequestPermissionsResult links it only while this is still false.
     */
    Boolean visualizerStarted=false;

    /**
     * Spaces RecyclerView rows by mSpace pixels on the left and right, mSpace minus 8 below each
     * row, and mSpace above the first row only.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private final int mSpace;

        public SpacesItemDecoration(int space) {
            this.mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = mSpace;
            outRect.right = mSpace;
            // With mSpace 16 this gives a bottom offset of 8. Values under 8 give a negative
            // offset, which pulls the next row up into this one.
            outRect.bottom = mSpace-8;

            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = mSpace;
            }
        }
    }

    /**
     * Builds the whole screen before the service is bound. Visualizer, seek bar, album card
     * sizing, playback buttons, song list, shuffle and loop buttons, broadcast receivers, search
     * box and panel listeners are set up in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setup layout fragment_music_player
        setContentView(R.layout.fragment_music_player);

        //Get Tracker
        mTracker = ((SymphonyChat) getApplication()).getDefaultTracker();
        cardView = findViewById(R.id.front_iv_card);

        // getting song list layout
        songListView = findViewById(R.id.songList);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //setup and Check for permission to start visualizer
        Boolean check=checkIfAlreadyhavePermission();
        // The visualizer starts here only if RECORD_AUDIO is already granted. Otherwise the play
        // button asks for the permission, and onRequestPermissionsResult starts the visualizer
        // once it is granted.
        if(check)
        {
            // Links the GL view to a visualizer handler built by the library factory and resumes
            // its rendering; visualizerStarted records that this has been done.
            visualizationView=findViewById(R.id.visualizer_view);
            visualizationView.linkTo(DbmHandler.Factory.newVisualizerHandler(this, 0));
            visualizationView.onResume();
            visualizerStarted=true;
        }

        //--------     Song Seek Bar    ----------//
        musicSeekBar= findViewById(R.id.musicSeek);
        // The activity listens to the seek bar itself: dragging stops the periodic update task,
        // and releasing seeks the service and restarts the task.
        musicSeekBar.setOnSeekBarChangeListener(this);
        utils=new Utilities();
        close_btn=findViewById(R.id.close_btn);
        // Stays null until songSwitching or newSongSwitching builds an album art URI.
        uri=null;
        front_iv=findViewById(R.id.front_iv);
        back_iv=findViewById(R.id.back_iv);
        cardView = findViewById(R.id.front_iv_card);

        // getting height and width;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Fills displaymetrics with the display's pixel size, which drives the layout math below.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        window_height = displaymetrics.heightPixels;
        window_width = displaymetrics.widthPixels;

        // setting album image height and width
        RelativeLayout.LayoutParams cardParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top margin of 6% of the screen height, rounded; a 2000 px tall screen gives round(120.0)
        // = 120 px.
        cardParams.setMargins(0,(int)Math.round((window_height*0.06)),0,0);
        cardParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        cardView.setLayoutParams(cardParams);
        // Width and height both come from the screen height, so the card is square: a 2000 px
        // screen gives 2000/2 - 70 = 930 px per side.
        cardView.getLayoutParams().height = window_height/2 - 70;
        cardView.getLayoutParams().width = window_height/2- 70;
        cardView.requestLayout();

        // adjusting the seek bar width
        musicSeekBar.getLayoutParams().width = window_height/2 - 150;
        musicSeekBar.requestLayout();

        //------------------------Sliding-------------//
        slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        //Play and pause
        play = findViewById(R.id.play);
        collapse_player_control = findViewById(R.id.collapse_player_control);

        //Next
        next = findViewById(R.id.next);

        //Previous
        prev = findViewById(R.id.prev);

        //the textViews containing duration
        timeStart = findViewById(R.id.timeStart);
        timeEnd = findViewById(R.id.timeEnd);


        // The four playback views share onClick, which branches on the view id.
        play.setOnClickListener(this);
        collapse_player_control.setOnClickListener(this);
        next.setOnClickListener(this);
        prev.setOnClickListener(this);


        //----------------Code for list---------------//
        songsList = getSongsList(null, false);
        // The list is sorted before the service connects, so onServiceConnected hands the service
        // this same sorted order that the list shows.
        SongsSorter.sortBy(songsList, SongsSorter.SongSortingOrder.TITLE_FIRST_ASC);

        //--------------Code for collapsed player-------////
        collapse_artist_name = findViewById(R.id.collapse_artist_name);
        collapse_song_name = findViewById(R.id.collapse_song_name);
        collapse_player_control = findViewById(R.id.collapse_player_control);
        // Starts on the whole library; the search box switches this to false.
        isSongsListRendered = true;
        renderSongList();

        //Shuffle Control Button
        setupShuffleButtonListener();

        //Loop Button
        setupLoopButtonListener();

        //Quit Button
        setupQuitButtonListener();

        //Initialize broadcast listeners:
        setupMpPreparedBroadcastReceiver();
        setupSongFinishedBroadcastReceiver();
        setupPlaybackStoppedBroadcastReceiver();
        setupSongPausedBroadcastReciever();
        setupSongStartedBroadcastReciever();
        setupSongChangedBroadcastReciever();

        // Font loaded from the app assets for the search box text.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Exo-Bold.ttf");

        input = findViewById(R.id.search_box);
        input.setTypeface(tf);

        // The cursor is made visible on the first tap in the box.
        input.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                input.setCursorVisible(true);
            }
        });
        // Typing rebuilds searchedSongsList and shows it. Clearing the box reloads the library and
        // shows it again.
        input.addTextChangedListener(new TextWatcher() {

            // Both branches call into the service with no null check, so they need the service to
            // be connected.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Changes where start and before differ by less than 2 are ignored. Typing a first
                // character gives start 0 and before 0, so it is skipped. With three characters
                // typed, appending a fourth gives start 3 and before 0, so it passes.
                if(Math.abs(start-before)<2)
                    return;

                // count 0 means no characters were inserted in this change, so the unfiltered
                // library is loaded into searchedSongsList.
                if(count==0) {
                    searchedSongsList = getSongsList(null, false);
                    SongsSorter.sortBy(searchedSongsList, SongsSorter.SongSortingOrder.TITLE_FIRST_ASC);
                    musicPlayService.setSongsList(songsList);
                    musicPlayService.setSearchedSongsList(searchedSongsList);
                    isSongsListRendered = false;
                    renderSongList();
                }
                else {
                    // Keeps songs whose title, artist or album contains the typed text, ignoring
                    // case.
                    searchedSongsList = getSongsList(s.toString(), true);
                    SongsSorter.sortBy(searchedSongsList, SongsSorter.SongSortingOrder.TITLE_FIRST_ASC);
                    musicPlayService.setSongsList(songsList);
                    musicPlayService.setSearchedSongsList(searchedSongsList);
                    isSongsListRendered = false;
                    renderSongList();
                }
            }

            public void afterTextChanged(Editable s) {
                // Only an empty box switches back to the whole library. A non-empty box keeps
                // whatever onTextChanged last rendered.
                if (s.toString().equals("")){
                    songsList = getSongsList(null, false);
                    SongsSorter.sortBy(songsList, SongsSorter.SongSortingOrder.TITLE_FIRST_ASC);
                    // Without a connected service the list is reloaded, but the adapter is not
                    // swapped and isSongsListRendered keeps its old value.
                    if(musicPlayService != null) {
                        musicPlayService.setSongsList(songsList);
                        isSongsListRendered = true;
                        renderSongList();
                    }
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        // Final because the panel listener below captures it.
        final RelativeLayout collapsed = findViewById(R.id.collapsed1);
        expanded = findViewById(R.id.expanded);
        player_control_iv = findViewById(R.id.collapse_player_control);
        slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        // Any slide hides the mini player. Reaching COLLAPSED shows the mini player and hides the
        // expanded view, and reaching EXPANDED does the reverse. Other states keep whatever
        // onPanelSlide last set.
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                player_control_iv.setVisibility(View.GONE);
                collapsed.setVisibility(View.INVISIBLE);
                slideUp = true;
                Log.v(TAG, "slide up boolean : " + slideUp);

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                // Compares the enum constant's name ignoring case, so COLLAPSED matches
                // "Collapsed".
                if (newState.name().toString().equalsIgnoreCase("Collapsed")){
                    player_control_iv.setVisibility(View.VISIBLE);
                    collapsed.setVisibility(View.VISIBLE);
                    expanded.setVisibility(View.INVISIBLE);
                    slideUp = false;
                    Log.v(TAG, "slide up boolean : " + slideUp);
                }else if (newState.name().equalsIgnoreCase("Expanded")){
                    player_control_iv.setVisibility(View.GONE);
                    collapsed.setVisibility(View.INVISIBLE);
                    expanded.setVisibility(View.VISIBLE);
                    slideUp = true;
                    Log.v(TAG, "slide up boolean : " + slideUp);
                }
            }
        });

        // Returning false consumes nothing, so touches still reach the panel's own handling.
        slidingUpPanelLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

    }

    /**
     * An expanded or anchored panel is collapsed first; only a collapsed panel lets back leave the
     * activity.
     */
    @Override
    public void onBackPressed(){
        if(isExpanded()) {
            slidingUpCollapse();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Returns true only when it collapsed an expanded or anchored panel. A null panel or any other
     * state returns false and changes nothing.
     */
    public boolean slidingUpCollapse(){
        if(slidingUpPanelLayout != null && (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            slideUp = false;
            return true;
        }
        return false ;
    }

    /**
     * Same state test as slidingUpCollapse, without changing anything.
     */
    public boolean isExpanded(){
        if(slidingUpPanelLayout != null && (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            return true;
        }
        return false ;
    }


    /**
     * Left empty so that dragging never seeks; the seek happens once, on release, in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Stopping the task while the thumb is held keeps it from moving the thumb back to the playing
     * position.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removing any pending copy first means that only one instance of the task is scheduled
        // once updateProgressBar posts it below.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = musicPlayService.getDuration();
        // Maps the thumb's progress, on the 0 to 100 scale set by songSwitching, and the total
        // duration to the position passed to seekTo.
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        musicPlayService.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }

    /*
    * Periodically updates the time labels and the seek bar
    * */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Reschedules itself every 100 ms until removeCallbacks is called (at the latest in
        // onDestroy), keeping the labels and seek bar in step with the service.
        public void run() {

            // Reads the service on every tick, so the task is posted only from paths that have
            // already used a connected service: seek release and the two song switching methods.
            long totalDuration = musicPlayService.getDuration();
            long currentDuration = musicPlayService.getCurrentPosition();

            // Displaying Total Duration time
            timeEnd.setText(""+utils.milliSecondsToTimer(totalDuration));

            // Displaying time completed playing
            timeStart.setText(""+utils.milliSecondsToTimer(currentDuration));

            // Updating progress bar
            int progress = utils.getProgressPercentage(currentDuration, totalDuration);

            // The seek bar max is 100, so the value from getProgressPercentage fills the bar in
            // proportion.
            musicSeekBar.setProgress(progress);

            // Running this thread after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * True only when RECORD_AUDIO is granted; onCreate uses this to decide whether the visualizer
     * starts right away.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Each toggle updates both the expanded play button and the mini player button so they always
     * show the same icon, and keeps flag in step with them.
     */
    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            // flag true means the icons show paused, so this branch starts the service and
            // switches both icons to pause. The else branch pauses and switches them to play.
            case R.id.collapse_player_control:{
                if (flag) {
                    Log.v(TAG, "OnClickListener called. Song was paused.");
                    musicPlayService.start();
                    play.setImageResource(R.drawable.new_pause);
                    collapse_player_control.setImageResource(R.drawable.new_pause);
                    flag = false;
                } else {
                    Log.v(TAG, "OnClickListener called. Song was playing.");
                    musicPlayService.pause();
                    play.setImageResource(R.drawable.new_play);
                    collapse_player_control.setImageResource(R.drawable.new_play);
                    flag = true;
                }
                break;
            }

            // The service moves to the next song. The id is read back, the album art and seek bar
            // are reset, and the pause icons are shown because playback is assumed to be running.
            case R.id.next: {
                musicPlayService.playNext();
                idOfSongPlayed = musicPlayService.getIdOfSongPlayed();
                Log.v(TAG, "click event for next song.");
                songSwitching();
                play.setImageResource(R.drawable.new_pause);
                collapse_player_control.setImageResource(R.drawable.new_pause);
                flag = false;
                break;
            }

            // Same sequence as next, moving to the previous song.
            case R.id.prev: {
                musicPlayService.playPrev();
                idOfSongPlayed = musicPlayService.getIdOfSongPlayed();
                Log.v(TAG, "click event for prev song.");
                songSwitching();
                play.setImageResource(R.drawable.new_pause);
                collapse_player_control.setImageResource(R.drawable.new_pause);
                flag = false;
                break;
            }case R.id.play: {
                if (flag) {
                    Log.v(TAG, "OnClickListener called. Song was paused.");

                    // The permission request is asynchronous. Playback below starts whatever the
                    // answer, and a grant reaches onRequestPermissionsResult with request code
                    // 1000.
                    boolean check=checkIfAlreadyhavePermissionRecordAudio();
                    if(!check)
                    {
                        requestForSpecificPermission100();
                        Toast.makeText(getApplicationContext(),"The waves will start moving with the beat! Accept the permission request! :)",Toast.LENGTH_LONG).show();
                    }
                    check=checkIfAlreadyhavePermission();
                    Log.d("VView1", check+"");
                    check=checkIfAlreadyhavePermission();
                    Log.d("VView2", check+"");


                    musicPlayService.start();
                    play.setImageResource(R.drawable.new_pause);
                    collapse_player_control.setImageResource(R.drawable.new_pause);
                    flag = false;
                } else {
                    Log.v(TAG, "OnClickListener called. Song was playing.");
                    musicPlayService.pause();
                    play.setImageResource(R.drawable.new_play);
                    collapse_player_control.setImageResource(R.drawable.new_play);
                    flag = true;
                }
                break;
            }
        }
    }


    private boolean checkIfAlreadyhavePermissionRecordAudio() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (result == PackageManager.PERMISSION_GRANTED) {
            Log.d("Rlb Per", "5");
            return true;
        } else {
            return false;
        }
    }
    private void requestForSpecificPermission2() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 102);
    }
    /**
     * Uses request code 1000, the only code onRequestPermissionsResult acts on.
     */
    private void requestForSpecificPermission100() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1000);
    }

    /**
     * Starts the visualizer only for request 1000, a granted first result and a visualizer that
     * onCreate did not start. Any other request or answer leaves it off.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If request is cancelled, the result arrays are empty.
        if (requestCode == 1000 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && !visualizerStarted) {
            Log.d("VView3", "called");

            // Same linking steps as in onCreate.
            visualizationView=findViewById(R.id.visualizer_view);
            visualizationView.linkTo(DbmHandler.Factory.newVisualizerHandler(this, 0));
            visualizationView.onResume();
        }
    }

    /**
     * Queries the external audio table with no projection or selection and builds one Song per
     * row. A null or empty cursor returns an empty list. When isFiltered is true, in must be
     * non-null.
     */
    private List<Song> getSongsList(String in, boolean isFiltered) {

        List<Song> mSongList = new ArrayList<>();
        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri musicUri1 = android.provider.MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        // Columns are looked up by MediaStore name once, before the loop, and reused for each row.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
        if (musicCursor != null && musicCursor.moveToFirst()) {

            int titleColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);
            int albumNameColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM);
            int albumIdColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM_ID);

            // The do-while suits moveToFirst having already placed the cursor on a row.
            do {

                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                String thisAlbumName = musicCursor.getString(albumNameColumn);
                long thisArtId = musicCursor.getLong(albumIdColumn);

                // For example, "Rock" becomes "rock" and keeps a row titled "Rockstar". A row
                // matching title, artist and album is added once, because each match continues to
                // the next row. Null fields are skipped, not matched.
                if(isFiltered) {
                    in = in.toLowerCase();
                    if(thisTitle!=null) {
                        if (thisTitle.toLowerCase().contains(in)) {
                            mSongList.add(new Song(thisId, thisTitle, thisArtist, thisAlbumName, thisArtId));
                            // In a do-while, continue still evaluates moveToNext, so the loop
                            // advances to the next row instead of running the artist and album
                            // tests.
                            continue;
                        }
                    }
                    if(thisArtist!=null) {
                        if (thisArtist.toLowerCase().contains(in)) {
                            mSongList.add(new Song(thisId, thisTitle, thisArtist, thisAlbumName, thisArtId));
                            continue;
                        }
                    }
                    if(thisAlbumName!=null) {
                        if (thisAlbumName.toLowerCase().contains(in)) {
                            mSongList.add(new Song(thisId, thisTitle, thisArtist, thisAlbumName, thisArtId));
                            continue;
                        }
                    }
                } else{
                    // Unfiltered mode keeps every row, null fields included.
                    mSongList.add(new Song(thisId, thisTitle, thisArtist, thisAlbumName, thisArtId));
                }
            } while (musicCursor.moveToNext());
            musicCursor.close();

        }

        return mSongList;
    }

    /**
     * Each call builds a new adapter over the list chosen by isSongsListRendered and installs a
     * new layout manager, so the view always shows the current contents of that list.
     */
    public void renderSongList() {
        SongsListAdapter songListAdapter;
        if(isSongsListRendered) {
            songListAdapter = new SongsListAdapter(this, songsList);
        }else{
            songListAdapter = new SongsListAdapter(this, searchedSongsList);
        }

        // The divider and the click listener are added on the first call only. Later calls swap
        // the adapter; the listener reads isSongsListRendered when a row is tapped.
        boolean firstRender = songListView.getItemDecorationCount() == 0;
        // getItemDecorationCount is 0 only before the divider has been added, which is why it
        // marks the first call.
        if (firstRender) {
            songListView.addItemDecoration(new SimpleDividerItemDecoration(this));
        }

        songListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        songListView.setLayoutManager(layoutManager);
        songListView.setAdapter(songListAdapter);
        songListView.refreshDrawableState();
        if (!firstRender) {
            return;
        }

        // Registered once. A new listener on each render would handle every tap more than once.
        songListView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, songListView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    public void onItemClick(View view, int position) {
                        // In the library view, the row position indexes the service's full list
                        // directly.
                        if(isSongsListRendered) {
                            musicPlayService.setPosOfSongPlayed(position);
                            idOfSongPlayed = musicPlayService.getIdOfSongPlayed();
                            musicPlayService.navigateToNewSong();
                        }else {
                            // In the search view, the position indexes the searched list. The
                            // song's id is then used to set the matching position in the full list
                            // before navigating.
                            musicPlayService.setPosOfSearchedSong(position);
                            idOfSongPlayed = musicPlayService.getIdOfSearchedSong();
                            musicPlayService.setSongPositionBasedOnId(idOfSongPlayed);
                            musicPlayService.navigateToNewSong();
                        }
                        // The icons follow the paused state the service reports after navigating,
                        // not an assumed state.
                        if(!musicPlayService.isPlaybackPaused()) {
                            flag = false;
                            play.setImageResource(R.drawable.new_pause);
                            collapse_player_control.setImageResource(R.drawable.new_pause);
                        } else {
                            flag = true;
                            play.setImageResource(R.drawable.new_play);
                            collapse_player_control.setImageResource(R.drawable.new_play);
                        }
                        songSwitching();
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );
    }

    /**
     * The service toggles shuffle first, then its new state picks the icon, so the icon cannot
     * drift from the service.
     */
    private void setupShuffleButtonListener() {
        final ImageView shuffleButton = findViewById(R.id.shuffleButton);

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                musicPlayService.toggleShufflePlay();
                if(musicPlayService.isShufflePlay()) {
                    shuffleButton.setImageResource(R.drawable.shuffle_);
                } else {
                    shuffleButton.setImageResource(R.drawable.unshuffle_);
                }
            }
        });
    }

    /**
     * The icon shows song loop when the service loops the song, else playlist loop when it loops
     * the playlist, else no loop. The order of modes comes from toggleLoop.
     */
    private void setupLoopButtonListener() {
        final ImageView loopButton = findViewById(R.id.loopButton);

        loopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                musicPlayService.toggleLoop();
                if(musicPlayService.isLoopingSong()) {
                    loopButton.setImageResource(R.drawable.loop_song);
                } else {
                if(musicPlayService.isLoopingPlaylist()) {
                    loopButton.setImageResource(R.drawable.loop_album);
                } else {
                    loopButton.setImageResource(R.drawable.unloop_);
                }
                }
            }
        });
    }

    private void setupQuitButtonListener() {
    }

    /**
     * Sets both play buttons from flag: true shows the play icon and false shows the pause icon.
     */
    public void setPlayPauseImageResources() {
        if(flag) {
            collapse_player_control.setImageResource(R.drawable.new_play);
            play.setImageResource(R.drawable.new_play);
        } else {
            collapse_player_control.setImageResource(R.drawable.new_pause);
            play.setImageResource(R.drawable.new_pause);
        }
    }

    /**
     * Listens for the "MediaPlayerPreparedIntent" action through LocalBroadcastManager, which
     * carries broadcasts only within this app's process. All six receivers set up in onCreate are
     * unregistered in onDestroy.
     */
    private void setupMpPreparedBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter("MediaPlayerPreparedIntent");
        LocalBroadcastManager.getInstance(MusicPlayerActivity.this).registerReceiver(mpPreparedIntentReceiver, intentFilter);
    }

    /**
     * When the player is ready, this receiver shows the new title and album, reloads the art and
     * seek bar, derives flag from the service's playing state, and saves the whole state.
     */
    private BroadcastReceiver mpPreparedIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "In MusicPlayerFragment. Music player prepared intent received.");
            songTitle = intent.getStringExtra("songTitle");
            albumTitle = intent.getStringExtra("album");
            displaySongTitle(songTitle, albumTitle);
            songSwitching();
            // For example, if the service is already playing, flag becomes false and the pause
            // icons are shown.
            flag = !musicPlayService.isPlaying();
            setPlayPauseImageResources();
            saveSharedPref();
        }
    };

    private void setupSongFinishedBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter("SongFinishedIntent");
        LocalBroadcastManager.getInstance(MusicPlayerActivity.this).registerReceiver(songFinishedIntentReceiver, intentFilter);
    }

    private BroadcastReceiver songFinishedIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "In MusicPlayerFragment. Song finished intent received.");
            // Falls back to 0 when the broadcast carries no "newSongId" extra.
            idOfSongPlayed = intent.getLongExtra("newSongId", 0);
        }
    };

    private void setupPlaybackStoppedBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter("PlaybackStoppedIntent");
        LocalBroadcastManager.getInstance(MusicPlayerActivity.this).registerReceiver(playbackStoppedIntentReceiver, intentFilter);
    }

    /**
     * Blanks the four title and album labels when playback stops.
     */
    private BroadcastReceiver playbackStoppedIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "In MusicPlayerFragment. Playback paused intent received.");
            displaySongTitle("", "");
        }
    };

    /**
     * Writes the title to the expanded and collapsed song labels and the album to the two artist
     * labels, in bold and regular fonts.
     */
    private void displaySongTitle(String songTitle, String albumName) {
        TextView currentSongTv = findViewById(R.id.currentSong);
        TextView collapse_song_tv = findViewById(R.id.collapse_song_name);
        // Both typefaces are created from assets again on each call.
        Typeface tf = Typeface.createFromAsset(currentSongTv.getContext().getAssets(), "fonts/Exo-Bold.ttf");
        currentSongTv.setTypeface(tf);
        currentSongTv.setText(songTitle);
        collapse_song_tv.setText(songTitle);
        collapse_song_tv.setTypeface(tf);

        TextView currentArtistTv = findViewById(R.id.currentArtist);
        TextView collapse_artist_tv = findViewById(R.id.collapse_artist_name);
        tf = Typeface.createFromAsset(currentSongTv.getContext().getAssets(), "fonts/Exo-Regular.ttf");
        currentArtistTv.setTypeface(tf);
        currentArtistTv.setText(albumName);
        collapse_artist_tv.setText(albumName);
        collapse_artist_tv.setTypeface(tf);
    }

    private void setupSongPausedBroadcastReciever() {
        IntentFilter intentFilter = new IntentFilter("SongPausedIntent");
        LocalBroadcastManager.getInstance(MusicPlayerActivity.this).registerReceiver(songPausedIntentReciever, intentFilter);
    }

    /**
     * Shows the play icons and saves state so that a restart restores the paused look.
     */
    private BroadcastReceiver songPausedIntentReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "In MusicPlayerFragment. Song paused intent received.");
            flag = true;
            setPlayPauseImageResources();
            saveSharedPref();
        }
    };

    private void setupSongStartedBroadcastReciever() {
        IntentFilter intentFilter = new IntentFilter("SongStartedIntent");
        LocalBroadcastManager.getInstance(MusicPlayerActivity.this).registerReceiver(songStartedIntentReciever, intentFilter);
    }

    /**
     * Shows the pause icons and saves state so that a restart restores the playing look.
     */
    private BroadcastReceiver songStartedIntentReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "In MusicPlayerFragment. Song started intent received.");
            flag = false;
            setPlayPauseImageResources();
            saveSharedPref();
        }
    };

    private void setupSongChangedBroadcastReciever() {
        IntentFilter intentFilter = new IntentFilter("SongChangedIntent");
        LocalBroadcastManager.getInstance(MusicPlayerActivity.this).registerReceiver(songChangedIntentReciever, intentFilter);
    }

    /**
     * Only stores the title and album. The screen is updated when the prepared broadcast arrives.
     */
    private BroadcastReceiver songChangedIntentReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "In MusicPlayerFragment. Song changed intent received.");
            songTitle = intent.getStringExtra("songTitle");
            albumTitle = intent.getStringExtra("album");
            Log.v(TAG, "song title : "+songTitle);
            Log.v(TAG, "album title : "+albumTitle);
        }
    };

    /**
     * The restore in retrieveSharedPref needs a live service, so it runs here after the binder is
     * unwrapped, not in onCreate.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the bound service returns MusicPlayService's MusicBinder.
            MusicPlayService.MusicBinder binder = (MusicPlayService.MusicBinder) service;
            musicPlayService = binder.getService();
            // The service gets the sorted library before any position from preferences is applied
            // to it.
            musicPlayService.setSongsList(songsList);
            musicBound = true;
            Log.v(TAG, "Service connected");
            Log.v(TAG, "music bound is "+musicBound);
            retrieveSharedPref(getApplicationContext());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the reference after the service process goes away; calls that reach the
            // service after this point would find it null.
            musicPlayService = null;
            musicBound = false;
            Log.v(TAG, "Service disconnected");
        }
    };

    /**
     * serviceIntent is null only on the first onStart of this instance, so binding and starting
     * happen once per instance.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(serviceIntent == null) {
            serviceIntent = new Intent(this, MusicPlayService.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            // Starting the service as well as binding it keeps it running after onDestroy unbinds.
            startService(serviceIntent);
            Log.v(TAG, "onStart() called");
        }
    }


    /**
     * Saves the title, album, playing state, list position and current playback position. It reads
     * the service, so it needs a connected service. apply writes asynchronously.
     */
    public void saveSharedPref(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(MyPrefs, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(savedCollapseSongName,songTitle);
        editor.putString(savedCollapseArtistName,albumTitle);
        // savedFlag holds isPlaying, the opposite of flag, which is why the restore inverts it.
        editor.putBoolean(savedFlag, musicPlayService.isPlaying());
        editor.putInt(savedPosOfSongPlayed,musicPlayService.getPosofSongPlayed());
        editor.putInt(savedSongStopTime, musicPlayService.getCurrentPosition());
        editor.apply();
        Log.v(TAG, "In saveSharedPref method.");
    }

    /**
     * Restores title, album, playing state, position and stop time, then brings the service and
     * the screen in line with them. It is called from onServiceConnected because it uses the
     * service throughout.
     */
    public void retrieveSharedPref(Context context){
        // Retrieve player control status after activity restarts
        prefs = getApplicationContext().getSharedPreferences(MyPrefs, MODE_PRIVATE);
        // "default value" marks a missing title; below, it suppresses displaying the saved title.
        String getSongName=prefs.getString(savedCollapseSongName,"default value");
        String getArtistName=prefs.getString(savedCollapseArtistName,"default value");
        songTitle = getSongName;
        albumTitle = getArtistName;
        // With no saved value, playing is assumed. The check further down turns the icons back to
        // play if the service is in fact idle.
        Boolean isPlayingFlag=prefs.getBoolean(savedFlag,true);
        musicPlayService.setFlagRestored(!isPlayingFlag);
        int posSongPlayed = prefs.getInt(savedPosOfSongPlayed, 0);
        int songStopTime = prefs.getInt(savedSongStopTime, 0);
        prefs.getBoolean(savedBoolOnTaskRemoved,false);
        if(musicPlayService == null) {
            Log.v(TAG, "In retrievedSharedPref. musicPlayService is null");
        }
        musicPlayService.setPosOfSongPlayed(posSongPlayed);
        // flag is the inverse of the saved playing state, so a saved true shows the pause icons
        // for now.
        flag = !isPlayingFlag;
        if(flag){
            collapse_player_control.setImageResource(R.drawable.new_play);
            play.setImageResource(R.drawable.new_play);
        } else {
            collapse_player_control.setImageResource(R.drawable.new_pause);
            play.setImageResource(R.drawable.new_pause);
        }

        // On a first run, the defaulted true gives pause icons above. If the service is not
        // playing, this switches flag to true and the icons to play.
        if(isPlayingFlag && !musicPlayService.isPlaying()) {
            flag = true;
            collapse_player_control.setImageResource(R.drawable.new_play);
            play.setImageResource(R.drawable.new_play);
        }
        Log.v(TAG, "In retrieveSharedPref method. Retrieved song name : "+getSongName);
        Log.v(TAG, "In retrieveSharedPref method. Retrieved artist name : "+getArtistName);
        Log.v(TAG, "In retrieveSharedPref method. isPlayingFlag : "+isPlayingFlag);
        Log.v(TAG, "In retrieveSharedPref method. Now music bound is "+musicBound);
        Log.v(TAG, "In retrieveSharedPref method. Pos of song played : "+posSongPlayed);
        Log.v(TAG, "In retrieveSharedPref method. Song stopped at time : "+songStopTime);
        if(musicPlayService.mediaPlayer==null)
            Log.v(TAG, "mediaPlayer object is null");
        // Written straight into the service field; newSongSwitching reads it back as the seek
        // bar's starting progress.
        musicPlayService.songStopTime=songStopTime;

        // Reapplies the saved position. When the service is idle, it calls newNavigateToNewSong,
        // then refreshes the art and seek bar through newSongSwitching.
        if (slidingUpPanelLayout != null && musicPlayService != null) {
            // The saved title is shown only if a real title was stored.
            if(!songTitle.equals("default value")) {
                displaySongTitle(getSongName, getArtistName);
            }
            musicPlayService.setPosOfSongPlayed(posSongPlayed);
            if(!musicPlayService.isPlaying()) {
                musicPlayService.newNavigateToNewSong();
            }
            newSongSwitching();
        }
    }

    /**
     * Pauses GL rendering while the activity is not in the foreground; onResume resumes it.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if(visualizationView != null) {
            visualizationView.onPause();
        }
    }

    /**
     * Releases the visualizer, saves state while the service is still bound, stops the update
     * task, unregisters all six receivers, and unbinds last.
     */
    @Override
    public void onDestroy()
    {
        if(visualizationView != null) {
            visualizationView.release();
        }
        // Must run before unbindService, because saving reads the service.
        saveSharedPref();
        // Stops the self-posting task so it no longer runs after the activity is gone.
        mHandler.removeCallbacks(mUpdateTimeTask);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(mpPreparedIntentReceiver);
        localBroadcastManager.unregisterReceiver(songFinishedIntentReceiver);
        localBroadcastManager.unregisterReceiver(playbackStoppedIntentReceiver);
        localBroadcastManager.unregisterReceiver(songPausedIntentReciever);
        localBroadcastManager.unregisterReceiver(songStartedIntentReciever);
        localBroadcastManager.unregisterReceiver(songChangedIntentReciever);
        // serviceIntent is non-null only if onStart bound the service, so unbinding is skipped
        // otherwise.
        if (serviceIntent != null) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }


    /**
     * Loads the album art and restarts the seek bar from zero for the song the service now holds.
     */
    private void songSwitching() {
        uri= ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),musicPlayService.getArtId());
        Picasso.with(MusicPlayerActivity.this)
                .load(uri)
                .placeholder(R.drawable.default_icon)
                .into(front_iv, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {

                    }
                });

        if(uri!=null) {
            Log.d("URI",uri.toString());
        }
        Uri temp=uri;

        songduration =musicPlayService.getDuration();
        // Progress 0 on a 0 to 100 scale; the update task then moves it in step with the playback
        // position.
        musicSeekBar.setProgress(0);
        musicSeekBar.setMax(100);
        updateProgressBar();

    }

    /**
     * Like songSwitching, but used after a restore, so the seek bar starts from the saved stop
     * time instead of zero.
     */
    public void newSongSwitching(){
        Log.v(TAG, "In newSongSwitching.");
        uri= ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),musicPlayService.getArtId());
        Picasso.with(MusicPlayerActivity.this)
                .load(uri)
                .placeholder(R.drawable.default_icon)
                .into(front_iv, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {

                    }
                });

        if(uri!=null) {
            Log.d("URI",uri.toString());
        }
        Uri temp=uri;

        songduration =musicPlayService.getDuration();
        // Uses the stop time that retrieveSharedPref wrote into the service.
        musicSeekBar.setProgress(musicPlayService.songStopTime);
        musicSeekBar.setMax(100);
        updateProgressBar();
    }

    /**
     * The first tick runs after 100 ms, and from then on the task reposts itself.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Resumes the visualizer if it was linked, then reports a screen view named
     * "MusicPlayerActivity" when a tracker is available.
     */
    @Override
    public void onResume()
    {
        if(visualizationView != null) {
            visualizationView.onResume();
        }
        super.onResume();
        if (mTracker != null) {
            mTracker.setScreenName("MusicPlayerActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
