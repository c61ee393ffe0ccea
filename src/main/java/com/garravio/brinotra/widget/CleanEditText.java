/*
 * Combines an EditText and a clear button inflated from R.layout.clean_edit, and forwards text,
 * input type, error and focus calls to the field. The view listens to its own field, so every text
 * change, setText and setEnabled apply one rule: the clear button shows only when the field is
 * non-empty and enabled, and tapping it empties the field.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;

public class CleanEditText extends LinearLayout implements TextWatcher, View.OnClickListener {

    private ImageView clean;
    private EditText edit;
    private boolean isEnabled = true;

    public CleanEditText(Context context) {
        this(context, null);
    }

    public CleanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The one-argument constructor delegates here, so both constructors inflate the layout.
        View view = inflater.inflate(R.layout.clean_edit, null);

        edit = (EditText) view.findViewById(R.id.edit);
        edit.addTextChangedListener(this);
        clean = (ImageView) view.findViewById(R.id.clean);
        clean.setOnClickListener(this);

        // Reads a hint attribute with no namespace, so an android:hint in the XML is not picked up
        // here.
        String hint = attrs == null ? null : attrs.getAttributeValue(null, "hint");
        edit.setHint(hint);

        addView(view);
    }

    public void setText(String text) {
        // edit.setText below also fires onTextChanged, which applies the same visibility rule
        // again.
        if (text.toString().length() == 0) {
            clean.setVisibility(View.GONE);
        } else if (!isEnabled) {
            clean.setVisibility(View.GONE);
        } else {
            clean.setVisibility(View.VISIBLE);
        }
        edit.setText(text);
        // Puts the cursor after the last character.
        edit.setSelection(edit.getText().length());
    }

    /**
     * Only the inner field and the button change; the enabled state of this LinearLayout itself is
     * left as it was.
     */
    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
        edit.setEnabled(isEnabled);
        clean.setVisibility(isEnabled && edit.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setFocusable(boolean focusable) {
        edit.setFocusable(focusable);
    }

    public void setInputType(int type) {
        edit.setInputType(type);
    }

    public String getText() {
        return edit.getText().toString();
    }

    public void setError(String error) {
        edit.setError(error);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * when edit text is empty, the clean button disappears
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().length() == 0) {
            clean.setVisibility(View.GONE);
        } else if (!isEnabled) {
            clean.setVisibility(View.GONE);
        } else {
            clean.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The listener is attached to the text field; the clear button keeps this view's onClick.
     */
    public void setCleanOnClickListener(OnClickListener listener) {
        edit.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Emptying the field also triggers onTextChanged, which hides the button as well.
        edit.setText("");
        clean.setVisibility(View.GONE);
    }
}
