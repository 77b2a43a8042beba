package com.ralnenor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import unnamed.InterceptClickListener;

/**
 * An EditText that never edits from touch; every touch goes to its click listener instead.
 */
public class InterceptEditText extends EditText {

    private static final String TAG = InterceptEditText.class.getSimpleName();

    /**
     * Consumes all touch events; a released touch is turned into a click.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                performClick(); // Dispatch to the click listener.
                break;
            // Moves and cancels are consumed too, so scrolling and text selection never reach
            // EditText.
            default:
                return true;
        }
        // If the event isn't DOWN or UP, we will ignore everything.
        return true;
    }

    public InterceptEditText(Context context) {
        super(context);
        init();
    }

    public InterceptEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout editor preview gets no click listener.
        if (isInEditMode()) {
            return;
        }
        setOnClickListener(new InterceptClickListener(this));
    }
}
