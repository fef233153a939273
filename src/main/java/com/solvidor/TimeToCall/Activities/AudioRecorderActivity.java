/*
 * Records an AAC note in an MPEG-4 file with MediaRecorder, or in player mode plays an existing
 * one, and lets the user replay it before a SendTask is started. The state field drives the UI:
 * setState relabels the action button and on the first IdleWithData swaps in a seek bar, while
 * updateTimeDisplay reads the player or the recording clock into the progress bar and time texts.
 * Recording goes through startRecording, then stopRecording, then SaveTask, and every playback
 * call needs a prepared player. The state ordinal is saved with the instance and reapplied when
 * the activity is recreated.
 */
package com.solvidor.TimeToCall.Activities;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvidor.Shared.UI.ExpandingLinearLayout;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.SoundPlayer;
import com.solvidor.components.SolvidorActivity;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.DebugUtils;

import java.util.Locale;

public class AudioRecorderActivity extends SolvidorActivity {

	private LocalizedStrings strings;
	private TextView actionText;
	private RelativeLayout actionButtons;
	private TextView elapsedTimeText;
	private TextView remainingTimeText;
	private ExpandingLinearLayout sendContainer;
	LinearLayout background;
	ProgressBar progressBar;
	Button cancelButton;
	MediaPlayer player;
	MediaRecorder recorder;
	int userNotAvailablePromptId;
	Handler handler;
	long recordStartTime;
	/**
	 * Slides the panel up from one own height below its place into its place; slideOutAnimation
	 * reverses this, and both get animationDuration in initContent.
	 */
	final TranslateAnimation slideInAnimation = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 1,
			TranslateAnimation.RELATIVE_TO_SELF, 0);;
			final TranslateAnimation slideOutAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
					0, TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1);
			final int animationDuration = 300;	//Duration for the send box slide animation.
			/**
			 * Once set, startRecording does nothing while it stays non-null, just as while
			 * recorder is non-null.
			 */
			Thread recordingThread;
			Runnable timeoutTask;
			
			/**
			 * Current recorder state; setState assigns it only after updating the UI, and
			 * updateTimeDisplay and stopCurrentAction branch on it.
			 */
			RecorderState state = RecorderState.IdleNoData;
			/**
			 * Every playback call (start, stop, pause, release) and the player branch of
			 * updateTimeDisplay require this to be true as well as player being non-null.
			 */
			boolean mediaPrepared = false;
			/**
			 * True until setState first reaches IdleWithData; the indeterminate bar is then
			 * replaced by the seek bar and this stays false.
			 */
			private boolean seekBarPending = true;
			Runnable progressUpdater = new ProgressRunnable(this);
			 
			/**
			 * Indicates whether the activity is launched in player-only mode.
			 */
			boolean isPlayerMode = false;
			/**
			 * Ensures the send container expands only once, on the first IdleWithData or
			 * PlayingPaused outside player mode.
			 */
			private boolean expanded = false;
			/**
			 * Non-null once a send has started; onBackPressed and onKeyDown check it so only one
			 * SendTask is created.
			 */
			protected SendTask sendTask = null;

			/**
			 * This and the two following methods are package-visible static forwarders to private
			 * methods, for code outside this class that holds an activity reference.
			 */
			static void updateTimeDisplay(AudioRecorderActivity activity, int time) {
				activity.updateTimeDisplay(time);
			}

			static void setState(AudioRecorderActivity activity, RecorderState newState) {
				activity.setState(newState);
			}

			static void stopRecording(AudioRecorderActivity activity, boolean save) {
				activity.stopRecording(save);
			}

			/**
			 * Cancel drops the recording and closes the recorder without a result.
			 */
			static class CancelClickListener implements View.OnClickListener {
				private final AudioRecorderActivity activity;

				CancelClickListener(AudioRecorderActivity activity) {
					this.activity = activity;
				}

				@Override
				public void onClick(View v) {
					// The user-not-available timeout is posted only when launched from a call, so
					// it may be null; removing it keeps it from running after cancel.
					if (activity.timeoutTask != null) {
						activity.handler.removeCallbacks(activity.timeoutTask);
					}
					// Stopping without saving first means no SaveTask runs and any recorder has
					// been released before the file is deleted.
					activity.stopCurrentAction(false);
					new java.io.File(activity.getFilePath()).delete();
					activity.setResult(RESULT_CANCELED);
					// The panel slides out over animationDuration; its end is handled by the
					// SlideAnimationListener set in initContent.
					activity.background.startAnimation(activity.slideOutAnimation);
				}
			}

			/**
			 * Initializes the audio recorder.
			 */
			@Override
			protected void initContent(Bundle savedInstanceState) {
				strings = AppStrings.getInstance();
				handler = new Handler();
				slideInAnimation.setDuration(animationDuration);
				slideOutAnimation.setDuration(animationDuration);

				// Only the slide-out gets a listener; the slide-in runs with no end handling.
				slideOutAnimation.setAnimationListener(new SlideAnimationListener(this));

				setContentView(R.layout.audio_recorder_layout);
				// Volume keys adjust the music stream while this activity is in the foreground.
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				sendContainer = (ExpandingLinearLayout) findViewById(R.id.audio_recorder_send_container);
				background = (LinearLayout) findViewById(R.id.audio_recorder_background);
				Button send = (Button) findViewById(R.id.audio_recorder_send);
				Button share = (Button) findViewById(R.id.audio_recorder_share);
				actionText = (TextView) findViewById(R.id.audio_recorder_button_actions_text);
				actionButtons = (RelativeLayout) findViewById(R.id.audio_recorder_button_actions);
				cancelButton = (Button) findViewById(R.id.audio_recorder_button_cancel);
				elapsedTimeText = (TextView) findViewById(R.id.audio_recorder_elapsed_time);
				remainingTimeText = (TextView) findViewById(R.id.audio_recorder_remaining_time);
				progressBar = (ProgressBar) findViewById(R.id.audio_recorder_progress_bar);

				// A fresh launch picks the mode from the isPlayer extra; after recreation the
				// saved state ordinal is applied instead, and no prompt or timeout is started
				// again.
				if (savedInstanceState == null) {
					if (getIntent().getBooleanExtra("isPlayer", false)) {
						enterPlayerMode();
					} else {
						setState(RecorderState.IdleNoData);
						updateTimeDisplay(0);
						// When opened from a call, the user-not-available prompt plays and a
						// UserNotAvailableTimeout is posted to run after 7500 ms unless Cancel
						// removes it first.
						if (getIntent().getBooleanExtra("from_call", false)) {
							userNotAvailablePromptId = SoundPlayer.getInstance()
									.play(R.raw.user_not_available);
							
							timeoutTask = new UserNotAvailableTimeout(this);

							handler.postDelayed(timeoutTask, 7500);
						}
					}
				} else {
					// The ordinal was written by onSaveInstanceState under the RecorderState class
					// name, so reordering the enum would map saved values to other states.
					setState(RecorderState.values()[savedInstanceState.getInt(RecorderState.class.toString())]);
					refreshProgress();
				}

				sendContainer.addAnimation(slideInAnimation);
				cancelButton.setText(strings.getString("AUDIO_RECORDER_CANCEL"));
				send.setText(strings.getString("AUDIO_RECORDER_USE"));
				share.setVisibility(View.GONE);

				send.setOnClickListener(new SendClickListener(this));

				findViewById(R.id.audio_recorder_background).setOnTouchListener(new BackgroundTouchListener(this));

				actionButtons.setOnClickListener(new ActionClickListener(this));

				cancelButton.setOnClickListener(new CancelClickListener(this));

				// Default result, so leaving by any path that does not set another result reports
				// cancellation.
				setResult(RESULT_CANCELED);
				background.setVisibility(View.VISIBLE);
				background.startAnimation(slideInAnimation);
			}

			@Override
			protected void onPause() {
				super.onPause();
			}

			@Override
			public void finish() {
				super.finish();
				// Passing 0, 0 suppresses the system exit transition; the activity animates its
				// own panel instead.
				overridePendingTransition(0, 0);
			}

			@Override
			protected void onSaveInstanceState(Bundle outState) {
				super.onSaveInstanceState(outState);

				// Player mode only pauses and keeps the position; otherwise a recording is stopped
				// and saved and playback is stopped, e.g. Recording becomes IdleWithData.
				if (isPlayerMode) {
					pauseIfPlaying();
				} else {
					stopCurrentAction(true);
				}

				// Stored after the stop above, so the saved ordinal is the post-stop state.
				outState.putInt(RecorderState.class.toString(), state.ordinal());
			}

			@Override
			public void onBackPressed() {
				// Back does not call super; it starts one SendTask, and the null check ignores
				// further presses while one exists.
				if (!isFinishing() && sendTask == null) {
					sendTask = new SendTask(this);
					sendTask.execute();
				}
			}

			@Override
			protected void onRestoreInstanceState(Bundle savedInstanceState) {
				super.onRestoreInstanceState(savedInstanceState);
				// In player mode, enterPlayerMode switches the activity to player mode and resets
				// the state to IdleNoData. The saved state is then applied on top.
				if (getIntent().getBooleanExtra("isPlayer", false)) {
					enterPlayerMode();
				}
				setState(RecorderState.values()[savedInstanceState.getInt(RecorderState.class.toString())]);
				refreshProgress();
			}

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// The super result is ignored; these three keys are always consumed and trigger
				// the same single SendTask as onBackPressed.
				super.onKeyDown(keyCode, event);
				switch (keyCode) {
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					if (!isFinishing() && sendTask == null) {
						sendTask = new SendTask(this);
						sendTask.execute();
					}
					return true;
				default:
					return false;
				}
			}

			/**
			 * Loads an existing media file and enables the activity to play it.
			 */
			protected void enterPlayerMode() {

				// Set first so later setState calls pick the player-mode drawables and colours and
				// skip expanding the send container.
				isPlayerMode = true;

				// With Cancel hidden, the player is left only through the send path.
				cancelButton.setVisibility(View.GONE);
				setState(RecorderState.IdleNoData);
				updateTimeDisplay(0);
				// Reuses the SaveTask that stopRecording runs after a saved recording.
				new SaveTask(this).execute();
			}

			@Override
			protected void onStart() {
				super.onStart();
			}

			@Override
			protected void onDestroy() {
				releasePlayer();
				super.onDestroy();
			}

			/**
			 * This method sets the current state of the audio recorder
			 * @param newState The state to set to.
			 */
			private void setState(RecorderState newState) {
				// Only the label, icons, colours, send container and progress bar change here; the
				// time texts are left to updateTimeDisplay.
				switch (newState) {
				case IdleNoData:
					actionText.setText(strings.getString("AUDIO_RECORDER_RECORD"));
					actionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_note_record, 0, 0, 0);
					// Busy is turned on by startRecording, and IdleNoData is the only state that
					// turns it off here.
					setBusy(false);
					break;
				case PlayingPaused:
				case IdleWithData:
					actionText.setText(strings.getString("AUDIO_RECORDER_PLAY"));
					if(isPlayerMode) {
						actionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_note_play_white, 0, 0, 0);
						actionButtons.setBackgroundResource(R.drawable.solvidor_audio_button_blue);
						actionText.setTextColor(getResources().getColor(R.color.solvidor_button_white_textcolor));
					}
					else {
						actionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_note_play, 0, 0, 0);
						actionButtons.setBackgroundResource(R.drawable.solvidor_button_white);
						actionText.setTextColor(getResources().getColor(R.color.solvidor_button_black_textcolor));
					}
					if (!isPlayerMode) {
						if (!expanded) {
							expanded = true;
							sendContainer.expand(animationDuration);
							sendContainer.setVisibility(View.VISIBLE);
						}
					}
					// The swap happens on IdleWithData only, and the field is reassigned, so from
					// then on setBusy, updateTimeDisplay and startRecording act on the seek bar;
					// with no player yet, its max is not set here.
					if (seekBarPending && newState != RecorderState.PlayingPaused) {
						progressBar.setVisibility(View.GONE);
						progressBar = (SeekBar) findViewById(R.id.audio_recorder_progress_bar_blue);
						((SeekBar) progressBar).setOnSeekBarChangeListener(new SeekListener(this));
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(0);
						if (player != null) {
							progressBar.setMax(player.getDuration());
						}
						seekBarPending = false;
					}
					break;
				case Playing:
					actionText.setText(strings.getString("AUDIO_RECORDER_PAUSE"));
					if(isPlayerMode)
						actionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_note_pause_white, 0, 0, 0);
					else
						actionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_note_pause, 0, 0, 0);
					break;
				case Recording:
					actionText.setText(strings.getString("AUDIO_RECORDER_STOP"));
					actionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_note_stop, 0, 0, 0);
					break;
				}
				// Assigned last, so during the switch state still holds the previous value.
				state = newState;
			}

			/**
			 * 	
			 * @return The path to the file where the recorder should locate its recorded media.
			 */
			final String getFilePath() {
				// A missing file_path extra is treated as a programming error and throws.
				String ret = getIntent().getStringExtra("file_path");
				if (ret == null) {
					throw new RuntimeException("Missing FILE_PATH extra");
				}
				return ret;
			}

			/**
			 * 	
			 * @return The maximal recording duration.
			 */
			final int getMaxDuration() {
				// Milliseconds; without the extra it is 30000, shown as 00:30 by formatTime.
				return getIntent().getIntExtra("max_duration", 30000);
			}

			/**
			 * Starts recording.
			 * @param filePath A path to the file where the recorded media should be located.
			 * @param maxDuration The maximal recording duration.
			 */
			final void startRecording(String filePath, int maxDuration) {
				// A press while a recorder or the recording thread exists is ignored, so a second
				// recorder cannot start.
				if (recorder == null && recordingThread == null) {
					setState(RecorderState.Recording);
					recorder = new MediaRecorder();
					// MediaRecorder needs the source before the output format and the format
					// before the encoder; calling them in another order throws
					// IllegalStateException.
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					recorder.setOutputFile(filePath);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					recorder.setMaxDuration(maxDuration);
					// The bar's max is in milliseconds so the elapsed time from updateTimeDisplay
					// can be set as progress directly.
					progressBar.setMax(maxDuration);
					// Busy disables the action button and makes the bar indeterminate until a
					// state change clears it.
					setBusy(true);

					recorder.setOnInfoListener(new RecordInfoListener(this));
					recorder.setOnErrorListener(new RecordErrorListener(this));

					// No prepare or start call is made on the recorder here; the RecordingTimer
					// thread is started only after both listeners are attached.
					recordingThread = new RecordingTimer(this);
					recordingThread.start();
				}
			}

			/**
			 * Stops recording and saves the recorded media to the file.
			 * @param save Indicates whether the media should be saved to the file.
			 * @return false when there was nothing to stop or stopping failed, so nothing was recorded.
			 */
			private boolean stopRecording(boolean save) {
				boolean stopped = false;
				if (recorder != null) {
					try {
						// stop can throw, for example when no audio was captured; the exception is
						// logged, stopped stays false and no SaveTask runs.
						recorder.stop();
						stopped = true;
						if (save) { 
							new SaveTask(this).execute();
						}
					} catch (Exception e) {
						Logger.getInstance().info("Exception stopping recording, Exception[%1$s]", DebugUtils.getStackTraceString(e));
					}
					// Release and clearing run whether stop succeeded or not, so the next
					// startRecording sees a null recorder.
					recorder.release();
					recorder = null;
				}
				return stopped;
			}

			/**
			 * Plays the recorded media
			 */
			final void startPlayback() {
				// With a missing or unprepared player nothing happens; if start throws, the
				// exception is logged and the state is left unchanged.
				if (player != null && mediaPrepared) {
					try {
						player.start();
						setState(RecorderState.Playing);
						// Posting to the progress bar runs progressUpdater on the UI thread.
						progressBar.post(progressUpdater);
					} catch (Exception e) {
						Logger.getInstance().info("Exception playing media file, Exception[%1$s]", DebugUtils.getStackTraceString(e));
					}
				}
			}

			/**
			 * Stops the playing of the recorded media.
			 */
			final void stopPlayback() {
				if (player != null && mediaPrepared) {
					try {
						// Neither this nor pausePlayback changes state; stopCurrentAction and
						// pauseIfPlaying set it after calling them.
						player.stop();
					} catch (Exception e) {
						Logger.getInstance().info("Exception stopping media file, Exception[%1$s]", DebugUtils.getStackTraceString(e));
					}
				}
			}

			/**
			 * Pauses the playing of the recorded media.
			 */
			private void pausePlayback() {
				if (player != null && mediaPrepared) {
					try {
						player.pause();
					} catch (Exception e) {
						Logger.getInstance().info("Exception pausing media file, Exception[%1$s]", DebugUtils.getStackTraceString(e));
					}
				}
			}

			/**
			 * Releases the media player resources.
			 */
			private void releasePlayer() {
				if (player != null && mediaPrepared) {
					try{
						// Because isPlaying and stop sit inside the try, release still runs after
						// a logged exception.
						if (player.isPlaying()) {
							player.stop();
						}
					} catch (Exception e) {
						Logger.getInstance().info("Exception stopping media file, Exception[%1$s]", DebugUtils.getStackTraceString(e));
					}
					player.release();
					player = null;
				}
			}

			/**
			 * Stops the current action. Actions are the recording and playing media.
			 * @param save Indicates whether the current action should be saved (i.e if the action is recording,
			 * 		 		the recorded media should be saved.) 
			 */
			final void stopCurrentAction(boolean save) {
				// Recording ends in IdleWithData when saved and IdleNoData when discarded or when
				// the recorder failed to stop. Playing ends in IdleWithData. Other states are left
				// unchanged.
				if (state == RecorderState.Recording) {
					// stopRecording runs before the && test, so the recorder is stopped and
					// released even when save is false.
					if (stopRecording(save) && save) {
						setState(RecorderState.IdleWithData);
					}
					else {
						setState(RecorderState.IdleNoData);
					}
				} else if (state == RecorderState.Playing) {
					stopPlayback();
					setState(RecorderState.IdleWithData);	
				}
			}

			/**
			 * Pause the player.
			 */
			final void pauseIfPlaying() {
				if (state == RecorderState.Playing) {
					pausePlayback();
					setState(RecorderState.PlayingPaused);
				}
			}

			/**
			 * Changes the record/play button state between busy(cannot be pressed)/ready(can be pressed).
			 * @param busy
			 */
			final void setBusy(boolean busy) {
				// Busy disables both the clickable container and its label.
				actionButtons.setEnabled(!busy);
				actionText.setEnabled(!busy);
				progressBar.setIndeterminate(busy);
			}

			/**
			 * Updates the elapsed time and remaining time location in the media record. 
			 */
			final void refreshProgress() {
				// Passing 0 makes a PlayingPaused display use the player's own position.
				updateTimeDisplay(0);
			}

			/**
			 * Updates the time-display according to the current time of the record.
			 * @param time The time to display.
			 */
			private void updateTimeDisplay(int time) {
				int elapsedTime = 0;
				int remainingTime = 0;

				// A prepared player takes precedence over the recorder; with neither, both values
				// stay 0.
				if (player != null && mediaPrepared) {
					elapsedTime = player.getCurrentPosition();
					remainingTime = player.getDuration();
				} else if (recorder != null) {
					// recordStartTime is on the elapsedRealtime clock, so the result is
					// milliseconds since recording started.
					elapsedTime = (int) (SystemClock.elapsedRealtime() - recordStartTime);
				}

				switch (state) {
				case IdleNoData:
					progressBar.setProgress(0);
					elapsedTimeText.setText(formatTime(0));
					remainingTimeText.setText(formatTime(getMaxDuration()));
					break;
				case PlayingPaused:
					// A non-zero time argument, such as a seek position, overrides the player
					// position; remainingTime holds the full duration in every playback state.
					if(time != 0)
						elapsedTimeText.setText(formatTime(time));
					else
						elapsedTimeText.setText(formatTime(elapsedTime));
					remainingTimeText.setText(formatTime(remainingTime));
					break;
				case IdleWithData:
					progressBar.setProgress(0);
					elapsedTimeText.setText(formatTime(0));
					remainingTimeText.setText(formatTime(remainingTime));
					break;
				case Playing:
					progressBar.setProgress(elapsedTime);
					elapsedTimeText.setText(formatTime(elapsedTime));
					remainingTimeText.setText(formatTime(remainingTime));
					break;
				case Recording:
					progressBar.setProgress(elapsedTime);
					elapsedTimeText.setText(formatTime(elapsedTime));
					// With the default 30000 ms max and 12400 ms elapsed, 17600 ms is shown as
					// 00:18.
					remainingTimeText.setText(formatTime(getMaxDuration() - elapsedTime));
					break;
				}
			}

			/**
			 * 
			 * @param duration The duration of the record in milliseconds.
			 * @return String representing the duration of the record as minutes and seconds.
			 */
			public String formatTime(long duration) {
				// Rounds to the nearest second before splitting: 89500 ms gives 90 s, shown as
				// 01:30; minutes wrap at 60, so 3600000 ms shows 00:00.
				int seconds = Math.round(duration / 1000f);
				int minutes = seconds / 60;
				seconds = seconds % 60;
				minutes = minutes % 60;
				return String.format(Locale.US, "%02d:%02d" , minutes, seconds);
			}
}
