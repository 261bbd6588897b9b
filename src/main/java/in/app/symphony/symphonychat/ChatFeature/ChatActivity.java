/*
 * Shows a live, time-ordered thread between the signed-in user and another user, and sends text or
 * song messages into it. A FirebaseRecyclerAdapter listens on the current user's copy of the
 * thread between onStart and onStop. It binds each row as text or song and marks the other user's
 * messages as seen on every data change. Each send goes through sendMessage, which writes both
 * users' copies and both chats-list entries in one multi-path update. Songs come back from
 * ChatMusicAdd through onActivityResult.
 */
package in.app.symphony.symphonychat.ChatFeature;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import de.hdodenhof.circleimageview.CircleImageView;
import in.app.symphony.symphonychat.R;

/**
 * One-to-one chat with the user given by the "user_id" extra. Messages are kept under
 * messages/<me>/<other> and messages/<other>/<me>; the chats list reads Message_list and the
 * last message's "seen" flag.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Request code given to startActivityForResult for the song picker and checked again in
     * onActivityResult.
     */
    private static final int SONG_REQUEST = 1;

    private String mChatUser;
    private String mChatUserName;
    private String mCurrentUserId;
    private DatabaseReference mRootRef;
    private EditText mChatMessageView;
    private RecyclerView mMessagesList;
    private LinearLayoutManager mLinearLayout;
    private FirebaseRecyclerAdapter<Messages, MessageViewHolder> mAdapter;

    /**
     * Caches a row's views; every row holds both the text view and the song layout, and binding
     * decides which one is visible.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView sender, text, songName, songArtist;
        ImageView songImage;
        View songLayout;

        public MessageViewHolder(View itemView) {
            super(itemView);
            sender = itemView.findViewById(R.id.message_sender);
            text = itemView.findViewById(R.id.message_text);
            songLayout = itemView.findViewById(R.id.message_song_layout);
            songImage = itemView.findViewById(R.id.message_song_image);
            songName = itemView.findViewById(R.id.message_song_name);
            songArtist = itemView.findViewById(R.id.message_song_artist);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // mChatUser is used as a database path segment and in equals calls below, so the caller
        // must supply user_id.
        mChatUser = getIntent().getStringExtra("user_id");
        mChatUserName = getIntent().getStringExtra("user_name");
        mRootRef = FirebaseDatabase.getInstance().getReference();
        // Assumes a signed-in user, since getCurrentUser() is dereferenced directly.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        TextView userName = findViewById(R.id.chat_user_name);
        userName.setText(mChatUserName);
        CircleImageView userImage = findViewById(R.id.chat_user_image);
        Picasso.with(this).load(getIntent().getStringExtra("user_dp")).placeholder(R.drawable.avatar).into(userImage);

        mChatMessageView = findViewById(R.id.chat_message_view);
        Button sendBtn = findViewById(R.id.chat_send_btn);
        Button addSongBtn = findViewById(R.id.chat_add_song_btn);

        mMessagesList = findViewById(R.id.messages_list);
        mLinearLayout = new LinearLayoutManager(this);
        mMessagesList.setLayoutManager(mLinearLayout);

        // Reads only the current user's copy of the thread, ordered by the "time" child that
        // sendMessage fills with the server timestamp, so rows run from oldest to newest.
        Query messagesQuery = mRootRef.child("messages").child(mCurrentUserId).child(mChatUser).orderByChild("time");
        FirebaseRecyclerOptions<Messages> options = new FirebaseRecyclerOptions.Builder<Messages>()
                .setQuery(messagesQuery, Messages.class)
                .build();

        mAdapter = new FirebaseRecyclerAdapter<Messages, MessageViewHolder>(options) {
            @Override
            public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_single_layout, parent, false);
                return new MessageViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(MessageViewHolder holder, int position, final Messages model) {
                // Any sender other than the current user is labelled with the other user's name
                // from the intent.
                holder.sender.setText(mCurrentUserId.equals(model.getFrom()) ? "You" : mChatUserName);

                // Only the type "song" gets the song layout; "text", a missing type or any other
                // value falls through to the text branch.
                if ("song".equals(model.getType())) {
                    // Both branches set both visibilities because a recycled holder may still show
                    // the other layout from its last row.
                    holder.text.setVisibility(View.GONE);
                    holder.songLayout.setVisibility(View.VISIBLE);
                    holder.songName.setText(model.getTrack_name());
                    holder.songArtist.setText(model.getArtist_name());
                    Picasso.with(holder.itemView.getContext()).load(model.getImage()).into(holder.songImage);
                    // Opens the track's iTunes page, as the song picker's badge does.
                    holder.songLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(model.getItunes_music_url()));
                            startActivity(browserIntent);
                        }
                    });
                } else {
                    // Hides the song layout again; its click listener from an earlier song row can
                    // stay attached, but the hidden view cannot be tapped.
                    holder.songLayout.setVisibility(View.GONE);
                    holder.text.setVisibility(View.VISIBLE);
                    holder.text.setText(model.getMessage());
                }
            }

            // Runs after each batch of changes the query delivers, including the first load.
            @Override
            public void onDataChanged() {
                // Every message from the other user that is shown here counts as seen.
                for (int i = 0; i < getItemCount(); i++) {
                    Messages message = getItem(i);
                    // Writing seen=true changes the data and fires this method again; the isSeen
                    // check skips rows already marked, so the second pass writes nothing more.
                    if (mChatUser.equals(message.getFrom()) && !message.isSeen()) {
                        getRef(i).child("seen").setValue(true);
                    }
                }
                // Guarded because an empty thread would give position -1; otherwise the newest
                // message, at count - 1, is scrolled into view.
                if (getItemCount() > 0) {
                    mMessagesList.scrollToPosition(getItemCount() - 1);
                }
            }
        };
        mMessagesList.setAdapter(mAdapter);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so a whitespace-only entry sends nothing and is left in the field.
                String message = mChatMessageView.getText().toString().trim();
                if (!message.isEmpty()) {
                    Map<String, Object> messageMap = new HashMap<>();
                    messageMap.put("message", message);
                    messageMap.put("type", "text");
                    sendMessage(messageMap);
                    mChatMessageView.setText("");
                }
            }
        });

        addSongBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen track comes back through onActivityResult under SONG_REQUEST.
                startActivityForResult(new Intent(ChatActivity.this, ChatMusicAdd.class), SONG_REQUEST);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listening runs only while the activity is started, so seen flags are written only while
        // the thread is on screen.
        mAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with startListening in onStart; without it the query listener would outlive the
        // visible screen.
        mAdapter.stopListening();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AdapterForChooseSong answers with result code 2 and the chosen track's extras.
        if (requestCode == SONG_REQUEST && resultCode == 2 && data != null) {
            Map<String, Object> messageMap = new HashMap<>();
            // The track name also goes into "message", so a song message has a text value like any
            // other.
            messageMap.put("message", data.getStringExtra("track_name"));
            messageMap.put("type", "song");
            messageMap.put("track_name", data.getStringExtra("track_name"));
            messageMap.put("artist_name", data.getStringExtra("artist_name"));
            messageMap.put("image", data.getStringExtra("image"));
            messageMap.put("preview_url", data.getStringExtra("preview_url"));
            messageMap.put("itunes_music_url", data.getStringExtra("itunes_music_url"));
            sendMessage(messageMap);
        }
    }

    /**
     * Writes the message into both users' threads and moves the conversation to the top of both
     * chats lists, in one update. Only the receiver's copy starts unseen.
     */
    private void sendMessage(Map<String, Object> messageMap) {
        // push() only makes a new unique key on the device; the same key names the message in both
        // threads, so the two copies share one id.
        String pushId = mRootRef.child("messages").child(mCurrentUserId).child(mChatUser).push().getKey();

        // TIMESTAMP is a placeholder the server replaces with its own time; time and from are
        // added before copying so both copies carry them.
        messageMap.put("time", ServerValue.TIMESTAMP);
        messageMap.put("from", mCurrentUserId);
        // Separate copies are needed because each side gets its own seen value.
        Map<String, Object> myCopy = new HashMap<>(messageMap);
        myCopy.put("seen", true);
        Map<String, Object> theirCopy = new HashMap<>(messageMap);
        theirCopy.put("seen", false);

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("messages/" + mCurrentUserId + "/" + mChatUser + "/" + pushId, myCopy);
        requestMap.put("messages/" + mChatUser + "/" + mCurrentUserId + "/" + pushId, theirCopy);
        requestMap.put("Message_list/" + mCurrentUserId + "/" + mChatUser + "/date", ServerValue.TIMESTAMP);
        // priority comes from the device clock, while date is set by the server.
        requestMap.put("Message_list/" + mCurrentUserId + "/" + mChatUser + "/priority", System.currentTimeMillis());
        requestMap.put("Message_list/" + mChatUser + "/" + mCurrentUserId + "/date", ServerValue.TIMESTAMP);
        requestMap.put("Message_list/" + mChatUser + "/" + mCurrentUserId + "/priority", System.currentTimeMillis());

        // A multi-path update applies all six paths together or none of them; passing null means
        // the outcome is not observed.
        mRootRef.updateChildren(requestMap, null);
    }
}
