package in.app.symphony.symphonychat.YouTubeFeature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Draws a count in a red bubble at the top right of its bounds, for the notification bell. Draws
 * nothing while the count is empty or "0".
 */
public class BadgeDrawable extends Drawable {
    private final Paint mBadgePaint;
    private final Paint mTextPaint;
    private final Rect mTextRect = new Rect();
    private String mCount = "";
    private boolean mWillDraw;

    public BadgeDrawable(Context context) {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics());

        mBadgePaint = new Paint();
        mBadgePaint.setColor(Color.RED);
        mBadgePaint.setAntiAlias(true);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mWillDraw) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;
        // The bubble sits in the top right corner, its radius a quarter of the smaller side.
        float radius = Math.min(width, height) / 4;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, mBadgePaint);

        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTextRect);
        float textHeight = mTextRect.bottom - mTextRect.top;
        canvas.drawText(mCount, centerX, centerY + (textHeight / 2f), mTextPaint);
    }

    /**
     * Sets the count to show and redraws.
     */
    public void setCount(String count) {
        mCount = count == null ? "" : count;
        mWillDraw = !mCount.isEmpty() && !mCount.equals("0");
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
