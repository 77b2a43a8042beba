/*
 * The field registers itself in its constructor as its own text watcher, focus listener and key
 * listener, and turns each event into one call on the CardEntryListener given there.
 */
package com.ralnenor.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import unnamed.CardEntryListener;

/**
 * The CVV field: gaining focus shows the card's back, a full CVV completes the card, and a
 * backspace at its start goes back to the expiry.
 */
public class CvvEditText extends InterceptEditText implements TextWatcher, View.OnFocusChangeListener, View.OnKeyListener {

    private CardEntryListener cardEntryListener;
    private int cvvMaxLength;

    public CvvEditText(Context context, CardEntryListener cardEntryListener) {
        super(context);
        this.cardEntryListener = cardEntryListener;
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setHint("CVC");
        setCVVMaxLength(3);
        addTextChangedListener(this);
        setOnFocusChangeListener(this);
        setOnKeyListener(this);
    }

    public void setCVVMaxLength(int cvvMaxLength) {
        this.cvvMaxLength = cvvMaxLength;
        // setFilters replaces any earlier filters on this field with the single length filter.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(cvvMaxLength)});
    }

    public void afterTextChanged(Editable editable) {
        // Exact equality suffices because the filter keeps the length at or below the limit; e.g.
        // the third digit of a three-digit CVV fires it.
        if (editable.length() == cvvMaxLength) {
            cardEntryListener.onCardComplete();
        }
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            cardEntryListener.onShowBack();
        }
    }

    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only a delete key-down with the cursor at the start moves back, so deletes inside the
        // text still remove digits.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && getSelectionStart() == 0) {
            cardEntryListener.onCvvFocus();
            // true consumes the key so the field does not handle it too.
            return true;
        }
        return false;
    }
}
