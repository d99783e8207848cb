package com.github.barteksc.pdfviewer.d;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the PDF view's scroll handle. It draws nothing.
 */
public class a_2 extends View {
    public a_2(Context context) {
        super(context);
    }
}
