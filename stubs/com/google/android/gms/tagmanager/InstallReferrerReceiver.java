// Stand-in for Tag Manager's InstallReferrerReceiver (not served here): takes the referrer extra and nothing else.
package com.google.android.gms.tagmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {

    String mReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        mReferrer = intent.getStringExtra("referrer");
    }
}
