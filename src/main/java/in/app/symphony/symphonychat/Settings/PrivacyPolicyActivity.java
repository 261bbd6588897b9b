/*
 * Shows an HTML string resource in a WebView and sends an analytics screen view on every resume.
 * The screen name and the resource id are plain instance fields read in onResume and onCreate. A
 * subclass constructor that overwrites them therefore changes both what is shown and what is
 * reported.
 */
package in.app.symphony.symphonychat.Settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.SymphonyChat;

/**
 * Shows the privacy policy (R.string.privacy_policy_text) in a WebView and reports a screen view to analytics.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {
    WebView mWebview;

    String screen_name = "Privacy_Policy";
    int text_id = R.string.privacy_policy_text;

    Tracker mTracker;

    @Override
    protected void onResume() {
        super.onResume();
        if(mTracker!=null)
        {
            mTracker.setScreenName(screen_name);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        SymphonyChat application = (SymphonyChat) getApplication();
        mTracker = application.getDefaultTracker();

        mWebview = findViewById(R.id.webview);
        // The string is loaded as HTML, so any markup in the resource is rendered rather than
        // shown as text.
        mWebview.loadDataWithBaseURL(null, getString(text_id), "text/html", "UTF-8", null);
    }
}
