/*
 * Opens a PDF file twice: once in the activity's viewer for display, and once with PDFBox for the
 * page count and per-page text. openDocument configures the viewer with the activity as its load
 * and page-change listener. It then identifies the book by the MD5 hash of the file and either
 * finds its stored record or inserts a new one. saveLastPage later writes the reading position to
 * both the activity settings and that record. openDocument must succeed before getPageText or
 * saveLastPage are called. loadTableOfContents reads bookmarks from the viewer, so it needs a
 * loaded document.
 */
package com.meldania.www.readdocument;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.meldania.www.Md5Util;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a PDF in the viewer, extracts page text and keeps the book record in the database.
 */
public class PdfController {
    private MainActivity activity;
    private PDDocument pdfDocument;
    private String filePath;
    private PDFTextStripper textStripper;
    private List<Long> tocPageIds;
    private DatabaseHelper database;
    private DocumentRecord currentBook;
    private String fileName;
    private Integer currentPage = 0;
    private int pageCount;

    public PdfController(MainActivity view) {
        this.activity = view;
        this.database = view.getSettingsStore();

        try {
            // A failure here is only printed, and textStripper stays null.
            this.textStripper = new PDFTextStripper();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the bookmark tree depth first, adding each bookmark's children before the bookmark
     * itself. A parent on page 0 with children on pages 2 and 5 yields 2, 5, 0. Needs tocPageIds
     * already created by loadTableOfContents.
     */
    private void addTocEntries(List<com.shockwave.pdfium.PdfDocument.Bookmark> bookmarks) {

        for (com.shockwave.pdfium.PdfDocument.Bookmark b : bookmarks) {
            if (b.hasChildren()) {
                addTocEntries(b.getChildren());
            }

            tocPageIds.add(b.getPageIdx());
        }
    }

    private void logMessage(String message) {
        System.out.println(message);
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * PDFBox counts start and end pages from 1, so index 1 returns the text of the first page. Any
     * failure returns an empty string.
     */
    public String getPageText(int index) {
        String pageText = "";
        textStripper.setStartPage(index);
        textStripper.setEndPage(index);

        try {
            pageText = textStripper.getText(this.pdfDocument);
        } catch (Exception exception) {
            exception.printStackTrace();
            pageText = "";
        }

        return pageText;
    }

    /**
     * Writes the page both to the activity's settings and to the current book's row, as a decimal
     * string. currentBook is null until openDocument has loaded or created a record.
     */
    public void saveLastPage(Integer currentPage) {
        this.activity.saveResourceSetting(R.string.key_last_read_page, currentPage);
        this.currentBook.setPageNumber(currentPage.toString());
        this.database.saveBook(this.currentBook);
    }

    /**
     * A path to a missing file does nothing and keeps the previous document and book. The viewer
     * starts rendering before PDFBox loads its own copy of the file.
     */
    public void openDocument(String filePath) {
        this.filePath = filePath;
        File documentFile = new File(filePath);
        fileName = documentFile.getName();

        int pageNumber = 0;

        if (documentFile.exists()) {
            PDFView.Configurator configurer =
                    this.activity.getPdfView().fromFile(documentFile);

            configurer.defaultPage(pageNumber);
            configurer.enableSwipe(true);
            configurer.onPageChange(activity);
            configurer.enableDoubletap(true);
            configurer.enableAnnotationRendering(false);
            configurer.spacing(3);
            configurer.onLoad(activity);
            configurer.scrollHandle(new DefaultScrollHandle(activity));

            // Let's start to render.
            configurer.load();

            try {
                if (pdfDocument != null) {
                    // The previous document is closed, and its state dropped, before the new one
                    // loads, so a failed load leaves no stale page count or book.
                    pdfDocument.close();
                    pdfDocument = null;
                    pageCount = 0;
                    currentBook = null;
                }
                pdfDocument = PDDocument.load(new File(filePath));
                pageCount = pdfDocument.getNumberOfPages();

                // current book info
                String md5Hash = Md5Util.computeMd5(documentFile);
                // Only the hash is set, so the lookup matches on file content, and a moved or
                // renamed file still finds its record. The first match is taken.
                currentBook = new DocumentRecord(null, null, md5Hash, null);
                ArrayList<DocumentRecord> results = database.findBooks(currentBook);


                if (results.size() > 0) {
                    currentBook = results.get(0);
                    // "Y" in the public flag, stored as is_public, marks the book as public.
                    if ( (currentBook.getPublicFlag() != null) && (currentBook.getPublicFlag().equals("Y"))) {
                        logMessage("888: public");
                    } else {
                        logMessage("888: not public");
                    }

                } else {
                    // A new record stores the path and hash and leaves page and flag null.
                    // saveBook inserts it and fills in its id.
                    currentBook = new DocumentRecord(filePath, null, md5Hash, null);
                    database.saveBook(currentBook);
                    logMessage("888: save book");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }

    public void loadTableOfContents() {
        // Starts a fresh list on each call; getTableOfContents returns null until this has run.
        this.tocPageIds = new ArrayList<Long>();
        addTocEntries(activity.getPdfView().getTableOfContents());
    }

    public DocumentRecord getCurrentBook() {
        return this.currentBook;
    }
    public List<Long> getTableOfContents() {
        return this.tocPageIds;
    }

    public int getPageCount() {
        return this.pageCount;
    }
}
