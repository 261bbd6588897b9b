package in.app.symphony.symphonychat.Settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import in.app.symphony.symphonychat.R;

/**
 * Hosts the settings screen, CustomPreferenceFragment.
 */
public class SettingsMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_menu);

        // A platform PreferenceFragment, so it goes through the platform fragment manager.
        getFragmentManager().beginTransaction().replace(R.id.settings_container, new CustomPreferenceFragment()).commit();
    }
}
