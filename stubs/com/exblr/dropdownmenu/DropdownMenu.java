// Stand-in for exblr dropdown-menu's DropdownMenu (not served here): a bar of titles, each opening its content in a PopupWindow.
package com.exblr.dropdownmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DropdownMenu extends LinearLayout {

    private final List<TextView> mTitles = new ArrayList<>();
    private final List<PopupWindow> mPopups = new ArrayList<>();
    private int mCurrent = -1;

    public DropdownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void add(String title, View content) {
        final int index = mTitles.size();
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindow popup = mPopups.get(index);
                if (popup.isShowing()) {
                    popup.dismiss();
                } else {
                    dismissCurrentPopupWindow();
                    mCurrent = index;
                    popup.showAsDropDown(DropdownMenu.this);
                }
            }
        });
        addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        mTitles.add(titleView);
        mPopups.add(popup);
        if (mCurrent < 0) {
            mCurrent = index;
        }
    }

    public void setCurrentTitle(String title) {
        if (mCurrent >= 0) {
            mTitles.get(mCurrent).setText(title);
        }
    }

    public void dismissCurrentPopupWindow() {
        if (mCurrent >= 0) {
            mPopups.get(mCurrent).dismiss();
        }
    }
}
