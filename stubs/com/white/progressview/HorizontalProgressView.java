// Stand-in for the ProgressView library's HorizontalProgressView (com.white.progressview), which can't be had
// here: a small working replacement, a plain horizontal ProgressBar (0..100). It inflates from XML, and
// ProgressBar's getProgress()/setProgress(int) serve both `.progress = n` and `.setProgress(n)` from Kotlin.
package com.white.progressview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class HorizontalProgressView extends ProgressBar {

    public HorizontalProgressView(Context context) {
        this(context, null);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
