package in.app.symphony.symphonychat;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.MultiAutoCompleteTextView;

/**
 * Tokens are separated by spaces. A chosen name becomes an italic span followed by a space, so
 * Html.toHtml gives "<i>@Name</i> " and the comment senders can read the tagged names back.
 */
public class SpaceTokenizer2 implements MultiAutoCompleteTextView.Tokenizer {

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;
        while (i > 0 && text.charAt(i - 1) != ' ') {
            i--;
        }
        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();
        while (i < len) {
            if (text.charAt(i) == ' ') {
                return i;
            }
            i++;
        }
        return len;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == ' ') {
            end--;
        }
        String name = text.subSequence(0, end).toString();
        SpannableString sp = new SpannableString(name + " ");
        // Exclusive at both ends, so text typed after the name is not italic.
        sp.setSpan(new StyleSpan(Typeface.ITALIC), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }
}
