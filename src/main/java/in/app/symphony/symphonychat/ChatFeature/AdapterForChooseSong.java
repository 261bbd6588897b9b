/*
 * Binds song search results, held as PostBoxItem objects, into album cards. Tapping a card or its
 * artwork puts the track's details into an intent, returns it to the calling activity with result
 * code 2, and finishes that activity. Tapping the small store badge instead opens the track's page
 * in a browser, with the host rewritten and an optional suffix read from the database. The item
 * list is shared with the owning activity, which refills it and calls notifyDataSetChanged.
 */
package in.app.symphony.symphonychat.ChatFeature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import in.app.symphony.symphonychat.PostFeature.PostBoxItem;
import in.app.symphony.symphonychat.R;

import java.util.List;

public class AdapterForChooseSong extends RecyclerView.Adapter<AdapterForChooseSong.MyViewHolder> {

    private Context mContext;
    /**
     * The same list object the owning activity passed in. This adapter only reads it, so the
     * owner's changes show up after notifyDataSetChanged.
     */
    private List<PostBoxItem> postBoxItemList;
    private RecyclerView recyclerView;
    /**
     * Wires three click targets per card. Each looks up its item by the current adapter position
     * at tap time, not at bind time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView track_name, artist_name;
        public ImageView thumbnail;
        ImageView apple_muic_badge;
        public MyViewHolder(final View view) {
            super(view);
            track_name = view.findViewById(R.id.title);
            artist_name = view.findViewById(R.id.count);
            thumbnail = view.findViewById(R.id.thumbnail);
            apple_muic_badge = view.findViewById(R.id.apple_music_small);
            recyclerView = view.getRootView().findViewById(R.id.recycler_view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("RLB", getPosition() + "");
                    int position = getPosition();
                    // NO_POSITION (-1) means the card is being removed or is not yet laid out.
                    // Such taps are ignored rather than calling get(-1).
                    if (position == RecyclerView.NO_POSITION) return;
                    PostBoxItem mPostBoxItem = postBoxItemList.get(position);
                    // The track's fields go into extras under these keys and are returned with
                    // result code 2. The activity that opened this screen reads them back, and
                    // finish closes the picker.
                    Intent int_chat = new Intent(v.getContext(), ChatActivity.class);
                    int_chat.putExtra("image", mPostBoxItem.getTrack_image());
                    int_chat.putExtra("track_name", mPostBoxItem.getTrack_name());
                    int_chat.putExtra("artist_name", mPostBoxItem.getArtist_name());
                    int_chat.putExtra("preview_url", mPostBoxItem.getPreviewUrl());
                    int_chat.putExtra("itunes_music_url", mPostBoxItem.getItunes_music_url());
                    int_chat.putExtra("is_streamable", mPostBoxItem.getStreamable());
                    int_chat.putExtra("primaryGenreName", mPostBoxItem.getPrimaryGenreName());
                    Activity activity = (Activity)v.getContext();
                    activity.setResult(2,int_chat);
                    activity.finish();

                }
            });

            // Opens the track's store page in a browser, moved to the geo.itunes.apple host, with
            // an optional suffix read from the itunes_end_url node.
            apple_muic_badge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    PostBoxItem mPostBoxItem = postBoxItemList.get(position);
                    final String itunes_url = mPostBoxItem.getItunes_music_url();
                    final String[] arr = itunes_url.split("itunes.apple");
                    // A URL without the host text yields a single piece, and the tap does nothing.
                    if (arr.length < 2) return;
                    // The suffix is read fresh on every tap with a one-time read. If the read is
                    // cancelled, no browser opens.
                    FirebaseDatabase.getInstance().getReference().child("itunes_end_url").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // The value "not there", or a missing itunes_end_url node, means
                            // nothing is appended; any other value is appended to the URL as a
                            // suffix.
                            if(dataSnapshot.getValue() == null || dataSnapshot.getValue().equals("not there")){
                                String setpartUrl = arr[0] + "geo.itunes.apple" + arr[1];
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                Log.d("itunes_final_url", setpartUrl);
                                browserIntent.setData(Uri.parse(setpartUrl));
                                itemView.getContext().startActivity(browserIntent);
                            } else {
                                // The node's value is appended straight after the path with no
                                // separator added, so it must carry its own ? or &.
                                String setpartUrl = arr[0] + "geo.itunes.apple" + arr[1] + dataSnapshot.getValue();
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                Log.d("itunes_final_url", setpartUrl);
                                browserIntent.setData(Uri.parse(setpartUrl));
                                itemView.getContext().startActivity(browserIntent);

                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                }
            });
            // Tapping the artwork does the same as tapping the card: it returns the track with
            // result code 2 and closes the picker.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("RLB", getPosition() + "");
                    int position = getPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    PostBoxItem mPostBoxItem = postBoxItemList.get(position);
                    Intent int_chat = new Intent(v.getContext(), ChatActivity.class);
                    int_chat.putExtra("image", mPostBoxItem.getTrack_image());
                    int_chat.putExtra("track_name", mPostBoxItem.getTrack_name());
                    int_chat.putExtra("artist_name", mPostBoxItem.getArtist_name());
                    int_chat.putExtra("preview_url", mPostBoxItem.getPreviewUrl());
                    int_chat.putExtra("itunes_music_url", mPostBoxItem.getItunes_music_url());
                    int_chat.putExtra("is_streamable", mPostBoxItem.getStreamable());
                    int_chat.putExtra("primaryGenreName", mPostBoxItem.getPrimaryGenreName());
                    Activity activity = (Activity)v.getContext();
                    activity.setResult(2,int_chat);
                    activity.finish();

                }
            });
        }

    }

    public AdapterForChooseSong(Context mContext, List<PostBoxItem> postBoxItemList) {
        this.mContext = mContext;
        this.postBoxItemList = postBoxItemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Only text and artwork are set here. The click handlers installed in the holder fetch the
        // item again when tapped.
        PostBoxItem mPostBoxItem = postBoxItemList.get(position);
        holder.track_name.setText(mPostBoxItem.getTrack_name());
        holder.artist_name.setText(mPostBoxItem.getArtist_name());
        // The link badge becomes visible only once the artwork has loaded. On a load error it
        // stays hidden.
        holder.apple_muic_badge.setVisibility(View.INVISIBLE);
        // Picasso cancels any earlier request into the same ImageView, so a reused card does not
        // receive the previous item's artwork or run its callback.
        Picasso.with(mContext).load(mPostBoxItem.getTrack_image()).into(holder.thumbnail,   new Callback() {
            @Override
            public void onSuccess() {
                holder.apple_muic_badge.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {

            }
        });

    }
    @Override
    public int getItemCount() {
        // One card per list item; an empty list shows no cards.
        return postBoxItemList.size();
    }


}
