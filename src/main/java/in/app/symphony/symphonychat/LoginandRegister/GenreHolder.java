/*
 * Holds the views of one genre or language tile so the adapter can bind them without searching
 * again. The constructor looks each child up once with findViewById. rootView keeps the whole item
 * for click handling.
 */
package in.app.symphony.symphonychat.LoginandRegister;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.app.symphony.symphonychat.R;

/**
 * Holds the views of one language_selection_container tile. The whole tile is the click target.
 */
public class GenreHolder extends RecyclerView.ViewHolder {
    View rootView;
    TextView genreName;
    ImageView genreImage;
    View gradientView;
    View gradientView2;
    ImageView checkImage;

    public GenreHolder(View itemView) {
        super(itemView);
        // The whole inflated item, kept so one listener covers the full tile.
        rootView = itemView;
        genreName = itemView.findViewById(R.id.genre_name);
        genreImage = itemView.findViewById(R.id.genre_image);
        gradientView = itemView.findViewById(R.id.gradient_view);
        gradientView2 = itemView.findViewById(R.id.gradient_view2);
        checkImage = itemView.findViewById(R.id.check_image);
    }
}
