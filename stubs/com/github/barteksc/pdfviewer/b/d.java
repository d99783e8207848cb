package com.github.barteksc.pdfviewer.b;

/**
 * Stand-in for the PDF view's page-change listener; page is zero-based.
 */
public interface d {
    void onPageChanged(int page, int pageCount);
}
