/*
 * Shows a list of Song entries as RecyclerView rows of title and artist. The list is kept by
 * reference, not copied, so after the caller changes it the adapter must be notified.
 */
package in.app.symphony.symphonychat.LocalMusicPlayerFeature;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.app.symphony.symphonychat.R;

import java.util.List;

public class SongsListAdapter extends RecyclerView.Adapter<SongsListAdapter.SongViewHolder> {

    private Context mContext;
    private List<Song> mSongs;

    public SongsListAdapter(Context context, List<Song> songs) {
        mContext = context;
        mSongs = songs;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent and false, so the row gets the parent's layout params while
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.song_row, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        Song song = mSongs.get(position);
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return mSongs == null ? 0 : mSongs.size();
    }

    /**
     * Caches the row's two text views so binding does not look them up again.
     */
    public static class SongViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView artist;

        public SongViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.song_title);
            artist = itemView.findViewById(R.id.song_artist);
        }
    }
}
