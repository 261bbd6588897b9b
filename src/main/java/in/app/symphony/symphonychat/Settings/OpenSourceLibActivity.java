package in.app.symphony.symphonychat.Settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import in.app.symphony.symphonychat.R;

/**
 * Lists the open-source libraries the app uses and their licences (text in the layout).
 */
public class OpenSourceLibActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source_lib);
    }
}
