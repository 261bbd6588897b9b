// Stand-in for FadingTextView (not served here): a TextView that fades through its texts, one per timeout.
package com.tomer.fadingtextview;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FadingTextView extends AppCompatTextView {

    public static final int MILLISECONDS = 1;
    public static final int SECONDS = 2;
    public static final int MINUTES = 3;

    private final Handler mHandler = new Handler();
    private String[] mTexts = new String[0];
    private int mPosition;
    private long mTimeout = 15000;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            if (mTexts.length > 0) {
                mPosition = (mPosition + 1) % mTexts.length;
                setText(mTexts[mPosition]);
                // The new text only fades in; the library fades the old text out before showing
                // the next one.
                setAlpha(0f);
                animate().alpha(1f).setDuration(Math.min(mTimeout / 2, 500));
            }
            mHandler.postDelayed(this, mTimeout);
        }
    };

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTexts(String[] texts) {
        mTexts = texts;
        mPosition = 0;
        if (texts.length > 0) {
            setText(texts[0]);
        }
        restart();
    }

    public void setTimeout(double timeout, int unit) {
        long factor = unit == MINUTES ? 60000 : unit == SECONDS ? 1000 : 1;
        mTimeout = (long) (timeout * factor);
        restart();
    }

    private void restart() {
        mHandler.removeCallbacks(mNext);
        mHandler.postDelayed(mNext, mTimeout);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mNext);
    }
}
