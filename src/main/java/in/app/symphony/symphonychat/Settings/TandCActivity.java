package in.app.symphony.symphonychat.Settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.SymphonyChat;

/**
 * Shows the terms and conditions (R.string.tandc_text) in a WebView and reports a screen view to analytics.
 */
public class TandCActivity extends AppCompatActivity {
    WebView mWebview;

    Tracker mTracker;

    @Override
    protected void onResume() {
        super.onResume();
        if(mTracker!=null)
        {
            mTracker.setScreenName("Terms_and_Conditions");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tand_c);

        SymphonyChat application = (SymphonyChat) getApplication();
        mTracker = application.getDefaultTracker();

        mWebview = (WebView)findViewById(R.id.webview);
        mWebview.loadDataWithBaseURL(null, getString(R.string.tandc_text), "text/html", "UTF-8", null);
    }
}
