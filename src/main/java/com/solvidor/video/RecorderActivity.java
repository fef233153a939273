/*
 * Records camera video into an MP4 file, plays back a recorded, passed-in or gallery-picked video,
 * and returns the chosen media Uri to the caller. Control is driven by mState: onCreate picks the
 * starting state, onResume opens the camera or the player for it, and onClick moves between
 * IdleRecorder, Recording and Player. Opening the camera is asynchronous and finishes in
 * onCameraInited, which starts the preview once the main looper is idle. After a recording stops,
 * the media scanner supplies the result Uri on its own thread, so mResultUri and
 * mSendWhenAvailable are shared under the activity's monitor with the Confirm handler. updateViews
 * rebuilds labels, icons and visibilities from mState after most transitions.
 */
package com.solvidor.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvidor.TimeToCall.R;
import com.solvidor.MediaFetcher.MediaFetcherActivity;
import com.solvidor.MediaFetcher.ResourceType;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.components.AlertDialogBuilder;
import com.solvidor.config.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class RecorderActivity extends Activity implements View.OnClickListener, CameraPreview.CameraPreviewListener, VideoPlayerPreview.VideoPlayerPreviewListener {
	/**
	 * Limit in bytes read by getMaxAllowedSize; a picked file longer than this shows the too-big
	 * dialog, and when absent the limit is Integer.MAX_VALUE bytes.
	 */
	public static final String EXTRA_MAX_SIZE_BYTES = "max_size_bytes";
    
    /**
     * Output folder set by getStartingIntent; createFile falls back to the external storage root
     * when it is missing.
     */
    private static final String EXTRA_VIDEO_OUTPUT_DIR = "EXTRA_VIDEO_OUTPUT_DIR";
    /**
     * Path of an existing video to play; its presence makes isViewer true and onCreate wraps it in
     * mFile.
     */
    private static final String EXTRA_INPUT_FILE_PATH = "input_file_path"; 
    
    
    View mBtnSwitchCamera;
    /**
     * Last rounded orientation applied to the switch-camera button, one of 0, 90, 180 or 270, so
     * the button is rotated only when that value changes.
     */
    int mBtnSwitchCameraOrientation = 0;
    
    Button mBtnCancel;
    OrientationEventListener mOrientationEventListener;
    /**
     * Raw degrees from the orientation listener; it is updated only while the listener is enabled,
     * which setState allows only in IdleRecorder.
     */
    int mCurrentOrientation;
    
    /**
     * Set by Confirm when the scan Uri has not arrived yet; read under the same lock by the scan
     * callback to decide whether to finish then.
     */
    boolean mSendWhenAvailable;
    
    
    /**
     * Video being recorded or played: set by initRecorder, by onCreate for a viewer, by a gallery
     * pick, or restored from saved state.
     */
    private File mFile;
    /**
     * Boxed so null means not computed yet; isViewer fills it once from the intent.
     */
    private Boolean mIsViewer;
	MediaPlayer mMediaPlayer;
	SeekBar mSeekBar;

	/**
	 * Time of the last touch; while playing, the control panel hides once more than 1000 ms pass
	 * without one.
	 */
	private long mLastUserInteractionTime;
    private TextView mBtnStartStopText;
    private View mBtnStartStop;
    private View mBtnConfirm;
	private View mControlPanel;
	private TextView mTxtTotalTime;
	private TextView mTxtDuration;
	private VideoPlayerPreview mVideoPlayerPreview;
	CameraPreview mCameraPreview; 
	
	
    private static final int DIALOG_ERROR_INIT_CAMERA = 1;
    private static final int DIALOG_ERROR_INIT_RECORDER = 2;
	protected static final int DIALOG_ERROR_CANT_PLAY_VIDEO = 3;
	private static final int PICK_VIDEO_REQUEST_CODE = 1;
	protected static final int DIALOG_ERROR_VIDEO_IS_TOO_BIG = 4;

	
	/**
	 * Taken right after mRecorder.start; getRecordDuration measures from it.
	 */
	private long mRecordStartTime;
	private MediaRecorder mRecorder;
	State mState;
	
	/**
	 * Uri returned to the caller: the picked Uri, or the scanner's Uri after a recording; null
	 * until known and cleared on recapture.
	 */
	Uri mResultUri = null;
	/**
	 * Used as the seek bar thumb in recorder states so the thumb is invisible.
	 */
	private final ColorDrawable mTrasparentDrawable = new ColorDrawable(Color.TRANSPARENT);
	
	public static final LogCategory TAG = LogCategory.ACTIVITIES;

	/**
	 * Playback position in milliseconds; initMediaPlayer seeks to it, so it survives recreation
	 * through the "mPlayingProgress" key.
	 */
	int mProgress;

    /**
     * The folder is created if needed and the name is the current time in milliseconds written in
     * hexadecimal, so 4096 ms would give "1000.mp4".
     */
    private File createFile() {
        String folderName = getIntent().getStringExtra(EXTRA_VIDEO_OUTPUT_DIR);
        if (folderName == null) {
        	folderName = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
        
        new File(folderName).mkdirs();
        String fileName = String.format("%x.mp4", System.currentTimeMillis());
        return new File(folderName, fileName);
    }
    
	
	/**
	 * Minutes are not capped at 59, so 125 gives "02:05" and 3600 gives "60:00"; Locale.ENGLISH
	 * keeps the digits ASCII.
	 */
	private String formatTime(int seconds) {
		return String.format(Locale.ENGLISH, "%02d:%02d", seconds/60, seconds%60);
	}

	private Camera getCamera() {
		return mCameraPreview.getCamera();
	}
	
    /** Returns an intent to capture a video with the given size and duration limits. */
	public static Intent getCaptureVideoIntent(Context context, long maxsize, int maxDurationInSeconds) {
		// Videos go to StoragePaths.videoDirectory; the size limit in bytes is later read by
		// initRecorder and the duration in seconds by getMaxDuration.
		Intent intent = getStartingIntent(context, StoragePaths.videoDirectory);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxsize);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDurationInSeconds);
        return intent;
	}
	
	/**
	 * The megabyte figure is printed as given; onCreateDialog derives it by dividing the byte
	 * limit by 1024 twice.
	 */
	public static String getExceedsMaxSizeErrorMessage(int maxFileSizeInMb) {
		return "The video file that you have selected is larger than " + maxFileSizeInMb + "MB.";
	}

	private long getMaxAllowedSize() {
		return getIntent().getLongExtra(EXTRA_MAX_SIZE_BYTES, Integer.MAX_VALUE);
	}
	
    private int getMaxDuration() {
    	// Converts the seconds extra to milliseconds, 60 seconds becoming 60000 when absent; it
    	// serves both the recorder limit and the seek bar range.
    	return getIntent().getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 60) * 1000; 
    }
    
    private int getRecordDuration() {
        return (int) (SystemClock.elapsedRealtime() - mRecordStartTime);
    }
    
    
    /**
     * Returns the orientation hint, in degrees, depending on the orientation of the recording device
     * @return the orientation hint, in degrees, depending on the orientation of the recording device
     */
    private int getRecorderOrientationHint() {
		// Starts from the display rotation; when isThunderbolt() holds for a front camera, 180
		// more is added, and the final modulo folds any sum past 360.
		int windowRotation = CameraPreview.getWindowRotation(this);
		if(mCameraPreview.isFrontFacingCamera() && mCameraPreview.isThunderbolt()) {
			windowRotation += 180; 
		}
		
		int recordOrientation = getRoundedSensorOrientation();
		AppLogger.getInstance().log(TAG, "RecorderActivity.getRecorderOrientationHint sensorOrientation=%d windowRotation=%d", recordOrientation, windowRotation);
		if (mCameraPreview.isFrontFacingCamera()) {
			// The front camera mirrors the turn: sensor 90 gives (720 - 90 - 90) % 360 = 180,
			// sensor 0 gives 630 % 360 = 270.
			recordOrientation = (720 - recordOrientation - 90) % 360;
		} else {
			// Back camera: sensor 0 gives 90, and sensor 270 gives 360 % 360 = 0.
			recordOrientation = (360 + recordOrientation + 90) % 360;
        }
		
		// Example: back camera, sensor 0, window rotation 0 gives a hint of 90.
		int retVal = (recordOrientation + windowRotation) % 360;
		AppLogger.getInstance().logUntagged("RecorderActivity.getRecorderOrientationHint() WindowRotation=%d retVal=%d", windowRotation, retVal);
		return retVal;
	}
    /**
     * @return the rounded sensor orientation value (can only be equal to 0,90,180 or 270)
     */
    final int getRoundedSensorOrientation() {
    	// Rounds to the nearest quarter turn: 44 gives 0, 46 gives 90, and 350 rounds to 360,
    	// which the modulo folds back to 0.
    	return (int) ((Math.round(mCurrentOrientation/90f) * 90) % 360);
    }

	
    public static Intent getStartingIntent(Context context, String uniqueIdentifier) {
    	Intent intent = null;
		// From Honeycomb on, this activity is targeted with the capture action from resources and
		// the folder extra; older systems get the generic capture intent, which carries no folder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent = new Intent(context, RecorderActivity.class)
            	.setAction(context.getString(R.string.action_capture_video));
            
            intent.putExtra(EXTRA_VIDEO_OUTPUT_DIR, uniqueIdentifier);
        }
        else {
        	intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        }
        return intent;
    }

    
	private void initCamera() {
		// Opens only when no camera is held, so repeated onResume calls don't reopen it; entering
		// InitingCamera first disables the record and switch buttons until onCameraInited.
		if(getCamera() == null) {
			AppLogger.getInstance().log(TAG, "VideoRecorderActivity.initCamera()");
			setState(State.InitingCamera, true);
			mCameraPreview.initCamera(this); 
		}
		
	}
	
	private void initMediaPlayer(boolean checkSurface) {
		// Builds a player only if none exists and the preview has a surface; onResume passes true
		// to also require a valid surface, while onSurfaceChanged passes false.
		if(mMediaPlayer == null && mVideoPlayerPreview.getSurface() != null && ((mVideoPlayerPreview.getSurface().isValid() || !checkSurface))) {
			try {
				AppLogger.getInstance().log(TAG, "initMediaPlayer file=%s", mFile.toString());
                mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(mFile.getAbsolutePath());
				mMediaPlayer.setDisplay(mVideoPlayerPreview.getSurfaceHolder());
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer player) {
						AppLogger.getInstance().log(TAG, "mMediaPlayer OnCompletionListener() progress=%d" , mMediaPlayer.getCurrentPosition());
						// On completion the bar is pinned to its max so the full length shows,
						// with one more refresh 200 ms later.
						if(mMediaPlayer != null && !isFinishing() && mState == State.Player ) {
	                        mSeekBar.setProgress(mSeekBar.getMax());
	                        updateViews();
	                        mSeekBar.postDelayed(new Runnable() {
	                            @Override
	                            public void run() {
	                                updateViews();
	                            }
	                        }, 200);
						}
					}
				});
				mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer player, int what, int extra) {
						// Value 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN; returning false lets the
						// player go on to call its completion listener.
						if(what == 1 || what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
							if(!isFinishing()) {
								showDialog(DIALOG_ERROR_CANT_PLAY_VIDEO);
							}
						}
						return false;
					}
				});
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer player) {
					}
				});
				
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// prepare is synchronous, so duration and video size are ready on the next lines;
				// start then pause leaves the player paused at the seek target, and a zero
				// progress seeks to 1 ms instead.
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				mMediaPlayer.pause();
				mMediaPlayer.seekTo(mProgress != 0 ? mProgress : 1);
				mVideoPlayerPreview.setVideoDimensions(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
			    
                // The bar's range equals the duration in milliseconds, so progress values map
                // straight onto positions.
                mSeekBar.setMax(mMediaPlayer.getDuration());
                setPlayingProgress(mProgress);
                
                mSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_audio_note_tracker));
                mSeekBar.setEnabled(true);
                updateViews();
                
			} catch (Exception e) {
				e.printStackTrace();
				// Any setup failure releases the partly built player, so the null check lets a
				// later call retry.
				if(mMediaPlayer != null) {
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				showDialog(DIALOG_ERROR_CANT_PLAY_VIDEO);
			}
		} else {
			// Also reached when the surface is missing or invalid, not only when a player exists.
			AppLogger.getInstance().logWarning(TAG, "MediaPlayer already initialized");
		}
	}
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initRecorder() {
		// Calls follow MediaRecorder's required order: preview stopped and camera unlocked before
		// setCamera, sources before setProfile, then output file and limits; out of order the
		// recorder throws IllegalStateException.
		mRecorder = new MediaRecorder();
		mRecorder.setOnInfoListener(mOnInfoListener);
		getCamera().stopPreview();
	    getCamera().unlock();
		mRecorder.setCamera(getCamera());
	    
	    // Step 2: Set sources
	    mRecorder.setOrientationHint(getRecorderOrientationHint());
	    mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
	    mRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

	    // Step 3: Set a CamcorderProfile
	    CamcorderProfile profile = mCameraPreview.getCamcorderProfile();
	    // The profile from CameraPreview is adjusted to H.264 and mono audio before being applied.
	    profile.videoCodec = MediaRecorder.VideoEncoder.H264;
	    profile.audioChannels = 1;
		mRecorder.setProfile(profile);
		// Set after setProfile so it overrides the profile's rate with 2,048,000 bits per second.
		mRecorder.setVideoEncodingBitRate(2048*1000);

	    // Step 4: Set output file
	    mFile = createFile();
	    mRecorder.setOutputFile(mFile.getAbsolutePath());
	    mRecorder.setMaxDuration(getMaxDuration());
	    // A missing size extra gives 0, which MediaRecorder treats as no size limit.
	    mRecorder.setMaxFileSize(getIntent().getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0));
	    mProgress = 0;
	    // During recording the bar counts elapsed milliseconds up to the duration limit.
	    mSeekBar.setMax(getMaxDuration());
	}
	
	
	private boolean isPickFromGallery() {
		return Intent.ACTION_PICK.equals(getIntent().getAction());
	}
	
	private boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}
	private boolean isViewer() {
		if(mIsViewer == null) {
			// True for a passed file path or for an ACTION_PICK launch; cached so the intent is
			// read once.
			mIsViewer = getIntent().getStringExtra(EXTRA_INPUT_FILE_PATH) != null || isPickFromGallery();
		}
		return mIsViewer;
	}

	private void playPauseVideo() {
		if(mMediaPlayer != null) {
			if(isPlaying()) {
				mMediaPlayer.pause();
			} else {
				// Resuming starts the 100 ms progress loop, which ends by itself once playback
				// stops.
				mMediaPlayer.start();
				updateMediaProgress();
			}
		}
	}
	private void prepareRecorder() {
		// On failure the recorder is released and nulled, which onClick checks to skip start.
		try {
			mRecorder.prepare();
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
			releaseMediaRecorder();
			showDialog(DIALOG_ERROR_INIT_RECORDER);
		}
		catch (IOException e) {
			e.printStackTrace();
			releaseMediaRecorder();
			showDialog(DIALOG_ERROR_INIT_RECORDER);
		}
	}
	
	private boolean processOnBackPressed() {
		// In pick mode only, Back and Cancel reopen the gallery instead of leaving, resetting
		// progress so the next video starts at 0; returns true when handled.
		boolean processed = false;
		if(isPickFromGallery()) {
			releaseMediaPlayer();
			mProgress = 0;
			startGalleryActivity();
			processed = true;
		} 
		return processed;
	}
	
	private void releaseMediaPlayer() {
		AppLogger.getInstance().log(TAG, "releaseMediaPlayer");
		if(mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	
	private void releaseMediaRecorder() {
		AppLogger.getInstance().log(TAG, "releaseMediaRecorder() mRecorder=" + mRecorder);
		if (mRecorder != null) {
	    	mRecorder.release(); // release the recorder object
	    	mRecorder = null;
	    }
	}
	private void setPlayingProgress(int progress) {
		// Keeps mProgress and the bar in step, so a later initMediaPlayer seeks to the shown
		// position.
		mProgress = progress;
		mSeekBar.setProgress(mProgress);
		updateViews();
	    AppLogger.getInstance().log(TAG, String.format("duration=%d progress=%d", mSeekBar.getMax(), mProgress));
	}
	final void setResultAndFinish() {
		// The result intent has no action; its only payload is mResultUri as data, which may be
		// null.
		setResult(Activity.RESULT_OK, new Intent(null, mResultUri));
		finish();
	}
	final void setState(final State newState, boolean updateViews) {
		AppLogger.getInstance().log(TAG, "setState(%s)", newState.toString());
		// The orientation listener runs only in IdleRecorder, so after leaving it
		// mCurrentOrientation freezes at the last value seen while idle.
		mState = newState;
		if(updateViews) {
			updateViews();
		}
		if(newState == State.IdleRecorder) {
			mOrientationEventListener.enable();
		} else {
			mOrientationEventListener.disable();
		}
	}
	private void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isFinishing()) {
					Toast.makeText(RecorderActivity.this, msg, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	final void startGalleryActivity() {
		// The result returns to onActivityResult under PICK_VIDEO_REQUEST_CODE.
		Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intentGallery.setType("video/*");
        startActivityForResult(intentGallery, PICK_VIDEO_REQUEST_CODE);
	}
	public static void startPlayer(Context context, String file) {
		Intent intent;
		// From Honeycomb on this activity opens as a viewer; older systems hand the file Uri to
		// any ACTION_VIEW handler.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent = new Intent(context, RecorderActivity.class);
            intent.putExtra(EXTRA_INPUT_FILE_PATH, file);
        }
        else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(file)), "video/*"); 
        }
        context.startActivity(intent);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	final void stopRecord() {
		AppLogger.getInstance().log(TAG, "onStopRecord() State=%s", mState.toString());
		// Acts only with a live recorder in Recording or Finishing; finish sets Finishing first,
		// so onPause and onDestroy can still stop a recording.
		if(mRecorder != null && ((mState == State.Recording || mState == State.Finishing))) {
			boolean stopFailed = false;
			try {
				// Short clips are padded by blocking the calling thread, so a stop at 300 ms
				// sleeps 700 ms before MediaRecorder.stop, which throws when no valid data was
				// captured.
				if(getRecordDuration() < 1000) {
					int sleepTime = 1000 - getRecordDuration();
					AppLogger.getInstance().log(TAG, "Record too short, waiting for %d miliseconds", sleepTime);
					Thread.sleep(sleepTime);
				}
				mRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
				stopFailed = true;
			} 
	    	// Recorder and camera are released whether or not stop succeeded.
	    	releaseMediaRecorder();
		    mCameraPreview.releaseCamera();
		    if(stopFailed) {
		    	// A failed stop leaves no usable file.
		    	mFile.delete();
		    	if(!isFinishing()) {
		    		setState(State.InitingCamera, false);
		    		showDialog(DIALOG_ERROR_INIT_RECORDER);
		    	}
		    	updateViews();
		    	return;
		    }
	    	// Scanning registers the file in the media store; the callback may run off the UI
	    	// thread, so finishing is posted with runOnUiThread.
	    	MediaScannerConnection.scanFile(this, new String[]{ mFile.getAbsolutePath() }, null, 
			        new MediaScannerConnection.OnScanCompletedListener() {
			    public void onScanCompleted(String path, Uri uri) {
		            AppLogger.getInstance().logMessage("MediaScannerConnection.scanFile " + Thread.currentThread().getName());
			    	boolean sendNow;
			    	// Pairs with Confirm's synchronized block, so either Confirm sees the Uri or
			    	// this callback sees the flag.
			    	synchronized (RecorderActivity.this) {
			    		mResultUri = uri;
			    		sendNow = mSendWhenAvailable;
			    	}
			    	if(sendNow) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setResultAndFinish();
							}
						});
					}
			    }
			 });
		    
	    	// The player itself is built later, by onSurfaceChanged or onResume, once the player
	    	// preview is shown.
	    	setState(State.Player, false);
		    
	    }
	    updateViews();
	}
	private void switchToNextCamera() {
		// Acts only in IdleRecorder; a thrown error shows the camera dialog, whose dismissal
		// finishes the activity.
		if(mState == State.IdleRecorder) {
			setState(State.InitingCamera, true);
			try {
				mCameraPreview.switchToNextCamera(this);
			} catch (Exception e) {
				e.printStackTrace();
				showDialog(DIALOG_ERROR_INIT_CAMERA);
			}
		}
	}
	
	private void updateControlPanelVisibility() {
		// hide the control panel while playing if no user interaction for 1 second, or when finishing
		boolean shouldHide = (State.Finishing == mState || (isPlaying() && SystemClock.elapsedRealtime() - mLastUserInteractionTime > 1000));
		int visibility = !shouldHide ? View.VISIBLE : View.INVISIBLE;
		// Acting only on a change keeps the 100 ms refresh loops from restarting the fade.
		if(mControlPanel.getVisibility() != visibility) {
			mControlPanel.setVisibility(visibility);
			// Fade out unless finishing
			if(visibility == View.INVISIBLE && State.Finishing != mState) {
				AlphaAnimation animation = new AlphaAnimation(1f, 0f);
				animation.setDuration(500);
				mControlPanel.startAnimation(animation);
			}
		}
	}

	final void updateMediaProgress() {
		// Reschedules itself every 100 ms on the seek bar's handler and stops once playback stops,
		// the state leaves Player, or the activity finishes.
		if(mState == State.Player && isPlaying() && !isFinishing()) {
			setPlayingProgress(mMediaPlayer.getCurrentPosition());
			updateControlPanelVisibility();
            mSeekBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateMediaProgress();
                }
            }, 100);
		}
	}
	final void updateViews() {
		String txtStartStopText = null;
		String btnCancelText = "Cancel";
		int iconStartStopDrawable = 0;
		int swhitchCameraVisibility = View.INVISIBLE;
		int confirmBtnVisibility = View.GONE;
		String duration = "00:00";
		// Before the switch the total is the recording limit, so 60000 ms shows "01:00".
		String totalTime = formatTime(getMaxDuration()/1000);
		int cameraVisibility = View.VISIBLE;
				
		// 1 means not playing and 0 means playing, so the Play label shows when it is nonzero.
		int isPlaying = 1;
		updateControlPanelVisibility();
		mBtnStartStop.setEnabled(true);
		mBtnSwitchCamera.setEnabled(true);
		switch (mState) {
		// Falls through to IdleRecorder, showing the same record label but with both buttons
		// disabled.
		case InitingCamera:
			mBtnSwitchCamera.setEnabled(false);
			mBtnStartStop.setEnabled(false);
		case IdleRecorder:
                        txtStartStopText = "Record";
			iconStartStopDrawable = R.drawable.ic_audio_note_record;
            mSeekBar.setThumb(mTrasparentDrawable);
            mSeekBar.setEnabled(false);
            swhitchCameraVisibility = View.VISIBLE;
			break;
			
		case Recording:
			txtStartStopText = "Stop Record";
			iconStartStopDrawable = R.drawable.ic_audio_note_stop;
		    int record_duration = getRecordDuration();
			duration = formatTime(record_duration/1000);
			mSeekBar.setProgress(record_duration);
            // Reschedules this method every 100 ms so the elapsed time ticks; the loop ends once
            // the state leaves Recording.
            mTxtDuration.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateViews();
                }
            }, 100);
			break;
		case Player:
            isPlaying = mMediaPlayer != null && isPlaying() ? 0 : 1;
			
			totalTime = mMediaPlayer == null ? "" : formatTime(mMediaPlayer.getDuration()/1000);
            txtStartStopText = isPlaying != 0 ? "Play" : "Pause";
            iconStartStopDrawable = isPlaying != 0 ? R.drawable.ic_audio_note_play : R.drawable.ic_audio_note_pause;
            // Recapture appears only after the user's own recording; Confirm shows for a pick or
            // own recording and is hidden for a plain viewer.
            btnCancelText = isPickFromGallery() || isViewer() ? "Cancel" : "Recapture";
            confirmBtnVisibility = isPickFromGallery() || !isViewer() ? View.VISIBLE : View.GONE;
            swhitchCameraVisibility = View.INVISIBLE;
			// Example: 125000 ms shows "02:05".
			duration = String.format(Locale.ENGLISH, "%02d:%02d", mProgress/1000/60, (mProgress/1000)%60);
			cameraVisibility = View.GONE;
			break;
		default:
			break;
		}
		mBtnStartStopText.setText(txtStartStopText);
		mBtnStartStopText.setCompoundDrawablesWithIntrinsicBounds(iconStartStopDrawable, 0, 0, 0);
		
		mBtnConfirm.setVisibility(confirmBtnVisibility);
		mBtnSwitchCamera.setVisibility(swhitchCameraVisibility);
		mBtnCancel.setText(btnCancelText);
		mTxtDuration.setText(duration);
		mTxtTotalTime.setText(totalTime);
		// Exactly one of the two previews is visible at a time.
		mVideoPlayerPreview.setVisibility(cameraVisibility == View.GONE ? View.VISIBLE : View.GONE);
		mCameraPreview.setVisibility(cameraVisibility);
	}
	
	
    @Override
	public void finish() {
	    // Setting Finishing before super.finish hides the control panel without a fade and lets
	    // later stopRecord calls still stop an active recording.
	    setState(State.Finishing, true);
		super.finish();
	}
	
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles both gallery picks and MediaFetcherActivity results, which share
		// PICK_VIDEO_REQUEST_CODE.
		AppLogger.getInstance().log(TAG, "onActivityResult() requestCode=%d resultCode=%d intent=%s", requestCode, resultCode, data == null ? "null" : data.toString());
			if (resultCode == RESULT_OK) {
				if(requestCode == PICK_VIDEO_REQUEST_CODE) {
	  				mResultUri = data.getData();
	    			if(mResultUri != null) {
	    				ResourceType resourceType = MediaFetcherActivity.resolveResourceType(mResultUri);
	    				// A non-gallery Uri goes to MediaFetcherActivity with the size limit; the
	    				// state is DownloadingResource until its result re-enters this method.
	    				if(resourceType != ResourceType.GalleryResource ) {
	    					mState = State.DownloadingResource;
	    					final Intent intent = new Intent(this, MediaFetcherActivity.class);
	    					intent.setData(data.getData());
	    					intent.putExtra("VIDEO_MAX_SIZE_MB", getMaxAllowedSize());
	    					intent.setAction(resourceType.name());
	    					startActivityForResult(intent, requestCode);
	    					return;
	    				} else {
			                // Column index 1 is DATA, the file path of the gallery entry.
			                String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA  };
			                @SuppressWarnings("deprecation")
							Cursor cursor = managedQuery(mResultUri, projection, null, null, null);
			                if (cursor != null && cursor.moveToFirst()) {
								mFile = new File(cursor.getString(1));
								// The too-big dialog reopens the gallery when dismissed.
								if(mFile.length() > getMaxAllowedSize()) {
									showDialog(DIALOG_ERROR_VIDEO_IS_TOO_BIG);
								}
			                }
			                // Only a fetched resource leaves DownloadingResource here; a direct
			                // pick keeps the Player state set in onCreate.
			                if(mState == State.DownloadingResource) {
			                	mState = State.Player;
			                	updateViews();
			                }
	    				}
	    			}
	    		}
				// No resolved file means a toast and finish.
				if(mFile == null) {
					Toast.makeText(this, "Error getting video", Toast.LENGTH_LONG).show();
					finish();
				}
			} else if(resultCode == 2) {
				// the fetched file exceeds the maximum allowed size
				showDialog(DIALOG_ERROR_VIDEO_IS_TOO_BIG);
			} else {
				// Cancelled or other results are passed through unchanged before finishing.
				setResult(resultCode);
				finish();
			}
    }
    

	@Override
	public void onBackPressed() {
		if(!processOnBackPressed()) {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onCameraInited(final Camera camera) {

		AppLogger.getInstance().log(TAG, "VideoRecorderActivity.onCameraInited()");
		// The callback may arrive off the UI thread, so the work is posted to it.
		if(!isFinishing()) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(camera != null) {
						mCameraPreview.setCamera(camera);
						// Starts the preview once the queue is idle; returning false runs the
						// handler only once.
						Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
							
							@Override
							public boolean queueIdle() {
								if(!isFinishing()) {
									AppLogger.getInstance().log(TAG, "VideoRecorderActivity.onCameraInited() (onIdle)");
									mCameraPreview.startCameraPreview();
									setState(State.IdleRecorder, true);
								} 
								return false;
							}
						});
						
					} else {
						showDialog(DIALOG_ERROR_INIT_CAMERA);
					}
				}
			});
		}
	}
	@Override
	public void onClick(View view) {
        if (view == mBtnStartStop) {
			switch (mState) {
			case IdleRecorder:
				try {
					// Recording is set before initRecorder, which disables the orientation
					// listener so the hint uses the last idle orientation.
					setState(State.Recording, false);
					initRecorder();
					mRecorder.setPreviewDisplay(mCameraPreview.getSurface());
				    prepareRecorder();
				    // prepareRecorder nulls the recorder on failure and has already shown the
				    // error dialog.
				    if(mRecorder == null) {
				    	break;
				    }
				    mRecorder.start();
				    mRecordStartTime = SystemClock.elapsedRealtime();
				} catch (RuntimeException e) {
					e.printStackTrace();
					Toast.makeText(this, "Error initializing recorder", Toast.LENGTH_LONG).show();
					// The state is already Recording, so stopRecord releases the recorder and
					// camera if a recorder exists.
					stopRecord();
				}
				break;

			case Recording:
				stopRecord();
			    break;
			// Play or pause, then falls into default.
			case Player:
				playPauseVideo();
			default:
				break;
			}
        }
        if(view == mBtnSwitchCamera) {
			switchToNextCamera();
        }
        if (view == mBtnConfirm) {
        	// See the lock in stopRecord's scan callback.
        	synchronized (this) {
        		if(mResultUri == null) {
        			mSendWhenAvailable = true;
        		} else {
        			setResultAndFinish();
        		}
        	}
        }
        if (view == mBtnCancel) {
        	switch (mState) {
			case Player:
				if(isPickFromGallery()) {
					processOnBackPressed();
				} else if(isViewer()) {
					finish();
				} else {
					// Recapture: reset progress, drop the player, delete the file, ask the scanner
					// to update the store, then reopen the camera, which stopRecord released.
					setPlayingProgress(0);
			    	releaseMediaPlayer();
					mFile.delete();
					mResultUri = null;
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mFile)));
		        	setState(State.IdleRecorder, false);
					initCamera();
				}
				break;
			default:
	        	// Any other state cancels by finishing.
	        	finish();
				break;
			}
        }
        updateViews();
	}
	
    @SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 twice disables the opening transition animation.
        overridePendingTransition(0,0);
        String filePath = getIntent().getStringExtra(EXTRA_INPUT_FILE_PATH);
        // A viewer gets its file now; in pick mode it comes later from onActivityResult.
        if(isViewer() && !isPickFromGallery()) {
        	mFile = new File(filePath);
        }
        
        mOrientationEventListener = new OrientationEventListener(getApplicationContext(), SensorManager.SENSOR_DELAY_UI) {
			@Override
			public void onOrientationChanged(int orientation) {
				// -1 is ORIENTATION_UNKNOWN, reported when the device lies flat.
				if(orientation != -1) {
					mCurrentOrientation = orientation;
					if (mBtnSwitchCameraOrientation != getRoundedSensorOrientation()) {
						mBtnSwitchCameraOrientation = getRoundedSensorOrientation();
						mBtnSwitchCamera.setRotation(-mBtnSwitchCameraOrientation);
					}
				}
			}
		};
		
		// Restores the ordinal saved by onSaveInstanceState, so reordering the enum changes the
		// meaning of saved values.
		State initialState = (savedInstanceState != null) ? 
				State.values()[savedInstanceState.getInt(State.class.toString())] :
					(isViewer() ? State.Player : State.InitingCamera );
        
        // Runs before setContentView, so views are not updated; the listener must already exist
        // because setState enables or disables it.
        setState( initialState, false);
		
        setContentView(R.layout.recorder_activity_layout);
        
        mCameraPreview = (CameraPreview) findViewById(R.id.video_recorder_activity_camera_preview);
        mVideoPlayerPreview = (VideoPlayerPreview) findViewById(R.id.video_recorder_activity_video_player_preview);
        mControlPanel = findViewById(R.id.video_recorder_activity_control_panel);
        mBtnStartStop = findViewById(R.id.video_recorder_activity_button_start_stop);
        mBtnStartStop.setOnClickListener(this);
        mBtnStartStopText = (TextView) findViewById(R.id.video_recorder_activity_text_start_stop);
        mBtnConfirm = findViewById(R.id.video_recorder_activity_button_confirm);
        mBtnConfirm.setOnClickListener(this);
        mBtnSwitchCamera = findViewById(R.id.video_recorder_activity_button_switch_camera);
        mBtnSwitchCamera.setOnClickListener(this);
        mBtnCancel= (Button) findViewById(R.id.video_recorder_activity_button_cancel);
        mBtnCancel.setOnClickListener(this);
        mTxtDuration = (TextView) findViewById(R.id.video_recorder_activity_txt_duration);
        mTxtTotalTime = (TextView) findViewById(R.id.video_recorder_activity_txt_total_time);
        mSeekBar = (SeekBar) findViewById(R.id.video_recorder_activity_seek_bar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags pause and seek; programmatic setProgress calls are ignored.
				if (fromUser && mMediaPlayer != null) {
					mMediaPlayer.pause();
					mProgress = progress;
					mMediaPlayer.seekTo(mProgress);
					updateViews();
				}
			}
		});
        
        mCameraPreview.setListener(this);
        mVideoPlayerPreview.setListener(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		updateViews();
		// Opens the gallery only on a fresh start; after recreation the saved pick is restored
		// instead.
		if(isPickFromGallery() && savedInstanceState == null) {
			startGalleryActivity();
		}
    }
	@SuppressWarnings("deprecation")
	@Override
    protected Dialog onCreateDialog(int id) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this, R.style.solvidor_dialog);
        switch (id) {
		case DIALOG_ERROR_VIDEO_IS_TOO_BIG:
        	// Example: a limit of 10485760 bytes yields "10MB".
        	dialog.b("OK", null).b(getExceedsMaxSizeErrorMessage((int) getMaxAllowedSize()/1024/1024)).setCancelable(true);
			dialog.setTitle("File size is too big");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					startGalleryActivity();
				}
			});
			break;
			
		case DIALOG_ERROR_INIT_CAMERA:
			dialog.b("OK", null).setTitle("Error Initializing Camera");
			dialog.setCancelable(true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			break;
		case DIALOG_ERROR_INIT_RECORDER:
			dialog.b("OK", null).setCancelable(true);
			dialog.setTitle("Error Initializing Recorder");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			break;
		case DIALOG_ERROR_CANT_PLAY_VIDEO:
			dialog.b("OK", null).setCancelable(true);
			dialog.setTitle("Error Playing Video");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Simulates Cancel, so the mode decides: back to the gallery, finish, or
					// recapture.
					mBtnCancel.performClick();
				}
			});
			break;
		}
		
        return dialog;
    }
    @Override
    protected void onDestroy() {
    	AppLogger.getInstance().log(TAG, "onDestroy()");
		// stopRecord acts only in Recording or Finishing; the camera and player are released
		// afterward either way.
		stopRecord();
		mCameraPreview.releaseCamera();
		releaseMediaPlayer();
    	super.onDestroy();
    }
	@Override
	protected void onPause() {
		// Pausing mid-recording stops it, keeps the file and switches to Player.
		stopRecord();
		mOrientationEventListener.disable();
		if(isPlaying()) {
			mMediaPlayer.pause();
		}
		super.onPause();
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Keys match onSaveInstanceState; this runs before onResume, so the player sees the
		// restored file and progress.
		mResultUri = savedInstanceState.getParcelable(Uri.class.toString());
		mFile = (File) savedInstanceState.getSerializable(File.class.toString());
		mProgress = savedInstanceState.getInt("mPlayingProgress");
	}
	@Override
    protected void onResume() {
		AppLogger.getInstance().log(TAG, "onResume()");
		if(mState == State.IdleRecorder) {
			mOrientationEventListener.enable();
		}
		switch (mState) {
		case IdleRecorder:
		case InitingCamera:
			initCamera();
			break;
		case Player:
			// Reopens the player at the saved mProgress after a pause or stop, then falls into
			// default.
			initMediaPlayer(true);
			updateViews();
		default:
			break;
		}
        super.onResume();
    }




	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(State.class.toString(), mState.ordinal());
		outState.putParcelable(Uri.class.toString(), mResultUri);
		outState.putSerializable(File.class.toString(), mFile);
		outState.putInt("mPlayingProgress", mProgress);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
    protected void onStop() {
		// Camera and player are freed here and reopened by onResume.
		mCameraPreview.releaseCamera();
		releaseMediaPlayer();
	    super.onStop();
	}

	@Override
	public void onSurfaceChanged() {
		if(mState == State.Player && mFile !=null && !isFinishing()) {
			// Passes false because the surface may not yet report valid.
			initMediaPlayer(false);
		}
	}
	
	@Override
	public void onUserInteraction() {
		mLastUserInteractionTime = SystemClock.elapsedRealtime();
		super.onUserInteraction();
	}


	private MediaRecorder.OnInfoListener mOnInfoListener = new MediaRecorder.OnInfoListener() {
	    @Override
	    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
			AppLogger.getInstance().log(TAG, String.format("what=%d extra=%d", what, extra));
			switch (what) {
			case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
			case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
			case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
				// Hitting the duration or size limit, or an unknown event, stops recording as if
				// Stop were pressed.
				stopRecord();
				break;

			default:
				break;
			}
	        
	    }
	};

	/**
	 * Ordinals are saved across recreation, so the order of constants matters; DownloadingResource
	 * lasts while MediaFetcherActivity runs.
	 */
	enum State {
		InitingCamera, IdleRecorder, Recording, Player, Finishing, DownloadingResource
	}

}
