package com.evtelin.signature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container whose drawer slides vertically. Only declared as a field type so far.
 */
public class VerticalDrawerLayout extends FrameLayout {
    public VerticalDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
