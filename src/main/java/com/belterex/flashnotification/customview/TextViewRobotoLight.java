/*
 * Plain AppCompatTextView subclass with no added behaviour; the three constructors, for code, XML
 * inflation, and XML with a default style attribute, only forward to super.
 */
package com.belterex.flashnotification.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewRobotoLight extends AppCompatTextView {
    public TextViewRobotoLight(Context context) {
        super(context);
    }

    public TextViewRobotoLight(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewRobotoLight(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
