/*
 * Plays device audio from a list of Song entries by MediaStore id, and clients reach it through
 * MusicBinder. A client sets the list and position, then calls navigateToNewSong or
 * newNavigateToNewSong. loadSong resets the single MediaPlayer, records a pending seek and start,
 * and prepares asynchronously; onPrepared then applies them. The prepared flag guards the player
 * queries, and onCompletion picks the next song from the shuffle and loop settings. State changes
 * go out as local broadcasts such as SongChangedIntent, MediaPlayerPreparedIntent and
 * PlaybackStoppedIntent.
 */
package in.app.symphony.symphonychat.LocalMusicPlayerFeature;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;
import java.util.Random;

public class MusicPlayService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = MusicPlayService.class.getSimpleName();

    /**
     * Loop modes, numbered in the order toggleLoop cycles through them.
     */
    private static final int LOOP_OFF = 0;
    private static final int LOOP_PLAYLIST = 1;
    private static final int LOOP_SONG = 2;

    /**
     * Created in onCreate, then released and set to null in onDestroy.
     */
    public MediaPlayer mediaPlayer;
    // Position in milliseconds that newNavigateToNewSong seeks to once the song is prepared.
    public int songStopTime;

    private final IBinder musicBind = new MusicBinder();
    private final Random random = new Random();
    private List<Song> songs;
    private List<Song> searchedSongs;
    private int posOfSongPlayed;
    private int posOfSearchedSong;
    /**
     * prepared is true only from onPrepared until the next reset in loadSong or onError; preparing
     * covers the time between prepareAsync and onPrepared.
     */
    private boolean prepared = false;
    private boolean preparing = false;
    /**
     * Tracks whether the user wants playback paused, not the player's state; it starts true, so
     * nothing plays until a play call.
     */
    private boolean playbackPaused = true;
    private boolean flagRestored = true;
    /**
     * Pending start and seek stored by loadSong; onPrepared uses them and then clears them.
     */
    private boolean startOnPrepared = false;
    private int seekOnPrepared = 0;
    private boolean shufflePlay = false;
    private int loopMode = LOOP_OFF;

    public class MusicBinder extends Binder {
        public MusicPlayService getService() {
            return MusicPlayService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        super.onDestroy();
    }

    public void setSongsList(List<Song> songs) {
        this.songs = songs;
    }

    public void setSearchedSongsList(List<Song> searchedSongs) {
        this.searchedSongs = searchedSongs;
    }

    public void setPosOfSongPlayed(int pos) {
        posOfSongPlayed = pos;
    }

    public int getPosofSongPlayed() {
        return posOfSongPlayed;
    }

    /**
     * Returns 0 when no list is set or the position is out of range.
     */
    public long getIdOfSongPlayed() {
        Song song = currentSong();
        return song == null ? 0 : song.getId();
    }

    public void setPosOfSearchedSong(int pos) {
        posOfSearchedSong = pos;
    }

    public long getIdOfSearchedSong() {
        // Expects setSearchedSongsList to have been called and posOfSearchedSong to be in range;
        // neither is checked.
        return searchedSongs.get(posOfSearchedSong).getId();
    }

    /**
     * Linear search that takes the first match; an unknown id leaves posOfSongPlayed unchanged.
     */
    public void setSongPositionBasedOnId(long id) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getId() == id) {
                posOfSongPlayed = i;
                return;
            }
        }
    }

    // Album id of the song playing, for the album art URI.
    public long getArtId() {
        Song song = currentSong();
        return song == null ? 0 : song.getAlbumId();
    }

    // true keeps a restored song paused once loaded; false resumes it.
    public void setFlagRestored(boolean flagRestored) {
        this.flagRestored = flagRestored;
    }

    // Plays the song at posOfSongPlayed from the start.
    public void navigateToNewSong() {
        playbackPaused = false;
        loadSong(0, true);
    }

    // Loads the song at posOfSongPlayed at songStopTime, playing it unless the restored state was paused.
    public void newNavigateToNewSong() {
        playbackPaused = flagRestored;
        loadSong(songStopTime, !flagRestored);
    }

    public void playNext() {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        posOfSongPlayed = nextPosition();
        navigateToNewSong();
    }

    public void playPrev() {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        // Wraps to the last song from 0 or from an index past the end; with 5 songs, 0 gives 4 and
        // 3 gives 2.
        posOfSongPlayed = posOfSongPlayed <= 0 || posOfSongPlayed > songs.size() ? songs.size() - 1 : posOfSongPlayed - 1;
        navigateToNewSong();
    }

    public void start() {
        playbackPaused = false;
        if (!prepared) {
            // Nothing loaded yet: play the song being prepared as soon as it is ready, or load the current one.
            if (preparing) {
                startOnPrepared = true;
            } else {
                navigateToNewSong();
            }
            return;
        }
        // The started broadcast goes out only when playback really starts here, not when the start
        // is deferred.
        mediaPlayer.start();
        broadcast(new Intent("SongStartedIntent"));
    }

    public void pause() {
        playbackPaused = true;
        // Clearing the pending start keeps a song that is still preparing from playing once it is
        // ready.
        startOnPrepared = false;
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        broadcast(new Intent("SongPausedIntent"));
    }

    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public boolean isPlaybackPaused() {
        return playbackPaused;
    }

    public void toggleShufflePlay() {
        shufflePlay = !shufflePlay;
    }

    public boolean isShufflePlay() {
        return shufflePlay;
    }

    // Cycles off -> playlist -> song -> off.
    public void toggleLoop() {
        // With three modes, LOOP_SONG (2) becomes (2 + 1) % 3 = 0, back to off.
        loopMode = (loopMode + 1) % 3;
    }

    public boolean isLoopingSong() {
        return loopMode == LOOP_SONG;
    }

    public boolean isLoopingPlaylist() {
        return loopMode == LOOP_PLAYLIST;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        preparing = false;
        // Seeks only for a positive position, then clears it so the next load does not inherit it.
        if (seekOnPrepared > 0) {
            mp.seekTo(seekOnPrepared);
        }
        seekOnPrepared = 0;
        if (startOnPrepared) {
            mp.start();
        }
        startOnPrepared = false;
        broadcast(songIntent("MediaPlayerPreparedIntent"));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        // Replays the same song without preparing it again, and still reports SongFinishedIntent
        // with that song's id.
        if (loopMode == LOOP_SONG) {
            mp.seekTo(0);
            mp.start();
        } else if (!shufflePlay && loopMode == LOOP_OFF && posOfSongPlayed >= songs.size() - 1) {
            // End of the list with no loop: stop here.
            playbackPaused = true;
            broadcast(new Intent("PlaybackStoppedIntent"));
            return;
        } else {
            // At the last index with LOOP_PLAYLIST, nextPosition wraps: with 4 songs, 3 becomes (3
            // + 1) % 4 = 0.
            posOfSongPlayed = nextPosition();
            navigateToNewSong();
        }
        Intent intent = new Intent("SongFinishedIntent");
        // Read after the position moves, so it carries the new song's id while that song is still
        // preparing.
        intent.putExtra("newSongId", getIdOfSongPlayed());
        broadcast(intent);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "MediaPlayer error " + what + ", " + extra);
        // reset returns the player to idle; returning true marks the error as handled, so
        // MediaPlayer does not go on to call onCompletion.
        mp.reset();
        prepared = false;
        preparing = false;
        playbackPaused = true;
        startOnPrepared = false;
        broadcast(new Intent("PlaybackStoppedIntent"));
        return true;
    }

    private void loadSong(int seekTo, boolean startWhenPrepared) {
        if (songs == null || songs.isEmpty() || mediaPlayer == null) {
            return;
        }
        // An out-of-range position falls back to the first song.
        if (posOfSongPlayed < 0 || posOfSongPlayed >= songs.size()) {
            posOfSongPlayed = 0;
        }
        Song song = songs.get(posOfSongPlayed);
        // A used player must be reset before setDataSource can be called again.
        mediaPlayer.reset();
        prepared = false;
        preparing = false;
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId());
        try {
            mediaPlayer.setDataSource(getApplicationContext(), uri);
        } catch (Exception e) {
            Log.e(TAG, "Cannot play " + uri, e);
            playbackPaused = true;
            startOnPrepared = false;
            broadcast(new Intent("PlaybackStoppedIntent"));
            return;
        }
        // Stored before prepareAsync so that onPrepared finds them.
        seekOnPrepared = seekTo;
        startOnPrepared = startWhenPrepared;
        // Sent while the song is still preparing; its title and album come from the new position.
        broadcast(songIntent("SongChangedIntent"));
        preparing = true;
        mediaPlayer.prepareAsync();
    }

    private int nextPosition() {
        // The retry loop needs at least two songs to end, hence the size check; with one song, (0
        // + 1) % 1 gives 0.
        if (shufflePlay && songs.size() > 1) {
            int pos;
            do {
                pos = random.nextInt(songs.size());
            } while (pos == posOfSongPlayed);
            return pos;
        }
        return (posOfSongPlayed + 1) % songs.size();
    }

    private Song currentSong() {
        if (songs == null || posOfSongPlayed < 0 || posOfSongPlayed >= songs.size()) {
            return null;
        }
        return songs.get(posOfSongPlayed);
    }

    private Intent songIntent(String action) {
        Song song = currentSong();
        Intent intent = new Intent(action);
        // Title and album are added only when the position points at a song.
        if (song != null) {
            intent.putExtra("songTitle", song.getTitle());
            intent.putExtra("album", song.getAlbumName());
        }
        return intent;
    }

    private void broadcast(Intent intent) {
        // A local broadcast is delivered only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
