package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the PDF view's scroll handle. It draws nothing.
 */
public class DefaultScrollHandle extends View {
    /**
     * Only this constructor here; the library also has one taking an inverted flag.
     */
    public DefaultScrollHandle(Context context) {
        super(context);
    }
}
