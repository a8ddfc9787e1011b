/*
 * Adds nothing to AppCompatTextView: each of its three constructors hands its arguments straight
 * to the matching superclass constructor, so it can be named in layouts like any text view.
 */
package com.belterex.flashnotification.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewRobotoCond extends AppCompatTextView {

    public TextViewRobotoCond(Context context) {
        super(context);
    }

    public TextViewRobotoCond(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewRobotoCond(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
