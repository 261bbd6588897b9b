/*
 * Feeds a grid of fixed images from two parallel drawable arrays. getView shows the mRLbIds entry
 * at each position, and getItemId123 returns the mThumbIds entry at the same position, so a caller
 * can turn a tapped cell into its paired drawable. getCount uses the length of mThumbIds while
 * getView indexes mRLbIds, so both arrays must keep the same length and order.
 */
package in.app.symphony.symphonychat.PostFeature;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import in.app.symphony.symphonychat.R;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Returns the mThumbIds drawable paired with the cell shown at this position.
     */
    public int getItemId123(int position) {
        return mThumbIds[position];
    }
    public int getItemRlbId(int position){
        return mRLbIds[position];
    }



    public ImageAdapter(Context c) {
        mContext = c;
    }

    public int getCount() {
        return mThumbIds.length;
    }

    /**
     * getItem and getItemId carry no data, so callers must work from the position and the two
     * lookup methods above.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A new ImageView is built only when no recycled view is passed in; it is 250 by 250
        // pixels with 8 pixels of padding on every side. A recycled view keeps its size and only
        // gets a new image.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(250,250);
            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(8, 8, 8, 8);
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setImageResource(mRLbIds[position]);
        return imageView;
    }

    /**
     * Both arrays hold 23 drawables, and index i here pairs with index i in mRLbIds.
     */
    private Integer[] mThumbIds = {
            R.drawable.must_listen, R.drawable.wow_lyrics,
            R.drawable.takeabreak, R.drawable.voice,
            R.drawable.keepsmegoing,
            R.drawable.rad, R.drawable.nostalgia,
            R.drawable.party_time, R.drawable.beat,
            R.drawable.freq, R.drawable.happy,
            R.drawable.onloop,   R.drawable.dance,
            R.drawable.pop, R.drawable.hiphop4,
            R.drawable.stay_metal, R.drawable.this_song,
            R.drawable.vibes,   R.drawable.chilling,
            R.drawable.pupmped_up,
            R.drawable.motivated_af, R.drawable.retro,
            R.drawable.trance,
    };

    private Integer[] mRLbIds = {
            R.drawable.thumb_must_listen, R.drawable.thumb_wow_lyrics,
            R.drawable.thumb_takeabreak, R.drawable.thumb_voice,
            R.drawable.thumb_keepsmegoing,
            R.drawable.thumb_rad, R.drawable.thumb_nostalgia,
            R.drawable.thumb_party_time, R.drawable.thumb_beat,
            R.drawable.thumb_freq, R.drawable.thumb_happy,
            R.drawable.thumb_onloop, R.drawable.thumb_dance,
            R.drawable.thumb_pop,R.drawable.thumb_hiphop4,
            R.drawable.thumb_stay_metal, R.drawable.thumb_this_song,
            R.drawable.thumb_vibes, R.drawable.thumb_chilling,
            R.drawable.thumb_pupmped_up,
            R.drawable.thumb_motivated_af, R.drawable.thumb_retro,
            R.drawable.thumb_trance,
    };
}
