// Stand-in for florent37's TutoShowcase (not served here): a dimmed overlay on the activity showing a layout and a swipe hint over a view.
package com.github.florent37.tutoshowcase;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TutoShowcase {

    private final Activity mActivity;
    private final FrameLayout mOverlay;
    private View mTarget;
    private int mDuration;

    private TutoShowcase(Activity activity) {
        mActivity = activity;
        mOverlay = new FrameLayout(activity);
        mOverlay.setBackgroundColor(0xAA000000);
        mOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
    }

    public static TutoShowcase from(Activity activity) {
        return new TutoShowcase(activity);
    }

    public TutoShowcase setContentView(int layoutRes) {
        LayoutInflater.from(mActivity).inflate(layoutRes, mOverlay, true);
        return this;
    }

    public TutoShowcase on(int viewId) {
        mTarget = mActivity.findViewById(viewId);
        return this;
    }

    /**
     * The arrow is a static glyph whose top-left corner sits at the centre of the view chosen with
     * on(), or at the overlay's top-left when on() found nothing; the library animates its swipe
     * hint.
     */
    public TutoShowcase displaySwipableLeft() {
        TextView arrow = new TextView(mActivity);
        arrow.setText("\u2190");
        arrow.setTextSize(48);
        arrow.setTextColor(Color.WHITE);
        if (mTarget != null) {
            int[] location = new int[2];
            mTarget.getLocationInWindow(location);
            arrow.setX(location[0] + mTarget.getWidth() / 2);
            arrow.setY(location[1] + mTarget.getHeight() / 2);
        }
        mOverlay.addView(arrow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public TutoShowcase duration(int millis) {
        mDuration = millis;
        return this;
    }

    public TutoShowcase show() {
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mOverlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mDuration > 0) {
            mOverlay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, mDuration);
        }
        return this;
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) mOverlay.getParent();
        if (parent != null) {
            parent.removeView(mOverlay);
        }
    }
}
