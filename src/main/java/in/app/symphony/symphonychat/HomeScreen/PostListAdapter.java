/*
 * Shows a list of PostBoxItem tracks as cards in a RecyclerView and handles taps on each card.
 * Binding fills in the title and artist and loads the cover with Picasso. The small badge is shown
 * only once the cover arrives. A tap on the card or cover opens PostStep2 with the track's fields.
 * A tap on the badge reads one Firebase Realtime Database value and opens an iTunes link built
 * from it. Handlers look up their item in the adapter's list at tap time, so that list is state
 * shared by binding and clicks.
 */
package in.app.symphony.symphonychat.HomeScreen;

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
import in.app.symphony.symphonychat.PostFeature.PostStep2;
import in.app.symphony.symphonychat.R;

import java.util.List;

/**
 * Keeps the caller's list by reference, not a copy, so edits to it reach both binding and taps
 * once the adapter is notified.
 */
public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.MyViewHolder> {

    private Context mContext;
    private List<PostBoxItem> postBoxItemList;

    /**
     * Reassigned each time a holder is built, from a lookup on the root of that holder's view
     * hierarchy.
     */
    private RecyclerView recyclerView;

    /**
     * Listeners are attached once per holder, not per bind, so each handler reads the holder's
     * current position when tapped instead of capturing the first item bound.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder  {
        public TextView track_name, artist_name;
        public ImageView thumbnail, overflow;
        ImageView apple_muic_badge;

        public MyViewHolder(View view) {
            super(view);
            track_name = view.findViewById(R.id.title);
            artist_name = view.findViewById(R.id.count);
            thumbnail = view.findViewById(R.id.thumbnail);
            apple_muic_badge = view.findViewById(R.id.apple_music_small);

            recyclerView =  view.getRootView().findViewById(R.id.recycler_view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("RLB",""+ MyViewHolder.this.getPosition());
                    int position = MyViewHolder.this.getPosition();
                    // A holder being removed or not yet laid out reports NO_POSITION, and indexing
                    // the list with it would throw, so the tap is dropped.
                    if (position == RecyclerView.NO_POSITION) return;
                    PostBoxItem post_r = postBoxItemList.get(position);
                    // The thumbnail listener below builds this same eight-extra intent, so a new
                    // extra has to be added in both places.
                    Intent intent = new Intent(view.getContext(), PostStep2.class);
                    intent.putExtra("image",post_r.getTrack_image());
                    intent.putExtra("track_name",post_r.getTrack_name());
                    intent.putExtra("artist_name",post_r.getArtist_name());
                    intent.putExtra("preview_url",post_r.getPreviewUrl());
                    intent.putExtra("itunes_music_url",post_r.getItunes_music_url());
                    intent.putExtra("is_streamable",post_r.getStreamable());
                    intent.putExtra("album_name",post_r.getAlbum_name());
                    intent.putExtra("primaryGenreName",post_r.getPrimaryGenreName());
                    view.getContext().startActivity(intent);
                }
            });

            apple_muic_badge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int position = MyViewHolder.this.getPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    PostBoxItem post_r = postBoxItemList.get(position);
                    final String itunes_url = post_r.getItunes_music_url();
                    final String[] arr = itunes_url.split("itunes.apple");
                    // A URL with no match, or one that ends right at the match (trailing empty
                    // parts are dropped), yields one part, and the tap does nothing.
                    if (arr.length < 2) return;
                    // Reads the root child itunes_end_url once, so each tap fetches its current
                    // value again.
                    FirebaseDatabase.getInstance().getReference()
                            .child("itunes_end_url")
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                    // "not there" is the stored marker for "no suffix", and a
                                    // missing value counts as it. The rewritten URL is then
                                    // opened as is.
                                    if(dataSnapshot.getValue() == null || dataSnapshot.getValue().equals("not there")){
                                        String url_modified = arr[0] + "geo.itunes.apple" + arr[1] ;

                                        Intent intent3 = new Intent(Intent.ACTION_VIEW);
                                        Log.d("itunes_final_url",url_modified);
                                        intent3.setData(Uri.parse(url_modified));
                                        // This runs later, in the database callback. The holder
                                        // may have been rebound by then, but arr was taken from
                                        // the item at tap time.
                                        itemView.getContext().startActivity(intent3);
                                    }
                                    else{
                                        String url_modified = arr[0] + "geo.itunes.apple" + arr[1] + dataSnapshot.getValue();

                                        Intent intent3 = new Intent(Intent.ACTION_VIEW);
                                        Log.d("itunes_final_url",url_modified);
                                        intent3.setData(Uri.parse(url_modified));
                                        itemView.getContext().startActivity(intent3);
                                    }
                                }

                                // A failed or denied read is ignored, so the tap then has no
                                // visible effect.
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });

                }
            });

            // The cover needs its own listener because a clickable child consumes the tap, so the
            // card's listener does not fire for touches on the image.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("RLB",""+ MyViewHolder.this.getPosition());
                    int position = MyViewHolder.this.getPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    PostBoxItem post_r = postBoxItemList.get(position);
                    Intent intent = new Intent(view.getContext(), PostStep2.class);
                    intent.putExtra("image",post_r.getTrack_image());
                    intent.putExtra("track_name",post_r.getTrack_name());
                    intent.putExtra("artist_name",post_r.getArtist_name());
                    intent.putExtra("preview_url",post_r.getPreviewUrl());
                    intent.putExtra("itunes_music_url",post_r.getItunes_music_url());
                    intent.putExtra("is_streamable",post_r.getStreamable());
                    intent.putExtra("album_name",post_r.getAlbum_name());
                    intent.putExtra("primaryGenreName",post_r.getPrimaryGenreName());
                    view.getContext().startActivity(intent);

                }
            });

        }
    }


    public PostListAdapter(Context mContext, List<PostBoxItem> albumList) {
        this.mContext = mContext;
        this.postBoxItemList = albumList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself. Passing parent
        // still lets the card's layout parameters be resolved.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        PostBoxItem album = postBoxItemList.get(position);
        holder.track_name.setText(album.getTrack_name());
        holder.artist_name.setText(album.getArtist_name());

        // loading album cover using Picasso library
        holder.apple_muic_badge.setVisibility(View.INVISIBLE);
        // Holders are reused, so the badge is hidden again on each bind. Otherwise a badge from
        // the previous item would stay over a cover still loading.
        Picasso.with(mContext).load(album.getTrack_image())
                .into(holder.thumbnail, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The badge is made visible only once the cover has loaded. A failed load
                        // leaves it hidden.
                        holder.apple_muic_badge.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    @Override
    public int getItemCount() {
        return postBoxItemList.size();
    }
}
