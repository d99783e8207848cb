package com.shockwave.pdfium;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PDF renderer's document: only its outline entries, filled by the PDFView
 * stand-in.
 */
public class PdfDocument {
    public static class Bookmark {
        private final List<Bookmark> children = new ArrayList<>();
        private final long pageIdx;

        /**
         * Holds no title, unlike the library's Bookmark, which also has getTitle.
         */
        public Bookmark(long pageIdx) {
            this.pageIdx = pageIdx;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public List<Bookmark> getChildren() {
            return children;
        }

        /** Zero-based page of the entry, -1 when it points at no page. */
        public long getPageIdx() {
            return pageIdx;
        }
    }
}
