// Stand-in for showcaseviewlib's GuideView (not served here): a dimmed overlay on the activity with a text about a target view.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class GuideView extends FrameLayout {

    /**
     * Only center is defined here; the library also has auto.
     */
    public enum Gravity { center }

    /**
     * Only anywhere is defined here; the library also has outside and targetView.
     */
    public enum DismissType { anywhere }

    public interface GuideListener {
        void onDismiss(View view);
    }

    private final TextView mContentText;
    private View mTarget;
    private GuideListener mListener;

    public GuideView(Context context) {
        this(context, null);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dim covers the target as well; the library leaves the target uncovered and draws an
        // indicator line from the text to it.
        setBackgroundColor(0xB2000000);
        mContentText = new TextView(context);
        mContentText.setTextColor(Color.WHITE);
        mContentText.setBackgroundColor(0xFF333333);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        mContentText.setPadding(pad, pad, pad, pad);
        addView(mContentText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DismissType.anywhere, the only type there is: any touch dismisses.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }

    public void show() {
        int gravity = android.view.Gravity.CENTER;
        if (mTarget != null) {
            // Put the text below the target, or above it when the target is in the lower half.
            Rect rect = new Rect();
            mTarget.getGlobalVisibleRect(rect);
            int height = getResources().getDisplayMetrics().heightPixels;
            LayoutParams lp = (LayoutParams) mContentText.getLayoutParams();
            if (rect.centerY() > height / 2) {
                lp.bottomMargin = height - rect.top;
                gravity = android.view.Gravity.BOTTOM;
            } else {
                lp.topMargin = rect.bottom;
                gravity = android.view.Gravity.TOP;
            }
            gravity |= android.view.Gravity.CENTER_HORIZONTAL;
        }
        ((LayoutParams) mContentText.getLayoutParams()).gravity = gravity;
        ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(this);
        if (mListener != null) {
            mListener.onDismiss(mTarget);
        }
    }

    public static class Builder {

        private final GuideView mView;

        public Builder(Context context) {
            mView = new GuideView(context);
        }

        public Builder setContentText(String text) {
            mView.mContentText.setText(text);
            return this;
        }

        public Builder setGravity(Gravity gravity) {
            // Gravity.center, the only one there is, is what show() does.
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            return this;
        }

        public Builder setGuideListener(GuideListener listener) {
            mView.mListener = listener;
            return this;
        }

        public Builder setTargetView(View target) {
            mView.mTarget = target;
            return this;
        }

        public Builder setContentTextSize(int size) {
            mView.mContentText.setTextSize(size);
            return this;
        }

        public Builder setTitleTextSize(int size) {
            // No title is ever set, so there is nothing to size.
            return this;
        }

        public GuideView build() {
            return mView;
        }
    }
}
