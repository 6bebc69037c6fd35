/*
 * Stand-in of com.github.mmin18.widget.RealtimeBlurView for this build: the library is served by
 * no registry this build reaches. A plain View that draws no blur; the app only looks it up and
 * sets its minimum height.
 */
package com.github.mmin18.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {
    public RealtimeBlurView(Context context) {
        super(context);
    }

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
