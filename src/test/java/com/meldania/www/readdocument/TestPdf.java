/*
 * Builds small PDF files with PDFBox for tests and walks an Android view tree for views of one
 * type. make adds a page per text, then a flat outline pointing at chosen pages, saves to the
 * given file and returns it; find checks a view, then recurses into each child of a ViewGroup.
 */
package com.meldania.www.readdocument;

import android.view.View;
import android.view.ViewGroup;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: a PDF with a page for each text, and views found by type. */
final class TestPdf {
    /** Writes one page for each text; the outline has an entry for each zero-based page in sections. */
    static File make(File file, String[] pageTexts, int... sections) throws IOException {
        try (PDDocument document = new PDDocument()) {
            for (String text : pageTexts) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 12);
                    content.newLineAtOffset(50, 700);
                    content.showText(text);
                    content.endText();
                }
            }
            PDDocumentOutline outline = new PDDocumentOutline();
            for (int section : sections) {
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle("Section " + section);
                // Each section must be below pageTexts.length, since it indexes the pages just
                // added; sections 0 and 2 over three texts give entries titled Section 0 and
                // Section 2.
                item.setDestination(document.getPage(section));
                outline.addLast(item);
            }
            // The outline is set even when sections is empty, so the saved file always has one.
            document.getDocumentCatalog().setDocumentOutline(outline);
            document.save(file);
        }
        return file;
    }

    /**
     * Matches come depth-first, each parent before its children and children in index order, root
     * included when it matches; the list is empty, never null, when nothing matches.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
