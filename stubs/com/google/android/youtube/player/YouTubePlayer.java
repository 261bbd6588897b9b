// Stand-in for the YouTube Android Player API (not served here): a player that records its video and play state.
package com.google.android.youtube.player;

public class YouTubePlayer {

    public static final int FULLSCREEN_FLAG_CONTROL_ORIENTATION = 1;
    public static final int FULLSCREEN_FLAG_CONTROL_SYSTEM_UI = 2;
    public static final int FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE = 4;

    public enum PlayerStyle { DEFAULT }

    public interface Provider {
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    private String mVideoId;
    private boolean mPlaying;
    private int mFullscreenControlFlags;
    private PlayerStyle mStyle = PlayerStyle.DEFAULT;

    YouTubePlayer() {
    }

    public void loadVideo(String videoId) {
        mVideoId = videoId;
        mPlaying = true;
    }

    public void pause() {
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** Not in the real API: the video id last given to loadVideo. */
    public String getVideoId() {
        return mVideoId;
    }

    public void setPlayerStyle(PlayerStyle style) {
        mStyle = style;
    }

    public void setFullscreenControlFlags(int flags) {
        mFullscreenControlFlags = flags;
    }
}
