/*
 * Hosts the reader screen and links three collaborators: the PDF session, the settings database,
 * and the AudioPlayer service, which is bound in onCreate and unbound in onDestroy. The PDF
 * session opens files and reports load and page events back here. Menu actions open the file
 * dialog (after asking for storage permission on newer Android), the settings dialog or the
 * documentation. Saved seek bar positions become speech rate and pitch only once the service
 * connects, because both setters need the bound player. Playback state is kept here, and other
 * code changes it through setPlaybackState, which also relabels the play button.
 */
package com.meldania.www.readdocument;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import app.filedialog.FileDialog;

/**
 * The app's screen: the PDF view, the reading controls and the menu. It joins the PDF session,
 * the settings store and the bound AudioPlayer service.
 */
public class MainActivity extends Activity implements OnLoadCompleteListener,
        OnPageChangeListener {

    public enum PlaybackState {PLAYING, PAUSED, STOPPED}

    private PDFView pdfView;
    private PdfController pdfSession;
    private DatabaseHelper settingsStore;
    private AudioPlayer audioPlayer;
    /**
     * Starts STOPPED; the button label follows it only when it is changed through
     * setPlaybackState.
     */
    private PlaybackState playbackState = PlaybackState.STOPPED;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Saved rate and pitch are applied here rather than in onCreate, because setSpeed and
            // setPitch dereference audioPlayer, which is null until this callback runs.
            audioPlayer = ((AudioPlayer.LocalBinder) service).getService();
            audioPlayer.attachActivity(MainActivity.this);
            setSpeed(savedPosition("seekBar_readingSpeed"));
            setPitch(savedPosition("seekBar_pitch"));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this, setSpeed and setPitch would fail until the service reconnects.
            audioPlayer = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pdfView = findViewById(R.id.pdfView);
        // Opened at version 2, as SettingsFragment opens it, so neither downgrades the other.
        settingsStore = new DatabaseHelper(this, null, null, 2);
        pdfSession = new PdfController(this);
        bindService(new Intent(this, AudioPlayer.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_open:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The dialog then opens from onRequestPermissionsResult once the permission is
                    // granted. Below M the permission is granted at install, so the dialog opens
                    // at once.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    openFileDialog();
                }
                return true;
            case R.id.action_settings:
                SettingsFragment settings = new SettingsFragment();
                settings.setActivity(this);
                settings.show(getFragmentManager(), "settings");
                return true;
            case R.id.action_documentation:
                new DocumentationFragment().show(getFragmentManager(), "documentation");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked, and a refusal simply leaves the dialog closed.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openFileDialog();
        }
    }

    private void openFileDialog() {
        new FileDialog(this).setListener(new FileDialog.Listener() {
            @Override
            public void onSelect(String path) {
                pdfSession.openDocument(path);
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    /** Sends the control broadcast named by the button's tag to AudioPlayer. */
    public void sendControl(View button) {
        sendBroadcast(new Intent("com.meldania.www.AudioPlayer." + button.getTag()));
    }

    @Override
    public void loadComplete(int pageCount) {
        pdfSession.loadTableOfContents();
        DocumentRecord book = pdfSession.getCurrentBook();
        // saveLastPage stores the page one-based.
        if (book != null && book.getPageNumber() != null) {
            // A stored "2" jumps to zero-based page 1, which shows as "2 / 3" for a three-page
            // book.
            jumpToPage(Integer.parseInt(book.getPageNumber()) - 1);
        }
    }

    /**
     * page is zero-based, so the first page of a two-page file shows as "1 / 2".
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        ((TextView) findViewById(R.id.textView_page)).setText((page + 1) + " / " + pageCount);
    }

    public PDFView getPdfView() {
        return pdfView;
    }

    public PdfController getPdfSession() {
        return pdfSession;
    }

    public DatabaseHelper getSettingsStore() {
        return settingsStore;
    }

    public void jumpToPage(int page) {
        pdfView.jumpTo(page);
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    /**
     * The play button reads Pause only while PLAYING; PAUSED and STOPPED both show Play.
     */
    public void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
        ((Button) findViewById(R.id.button_play)).setText(
                playbackState == PlaybackState.PLAYING ? R.string.pause : R.string.play);
    }

    public void showLoading() {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    public void saveSetting(String name, String value) {
        settingsStore.updateSetting(new Setting(name, value));
    }

    /**
     * The name is the resource's text. A null value is stored as the text "null", because
     * String.valueOf takes its Object overload here.
     */
    public void saveResourceSetting(int nameResource, Integer value) {
        saveSetting(getString(nameResource), String.valueOf(value));
    }

    public String[] getPlaybackSpeeds() {
        return getResources().getStringArray(R.array.playback_speeds);
    }

    /** The saved seek bar position, or 9, the bars' default, when none is saved. */
    private int savedPosition(String name) {
        String value = settingsStore.getSetting(name);
        // getSetting gives an empty string for an unsaved name, as DatabaseHelperTest shows; any
        // other non-numeric value throws NumberFormatException.
        return value.equals("") ? 9 : Integer.parseInt(value);
    }

    public void setSpeed(int position) {
        // position indexes the playback_speeds array, so it must be within its bounds; the tests
        // see position 4 give rate 0.5.
        audioPlayer.setSpeechRate(Float.parseFloat(getPlaybackSpeeds()[position]));
    }

    public void setPitch(int position) {
        // Pitch reads the same array as speed; the tests see position 13 give pitch 2.0.
        audioPlayer.setPitch(Float.parseFloat(getPlaybackSpeeds()[position]));
    }
}
