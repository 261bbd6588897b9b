// Stand-in for MaterialShowcaseView's MaterialShowcaseSequence (not served here): shows its items one after another, once per id.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.Queue;

public class MaterialShowcaseSequence {

    private final Activity mActivity;
    private final SharedPreferences mPrefs;
    private final String mKey;
    private final Queue<MaterialShowcaseView> mItems = new LinkedList<>();
    private ShowcaseConfig mConfig;

    public MaterialShowcaseSequence(Activity activity, String showcaseId) {
        mActivity = activity;
        mPrefs = activity.getSharedPreferences("material_showcaseview_prefs", Activity.MODE_PRIVATE);
        mKey = "status_" + showcaseId;
    }

    public void setConfig(ShowcaseConfig config) {
        mConfig = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        if (mConfig != null) {
            // Only the delay is taken from the config here; the library's ShowcaseConfig also
            // carries colours, shape and fade settings that it applies to each item.
            item.mDelay = mConfig.getDelay();
        }
        mItems.add(item);
        return this;
    }

    public void start() {
        if (!mPrefs.getBoolean(mKey, false)) {
            showNext();
        }
    }

    private void showNext() {
        MaterialShowcaseView item = mItems.poll();
        if (item == null) {
            mPrefs.edit().putBoolean(mKey, true).apply();
            return;
        }
        item.mOnDone = new Runnable() {
            @Override
            public void run() {
                showNext();
            }
        };
        item.show(mActivity);
    }
}
