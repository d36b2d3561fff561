/*
 * Builds one horizontal input row in code: an EditText that takes the free width, followed by a
 * "get verification code" text used as a button. setType picks the keyboard and input kind, and
 * shows that button only for the code type. Each edit is forwarded to one OnGduEditListener in two
 * calls, and each tap on the button to one OnVerifyClickListener. Both listeners are read when the
 * event happens, so they can be set at any time; while one is null its events are dropped.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.phonedrone.R;

/**
 * An input row of the account screens: a text field and, for a verification code, a
 * "get code" button beside it. setType chooses the kind of input: 1 phone number, 2 e-mail,
 * 3 password, 4 verification code.
 */
public class GduEditTextView extends LinearLayout {

    /**
     * These are the values setType accepts. Any other value gives plain text input and hides the
     * code button.
     */
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_EMAIL = 2;
    public static final int TYPE_PASSWORD = 3;
    public static final int TYPE_VERIFY_CODE = 4;

    /**
     * For one edit, onTextChanging is called first with the changed text, then onTextChanged with
     * the field's Editable, following the TextWatcher order.
     */
    public interface OnGduEditListener {
        /** The text while it is being changed. */
        void onTextChanging(CharSequence content);

        /** The text after a change. */
        void onTextChanged(Editable content);
    }

    public interface OnVerifyClickListener {
        void onVerifyCodeClick();
    }

    private EditText editText;
    private TextView verifyButton;
    private OnGduEditListener onGduEditListener;
    private OnVerifyClickListener onVerifyClickListener;

    public GduEditTextView(Context context) {
        super(context);
        init(context);
    }

    public GduEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // A width of 0 with weight 1 gives the field all the width the button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        verifyButton = new TextView(context);
        verifyButton.setText(R.string.get_verification_code);
        verifyButton.setTextColor(Color.rgb(0xEF, 0x4E, 0x22));
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        verifyButton.setPadding(pad, pad, pad, pad);
        // Stays hidden and takes no space until setType chooses TYPE_VERIFY_CODE.
        verifyButton.setVisibility(View.GONE);
        verifyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onVerifyClickListener != null) {
                    onVerifyClickListener.onVerifyCodeClick();
                }
            }
        });
        addView(verifyButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onGduEditListener != null) {
                    onGduEditListener.onTextChanging(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onGduEditListener != null) {
                    // The Editable is the field's own text. Changing it inside the listener
                    // changes the field and runs this watcher again.
                    onGduEditListener.onTextChanged(s);
                }
            }
        });
    }

    public void setType(int type) {
        switch (type) {
            case TYPE_PHONE:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case TYPE_EMAIL:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case TYPE_PASSWORD:
                // The password variation only masks characters when combined with the text class.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case TYPE_VERIFY_CODE:
                // The number class brings up a digit keyboard without sign or decimal point.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
        // Set on every call, so switching from the code type to another type hides the button
        // again.
        verifyButton.setVisibility(type == TYPE_VERIFY_CODE ? View.VISIBLE : View.GONE);
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    /** The text typed, trimmed. */
    public String getText() {
        // Only the returned copy is trimmed; for example, " 123 " gives "123" while the field
        // keeps its spaces.
        return editText.getText().toString().trim();
    }

    public void setOnGduEditListener(OnGduEditListener listener) {
        // Replaces any earlier listener; null stops forwarding.
        this.onGduEditListener = listener;
    }

    public void setOnVerifyClickListener(OnVerifyClickListener listener) {
        this.onVerifyClickListener = listener;
    }
}
