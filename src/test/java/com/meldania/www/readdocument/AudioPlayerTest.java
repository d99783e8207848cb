/*
 * Drives the bound AudioPlayer end to end under Robolectric with a generated three-page PDF; the
 * speech engine and media player are shadows whose results the setup scripts. Each line is
 * synthesized and played as a 100 ms clip, so advancing the clock 100 ms ends one clip and lets
 * the player take the next line or turn the page. Tests press real buttons or send control
 * broadcasts, then check the spoken text, the page, the playback state and the saved page.
 */
package com.meldania.www.readdocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.meldania.www.readdocument.MainActivity.PlaybackState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private MainActivity activity;
    private TextToSpeech tts;
    private DocumentRecord book;

    @Before
    public void openBook() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the main looper's posted work lets the service connect before the book is
        // opened.
        shadowOf(Looper.getMainLooper()).idle();
        File pdf = TestPdf.make(new File(activity.getFilesDir(), "book.pdf"), new String[]{
                "Page one starts. It goes on, and ends!", "Page two: short.", "Page three; the end?"}, 0, 1, 2);
        activity.getPdfSession().openDocument(pdf.getPath());
        // Idling again lets the load finish before the book record is read.
        shadowOf(Looper.getMainLooper()).idle();
        book = activity.getPdfSession().getCurrentBook();

        // This is the engine AudioPlayer created; reporting a successful init and successful
        // synthesis lets every line be produced.
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        // Every clip lasts 100 ms with no preparation delay, matching endClip.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private void press(int button) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastLine() {
        return shadowOf(tts).getLastSynthesizeToFileText();
    }

    private void endClip() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Looks the book up by hash alone; the page is the one-based value the player saved.
     */
    private String savedPage() {
        return activity.getSettingsStore().findBooks(new DocumentRecord(null, null, book.getHash(), null))
                .get(0).getPageNumber();
    }

    @Test
    public void playReadsLineByLinePageByPageUntilTheEnd() {
        // Position 4 is rate 0.5 and position 11 is pitch 1.5, which the engine parameters below
        // hold as 50 and 150.
        activity.setSpeed(4);
        activity.setPitch(11);
        press(R.id.button_play);

        // Lines are cut at punctuation: the full stop ends this line, the comma ends the next, and
        // that next line keeps its leading space.
        assertEquals("Page one starts", lastLine());
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(50, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(PlaybackState.PLAYING, activity.getPlaybackState());
        assertEquals("Pause", ((android.widget.Button) activity.findViewById(R.id.button_play)).getText().toString());
        // The page is saved one-based as soon as reading starts.
        assertEquals("1", savedPage());

        endClip();
        assertEquals(" It goes on", lastLine());
        // The loop is bounded, so a player that never turns the page fails the assertion instead
        // of looping forever.
        for (int i = 0; i < 5 && activity.getPdfView().getCurrentPage() == 0; i++) {
            endClip();
        }
        assertEquals(1, activity.getPdfView().getCurrentPage());
        assertEquals("Page two", lastLine());
        assertEquals("2", savedPage());

        // Reading the last page to its end stops playback there, without moving past it.
        for (int i = 0; i < 20 && activity.getPlaybackState() == PlaybackState.PLAYING; i++) {
            endClip();
        }
        assertEquals(PlaybackState.STOPPED, activity.getPlaybackState());
        assertEquals(2, activity.getPdfView().getCurrentPage());
        assertEquals("3", savedPage());
        assertEquals("3", activity.getSettingsStore().getSetting(activity.getString(R.string.key_last_read_page)));
    }

    @Test
    public void playPausesAndResumesAndUnpluggingPauses() {
        press(R.id.button_play);
        press(R.id.button_play);
        assertEquals(PlaybackState.PAUSED, activity.getPlaybackState());
        press(R.id.button_play);
        assertEquals(PlaybackState.PLAYING, activity.getPlaybackState());

        // This is the same action sendControl builds for a button tagged PAUSE.
        activity.sendBroadcast(new Intent("com.meldania.www.AudioPlayer.PAUSE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackState.PAUSED, activity.getPlaybackState());
        press(R.id.button_play);
        // No clip has ended, so resuming still speaks the first line.
        assertEquals("Page one starts", lastLine());
        assertEquals(PlaybackState.PLAYING, activity.getPlaybackState());

        // Audio becoming noisy, as when headphones are unplugged, pauses reading just like the
        // pause control.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackState.PAUSED, activity.getPlaybackState());
    }

    @Test
    public void stopEndsReadingAndPlayStartsAgainAtThePageTop() {
        press(R.id.button_play);
        endClip();
        assertEquals(" It goes on", lastLine());
        // Stop halts the engine. The next play begins again from the page's first line rather than
        // the line in progress.
        press(R.id.button_stop);
        assertEquals(PlaybackState.STOPPED, activity.getPlaybackState());
        assertTrue(shadowOf(tts).isStopped());

        press(R.id.button_play);
        assertEquals("Page one starts", lastLine());
    }

    @Test
    public void nextAndPreviousMoveOnePageAndRestartReadingOnlyWhilePlaying() {
        // Moving while stopped changes the page but never starts reading.
        press(R.id.button_next);
        assertEquals(1, activity.getPdfView().getCurrentPage());
        assertEquals(PlaybackState.STOPPED, activity.getPlaybackState());
        press(R.id.button_previous);
        press(R.id.button_previous);
        assertEquals(0, activity.getPdfView().getCurrentPage());

        press(R.id.button_play);
        // While playing, a page move restarts reading at the top of the new page.
        press(R.id.button_next);
        assertEquals(1, activity.getPdfView().getCurrentPage());
        assertEquals("Page two", lastLine());
        assertEquals(PlaybackState.PLAYING, activity.getPlaybackState());
    }

    @Test
    public void aLineThatFailsToSynthesizeOrPlayStopsReading() {
        // A failed synthesis stops reading instead of leaving the state PLAYING.
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.ERROR);
        press(R.id.button_play);
        assertEquals(PlaybackState.STOPPED, activity.getPlaybackState());

        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        // With no media info the shadow player cannot play the clip, which also ends in STOPPED.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> null);
        press(R.id.button_play);
        assertEquals(PlaybackState.STOPPED, activity.getPlaybackState());
    }

    @Test
    public void fastForwardAndRewindJumpBetweenOutlineSections() {
        // Fast-forward and rewind move by outline section; in this file those sections land on
        // pages 1 and 2.
        press(R.id.button_fast_forward);
        assertEquals(1, activity.getPdfView().getCurrentPage());
        press(R.id.button_fast_forward);
        assertEquals(2, activity.getPdfView().getCurrentPage());
        press(R.id.button_rewind);
        assertEquals(1, activity.getPdfView().getCurrentPage());
        press(R.id.button_fast_forward);

        // While playing, rewind lands once on the closest earlier section; the engine speaks later.
        press(R.id.button_play);
        // A system property outlives the test, so it is cleared in finally even if the press
        // throws.
        System.setProperty("robolectric.enableShadowTtsSynthesisToFileCallbackSuppression", "true");
        try {
            press(R.id.button_rewind);
        } finally {
            System.clearProperty("robolectric.enableShadowTtsSynthesisToFileCallbackSuppression");
        }
        assertEquals(1, activity.getPdfView().getCurrentPage());
        assertEquals("Page two", lastLine());
        assertEquals(PlaybackState.PLAYING, activity.getPlaybackState());
    }

    @Test
    public void lowMemoryNotifiesAndStopsTheService() {
        AudioPlayer player = ReflectionHelpers.getField(activity, "audioPlayer");
        player.onLowMemory();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1 carries the closing_low_memory text.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(activity.getString(R.string.closing_low_memory),
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(player).isStoppedBySelf());
    }
}
