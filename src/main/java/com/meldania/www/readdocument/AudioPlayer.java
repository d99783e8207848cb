/*
 * Reads the PDF page shown in the attached activity aloud as a bound service. readPage splits the
 * page text into phrases at punctuation, and readNextLine synthesizes the current phrase into a
 * cached wav file with TextToSpeech. When synthesis finishes, playPageAudio plays that file, and
 * its completion calls readNextLine again until the pages run out. The phrase list, lineIndex,
 * pageNumber and the audio file array are shared across these callbacks. attachActivity must run
 * before any control action and prepareAudioFiles before the first synthesis, since both the
 * activity and audioFiles are used without null checks.
 */
package com.meldania.www.readdocument;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AudioPlayer extends Service implements MediaPlayer.OnCompletionListener {

	private final IBinder binder;
	private PowerManager.WakeLock wakeLock;
	/**
	 * 1-based number of the page being read; compared with the view's page to detect that the user
	 * moved elsewhere.
	 */
	private Integer pageNumber;
	private BecomingNoisyReceiver noisyReceiver;
	private IntentFilter noisyFilter;
	private PdfController document;
	private MediaPlayer mediaPlayer;
	private ControlReceiver controlReceiver;
	/**
	 * Set on pause so the next PLAY action restarts the current file instead of reading anew.
	 */
	private boolean resumable;
	/**
	 * Phrases of the current page and the index of the next one to synthesize; lines stays null
	 * until readPage first runs.
	 */
	private ArrayList<String> lines;
	private int lineIndex;
	private TextToSpeech textToSpeech;
	private float speechRate = 1;
	private float pitch = 1;
	MainActivity activity;
	private File[] audioFiles;
	private int fileIndex;
	/**
	 * Checked by the playback completion listener; when set, reading ends after the current phrase
	 * instead of continuing.
	 */
	boolean stopSpeaking;

	public AudioPlayer() {

		controlReceiver = new ControlReceiver();
		noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		noisyReceiver = new BecomingNoisyReceiver();
		pageNumber = 0;
		binder = new LocalBinder();

	}

    /**
     * Class for clients to access.
     */
    class LocalBinder extends Binder {
        AudioPlayer getService() {
            return AudioPlayer.this;
        }
    }

    /**
     * Spaced and unspaced ellipses become one period, and each whitespace character, such as a
     * newline, becomes one space; runs of spaces are not collapsed.
     */
    private String getPageText(int pageNumber){

    	String pageText = document.getPageText(pageNumber);
    	pageText = pageText.replaceAll("\\. \\. \\.", ".");
    	pageText = pageText.replaceAll("\\.\\.\\.", ".");
    	pageText = pageText.replaceAll("\\s", " ");
    	return pageText;

	}

	/**
	 * Plays the synthesized file for the current phrase; page numbers outside 1 to the document's
	 * page count are ignored.
	 */
	private void playPageAudio(Integer givenPageNumber){

    	if(givenPageNumber > 0 && givenPageNumber <= document.getPageCount()) {

			if(mediaPlayer == null){

				mediaPlayer = new MediaPlayer();

			}

			// reset returns a reused player to the idle state, which setDataSource requires.
			mediaPlayer.reset();

			Uri uri = Uri.fromFile(audioFiles[fileIndex]);

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			try {

				log("666: " + "playPageAudio(" + givenPageNumber + ")");
				mediaPlayer.setDataSource(getApplicationContext(), uri);
				// prepare is synchronous and reads the whole written file, which is why this runs
				// from the synthesis onDone callback.
				mediaPlayer.prepare();
				if (!mediaPlayer.isPlaying()) {

					// Replaces any earlier listener on the player; it either ends reading when
					// stopSpeaking is set or renews the wake lock and continues with the next
					// phrase.
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {

							log("666: completionListener stopSpeaking" + stopSpeaking);
							if(stopSpeaking) {
								stopSpeaking = false;
								activity.setPlaybackState(MainActivity.PlaybackState.STOPPED);
								unregisterNoisyReceiver();
							}else{

								acquireWakeLock();
								readNextLine();

							}

						}
					});

					mediaPlayer.start();
				}


			} catch (Exception e) {
				e.printStackTrace();
				// Any setup or playback failure ends reading rather than skipping to the next
				// phrase.
				stopAfterError();
			}

		}


	}

	/**
	 * Shows reading as stopped after a line fails. Engine callbacks come on another thread, so the
	 * views change on the main thread.
	 */
	private void stopAfterError() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.hideLoading();
				activity.setPlaybackState(MainActivity.PlaybackState.STOPPED);
				unregisterNoisyReceiver();
			}
		});
	}

	private void log(String string) {

		System.out.println(string);

	}

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	private void releasePlayer() {

		if (mediaPlayer == null) {
			return;
		}

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}

		mediaPlayer.release();
		mediaPlayer = null;
	}

	/**
	 * unregisterReceiver throws when the receiver is not registered, such as when a stop path runs
	 * twice; the exception is swallowed.
	 */
	private void unregisterNoisyReceiver() {
		try {
			unregisterReceiver(noisyReceiver);
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * Takes the wake lock for up to ten minutes if it exists and is not held; since this runs
	 * after each phrase, a lapsed lock is taken again while reading goes on. A SecurityException
	 * is ignored.
	 */
	private void acquireWakeLock() {

		try {
			if (wakeLock != null && !wakeLock.isHeld()) {
				wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
			}
		} catch (SecurityException e) {

		}

	}

	/**
	 * Pauses playback when audio output is about to become noisy, such as headphones being
	 * unplugged, and marks it resumable so the next PLAY continues the same file.
	 */
	public class BecomingNoisyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
					mediaPlayer.pause();
					resumable = true;
					activity.setPlaybackState(MainActivity.PlaybackState.PAUSED);
				}
			} catch (Exception e) {
				e.getLocalizedMessage();
			}
		}
	}

	/**
	 * Re-reads if the view's page no longer matches pageNumber, synthesizes the next phrase if any
	 * remain, moves on when the page's phrases are used up, and otherwise ends in the stopped
	 * state.
	 */
	private void readNextLine(){

		log("666: readNextLine()" + " lineIndex: " + lineIndex + " lines.size(): " + lines.size() + " speechRate:" + speechRate + " pitch:" + pitch);

		// The view counts pages from 0 while pageNumber counts from 1.
		int currentPage = activity.getPdfView().getCurrentPage() + 1;

		log("666: currentPage: " + currentPage + " pageNumber: " + pageNumber);

		if(currentPage != pageNumber) {//the user skipped more than one page
			log("666: " + "the user skipped more than one page");
			activity.jumpToPage(currentPage - 1);
			readPage();

		}else if(lineIndex < lines.size()) {
			log("666: " + "There are lines of text to read on the current page.");

			setUtteranceListener();
			textToSpeech.setSpeechRate(speechRate);
			textToSpeech.setPitch(pitch);
			// Synthesis is asynchronous; the utterance listener's onDone starts playback of the
			// written file.
			textToSpeech.synthesizeToFile(lines.get(lineIndex), null, audioFiles[fileIndex], pageNumber.toString());

		}else if(currentPage < document.getPageCount()){

			log("666: " + "No more lines of text from the current page, but there are more pages to read.");
			// pageNumber is 1-based and jumpToPage takes a 0-based index, so this shows the
			// following page: after page 3, jumpToPage(3) shows page 4 and readPage reads it.
			activity.jumpToPage(pageNumber);
			readPage();

		}else{

			activity.setPlaybackState(MainActivity.PlaybackState.STOPPED);
			unregisterNoisyReceiver();

		}

	}

	/**
	 * Creates 0.wav and 1.wav in the cache directory, empties each, then takes the wake lock
	 * before reading starts.
	 */
	public void prepareAudioFiles(){

		fileIndex=0;
		audioFiles = new File[2];

		for(int i =0; i < audioFiles.length; i++){
			audioFiles[i] = new File(this.getCacheDir(), i + ".wav");

			try {
				//Clears/resets audio file to zero bytes
				FileOutputStream fileOutputStream = new FileOutputStream(audioFiles[i], true);
				FileChannel outChan = fileOutputStream.getChannel();
				outChan.truncate(0);
				outChan.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}


		acquireWakeLock();

	}


	public void setSpeechRate(float speechRate){

		this.speechRate = speechRate;

	}

	/**
	 * Takes the document from the activity and builds a new speech engine; the language is set
	 * only once onInit reports success, before which the engine is not usable.
	 */
	public void attachActivity(MainActivity activity){

		this.activity = activity;

		this.document = activity.getPdfSession();

		// A speech engine from an earlier attach is shut down before it is replaced.
		if (this.textToSpeech != null) {
			this.textToSpeech.shutdown();
		}
		this.textToSpeech = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					textToSpeech.setLanguage(Locale.getDefault());
				} else {
					Toast.makeText(getApplicationContext(), "Feature not Supported.",
							Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * Reinstalled before each synthesis; onDone starts playback and then advances lineIndex, so
	 * the later playback completion reads the following phrase.
	 */
	public void setUtteranceListener(){

			textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onDone(String utteranceId) {

					playPageAudio(pageNumber);

					lineIndex += 1;
				}

				@Override
				public void onError(String utteranceId) {
					log("666: error speaking text: " + utteranceId);
					// A synthesis error stops reading instead of skipping the phrase.
					stopAfterError();
				}

				@Override
				public void onStart(String utteranceId) {

					try {
						// Each synthesis start hides the loading indicator that PLAY shows; a
						// failure there is only logged.
						activity.hideLoading();
					}catch(Exception e){
						e.printStackTrace();
					}

				}
			});


	}



	public void setPitch(float pitch){

		this.pitch = pitch;

	}

	/**
	 * Records the page shown in the view as the last one read, splits its text into phrases and
	 * starts reading the first.
	 */
	public void readPage(){

		try {


			int currentPage = activity.getPdfView().getCurrentPage()+1;


			log("666: 431 current page: " + currentPage);

			pageNumber = currentPage;

			document.saveLastPage(pageNumber);

			try {


				Bundle params = new Bundle();
				params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
				String fullText = getPageText(pageNumber);
				fullText = fullText.replaceAll("\\. \\. \\.", ".");
				// Exclamation and question marks, commas, colons, semicolons and ellipses all
				// become periods and runs of periods collapse to one, so "Hi, there! Ok" becomes
				// "Hi. there. Ok" and splits into "Hi", " there" and " Ok".
				fullText = fullText.replaceAll("!", ".");
				fullText = fullText.replaceAll("\\?", ".");
				fullText = fullText.replaceAll("\\.\\.\\.", ".");
				fullText = fullText.replaceAll(",", ".");
				fullText = fullText.replaceAll("!", ".");
				fullText = fullText.replaceAll(":", ".");
				fullText = fullText.replaceAll(";", ".");
				fullText = fullText.replaceAll("\\?", ".");
				fullText = fullText.replaceAll("\\.{2,}", ".");

				String[] textArray = fullText.split("\\.");

				lines = new ArrayList<String>();
				Collections.addAll(lines, textArray);
				// A new page always starts from its first phrase.
				lineIndex = 0;

				readNextLine();

			} catch (Exception e) {
				e.printStackTrace();
			}


		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Releases the finished player and continues with the next phrase; releasePlayer nulls the
	 * field, so playPageAudio builds a new one.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {

       releasePlayer();
       log("666: on completion");
       readNextLine();

	}

	/**
	 * Registers ControlReceiver for the seven playback actions and creates, but does not acquire,
	 * a partial wake lock; a player exists from the start so ControlReceiver can query isPlaying.
	 */
	@Override
	public void onCreate() {
		log("666: AudioPlayer: onCreate() called");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.meldania.www.AudioPlayer.STOP");
		intentFilter.addAction("com.meldania.www.AudioPlayer.PLAY");
		intentFilter.addAction("com.meldania.www.AudioPlayer.PAUSE");
		intentFilter.addAction("com.meldania.www.AudioPlayer.NEXT");
		intentFilter.addAction("com.meldania.www.AudioPlayer.PREVIOUS");
		intentFilter.addAction("com.meldania.www.AudioPlayer.REWIND");
		intentFilter.addAction("com.meldania.www.AudioPlayer.FAST_FORWARD");

		registerReceiver(controlReceiver, intentFilter);

		// Get an instance of the PowerManager.
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

		// Create a wake lock and keep the phone awake while reading the document
		if (powerManager != null) {
			wakeLock = powerManager
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PdfToAudio:ReadDocumentLock");
		}

		mediaPlayer = new MediaPlayer();
	}

	/**
	 * Releases the player and wake lock, unregisters ControlReceiver and shuts down the speech
	 * engine.
	 */
	@Override
	public void onDestroy() {
		releasePlayer();
		releaseWakeLock();
		unregisterReceiver(controlReceiver);
		if (textToSpeech != null) {
			textToSpeech.shutdown();
		}
	}


	/**
	 * Handles playback control actions; currentPage here is the view's 0-based index, unlike the
	 * 1-based value in readNextLine.
	 */
	private class ControlReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			log("666: intent received: " + action);
			int currentPage = activity.getPdfView().getCurrentPage();
			if ("com.meldania.www.AudioPlayer.PLAY".equals(action)) {

				// PLAY toggles: a playing file is paused, a paused one resumes, and otherwise
				// reading starts afresh.
				if(mediaPlayer.isPlaying()){

					log("666: 159 if(mediaPlayer.isPlaying())");
					mediaPlayer.pause();
					resumable = true;
					activity.setPlaybackState(MainActivity.PlaybackState.PAUSED);
					unregisterNoisyReceiver();

				}else if(resumable) {

					log("666: 164 else if (canResume");
					resumable = false;
					mediaPlayer.start();
					activity.setPlaybackState(MainActivity.PlaybackState.PLAYING);

				}else{

					log("666: 169 else");
					activity.showLoading();
					activity.setPlaybackState(MainActivity.PlaybackState.PLAYING);
					prepareAudioFiles();
					try {
						// readNextLine throws when no page has been split yet, lines being null,
						// so reading falls back to readPage.
						readNextLine();
					}catch(Exception e){
						readPage();
					}

				}

				// Registered after every PLAY branch, the pause branch included.
				registerReceiver(noisyReceiver, noisyFilter);

			}else if("com.meldania.www.AudioPlayer.PAUSE".equals(action)){

				try {

					if (mediaPlayer != null) {

						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							resumable = true;
							activity.setPlaybackState(MainActivity.PlaybackState.PAUSED);

						}
					}

				}catch(Exception e){
					e.printStackTrace();
				}

			
			}else if("com.meldania.www.AudioPlayer.NEXT".equals(action)){

				try {
					resumable = false;
					// currentPage is 0-based, so currentPage + 1 is the following page's index.
					activity.jumpToPage(currentPage + 1);

					if(mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						activity.setPlaybackState(MainActivity.PlaybackState.PLAYING);
						readPage();
					}else{
						activity.setPlaybackState(MainActivity.PlaybackState.STOPPED);
					}


				}catch(Exception e){
					e.printStackTrace();
				}

			}else if("com.meldania.www.AudioPlayer.PREVIOUS".equals(action)) {

				try {
					resumable = false;
					// Clamping keeps the jump index at 0 or more: on the first page, currentPage 0
					// becomes 1 and the jump goes to 0.
					if(currentPage < 1){
						currentPage = 1;
					}
					activity.jumpToPage(currentPage - 1);

					if(mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						activity.setPlaybackState(MainActivity.PlaybackState.PLAYING);
						readPage();
					}else{
						activity.setPlaybackState(MainActivity.PlaybackState.STOPPED);
					}


				}catch(Exception e){
					e.printStackTrace();
				}

			}else if("com.meldania.www.AudioPlayer.FAST_FORWARD".equals(action)) {

				try {
					List<Long> sections = document.getTableOfContents();

					resumable = false;

					// Jumps to the first section whose page lies after the current index; with
					// entries 0, 5, 12 and currentPage 5 it jumps to 12, and setting i to the size
					// ends the loop after that one jump.
					for(int i = 0; i < sections.size(); i++){

						Long section = sections.get(i);
						if(currentPage < section){

							activity.jumpToPage(section.intValue());

							if(mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
								activity.setPlaybackState(MainActivity.PlaybackState.PLAYING);
								readPage();
							}else{
								activity.setPlaybackState(MainActivity.PlaybackState.STOPPED);
							}

							i = sections.size();

						}

					}

				}catch(Exception e){
					e.printStackTrace();
				}

			}else if("com.meldania.www.AudioPlayer.REWIND".equals(action)) {

				try {
					List<Long> sections = document.getTableOfContents();

					resumable = false;

					// Passes over sections while the next one also lies before the current page,
					// jumps once to the last that does, and stops at the first that does not. With
					// ascending entries, that jump lands on the closest earlier section.
					for(int i = 0; i < sections.size(); i++){

						// With entries 0, 5, 12 and currentPage 10, entry 0 is passed over because
						// 5 also lies before 10, entry 5 is jumped to, and entry 12 ends the loop.
						Long section = sections.get(i);
						if(i + 1 < sections.size() && currentPage > sections.get(i + 1)){
							continue;
						}
						if(currentPage > section){

							activity.jumpToPage(section.intValue());

							if(mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
								activity.setPlaybackState(MainActivity.PlaybackState.PLAYING);
								readPage();
							}else{
								activity.setPlaybackState(MainActivity.PlaybackState.STOPPED);
							}

						}else{
							i = sections.size();
						}

					}

				}catch(Exception e){
					e.printStackTrace();
				}

			}else if("com.meldania.www.AudioPlayer.STOP".equals(action)){

					// STOP halts synthesis and playback and resets the phrase position to the
					// start of the page.
					resumable = false;


					if (textToSpeech != null) {

						textToSpeech.stop();

						unregisterNoisyReceiver();

						lineIndex = 0;

					}

					try {
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {

							mediaPlayer.stop();
						}
					}catch(Exception e){
						e.printStackTrace();
					}


					activity.hideLoading();

					activity.setPlaybackState(MainActivity.PlaybackState.STOPPED);

			}


		}
	}

	@Override
	public void onLowMemory() {

		// Posts a notification with the closing_low_memory text, then stops the service.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		String contentText = getString(R.string.closing_low_memory);
		try {
			Notification notification = new Notification.Builder(getApplicationContext())
					.setContentText(contentText)
					.setSmallIcon(R.mipmap.read_document)
					.setWhen(System.currentTimeMillis()).build();
			if (notificationManager != null) {
				notificationManager.notify(1, notification);
			}

		}catch(Exception e){
			e.printStackTrace();
		}

		stopSelf();
	}



}
