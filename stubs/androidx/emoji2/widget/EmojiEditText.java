// Stand-in for androidx.emoji2.widget.EmojiEditText (emoji2-views, not served here): an EditText
// that hands emoji handling on to the served emoji2-views-helper.
package androidx.emoji2.widget;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.emoji2.viewsintegration.EmojiEditTextHelper;

public class EmojiEditText extends EditText {
    private final EmojiEditTextHelper helper;

    public EmojiEditText(Context context) {
        super(context);
        helper = new EmojiEditTextHelper(this);
        // Only this listener gets wrapped; unlike androidx, setKeyListener is not overridden, so
        // later listeners are not.
        super.setKeyListener(helper.getKeyListener(getKeyListener()));
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return helper.onCreateInputConnection(super.onCreateInputConnection(outAttrs), outAttrs);
    }

    public void setMaxEmojiCount(int maxEmojiCount) {
        helper.setMaxEmojiCount(maxEmojiCount);
    }
}
