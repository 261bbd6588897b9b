// Stand-in for MaterialShowcaseView (not served here): a coloured mask over the activity with a text about a target view.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    private View mTarget;
    private IShowcaseListener mListener;
    private boolean mDismissOnTouch;
    private boolean mTargetTouchable;
    private final TextView mContentText;
    private final TextView mDismissText;
    long mDelay;
    Runnable mOnDone;

    public MaterialShowcaseView(Context context) {
        this(context, null);
    }

    public MaterialShowcaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub dims the whole window with a plain mask, unlike the library, which cuts a
        // shape out of the mask around the target.
        setBackgroundColor(0xB2000000);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        mContentText = new TextView(context);
        mContentText.setTextColor(Color.WHITE);
        mContentText.setTextSize(18);
        mDismissText = new TextView(context);
        mDismissText.setTextColor(Color.WHITE);
        mDismissText.setVisibility(GONE);
        mDismissText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        box.addView(mContentText);
        box.addView(mDismissText);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTargetTouchable && mTarget != null) {
            Rect rect = new Rect();
            mTarget.getGlobalVisibleRect(rect);
            if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return false;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mDismissOnTouch) {
            hide();
        }
        return true;
    }

    /**
     * The view is added at once, without the fade-in animation the library plays.
     */
    void show(final Activity activity) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                if (mTarget != null) {
                    // Put the text in the half of the screen that the target is not in.
                    Rect rect = new Rect();
                    mTarget.getGlobalVisibleRect(rect);
                    boolean targetLow = rect.centerY() > activity.getResources().getDisplayMetrics().heightPixels / 2;
                    ((LayoutParams) getChildAt(0).getLayoutParams()).gravity =
                            Gravity.CENTER_HORIZONTAL | (targetLow ? Gravity.TOP : Gravity.BOTTOM);
                }
                ((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialShowcaseView.this,
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (mListener != null) {
                    mListener.onShowcaseDisplayed(MaterialShowcaseView.this);
                }
            }
        };
        if (mDelay > 0) {
            activity.getWindow().getDecorView().postDelayed(action, mDelay);
        } else {
            action.run();
        }
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        // The view is removed at once, without the fade-out animation the library plays.
        parent.removeView(this);
        if (mListener != null) {
            mListener.onShowcaseDismissed(this);
        }
        if (mOnDone != null) {
            mOnDone.run();
        }
    }

    public static class Builder {

        private final MaterialShowcaseView mView;

        public Builder(Activity activity) {
            mView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            mView.mTarget = target;
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            mView.mDismissText.setText(text);
            mView.mDismissText.setVisibility(VISIBLE);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mView.mContentText.setText(text);
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            mView.mListener = listener;
            return this;
        }

        public Builder setMaskColour(int colour) {
            mView.setBackgroundColor(colour);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            mView.mDismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setTargetTouchable(boolean targetTouchable) {
            mView.mTargetTouchable = targetTouchable;
            return this;
        }

        public MaterialShowcaseView build() {
            return mView;
        }
    }
}
