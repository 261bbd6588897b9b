// Stand-in for Toasty (not served here): plain Toasts, with the configured text colour and size applied to the text.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

public class Toasty {

    private static int sTextColor = Color.WHITE;
    private static int sTextSize = 16;

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        SpannableString text = new SpannableString(message);
        text.setSpan(new ForegroundColorSpan(sTextColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new AbsoluteSizeSpan(sTextSize, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return Toast.makeText(context, text, duration);
    }

    public static class Config {

        private int mTextColor = sTextColor;
        private int mTextSize = sTextSize;

        public static Config getInstance() {
            return new Config();
        }

        public Config setSuccessColor(int color) {
            // A plain Toast keeps the system background, so there is nothing to colour.
            return this;
        }

        public Config setTextColor(int color) {
            mTextColor = color;
            return this;
        }

        public Config setTextSize(int sizeInSp) {
            mTextSize = sizeInSp;
            return this;
        }

        public void apply() {
            sTextColor = mTextColor;
            sTextSize = mTextSize;
        }
    }
}
