/*
 * Runs MainActivity under Robolectric with storage permission granted and files placed in the
 * external storage root, which the file dialog lists first. It checks the initial screen and menu,
 * browsing and selecting in the file dialog, opening a PDF and resuming at its saved page, and the
 * settings and documentation dialogs. Helpers find dialog widgets by searching the latest dialog's
 * views. Every action is followed by idling the main looper, so posted work runs before the
 * assertions.
 */
package com.meldania.www.readdocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldania.www.Md5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private File root;

    @Before
    public void start() {
        // Granted before the activity starts, so the Open menu goes straight to the dialog instead
        // of requesting the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        root = Environment.getExternalStorageDirectory();
    }

    private String pageText() {
        return ((TextView) activity.findViewById(R.id.textView_page)).getText().toString();
    }

    private RecyclerView openDialog() {
        shadowOf(activity).clickMenuItem(R.id.action_open);
        shadowOf(Looper.getMainLooper()).idle();
        // The listing is the first RecyclerView in the newest dialog's view tree.
        return TestPdf.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class).get(0);
    }

    /** Each row as its name and the resource id of its icon. */
    private List<String> rows(RecyclerView list) {
        // Idle first so every row is laid out; a position without a bound view holder would give
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            ImageView icon = row.findViewById(R.id.open_file_dialog_item_image_view);
            rows.add(((TextView) row.findViewById(R.id.open_file_dialog_item_text_view)).getText()
                    + ":" + shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return rows;
    }

    private void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Button dialogButton(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (Button button : TestPdf.find(dialog.getWindow().getDecorView(), Button.class)) {
            if (button.getText().toString().equals(activity.getString(text))) {
                return button;
            }
        }
        // Fails with the missing label instead of returning null.
        throw new AssertionError("no button " + activity.getString(text));
    }

    @Test
    public void startsWithViewControlsMenuAndBoundReader() {
        assertNotNull(activity.getPdfView());
        // The label starts at Play because the state starts STOPPED, and the loading bar is
        // hidden.
        assertEquals("Play", ((Button) activity.findViewById(R.id.button_play)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Open", menu.findItem(R.id.action_open).getTitle());
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
        assertEquals("Documentation", menu.findItem(R.id.action_documentation).getTitle());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The speech engine was created with the activity as its context.
        assertEquals(activity, shadowOf(tts).getContext());
    }

    @Test
    public void fileDialogListsSortedEntriesAndMovesBetweenFolders() throws Exception {
        // A dot file must not appear in the listing.
        new File(root, ".hidden").createNewFile();
        new File(root, "Notes.txt").createNewFile();
        TestPdf.make(new File(root, "book.pdf"), new String[]{"One."});
        new File(root, "docs").mkdir();
        new File(root, "docs/inner.txt").createNewFile();

        RecyclerView list = openDialog();
        int back = R.drawable.ic_keyboard_backspace_black_48dp;
        // The parent entry comes first, then names sorted ignoring case, with folders mixed among
        // files. Each icon marks a PDF, a folder or any other file.
        assertEquals(List.of("..:" + back, "book.pdf:" + R.drawable.ic_insert_drive_file_pdf_48dp,
                "docs:" + R.drawable.ic_folder_black_48dp, "Notes.txt:" + R.drawable.ic_insert_drive_file_black_48dp),
                rows(list));

        // Position 2 is docs; opening it lists its contents under a new parent entry, and position
        // 0 goes back up to the four rows.
        tap(list, 2);
        assertEquals(List.of("..:" + back, "inner.txt:" + R.drawable.ic_insert_drive_file_black_48dp), rows(list));
        tap(list, 0);
        assertEquals(4, rows(list).size());
    }

    @Test
    public void selectingAPdfAndOkOpensItAndKeepsItsBookRow() throws Exception {
        File pdf = TestPdf.make(new File(root, "book.pdf"), new String[]{"One.", "Two."});
        RecyclerView list = openDialog();
        Button ok = dialogButton(android.R.string.ok);
        // Position 1 is book.pdf; one tap selects it and enables OK, and a second tap deselects
        // it.
        tap(list, 1);
        assertTrue(ok.isEnabled());
        tap(list, 1);
        assertFalse(ok.isEnabled());
        // After deselecting, no row is left drawn in white text.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.open_file_dialog_item_text_view);
            assertNotEquals(Color.WHITE, name.getCurrentTextColor());
        }
        // Selecting again and pressing OK opens the file through the session.
        tap(list, 1);
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The file has two pages, and the label starts at the first.
        assertEquals(2, activity.getPdfSession().getPageCount());
        assertEquals("1 / 2", pageText());
        String md5 = Md5Util.computeMd5(pdf);
        // Opening records exactly one book row under the file's MD5.
        assertEquals(1, activity.getSettingsStore().findBooks(new DocumentRecord(null, null, md5, null)).size());
    }

    @Test
    public void cancelOpensNothing() throws Exception {
        TestPdf.make(new File(root, "book.pdf"), new String[]{"One."});
        RecyclerView list = openDialog();
        tap(list, 1);
        // Cancel closes the dialog without opening the selected file or saving any book.
        dialogButton(android.R.string.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(activity.getPdfSession().getCurrentBook());
        assertEquals(0, activity.getSettingsStore().findBooks(new DocumentRecord()).size());
    }

    @Test
    public void openingABookWithALastPageShowsThatPage() throws Exception {
        File pdf = TestPdf.make(new File(root, "book.pdf"), new String[]{"One.", "Two.", "Three."});
        // The stored one-based page 2 makes loading jump to zero-based page 1.
        activity.getSettingsStore().saveBook(new DocumentRecord(pdf.getPath(), "2", Md5Util.computeMd5(pdf), null));

        activity.getPdfSession().openDocument(pdf.getPath());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, activity.getPdfView().getCurrentPage());
        // The label counts from one, so page 1 reads "2 / 3".
        assertEquals("2 / 3", pageText());
    }

    private SeekBar speedBar() {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Runs the fragment transaction now, so the settings view exists when it is looked up.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentByTag("settings").getView().findViewById(R.id.seekBar_readingSpeed);
    }

    @Test
    public void settingsShowSaveAndApplyTheReadingSpeed() {
        SeekBar bar = speedBar();
        // With nothing saved, the bar starts at the default position 9.
        assertEquals(9, bar.getProgress());
        bar.setProgress(4);
        // The position is saved and applied when tracking stops, so the test calls that listener
        // directly.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

        View settings = activity.getFragmentManager().findFragmentByTag("settings").getView();
        // Position 4 shows as 50% and reaches the player as rate 0.5.
        assertEquals("50%", ((TextView) settings.findViewById(R.id.textView_readingSpeed)).getText().toString());
        assertEquals("4", activity.getSettingsStore().getSetting("seekBar_readingSpeed"));
        Object reader = ReflectionHelpers.getField(activity, "audioPlayer");
        assertEquals(0.5f, (float) ReflectionHelpers.getField(reader, "speechRate"), 0f);

        // Dismissing and reopening reads the saved position back into the bar.
        settings.findViewById(R.id.button_settings_dismiss).performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertEquals(4, speedBar().getProgress());

        // A pitch saved before a restart is applied when the new activity's service connects:
        // position 13 gives 2.0.
        activity.saveSetting("seekBar_pitch", "13");
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        reader = ReflectionHelpers.getField(restarted, "audioPlayer");
        assertEquals(2.0f, (float) ReflectionHelpers.getField(reader, "pitch"), 0f);
    }

    @Test
    public void documentationShowsIndexHtml() {
        shadowOf(activity).clickMenuItem(R.id.action_documentation);
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        View view = activity.getFragmentManager().findFragmentByTag("documentation").getView();
        WebView webView = view.findViewById(R.id.webView);
        // With the asset base URL, relative links in the page resolve inside the app's assets.
        assertEquals("file:///android_asset/", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("reads it aloud"));
    }
}
