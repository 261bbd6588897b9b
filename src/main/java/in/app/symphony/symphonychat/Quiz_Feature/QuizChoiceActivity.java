/*
 * Shows a menu of four full-width tiles, each sized to a quarter of the screen height and stacked
 * from top to bottom in onCreate. Each tile's text uses the regular font. The tiles open the two
 * quiz screens (MyPoll1, MyPoll2) and the weekly leaderboard, or start a plain-text share of an
 * invitation message. Each resume reports a screen view to the analytics tracker.
 */
package in.app.symphony.symphonychat.Quiz_Feature;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.SymphonyChat;

public class QuizChoiceActivity extends AppCompatActivity {

    private RelativeLayout international;
    private RelativeLayout bollywood;
    private RelativeLayout leaderboard;
    private RelativeLayout challenge;

    TextView t1, t2, t3, t4;

    Typeface font1, font2;

    Tracker mTracker;

    @Override
    protected void onResume() {
        super.onResume();
        // mTracker is only assigned in onCreate from the application object, so the check skips
        // reporting if that lookup gave null.
        if (mTracker != null) {

            mTracker.setScreenName("QuizChoiceActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_choice);

        SymphonyChat application = (SymphonyChat) getApplication();
        mTracker = application.getDefaultTracker();

        international = findViewById(R.id.international);
        bollywood = findViewById(R.id.bollywood);
        leaderboard = findViewById(R.id.leaderboard);
        challenge = findViewById(R.id.challenge_friends);

        t1 = findViewById(R.id.global_tv);
        t2 = findViewById(R.id.bollywood_tv);
        t3 = findViewById(R.id.leaderboard_tv);
        t4 = findViewById(R.id.challenge_tv);

        // font2 is loaded but only font1 is applied to the four tile labels below.
        font1 = Typeface.createFromAsset(getAssets(), "fonts/Exo-Regular.ttf");

        font2 = Typeface.createFromAsset(getAssets(), "fonts/Exo-SemiBold.ttf");


        t1.setTypeface(font1);
        t2.setTypeface(font1);
        t3.setTypeface(font1);
        t4.setTypeface(font1);


        // The display's full pixel height sets the tile sizes, so the four tiles together span the
        // screen. Each tile gets its own LayoutParams because the top margins differ.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Each tile takes a quarter of the screen height, stacked from the top
        Double VALUE = 0.25;

        // For example, on a 2000-pixel-high display this is 500.0. The tiles then get top margins
        // of 0, 500, 1000 and 1500 and a height of 500 each.
        Double VALUEHeight = height * VALUE;

        // Margins are rounded while the heights below are truncated by intValue. With a height of
        // 1999, VALUEHeight is 499.75, so the second tile starts at 500 while each tile is 499
        // high.
        params.setMargins(0, (int) Math.round(VALUEHeight), 0, 0);
        params1.setMargins(0, 0, 0, 0);
        params2.setMargins(0, (int) Math.round(2*VALUEHeight), 0, 0);
        params3.setMargins(0, (int) Math.round(3*VALUEHeight), 0, 0);

        // Tile order from the top is international (no margin), bollywood, leaderboard, then
        // challenge.
        international.setLayoutParams(params1);
        leaderboard.setLayoutParams(params2);
        bollywood.setLayoutParams(params);
        challenge.setLayoutParams(params3);



        // The heights are set on the params just attached, so this overrides the WRAP_CONTENT
        // height passed to their constructors.
        international.getLayoutParams().height = VALUEHeight.intValue();
        bollywood.getLayoutParams().height = VALUEHeight.intValue();
        leaderboard.getLayoutParams().height = VALUEHeight.intValue();
        challenge.getLayoutParams().height = VALUEHeight.intValue();

        // requestLayout makes each view re-measure with its changed height.
        international.requestLayout();
        bollywood.requestLayout();
        leaderboard.requestLayout();



        international.setOnClickListener(
            new View.OnClickListener() {

                public void onClick(View v) {

                    Intent i = new Intent(QuizChoiceActivity.this, MyPoll1.class);
                    startActivity(i);

                }
            }

        );

        bollywood.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {

                        Intent i = new Intent(QuizChoiceActivity.this, MyPoll2.class);
                        startActivity(i);

                    }
                }

        );

        international.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {

                        Intent i = new Intent(QuizChoiceActivity.this, MyPoll1.class);
                        startActivity(i);

                    }
                }

        );

        bollywood.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {

                        Intent i = new Intent(QuizChoiceActivity.this, MyPoll2.class);
                        startActivity(i);

                    }
                }

        );


        leaderboard.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {

                        Intent i = new Intent(QuizChoiceActivity.this, leaderboard_weekly.class);
                        startActivity(i);

                    }
                }

        );


        // Builds an ACTION_SEND intent with a subject and text and wraps it in a chooser. The user
        // picks the app to share through each time, under the title "Share Using".
        challenge.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Symphony");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "I'm on Symphony! Install the app to listen to my Music Stories and Play Music Quizzes with me!"+" https://app.example/install" );
                        startActivity(Intent.createChooser(sendIntent, "Share Using"));
                    }
                }

        );
    }
}
