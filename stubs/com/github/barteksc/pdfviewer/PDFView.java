package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PDF view, whose renderer is a native library. It opens the file with PDFBox
 * for its page count and outline, keeps the page shown and tells the listeners as the real view
 * does, but draws no page.
 */
public class PDFView extends View {
    private int currentPage;
    private int pageCount;
    private List<PdfDocument.Bookmark> tableOfContents = new ArrayList<>();
    private OnPageChangeListener onPageChangeListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public List<PdfDocument.Bookmark> getTableOfContents() {
        return tableOfContents;
    }

    /** Shows the page, kept within the document, and tells the page-change listener. */
    public void jumpTo(int page) {
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    private static void addBookmarks(PDDocument document, PDOutlineNode node,
                                     List<PdfDocument.Bookmark> bookmarks) throws IOException {
        for (PDOutlineItem item : node.children()) {
            PDPage page = item.findDestinationPage(document);
            PdfDocument.Bookmark bookmark =
                    new PdfDocument.Bookmark(page == null ? -1 : document.getPages().indexOf(page));
            addBookmarks(document, item, bookmark.getChildren());
            bookmarks.add(bookmark);
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnPageChangeListener onPageChange;
        private OnLoadCompleteListener onLoadComplete;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * Returns nothing in this stub, unlike the library's Configurator, whose option methods
         * return the Configurator so calls can be chained; the other option methods here are the
         * same.
         */
        public void defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
        }

        public void onPageChange(OnPageChangeListener onPageChange) {
            this.onPageChange = onPageChange;
        }

        public void onLoad(OnLoadCompleteListener onLoadComplete) {
            this.onLoadComplete = onLoadComplete;
        }

        /** Display options (swipe, double tap, annotations, spacing): no page is drawn here. */
        public void enableSwipe(boolean enabled) {
        }

        public void enableDoubletap(boolean enabled) {
        }

        public void enableAnnotationRendering(boolean enabled) {
        }

        public void spacing(int spacing) {
        }

        public void scrollHandle(DefaultScrollHandle scrollHandle) {
        }

        /** Opens the document, then tells the listeners on the main thread, as a loading view does. */
        public void load() {
            List<PdfDocument.Bookmark> bookmarks = new ArrayList<>();
            // Reads the whole file on the calling thread, while the library loads in the
            // background; a failure only prints the stack trace and returns, so no listener is
            // called and the earlier state stays.
            try (PDDocument document = PDDocument.load(file)) {
                pageCount = document.getNumberOfPages();
                if (document.getDocumentCatalog().getDocumentOutline() != null) {
                    addBookmarks(document, document.getDocumentCatalog().getDocumentOutline(), bookmarks);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            tableOfContents = bookmarks;
            onPageChangeListener = onPageChange;
            currentPage = defaultPage;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (onLoadComplete != null) {
                        onLoadComplete.loadComplete(pageCount);
                    }
                    jumpTo(currentPage);
                }
            });
        }
    }
}
