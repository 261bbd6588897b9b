/*
 * Binds Genre models from a FirebaseUI query into tiles for a staggered grid and records which
 * tiles the user taps. Each tap flips a per-position flag in boolean_array and switches the tile's
 * overlays and check mark. It also adds or removes the model's uid in selected_lang when the type
 * is language, or in selected_genres otherwise; both lists are public so other code can read them.
 * Tile heights depend on the view type, which is the position, and are scaled once before the tile
 * is first drawn.
 */
package in.app.symphony.symphonychat.LoginandRegister;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.facebook.FacebookSdk;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.squareup.picasso.Picasso;

import in.app.symphony.symphonychat.R;

import java.util.ArrayList;
import java.util.Arrays;

public class GenreAdapter extends FirebaseRecyclerAdapter<Genre,GenreHolder>{
    private static final String TAG = GenreAdapter.class.getSimpleName();

   /**
    * Uids are kept in tap order; deselecting removes one occurrence found by index.
    */
   public ArrayList<String>selected_lang = new ArrayList<String>();
    public ArrayList<String>selected_genres = new ArrayList<String>();
    /**
     * Selection flags indexed by adapter position, grown when a later position is tapped.
     */
    Boolean[] boolean_array = new Boolean[30];
    private static final int TYPE_1 = 0;
    private static final int TYPE_2 = 1;
    private static final int TYPE_3 = 2;
    private static final int TYPE_4 = 3;
    private static final int TYPE_5 = 4;
    private static final int TYPE_6 = 5;
    private static final int TYPE_7 = 6;
    private static final int TYPE_8 = 7;
    public GenreAdapter(FirebaseRecyclerOptions firebaseRecyclerOptions) {
        super(firebaseRecyclerOptions);
        // A new Boolean array holds null in every slot, so it is filled with false before onClick
        // unboxes any entry.
        Arrays.fill(boolean_array, false);
        Log.v(TAG,"GenreAdapter called");
    }


    @Override
    public GenreHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(FacebookSdk.getApplicationContext()).inflate(R.layout.language_selection_container,parent,false);
        // Runs before the tile's first draw, when getHeight returns the measured height, and then
        // removes itself so the scaling happens only once.
        itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Vary item heights by view type for a staggered look
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) params;
                    // Since viewType is the position, heights repeat every four positions. A
                    // 400-pixel tile at position 5 gives 5 % 4 = 1, so 400 * 3 / 4 = 300. Integer
                    // division rounds down: a 401-pixel tile at position 2 gives 3609 / 10 = 360.
                    switch (viewType % 4) {
                        case 0:
                            layoutParams.setFullSpan(false);
                            layoutParams.height = itemView.getHeight() * 1 / 1;
                            break;
                        case 1:
                            layoutParams.setFullSpan(false);
                            layoutParams.height = itemView.getHeight() * 3 / 4;
                            break;
                        case 2:
                            layoutParams.setFullSpan(false);
                            layoutParams.height = itemView.getHeight() * 9 / 10;
                            break;
                        case 3:
                            layoutParams.setFullSpan(false);
                            layoutParams.height = itemView.getHeight() * 4 / 5;
                            break;
                        default:break;
                    }
                    itemView.setLayoutParams(layoutParams);
                    StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) ((RecyclerView) parent).getLayoutManager();
                    // Makes the grid recompute its column placement, so items are laid out again
                    // with their new heights.
                    manager.invalidateSpanAssignments();
                }
                itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;

            }
        });
        return new GenreHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(GenreHolder viewHolder, final int position, final Genre model) {
        viewHolder.genreName.setText(model.getName());
        final Typeface source_sans_pro_extra_light = Typeface.createFromAsset(FacebookSdk.getApplicationContext().getAssets(), "fonts/SourceSansPro-ExtraLight.ttf");
        viewHolder.genreName.setTypeface(source_sans_pro_extra_light);
        Log.v(TAG,"name " + model.getName());
        final GenreHolder holder = viewHolder;
        Picasso
                .with(FacebookSdk.getApplicationContext()).load(model.getUrl()).resize(400,400).into(viewHolder.genreImage);
        // LIGHTEN keeps, for each channel, the lighter of the picture and the accent color, which
        // tints the picture's dark areas.
        viewHolder.genreImage.setColorFilter(FacebookSdk.getApplicationContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.LIGHTEN);


        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.d("Lali1",model.getName());

                // A position past the end grows the array to position + 1. Arrays.copyOf pads with
                // null, so the new slots are set to false; tapping position 35 with length 30
                // gives length 36, with slots 30 to 35 false.
                if (position >= boolean_array.length) {
                    int oldLength = boolean_array.length;
                    boolean_array = Arrays.copyOf(boolean_array, position + 1);
                    Arrays.fill(boolean_array, oldLength, boolean_array.length, false);
                }
                // The flag is keyed by the position captured when this tile was bound.
                boolean_array[position] = !boolean_array[position];
                if (boolean_array[position])
                {
                    holder.gradientView.setVisibility(View.VISIBLE);
                    holder.gradientView2.setVisibility(View.GONE);
                    holder.checkImage.setVisibility(View.VISIBLE);
                    Log.d("Lali2",model.getName());
                    Log.v(TAG, "Selected");
                    // getType must not be null; only the exact string language goes to
                    // selected_lang.
                    if (model.getType().equals("language"))
                    {
                        selected_lang.add(model.getUid());
                    }
                    else {
                        selected_genres.add(model.getUid());
                    }
                }
                else
                {
                    Log.v(TAG, "Deselected");
                    holder.gradientView.setVisibility(View.GONE);
                    holder.gradientView2.setVisibility(View.VISIBLE);
                    holder.checkImage.setVisibility(View.INVISIBLE);
                    if (model.getType().equals("language"))
                    {
                        // Removing by index drops only the first matching uid, and a uid that is
                        // not in the list is skipped.
                        int index = selected_lang.indexOf(model.getUid());
                        if (index >= 0) {
                            selected_lang.remove(index);
                        }
                    }
                    else {
                        int index = selected_genres.indexOf(model.getUid());
                        if (index >= 0) {
                            selected_genres.remove(index);
                        }
                    }
                }

            }
        });
    }
    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each position its own view type, which onCreateViewHolder
        // reduces modulo 4 to choose a height.
        int type = position % 4;
        return position;
    }

}
