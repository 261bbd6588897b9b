// Stand-in for RadioRealButtonGroup (not served here): a row of RadioRealButtons of which at most one is selected.
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RadioRealButtonGroup extends LinearLayout {

    public interface OnPositionChangedListener {
        void onPositionChanged(RadioRealButton button, int currentPosition, int lastPosition);
    }

    private int mPosition = -1;
    private OnPositionChangedListener mListener;

    public RadioRealButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setAlpha(0.5f);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPosition(indexOfChild(v));
            }
        });
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        mListener = listener;
    }

    public void setPosition(int position) {
        int last = mPosition;
        mPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
        }
        if (mListener != null && position != last) {
            mListener.onPositionChanged((RadioRealButton) getChildAt(position), position, last);
        }
    }
}
