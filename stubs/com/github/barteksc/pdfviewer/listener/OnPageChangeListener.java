package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for the PDF view's page-change listener; page is zero-based.
 */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
