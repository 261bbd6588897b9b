/*
 * Shows the question-posting guidelines as a web page in a WebView with JavaScript enabled. Load
 * errors appear as a short toast with their description, and each time the screen resumes a screen
 * view is sent to the analytics tracker.
 */
package in.app.symphony.symphonychat.QAFeature;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.SymphonyChat;

public class QuestionGuidelinesActivity extends AppCompatActivity {
    WebView mWebview;

    Tracker mTracker;

    @Override
    protected void onResume() {
        super.onResume();
        // The tracker comes from the application in onCreate; the null check skips reporting when
        // no tracker was returned.
        if(mTracker!=null)
        {
            mTracker.setScreenName("Question_Guidelines");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_guidelines);

        SymphonyChat application = (SymphonyChat) getApplication();
        mTracker = application.getDefaultTracker();

        mWebview = findViewById(R.id.webview);
        mWebview.getSettings().setJavaScriptEnabled(true);

        final Activity activity = this;
        mWebview.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            // Use this starting from Marshmallow
            @Override
            @TargetApi(android.os.Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        });



        // The page loads only after the client is set, so errors during this first load still
        // reach the toast handler.
        mWebview.loadUrl("https://www.website.example/guidelines-to-post-questions");
    }
}
