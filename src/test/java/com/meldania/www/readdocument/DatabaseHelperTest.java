/*
 * Exercises DatabaseHelper on a Robolectric database opened at version 2. Books are matched by the
 * non-null fields of a query record, saving a known book rewrites its row, and settings behave as
 * a name/value table.
 */
package com.meldania.www.readdocument;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 2);

    @Test
    public void aNewBookIsFoundByItsHashAndSavedAgainInTheSameRow() {
        DocumentRecord book = new DocumentRecord("/books/a.pdf", null, "0123abcd", null);
        database.saveBook(book);
        // Saving the same record again, now with a page, must update the row found by its hash
        // rather than add a second one.
        book.setPageNumber("4");
        database.saveBook(book);

        List<DocumentRecord> all = database.findBooks(new DocumentRecord());
        assertEquals(1, all.size());
        DocumentRecord found = database.findBooks(new DocumentRecord(null, null, "0123abcd", null)).get(0);
        assertEquals("/books/a.pdf", found.getPath());
        assertEquals("4", found.getPageNumber());
        assertEquals(book.getId(), found.getId());
    }

    @Test
    public void aPathHoldingAQuoteIsFound() {
        // The apostrophe checks that a quote in a path does not break the lookup.
        database.saveBook(new DocumentRecord("/books/it's.pdf", "2", "ffee", null));
        assertEquals("ffee", database.findBooks(new DocumentRecord("/books/it's.pdf", null, null, null)).get(0).getHash());
    }

    @Test
    public void updateSettingReplacesTheValueAndAnUnsavedNameGivesEmpty() {
        database.updateSetting(new Setting("seekBar_pitch", "3"));
        database.updateSetting(new Setting("seekBar_pitch", "12"));
        assertEquals("12", database.getSetting("seekBar_pitch"));
        // A name that was never saved reads as the empty string, the value MainActivity maps to
        // position 9.
        assertEquals("", database.getSetting("seekBar_readingSpeed"));
    }
}
