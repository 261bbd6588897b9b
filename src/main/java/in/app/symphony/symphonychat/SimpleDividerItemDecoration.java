/*
 * Paints light grey dividers between the rows currently laid out in a RecyclerView, spanning the
 * list's width minus its left and right padding.
 */
package in.app.symphony.symphonychat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// Draws a 1 px line under every row but the last.
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();

    public SimpleDividerItemDecoration(Context context) {
        mPaint.setColor(Color.LTGRAY);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // Stopping at childCount - 1 skips the last child on screen, which is not necessarily the
        // last item in the adapter.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the row's bottom margin. For example, a row ending at y 120
            // with a margin of 4 gets a line from y 124 to y 125.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + 1, mPaint);
        }
    }
}
