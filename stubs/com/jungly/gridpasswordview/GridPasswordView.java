// Stand-in for the GridPasswordView library: a six-digit password entry field.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Unlike the library's view, a LinearLayout with one cell per digit whose length can be set in the
 * layout, this stub is one EditText fixed at six digits.
 */
public class GridPasswordView extends EditText {
    private static final int LENGTH = 6;
    private boolean visible;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setGravity(Gravity.CENTER);
        setLetterSpacing(1f);
        setSingleLine(true);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /** Shows the digits when hidden and hides them when shown. */
    public void togglePasswordVisibility() {
        visible = !visible;
        setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        setSelection(getText().length());
    }

    public void setPassword(String password) {
        setText(password == null ? "" : password);
        setSelection(getText().length());
    }

    public String getPassWord() {
        return getText().toString();
    }

    public void clearPassword() {
        setText("");
    }

    /** A click focuses the field and brings up the keyboard for typing. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        return handled;
    }
}
