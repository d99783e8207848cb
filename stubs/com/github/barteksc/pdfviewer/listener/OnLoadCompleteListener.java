package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for the PDF view's load-complete listener.
 */
public interface OnLoadCompleteListener {
    void loadComplete(int pageCount);
}
