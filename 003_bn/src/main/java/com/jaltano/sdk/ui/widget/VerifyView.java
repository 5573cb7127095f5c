/*
 * Wraps one numeric EditText in a LinearLayout to take an SMS code of at most LENGTH digits.
 * Callers read the code with getContent and can call input to focus the field and open the
 * keyboard.
 */
package com.jaltano.sdk.ui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The 6-digit SMS code field.
 */
public class VerifyView extends LinearLayout {
    public static final int LENGTH = 6;
    private final EditText inputView;

    public VerifyView(Context context) {
        this(context, null);
    }

    public VerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputView = new EditText(context);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter caps both typing and pasting at LENGTH digits but allows shorter codes, so
        // callers must check the length themselves.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        inputView.setHint("------");
        addView(inputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Focuses the field and brings up the keyboard. */
    public void input() {
        inputView.requestFocus();
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // SHOW_IMPLICIT is a request the system may ignore; with no manager the keyboard is
            // skipped.
            manager.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public EditText getInputView() {
        return inputView;
    }

    public String getContent() {
        // Returns the text as typed, untrimmed, and empty when nothing has been entered.
        return inputView.getText().toString();
    }
}
