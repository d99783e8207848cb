package com.github.barteksc.pdfviewer.b;

/**
 * Stand-in for the PDF view's load-complete listener.
 */
public interface c {
    void loadComplete(int pageCount);
}
