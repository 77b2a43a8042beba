package com.ralnenor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import unnamed.CardEntryListener;
import unnamed.ZipCodeEditorActionListener;
import unnamed.ZipCodeFocusListener;
import unnamed.ZipCodeInputConnection;
import unnamed.ZipCodeTextWatcher;

/**
 * The zip (or ZIP+4) field: Done closes the keyboard, and a backspace at its start goes back to
 * the CVV. The listener must be set before the field gets focus or text.
 */
public class ZipCodeEditText extends EditText {

    private CardEntryListener cardEntryListener;

    public ZipCodeEditText(Context context) {
        super(context);
        // Both constructors run init, so the listeners are there however the field is built.
        init();
    }

    public ZipCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        addTextChangedListener(new ZipCodeTextWatcher(this));
        setOnFocusChangeListener(new ZipCodeFocusListener(this));
        setOnEditorActionListener(new ZipCodeEditorActionListener(this));
    }

    public void setCardEntryListener(CardEntryListener cardEntryListener) {
        this.cardEntryListener = cardEntryListener;
    }

    /**
     * Null until setCardEntryListener is called.
     */
    public static CardEntryListener getListener(ZipCodeEditText field) {
        return field.cardEntryListener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        return new ZipCodeInputConnection(this, super.onCreateInputConnection(editorInfo), true);
    }
}
