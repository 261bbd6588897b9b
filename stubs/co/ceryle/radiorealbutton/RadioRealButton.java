// Stand-in for RadioRealButton (not served here): a button with a text (android:text) inside a RadioRealButtonGroup.
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class RadioRealButton extends AppCompatButton {

    public RadioRealButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
