// Stand-in for AutoFitEditText (not served here): a plain support EditText.
package com.autofit.et.lib;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class AutoFitEditText extends AppCompatEditText {

    public AutoFitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
