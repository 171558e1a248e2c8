// Stand-in for Decoro's MaskFormatWatcher (served from no registry here): keeps a TextView's text formatted by a mask.
package ru.tinkoff.decoro.watchers;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.TextView;

import ru.tinkoff.decoro.MaskImpl;

/** After each change the text is laid into the mask again and the cursor kept after the same digit. */
public class MaskFormatWatcher implements TextWatcher {
    private final MaskImpl mask;
    private String formatted;
    private boolean formatting;

    public MaskFormatWatcher(MaskImpl mask) {
        this.mask = mask;
    }

    /** Formats the view's text now and on every change. */
    public void installOn(TextView textView) {
        textView.removeTextChangedListener(this);
        textView.addTextChangedListener(this);
        formatted = null;
        if (textView.length() > 0) {
            textView.setText(mask.format(textView.getText()));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        if (formatting) {
            return;
        }
        String input = text.toString();
        int cursor = Selection.getSelectionEnd(text);
        if (cursor < 0 || cursor > input.length()) {
            cursor = input.length();
        }
        String result;
        if (mask.isForbidInputWhenFilled() && formatted != null && mask.isFilled(formatted) && !mask.fits(input)) {
            result = formatted;
            cursor = Math.min(Math.max(0, cursor - (input.length() - formatted.length())), result.length());
        } else {
            result = mask.format(input);
            cursor = mask.format(input.substring(0, cursor)).length();
        }
        formatted = result;
        if (!result.equals(input)) {
            formatting = true;
            try {
                text.replace(0, text.length(), result);
            } finally {
                formatting = false;
            }
        }
        if (Selection.getSelectionEnd(text) >= 0) {
            Selection.setSelection(text, Math.min(cursor, text.length()));
        }
    }
}
