// Stand-in for MaterialShowcaseView's ShowcaseConfig (not served here): settings shared by a sequence's items.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    private long mDelay;

    public void setDelay(long delay) {
        mDelay = delay;
    }

    public long getDelay() {
        return mDelay;
    }
}
