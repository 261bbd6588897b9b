/*
 * Robolectric tests for the story pager screens: the user feed, bookmark, notification, trending
 * and question-answer pagers. setUp registers the preview with ShadowMediaPlayer and signs in me
 * next to an owner account. Most tests seed posts, build a pager with open, which also waits out
 * its 4 s delayed start, and reach a bound card with card. click idles after each tap, so database
 * writes and points counters can be read at once. Private fields such as mMediaPlayer are read by
 * reflection through field.
 */
package in.app.symphony.symphonychat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import in.app.symphony.symphonychat.Notifications.NotifStory;
import in.app.symphony.symphonychat.PostFeature.PostStep2;
import in.app.symphony.symphonychat.ProfileFeature.ProfileActivity;
import in.app.symphony.symphonychat.QAFeature.StoriesActivityQA;
import in.app.symphony.symphonychat.StoriesFeature.StoriesActivity2;
import in.app.symphony.symphonychat.StoriesFeature.StoriesActivity4;
import in.app.symphony.symphonychat.StoriesFeature.StoriesActivityBookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoryPagerTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        // MediaInfo(60000, 0) gives the preview a 60 000 ms duration and no preparation delay in
        // the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestSupport.PREVIEW), new ShadowMediaPlayer.MediaInfo(60000, 0));
        TestSupport.signIn("me", "Me Myself");
        // owner is the poster of most seeded stories, so its *_others counters receive the credit
        // from me's actions.
        TestSupport.addUser("owner", "Owner Person");
    }

    /** Builds the screen and lets its 4 s delayed jump (and the preview) run. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = TestSupport.open(type, intent);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * Unlike the card helper in SearchTest, this one does no idling, so open must have run first.
     * scrollToPosition plus a forced layout makes the holder for the position exist.
     */
    static View card(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.stories_recycler_view);
        list.scrollToPosition(position);
        return TestSupport.laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private StoriesActivity2 feed;

    /**
     * Opens the feed pager on UserFeed/me at feed_pos 0 and keeps it in feed, which later asserts
     * use to read intents and fields; returns the first card.
     */
    private View feedCard() {
        feed = open(StoriesActivity2.class, new Intent().putExtra("feed_pos", 0)
                .putExtra("address", "UserFeed/me").putExtra("no_of_items", 50));
        return card(feed, 0);
    }

    /**
     * Returns the resource id the button's image was created from, so heart and bookmark states
     * can be compared with R.drawable ids.
     */
    private static int drawable(View card, int id) {
        return Shadows.shadowOf(((ImageButton) card.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        TestSupport.idle();
    }

    /**
     * getDeclaredField searches only the runtime class itself, not its superclasses, so the field
     * must be declared on the activity's own class.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Picks a suggestion the way the dropdown does: replaceText runs it through the tokenizer. */
    private static void choose(MultiAutoCompleteTextView box, String suggestion) throws Exception {
        // The cursor goes to the end, so the tokenizer replaces the last token. For example,
        // "Great one @Fri" with "@Friend Person" becomes "Great one @Friend Person " with a
        // trailing space. replaceText is protected, which is why it is called by reflection.
        box.setSelection(box.length());
        Method replace = MultiAutoCompleteTextView.class.getDeclaredMethod("replaceText", CharSequence.class);
        replace.setAccessible(true);
        replace.invoke(box, suggestion);
    }

    private static void deleteFirstComment(Dialog dialog) {
        View row = TestSupport.laidOut((RecyclerView) dialog.findViewById(R.id.comment_recycler_view)).getChildAt(0);
        // The three-dots button must be visible for the signed-in user's own comment. Item 0 of
        // its menu is the delete, and its listener is called directly.
        assertEquals(View.VISIBLE, row.findViewById(R.id.three_dots).getVisibility());
        click(row, R.id.three_dots);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        TestSupport.idle();
    }

    /**
     * A null result means the counter was never written, which the tests use to show that a user
     * got no credit.
     */
    private static Object points(String uid, String counter) {
        return TestSupport.read("points/" + uid + "/" + counter);
    }

    @Test
    public void likeThenUnlikeMovesHeartAndPoints() {
        // A like is stored under Likes/<post key>/<liker uid> with the liker's name and the post
        // owner's id. It moves me's likes and owner's likes_others from unset to 1.
        String key = TestSupport.post("UserFeed/me", "owner", "Owner Person", "Song A");
        View card = feedCard();
        click(card, R.id.storiescard_like_btn);
        assertEquals("Me Myself", TestSupport.read("Likes/" + key + "/me/name"));
        assertEquals("owner", TestSupport.read("Likes/" + key + "/me/owner_id"));
        assertEquals(R.drawable.ic_heart_red, drawable(card, R.id.storiescard_like_btn));
        assertEquals("1", ((TextView) card.findViewById(R.id.storiescard_no_of_likes)).getText().toString());
        assertEquals(1L, points("me", "likes"));
        assertEquals(1L, points("owner", "likes_others"));

        // A second tap removes the whole Likes/<key> node, resets the heart, and brings both
        // counters to 0 rather than null.
        click(card, R.id.storiescard_like_btn);
        assertNull(TestSupport.read("Likes/" + key));
        assertEquals(R.drawable.ic_heart_outline_grey, drawable(card, R.id.storiescard_like_btn));
        assertEquals(0L, points("me", "likes"));
        assertEquals(0L, points("owner", "likes_others"));
    }

    @Test
    public void feedCommentPointsGoToTheCardsOwner() {
        TestSupport.addUser("other", "Other Person");
        TestSupport.post("UserFeed/me", "owner", "Owner Person", "Song A");
        TestSupport.post("UserFeed/me", "other", "Other Person", "Song B");
        feedCard();
        // The user swipes on to the second story, bound before the first, and comments there.
        click(card(feed, 1), R.id.storiescard_comment_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.commentBox)).setText("Nice");
        click(dialog.getWindow().getDecorView(), R.id.comment_arrow);
        assertEquals(1L, points("other", "comments_others"));
        deleteFirstComment(dialog);
        assertEquals(0L, points("other", "comments_others"));
        // other posted the second story, so the comment credit goes to other only; owner's counter
        // is never written, before or after the delete.
        assertNull(points("owner", "comments_others"));
    }

    @Test
    public void appleMusicLinkOpensWithoutTheEndUrlNode() {
        // Nothing in the app writes itunes_end_url, so a fresh database has none.
        TestSupport.post("UserFeed/me", "owner", "Owner Person", "Song A");
        click(feedCard(), R.id.apple_music_badge);
        assertEquals("https://geo.itunes.apple.com/us/album/song/123?i=456", Shadows.shadowOf(feed).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedStoryWithoutPreviewOpens() {
        String key = TestSupport.post("UserFeed/me", "owner", "Owner Person", "Song A");
        // With preview_url removed, the card must still bind, and the track name shows that it
        // did.
        TestSupport.db().child("UserFeed/me/" + key + "/preview_url").removeValue();
        assertEquals("Song A", ((TextView) feedCard().findViewById(R.id.selectedsong_track_name)).getText().toString());
    }

    @Test
    public void feedPlaysPreviewsAfterReturning() throws Exception {
        TestSupport.post("UserFeed/me", "owner", "Owner Person", "Song A");
        // Built with buildActivity instead of open, so the lifecycle round trip happens before the
        // delayed start is idled.
        ActivityController<StoriesActivity2> pager = Robolectric.buildActivity(StoriesActivity2.class, new Intent()
                .putExtra("feed_pos", 0).putExtra("address", "UserFeed/me").putExtra("no_of_items", 50)).setup();
        // The user opens another screen and comes back.
        pager.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(((MediaPlayer) field(pager.get(), "mMediaPlayer")).isPlaying());
    }

    @Test
    public void bookmarkThenUnbookmark() {
        String key = TestSupport.post("UserFeed/me", "owner", "Owner Person", "Song A");
        View card = feedCard();
        click(card, R.id.storiescard_bookmark_btn);
        // The bookmark stores post_key and track_name under Bookmarks/me/<key>. Removing the only
        // bookmark then clears Bookmarks/me entirely.
        assertEquals(key, TestSupport.read("Bookmarks/me/" + key + "/post_key"));
        assertEquals("Song A", TestSupport.read("Bookmarks/me/" + key + "/track_name"));
        assertEquals(R.drawable.ic_bookmark_white_24dp, drawable(card, R.id.storiescard_bookmark_btn));
        assertEquals(1L, points("me", "bookmarks"));
        assertEquals(1L, points("owner", "bookmarks_others"));

        click(card, R.id.storiescard_bookmark_btn);
        assertNull(TestSupport.read("Bookmarks/me"));
        assertEquals(R.drawable.ic_bookmark_border_white_24dp, drawable(card, R.id.storiescard_bookmark_btn));
        assertEquals(0L, points("me", "bookmarks"));
        assertEquals(0L, points("owner", "bookmarks_others"));
    }

    @Test
    public void likedListShowsLikersAndOpensTheirProfile() {
        String key = TestSupport.post("UserFeed/me", "owner", "Owner Person", "Song A");
        Map<String, Object> like = new HashMap<>();
        like.put("name", "Friend Person");
        like.put("image", "default");
        like.put("status", "Loves jazz");
        like.put("thumb_image", "default");
        like.put("owner_id", "owner");
        // A like by another user, friend, is planted directly, so the likers list has exactly one
        // row with that user's name and status.
        TestSupport.db().child("Likes").child(key).child("friend").setValue(like);
        // Tapping stories_ll opens the likers dialog, and tapping its row must start friend's
        // profile.
        click(feedCard(), R.id.stories_ll);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View row = TestSupport.laidOut((RecyclerView) dialog.findViewById(R.id.liked_recycler_view)).getChildAt(0);
        assertTrue(TestSupport.texts(row).contains("Friend Person"));
        assertTrue(TestSupport.texts(row).contains("Loves jazz"));
        row.performClick();
        Intent next = TestSupport.nextStarted(feed);
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("friend", next.getStringExtra("user_id"));
    }

    @Test
    public void commentWithTagThenDeleteIt() throws Exception {
        // The tag shared preferences are seeded with one JSON entry, a display name and an id for
        // friend.
        RuntimeEnvironment.getApplication().getSharedPreferences("tag", Context.MODE_PRIVATE).edit()
                .putString("json", "[{\"name\":\"@Friend Person\",\"id\":\"friend\"}]").commit();
        String key = TestSupport.post("UserFeed/me", "owner", "Owner Person", "Song A");
        click(feedCard(), R.id.storiescard_comment_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        MultiAutoCompleteTextView box = dialog.findViewById(R.id.commentBox);
        click(dialog.getWindow().getDecorView(), R.id.comment_arrow);
        assertNull("an empty comment is not sent", TestSupport.read("Comments/" + key));

        box.setText("Great one @Fri");
        choose(box, "@Friend Person");
        click(dialog.getWindow().getDecorView(), R.id.comment_arrow);
        Map<?, ?> comments = (Map<?, ?>) TestSupport.read("Comments/" + key);
        assertEquals(1, comments.size());
        Map<?, ?> comment = (Map<?, ?>) comments.values().iterator().next();
        // The stored text keeps the trailing space that the tokenizer added.
        assertEquals("Great one @Friend Person ", comment.get("comment"));
        assertEquals("me", comment.get("user_id"));
        assertEquals("owner", comment.get("owner_id"));
        // Each tag is keyed by the tagged user's id and records the name without the @, the post
        // key and the post owner.
        Map<?, ?> tag = (Map<?, ?>) ((Map<?, ?>) comment.get("tags")).get("friend");
        assertEquals("Friend Person", tag.get("name"));
        assertEquals(key, tag.get("post_id"));
        assertEquals("owner", tag.get("post_owner_id"));
        assertEquals(1L, points("me", "comments"));
        assertEquals(1L, points("owner", "comments_others"));

        deleteFirstComment(dialog);
        assertNull(TestSupport.read("Comments/" + key));
        assertEquals(0L, points("me", "comments"));
        assertEquals(0L, points("owner", "comments_others"));

        // A comment with no @ token must carry no tags node.
        box.setText("No tags here");
        click(dialog.getWindow().getDecorView(), R.id.comment_arrow);
        comment = (Map<?, ?>) ((Map<?, ?>) TestSupport.read("Comments/" + key)).values().iterator().next();
        assertEquals("No tags here", comment.get("comment"));
        assertNull(comment.get("tags"));
    }

    @Test
    public void previewPlaysAndCardTapToggles() throws Exception {
        TestSupport.post("UserFeed/me", "owner", "Owner Person", "Song A");
        View card = feedCard();
        MediaPlayer player = (MediaPlayer) field(feed, "mMediaPlayer");
        View dim = feed.findViewById(R.id.alpha_rl);
        assertEquals(DataSource.toDataSource(TestSupport.PREVIEW), Shadows.shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        card.performClick();
        assertFalse(player.isPlaying());
        // Tapping the card pauses the preview and dims alpha_rl with a translucent color whose
        // alpha is 0x60. A second tap resumes playback and sets the color to 0, fully transparent.
        assertEquals(0x60000000, ((ColorDrawable) dim.getBackground()).getColor());
        card.performClick();
        assertTrue(player.isPlaying());
        assertEquals(0, ((ColorDrawable) dim.getBackground()).getColor());
    }

    @Test
    public void youtubeButtonPlaysTheVideo() throws Exception {
        TestSupport.post("UserFeed/me", "owner", "Owner Person", "Song A");
        View card = feedCard();
        // A one-element array lets the anonymous listener hand the player back. The asserts below
        // rely on initialize calling back before it returns.
        final YouTubePlayer[] player = new YouTubePlayer[1];
        ((YouTubePlayerSupportFragment) feed.getSupportFragmentManager().findFragmentById(R.id.youtube_player_fragment1))
                .initialize("key", new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider p, YouTubePlayer y, boolean restored) {
                        player[0] = y;
                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider p, YouTubeInitializationResult r) {
                    }
                });
        assertEquals(View.VISIBLE, card.findViewById(R.id.youtube_btn).getVisibility());
        click(card, R.id.youtube_btn);
        assertEquals(View.VISIBLE, feed.findViewById(R.id.youtube_rl).getVisibility());
        assertEquals("vid-Song A", player[0].getVideoId());
        assertTrue(player[0].isPlaying());
        // Starting the video stops the preview. A tap on the dim layer then hides the video layer
        // and pauses the video.
        assertFalse(((MediaPlayer) field(feed, "mMediaPlayer")).isPlaying());
        click(feed.getWindow().getDecorView(), R.id.alpha_rl_for_youtube);
        assertEquals(View.INVISIBLE, feed.findViewById(R.id.youtube_rl).getVisibility());
        assertFalse(player[0].isPlaying());
    }

    @Test
    public void appleMusicLinkAndPostThisSong() {
        // With itunes_end_url set, its value is appended to the store link: the base URL plus
        // "&app=music".
        TestSupport.db().child("itunes_end_url").setValue("&app=music");
        TestSupport.post("UserFeed/me", "owner", "Owner Person", "Song A");
        View card = feedCard();
        click(card, R.id.apple_music_badge);
        Intent view = Shadows.shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://geo.itunes.apple.com/us/album/song/123?i=456&app=music", view.getDataString());

        // The overflow button starts PostStep2 with every track field of the post, so the same
        // song can be posted again.
        click(card, R.id.storiescard_overflow_btn);
        Intent next = TestSupport.nextStarted(feed);
        assertEquals(PostStep2.class.getName(), next.getComponent().getClassName());
        assertEquals("Song A", next.getStringExtra("track_name"));
        assertEquals("The Artist", next.getStringExtra("artist_name"));
        assertEquals("The Album", next.getStringExtra("album_name"));
        assertEquals("http://127.0.0.1/art.jpg", next.getStringExtra("image"));
        assertEquals(TestSupport.PREVIEW, next.getStringExtra("preview_url"));
        assertEquals(TestSupport.ITUNES, next.getStringExtra("itunes_music_url"));
        assertTrue(next.getBooleanExtra("is_streamable", false));
    }

    @Test
    public void bookmarkPagerSecondLikeTapUnlikes() {
        // The bookmarked post's owner id is me, so a like credits only me's likes counter.
        String key = TestSupport.post("Bookmarks/me", "me", "Owner Person", "Song A");
        TestSupport.db().child("Bookmarks/me/" + key + "/post_type").setValue(2);
        View card = card(open(StoriesActivityBookmark.class, new Intent().putExtra("feed_pos", 0)
                .putExtra("address", "Bookmarks/me")), 0);
        click(card, R.id.storiescard_like_btn);
        assertEquals("Me Myself", TestSupport.read("Likes/" + key + "/me/name"));
        assertEquals(1L, points("me", "likes"));
        click(card, R.id.storiescard_like_btn);
        assertNull(TestSupport.read("Likes/" + key));
        assertEquals(R.drawable.ic_heart_outline_grey, drawable(card, R.id.storiescard_like_btn));
        assertEquals(0L, points("me", "likes"));
    }

    @Test
    public void notifStoryLikePointsFollowTheLikeAndCommentCreditsCommentsOnce() {
        String key = TestSupport.post("User_Posts/owner", "owner", "Owner Person", "Song A");
        // PostStep2 writes no video id.
        TestSupport.db().child("User_Posts/owner/" + key + "/youtube_url").removeValue();
        NotifStory story = open(NotifStory.class, new Intent().putExtra("post_key", key).putExtra("user_id", "owner"));
        View root = story.getWindow().getDecorView();
        assertEquals("Song A", ((TextView) story.findViewById(R.id.selectedsong_track_name)).getText().toString());
        click(root, R.id.storiescard_like_btn);
        assertEquals(1L, points("me", "likes"));
        assertEquals(1L, points("owner", "likes_others"));
        click(root, R.id.storiescard_like_btn);
        assertNull(TestSupport.read("Likes/" + key));
        assertEquals(0L, points("me", "likes"));
        assertEquals(0L, points("owner", "likes_others"));

        click(root, R.id.storiescard_comment_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.commentBox)).setText("Nice");
        click(dialog.getWindow().getDecorView(), R.id.comment_arrow);
        assertEquals(1L, points("owner", "comments_others"));
        // Commenting must leave owner's likes_others at the 0 that the unlike left.
        assertEquals(0L, points("owner", "likes_others"));
        // Writing Users/me/online re-triggers any listener on that node. The comment count and
        // me's comments counter must both stay at 1, so the comment is neither posted nor credited
        // twice.
        TestSupport.db().child("Users/me/online").setValue("true");
        TestSupport.idle();
        assertEquals(1, ((Map<?, ?>) TestSupport.read("Comments/" + key)).size());
        assertEquals(1L, points("me", "comments"));
    }

    @Test
    public void trendingPagerShowsThePostAndLikes() {
        // The post is written straight under trending, the address this pager reads.
        String key = TestSupport.post("trending", "owner", "Owner Person", "Song T");
        View card = card(open(StoriesActivity4.class, new Intent().putExtra("feed_pos", 0)
                .putExtra("address", "trending").putExtra("no_of_items", 50)), 0);
        assertEquals("Song T", ((TextView) card.findViewById(R.id.selectedsong_track_name)).getText().toString());
        click(card, R.id.storiescard_like_btn);
        assertEquals("owner", TestSupport.read("Likes/" + key + "/me/owner_id"));
        assertEquals(R.drawable.ic_heart_red, drawable(card, R.id.storiescard_like_btn));
    }

    @Test
    public void answerPagerLikesAndCommentsUnderTheQuestion() {
        // The question map is stored under QA_Answers/<qid> next to two answers, each given the
        // question_id. Card 1 must be owner's answer, since its like and comment credit owner and
        // never other.
        Map<String, Object> q = TestSupport.question("me", "Me Myself", "Best road song?");
        String qid = (String) q.get("question_id");
        String qkey = (String) q.get("post_key");
        TestSupport.db().child("QA_Answers").child(qid).child(qkey).setValue(q);
        String akey = TestSupport.post("QA_Answers/" + qid, "owner", "Owner Person", "Song Q");
        TestSupport.db().child("QA_Answers/" + qid + "/" + akey + "/question_id").setValue(qid);
        TestSupport.addUser("other", "Other Person");
        String next = TestSupport.post("QA_Answers/" + qid, "other", "Other Person", "Song R");
        TestSupport.db().child("QA_Answers/" + qid + "/" + next + "/question_id").setValue(qid);
        StoriesActivityQA qa = open(StoriesActivityQA.class, new Intent().putExtra("question_id", qid)
                .putExtra("post_key", qkey).putExtra("uid", "me").putExtra("post_type", 7));
        // Paging on to the next answer and back shows the first card again as it was bound.
        card(qa, 1);
        card(qa, 2);
        View card = card(qa, 1);
        click(card, R.id.storiescard_like_btn);
        // Answer likes go under QA_Likes/<qid>/<answer key>/<uid> and carry the question id.
        assertEquals(qid, TestSupport.read("QA_Likes/" + qid + "/" + akey + "/me/question_id"));
        assertEquals(1L, points("owner", "likes_others"));

        click(card, R.id.storiescard_comment_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.commentBox)).setText("So good");
        click(dialog.getWindow().getDecorView(), R.id.comment_arrow);
        Map<?, ?> comment = (Map<?, ?>) ((Map<?, ?>) TestSupport.read("QA_Comments/" + qid + "/" + akey)).values().iterator().next();
        assertEquals("So good", comment.get("comment"));
        assertEquals(qid, comment.get("question_id"));
        assertEquals(1L, points("owner", "comments_others"));
        assertNull(points("other", "comments_others"));

        deleteFirstComment(dialog);
        assertEquals(0L, points("owner", "comments_others"));
        assertNull(points("other", "comments_others"));
    }

    @Test
    public void answerPagerPlaysPreviewsAfterReturning() throws Exception {
        Map<String, Object> q = TestSupport.question("me", "Me Myself", "Best road song?");
        String qid = (String) q.get("question_id");
        TestSupport.db().child("QA_Answers").child(qid).child((String) q.get("post_key")).setValue(q);
        String akey = TestSupport.post("QA_Answers/" + qid, "owner", "Owner Person", "Song Q");
        TestSupport.db().child("QA_Answers/" + qid + "/" + akey + "/question_id").setValue(qid);
        // Unlike the other answer test, this intent has no post_key or uid extras.
        ActivityController<StoriesActivityQA> qa = Robolectric.buildActivity(StoriesActivityQA.class, new Intent()
                .putExtra("question_id", qid).putExtra("post_type", 7)).setup();
        // The user opens another screen and comes back.
        qa.pause().stop().restart().start().resume();
        // smoothScrollToPosition(1) followed by 2 s of looper time moves the pager to the answer.
        // That answer's preview must then be playing after the return from another screen.
        TestSupport.laidOut((RecyclerView) qa.get().findViewById(R.id.stories_recycler_view)).smoothScrollToPosition(1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(((MediaPlayer) field(qa.get(), "mMediaPlayer")).isPlaying());
    }
}
