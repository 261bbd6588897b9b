// Stand-in for exblr dropdown-menu's DropdownListItem (not served here): a value, a text and a selected flag.
package com.exblr.dropdownmenu;

import android.text.TextUtils;

public class DropdownListItem {

    private final int mValue;
    private final String mText;
    private boolean mSelected;

    public DropdownListItem(int value, String text) {
        this(value, text, false);
    }

    public DropdownListItem(int value, String text, boolean selected) {
        mValue = value;
        mText = text;
        mSelected = selected;
    }

    public String getText() {
        return mText;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isEmptyItem() {
        return TextUtils.isEmpty(mText);
    }
}
