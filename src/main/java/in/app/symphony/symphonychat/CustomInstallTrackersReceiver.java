/*
 * Receives the install broadcast, passes it on to Tag Manager's install-referrer receiver, then
 * parses the "referrer" extra into key/value pairs. The "utm_term" value picks one of two report
 * URLs. The app name and the raw referrer string are appended to that URL, which is handed to a
 * RestServiceImpl. Any exception along the way is caught and logged, so the broadcast never fails.
 */
package in.app.symphony.symphonychat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tagmanager.InstallReferrerReceiver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomInstallTrackersReceiver extends BroadcastReceiver{


        /**
         * Replaced with a new instance on every broadcast, so no state carries over between
         * installs.
         */
        RestServiceImpl restService;


        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                Log.d("utopia", "Get some downlaods 0");
                restService = new RestServiceImpl();
                InstallReferrerReceiver installReferrerReceiver = new InstallReferrerReceiver();
                // The Tag Manager receiver sees the intent before this class reads it, so its
                // handling does not depend on the parsing below.
                installReferrerReceiver.onReceive(context, intent);
                String referrer = intent.getStringExtra("referrer");
                String deepLinkUrl = "";


                // If the intent has no "referrer" extra, split throws and control jumps to the
                // catch block, so no report is sent.
                List<String> referralEntities = Arrays.asList(referrer.split("&"));
                Map<String, String> referralVars = new HashMap<>();
                Log.d("utopia","Get some downlaods 0.1");
                for (String entity : referralEntities) {
                    // For "utm_source=x&utm_term=admedx" this yields {utm_source=x,
                    // utm_term=admedx}; "a=b=c" stores a→b, and a repeated key keeps its last
                    // value.
                    String[] var = entity.split("=");
                    // Entries without "=" such as "flag" are skipped.
                    if (var.length < 2) {
                        continue;
                    }
                    Log.d("utopia", "Get some downlaods 0.2");
                    Log.d("utopia 1", var[0]);
                    Log.d("utopia 2", var[1]);
                    referralVars.put(var[0], var[1]);
                    Log.d("utopia", "Get some downlaods 0.3");
                }
                // The comparison ignores case, and a missing utm_term falls to the else branch.
                if ("admedx".equalsIgnoreCase(referralVars.get("utm_term"))) {
                    Log.d("utopia", "Get some downlaods 0.4");
                    deepLinkUrl = context.getString(R.string.install_report_url_admedx_prod);
                    Log.d("utopia", "Get some downlaods 1");
                } else {
                    Log.d("utopia", "Get some downlaods 0.5");
                    deepLinkUrl = context.getString(R.string.install_report_url_electra_prod);
                    Log.d("utopia", "Get some downlaods 2");
                }
                // The referrer is appended unchanged, so every original pair reaches the report
                // URL.
                deepLinkUrl += "?app_name=" + context.getString(R.string.app_name) + "&" + referrer;
                restService.get(context, deepLinkUrl);
                Log.d("utopia", "Get some downlaods 3");
                Log.d("utopia", "Get some downlaods 4");
            }
            catch (Exception e){
                e.printStackTrace();
                Log.d("utopia", "Get some downlaods 5");
            }
        }
}
