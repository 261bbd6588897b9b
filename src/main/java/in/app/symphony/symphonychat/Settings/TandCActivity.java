package in.app.symphony.symphonychat.Settings;

import in.app.symphony.symphonychat.R;

/**
 * Shows the terms and conditions (R.string.tandc_text) in the privacy policy's WebView screen.
 */
public class TandCActivity extends PrivacyPolicyActivity {

    public TandCActivity() {
        screen_name = "Terms_and_Conditions";
        text_id = R.string.tandc_text;
    }
}
