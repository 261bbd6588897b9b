/*
 * Shows a list of track items, each with a name, an artist and cover art, while answering one
 * question. Every row shares the question context passed to the constructor. Tapping a row or its
 * cover opens QAAnswer2 with that row's track details plus this shared context. Tapping the small
 * badge over the cover rebuilds the track's iTunes link, reads an optional suffix from the
 * database node itunes_end_url, and hands the link to any app that can view it. The badge stays
 * hidden until Picasso has loaded the cover.
 */
package in.app.symphony.symphonychat.QAFeature;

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

public class PostListAdapterQA extends RecyclerView.Adapter<PostListAdapterQA.MyViewHolder> {
    private Context mContext;
    private List<PostBoxItem> postBoxItemList;
    private RecyclerView recyclerView;
    /**
     * These question fields are the same for every row; they are stored once here and copied
     * unchanged into each QAAnswer2 intent.
     */
    String question_id;
    String color_text;
    String color_back;
    String question;
    String post_key;
    String uid;
    String user_thumbnail;
    String username;
    /**
     * Because time is a Long, putExtra resolves to the Serializable overload, so a null time is
     * passed through as null instead of failing on unboxing.
     */
    Long time;
    int post_type;


    /**
     * Listeners are attached once per inflated card and look up the item by its current adapter
     * position at click time, so a recycled holder acts on the row it is showing.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder  {
        public TextView track_name, artist_name;
        public ImageView thumbnail, overflow;
        ImageView apple_muic_badge ;

        public MyViewHolder(View view) {
            super(view);
            track_name = view.findViewById(R.id.title);
            artist_name = view.findViewById(R.id.count);
            thumbnail = view.findViewById(R.id.thumbnail);
            apple_muic_badge=view.findViewById(R.id.apple_music_small);
            recyclerView = view.getRootView().findViewById(R.id.recycler_view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("RLB", ""+getPosition());
                    int itemPosition = getPosition();
                    // NO_POSITION means the holder is no longer tied to a row, for example while
                    // its item is being removed; returning here avoids calling get(-1) on the
                    // list.
                    if (itemPosition == RecyclerView.NO_POSITION) return;
                    PostBoxItem postBoxItem=postBoxItemList.get(itemPosition);
                    Intent i=new Intent(v.getContext(),QAAnswer2.class);
                    i.putExtra("image",postBoxItem.getTrack_image());
                    i.putExtra("track_name",postBoxItem.getTrack_name());
                    i.putExtra("artist_name",postBoxItem.getArtist_name());
                    i.putExtra("preview_url",postBoxItem.getPreviewUrl());
                    i.putExtra("itunes_music_url",postBoxItem.getItunes_music_url());
                    i.putExtra("is_streamable",postBoxItem.getStreamable());
                    i.putExtra("album_name",postBoxItem.getAlbum_name());
                    i.putExtra("question_id",question_id);
                    i.putExtra("color_text",color_text);
                    i.putExtra("color_back",color_back);
                    i.putExtra("question",question);
                    i.putExtra("post_key",post_key);
                    i.putExtra("uid",uid);
                    i.putExtra("user_thumbnail",user_thumbnail);
                    i.putExtra("username",username);
                    i.putExtra("time",time);
                    i.putExtra("post_type",post_type);

                    v.getContext().startActivity(i);
                }
            });

            apple_muic_badge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int itemPosition = getPosition();
                    if (itemPosition == RecyclerView.NO_POSITION) return;
                    PostBoxItem postBoxItem=postBoxItemList.get(itemPosition);
                    // split takes a regex, so each '.' matches any character. arr[0] is the text
                    // before the first match and arr[1] is the text up to the next match, so
                    // anything after a second occurrence is dropped. A URL without this text
                    // opens nothing.
                    final String[] arr = postBoxItem.getItunes_music_url().split("itunes.apple");
                    if (arr.length < 2) return;
                    // The suffix is read once per tap with a single-value read, so a changed
                    // database value applies to the next tap and leaves no listener to remove.
                    FirebaseDatabase.getInstance().getReference().child("itunes_end_url").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // The string "not there" at itunes_end_url, or no value there,
                            // means no suffix is added; any other value is appended to the
                            // end of the rebuilt URL.
                            if(dataSnapshot.getValue() == null || dataSnapshot.getValue().equals("not there")){
                                String itunes_final_url=arr[0]+"geo.itunes.apple"+arr[1];
                                // ACTION_VIEW with the parsed URI leaves the choice of handling
                                // app to the system.
                                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                                Log.d("itunes_final_url",itunes_final_url);
                                i.setData(Uri.parse(itunes_final_url));
                                itemView.getContext().startActivity(i);
                            }else{
                                String itunes_final_url=arr[0]+"geo.itunes.apple"+arr[1]+dataSnapshot.getValue();
                                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                                Log.d("itunes_final_url",itunes_final_url);
                                i.setData(Uri.parse(itunes_final_url));
                                itemView.getContext().startActivity(i);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });





                }
            });
            // Tapping the cover sends the same extras as tapping the row, so both paths open the
            // same answer screen.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("RLB", ""+getPosition());
                    int itemPosition = getPosition();
                    if (itemPosition == RecyclerView.NO_POSITION) return;
                    PostBoxItem postBoxItem=postBoxItemList.get(itemPosition);
                    Intent i=new Intent(v.getContext(),QAAnswer2.class);
                    i.putExtra("image",postBoxItem.getTrack_image());
                    i.putExtra("track_name",postBoxItem.getTrack_name());
                    i.putExtra("artist_name",postBoxItem.getArtist_name());
                    i.putExtra("preview_url",postBoxItem.getPreviewUrl());
                    i.putExtra("itunes_music_url",postBoxItem.getItunes_music_url());
                    i.putExtra("is_streamable",postBoxItem.getStreamable());
                    i.putExtra("album_name",postBoxItem.getAlbum_name());
                    i.putExtra("question_id",question_id);
                    i.putExtra("color_text",color_text);
                    i.putExtra("color_back",color_back);
                    i.putExtra("question",question);
                    i.putExtra("post_key",post_key);
                    i.putExtra("uid",uid);
                    i.putExtra("user_thumbnail",user_thumbnail);
                    i.putExtra("username",username);
                    i.putExtra("time",time);
                    i.putExtra("post_type",post_type);

                    v.getContext().startActivity(i);
                }
            });


        }



    }


    /**
     * Keeps the caller's list object, not a copy, so later changes to it appear once the caller
     * notifies the adapter. The question arguments apply to every row.
     */
    public PostListAdapterQA(Context mContext, List<PostBoxItem> postBoxItemList,String question_id,
                             String color_text,String color_back,String question,String post_key,
                             String uid,String user_thumbnail,String username,int post_type,Long time) {
        this.mContext = mContext;
        this.postBoxItemList = postBoxItemList;
        this.question_id = question_id;
        this.color_text = color_text;
        this.color_back = color_back;
        this.question = question;
        this.post_key = post_key;
        this.uid = uid;
        this.user_thumbnail = user_thumbnail;
        this.username = username;
        this.post_type = post_type;
        this.time = time;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // The card is inflated without being attached to the parent, because RecyclerView attaches
        // it itself.
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_card, parent, false);

        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Binding only sets the text and the cover. Click handling is fixed in the holder and
        // reads the list again at click time.
        PostBoxItem album = postBoxItemList.get(position);
        holder.track_name.setText(album.getTrack_name());
        holder.artist_name.setText(album.getArtist_name());

        // loading album cover, the badge is shown once the cover has loaded
        holder.apple_muic_badge.setVisibility(View.INVISIBLE);
        // The badge is hidden first because holders are reused, and a badge left visible from an
        // earlier row would otherwise show over a cover that has not loaded. onError leaves it
        // hidden.
        Picasso.with(mContext).load(album.getTrack_image()).into(holder.thumbnail, new com.squareup.picasso.Callback() {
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
        // Size of the shared list at call time. The positions passed to onBindViewHolder and to
        // the click handlers index into this same list.
        return postBoxItemList.size();
    }
}
