/*
 * Subclass of AppCompatTextView that changes nothing; all three constructors simply delegate to
 * the superclass constructor with the same arguments, so it can be inflated from XML.
 */
package com.belterex.flashnotification.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewRobotoThin extends AppCompatTextView {
    public TextViewRobotoThin(Context context) {
        super(context);
    }

    public TextViewRobotoThin(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewRobotoThin(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
