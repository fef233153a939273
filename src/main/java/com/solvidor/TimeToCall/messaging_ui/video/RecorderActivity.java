/*
 * Runs one screen that either records a video with the device camera and hands back its media URI,
 * or plays an existing video given as a file path or picked from the gallery. The mode is held in
 * mState, a RecorderState. Camera setup moves it from InitingCamera to IdleRecorder, the record
 * button moves it to Recording, stopRecord moves it to Player, and finish moves it to Finishing.
 * updateViews reads mState and the player to set every button, label and preview, and several
 * helpers reschedule it on a timer. Lifecycle callbacks release the camera and player on stop and
 * rebuild them on resume from the saved state, file and progress.
 */
package com.solvidor.TimeToCall.messaging_ui.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import com.solvidor.TimeToCall.messaging_ui.MediaFetcher.MediaFetcherActivity;
import com.solvidor.TimeToCall.messaging_ui.MediaFetcher.MediaResourceType;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.messaging.MediaStorage;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class RecorderActivity extends Activity implements View.OnClickListener, CameraPreview.CameraPreviewListener, VideoPlayerPreview.VideoPlayerPreviewListener {

    /**
     * Intent extra read by getMaxAllowedSize as an int byte limit for videos picked from the
     * gallery.
     */
    public static final String EXTRA_MAX_SIZE_BYTES = "max_size_bytes";

    /**
     * Path of a video to play; its presence makes isViewer true, so the screen opens as a player.
     */
    private static final String EXTRA_INPUT_FILE_PATH = "input_file_path";
    /**
     * Directory that createFile writes recordings into; without it the external storage root is
     * used.
     */
    private static final String EXTRA_VIDEO_OUTPUT_DIR = "EXTRA_VIDEO_OUTPUT_DIR";
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_ERROR_INIT_CAMERA = 1;
    private static final int DIALOG_ERROR_INIT_RECORDER = 2;
    protected static final int DIALOG_ERROR_CANT_PLAY_VIDEO = 3;
    protected static final int DIALOG_ERROR_VIDEO_IS_TOO_BIG = 4;
    public static final LogCategory TAG = LogCategory.ACTIVITIES;

    private MediaRecorder mRecorder;
    MediaPlayer mMediaPlayer;

    CameraPreview mCameraPreview;
    private VideoPlayerPreview mVideoPlayerPreview;
    private View mControlPanel;
    private View mBtnStartStop;
    private TextView mBtnStartStopText;
    private View mBtnConfirm;
    View mBtnSwitchCamera;
    Button mBtnCancel;

    private File mFile;

    private TextView mTxtDuration;
    private TextView mTxtTotalTime;
    private long mRecordStartTime;
    SeekBar mSeekBar;
    /**
     * Playback or recording position in milliseconds; it is saved across recreation and used to
     * reposition a rebuilt player.
     */
    int mProgress;

    /**
     * Current mode, changed through setState except in onActivityResult, which assigns it
     * directly.
     */
    RecorderState mState;
    /**
     * Set when confirm is pressed before the media scanner has produced mResultUri, so the scan
     * callback finishes the activity instead. It is read and written under the activity's monitor
     * together with mResultUri.
     */
    boolean mSendWhenAvailable;
    /**
     * Content URI returned to the caller; for recordings it comes from the media scanner, for
     * picks from the gallery result.
     */
    Uri mResultUri = null;
    private long mLastUserInteractionTime;
    /**
     * Cached answer of isViewer; null until it is first asked.
     */
    private Boolean mIsViewer;
    /**
     * Last rounded device rotation applied to the switch-camera button, one of 0, 90, 180 or 270
     * degrees.
     */
    int mBtnSwitchCameraOrientation = 0;
    /**
     * Raw degrees from the orientation listener, 0 to 359.
     */
    int mCurrentOrientation;
    OrientationEventListener mOrientationEventListener;
    /**
     * Shares the value 1 with DIALOG_ERROR_INIT_CAMERA but is used only as an activity request
     * code, so the two never meet.
     */
    private static final int PICK_VIDEO_REQUEST_CODE = 1;

    /**
     * From Honeycomb on, targets this activity with the app's capture action and the output
     * directory. On older releases it falls back to the system video capture action, and the
     * directory is not passed.
     */
    public static Intent getStartingIntent(Context context, String outputDirectory) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent = new Intent(context, RecorderActivity.class);
            intent.setAction(context.getString(R.string.action_capture_video));
            intent.putExtra(EXTRA_VIDEO_OUTPUT_DIR, outputDirectory);
        } else {
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        }
        return intent;
    }

    /**
     * On Honeycomb and later the path travels as EXTRA_INPUT_FILE_PATH, which puts this activity
     * in viewer mode. Older releases hand the file URI to any app that views video.
     */
    public static void startPlayer(Context context, String filePath) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent = new Intent(context, RecorderActivity.class);
            intent.putExtra(EXTRA_INPUT_FILE_PATH, filePath);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "video/*");
        }
        context.startActivity(intent);
    }

    /**
     * Adds the standard MediaStore limits to the starting intent; initRecorder later reads the
     * size limit in bytes and getMaxDuration reads the duration limit in seconds.
     */
    public static Intent getCaptureVideoIntent(Context context, long sizeLimit, int durationLimit) {
        Intent intent = RecorderActivity.getStartingIntent(context, MediaStorage.outputDirectory);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, sizeLimit);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationLimit);
        return intent;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0); // skip animation
        String filePath = getIntent().getStringExtra(EXTRA_INPUT_FILE_PATH);
        // A gallery pick has no file yet; mFile is filled in onActivityResult.
        if (isViewer() && !isPickFromGallery()) {
            mFile = new File(filePath);
        }

        // Created before setState is called, because setState enables or disables this listener.
        mOrientationEventListener = new OrientationEventListener(getApplicationContext(), SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device
                // lies flat; the last known angle is kept then.
                if (orientation != -1) {
                    mCurrentOrientation = orientation;
                    if (mBtnSwitchCameraOrientation != getRoundedSensorOrientation()) {
                        mBtnSwitchCameraOrientation = getRoundedSensorOrientation();
                        // Rotating the button against the device angle keeps its icon upright; a
                        // device at 90 degrees turns it by -90.
                        mBtnSwitchCamera.setRotation(-mBtnSwitchCameraOrientation);
                    }
                }
            }
        };
        RecorderState initialState;
        if (savedInstanceState == null) {
            initialState = isViewer() ? RecorderState.Player : RecorderState.InitingCamera;
        } else {
            // The state is saved by ordinal, so reordering the RecorderState constants would
            // restore the wrong state from a saved bundle.
            initialState = RecorderState.values()[savedInstanceState.getInt(RecorderState.class.toString())];
        }
        // The views are not inflated yet, so updateViews must not run here; it runs further down
        // once the fields are bound.
        setState(initialState, false);
        setContentView(R.layout.recorder_activity_layout);
        mCameraPreview = (CameraPreview) findViewById(R.id.video_recorder_activity_camera_preview);
        mVideoPlayerPreview = (VideoPlayerPreview) findViewById(R.id.video_recorder_activity_video_player_preview);
        mControlPanel = findViewById(R.id.video_recorder_activity_control_panel);
        mBtnStartStop = findViewById(R.id.video_recorder_activity_button_start_stop);
        mBtnStartStop.setOnClickListener(this);
        mBtnStartStopText = (TextView)findViewById(R.id.video_recorder_activity_text_start_stop);
        mBtnConfirm = findViewById(R.id.video_recorder_activity_button_confirm);
        mBtnConfirm.setOnClickListener(this);
        mBtnSwitchCamera = findViewById(R.id.video_recorder_activity_button_switch_camera);
        mBtnSwitchCamera.setOnClickListener(this);
        mBtnCancel = ( Button ) findViewById( R.id.video_recorder_activity_button_cancel );
        mBtnCancel.setOnClickListener( this );
        mTxtDuration = (TextView)findViewById(R.id.video_recorder_activity_txt_duration);
        mTxtTotalTime = (TextView)findViewById(R.id.video_recorder_activity_txt_total_time);
        mSeekBar = (SeekBar)findViewById(R.id.video_recorder_activity_seek_bar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. Programmatic setProgress calls during playback pass
                // fromUser false and are ignored here.
                if (fromUser && mMediaPlayer != null) {
                    mMediaPlayer.pause();
                    mProgress = progress;
                    mMediaPlayer.seekTo(progress);
                    updateViews();
                }
            }
        });
        mCameraPreview.setListener(this);
        mVideoPlayerPreview.setListener(this);
        // Hardware volume keys then change the media stream, the one the player uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        updateViews();
        // Runs only on first creation, so recreating the activity while the picker is open does
        // not launch a second picker.
        if(isPickFromGallery() && savedInstanceState == null) {
            startGalleryActivity();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys are class names as strings; onCreate reads the state key and
        // onRestoreInstanceState reads the rest.
        outState.putInt(RecorderState.class.toString(), mState.ordinal());
        outState.putParcelable(Uri.class.toString(), mResultUri);
        outState.putSerializable(File.class.toString(), mFile);
        outState.putInt("mPlayingProgress", mProgress);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after onCreate and before onResume, so mFile and mProgress are back in place when
     * onResume rebuilds the player.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mResultUri = savedInstanceState.getParcelable(Uri.class.toString());
        mFile = (File)savedInstanceState.getSerializable(File.class.toString());
        mProgress = savedInstanceState.getInt("mPlayingProgress");
    }

    /**
     * Configures a fresh MediaRecorder on the previewed camera, in the order MediaRecorder
     * requires. The preview is stopped and the camera unlocked before setCamera, and the audio and
     * video sources are set before setProfile. It creates the output file and resets mProgress;
     * the caller still sets the preview surface and prepares.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initRecorder() {
        mRecorder = new MediaRecorder();
        mRecorder.setOnInfoListener(mOnInfoListener);
        getCamera().stopPreview();
        getCamera().unlock();
        mRecorder.setCamera(getCamera());
        mRecorder.setOrientationHint(getRecorderOrientationHint());
        mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
        // The profile comes from the preview and is changed to H.264 video with mono audio.
        CamcorderProfile profile = mCameraPreview.getCamcorderProfile();
        profile.videoCodec = MediaRecorder.VideoEncoder.H264;
        profile.audioChannels = 1;
        mRecorder.setProfile(profile);
        // Set after setProfile so it replaces the profile's bit rate: 2 * 1024 * 1000 = 2,048,000
        // bits per second.
        mRecorder.setVideoEncodingBitRate(2 * 1024 * 1000); // 2mbps
        mFile = createFile();
        mRecorder.setOutputFile(mFile.getAbsolutePath());
        mRecorder.setMaxDuration(getMaxDuration());
        // Without the extra the limit is 0, which MediaRecorder treats as no size limit.
        mRecorder.setMaxFileSize(getIntent().getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0));
        mProgress = 0;
        // The seek bar scale becomes milliseconds of the duration cap, so updateViews can show
        // recording progress on it.
        mSeekBar.setMax(getMaxDuration());
    }

    /**
     * Computes the rotation hint written into the recording. Take a back camera, window rotation 0
     * and the device at 90: (90 + 90) + 0 = 180. A front camera in the same pose gives (270 - 90)
     * + 0 = 180. The front camera path subtracts the device angle instead of adding it.
     */
    private int getRecorderOrientationHint() {
        int windowRotation = CameraPreview.getWindowRotation(this);
        // When isFrontFacingCamera and isThunderbolt are both true, the window rotation is shifted
        // by a further 180 degrees.
        if (mCameraPreview.isFrontFacingCamera() && mCameraPreview.isThunderbolt()) {
            windowRotation += 180;
        }
        int sensorOrientation = getRoundedSensorOrientation();
        Logger.getInstance().debug(TAG, "RecorderActivity.getRecorderOrientationHint sensorOrientation=%d windowRotation=%d", sensorOrientation, windowRotation);
        sensorOrientation = (mCameraPreview.isFrontFacingCamera() ? (270 - sensorOrientation) : (90 + sensorOrientation)) + windowRotation;
        // Brings sums back into 0 to 359; for example 270 + 180 = 450 becomes 90.
        sensorOrientation %= 360;
        Logger.getInstance().log("RecorderActivity.getRecorderOrientationHint() WindowRotation=%d retVal=%d", windowRotation, sensorOrientation);
        return sensorOrientation;
    }

    /**
     * On failure the recorder is released and set to null, which onClick checks before calling
     * start.
     */
    private void prepareRecorder() {
        try {
            mRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseMediaRecorder();
            showDialog(DIALOG_ERROR_INIT_RECORDER);
        } catch (IOException e) {
            e.printStackTrace();
            releaseMediaRecorder();
            showDialog(DIALOG_ERROR_INIT_RECORDER);
        }
    }

    @Override
    public void onClick(View v) {
        // The button checks below are independent ifs; only the confirm branch can return before
        // the closing updateViews.
        if (v == mBtnStartStop) {
            switch (mState) {
            case IdleRecorder:
                try {
                    // Set first so that stopRecord in the catch block sees Recording and tears the
                    // recorder down.
                    setState(RecorderState.Recording, false);
                    initRecorder();
                    // Must be set before prepare in prepareRecorder.
                    mRecorder.setPreviewDisplay(mCameraPreview.getSurface());
                    prepareRecorder();
                    if (mRecorder == null) {
                        break;
                    }
                    mRecorder.start();
                    // Start time for getRecordDuration, which drives the timer text and the
                    // minimum-length wait in stopRecord.
                    mRecordStartTime = SystemClock.elapsedRealtime();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Error initializing recorder", Toast.LENGTH_LONG).show();
                    // stopRecord sees the Recording state set above and releases whatever recorder
                    // exists.
                    stopRecord();
                }
                break;
            case Recording:
                stopRecord();
                break;
            case Player:
                playPauseVideo();
                break;
            default:
                break;
            }
        }
        if (v == mBtnSwitchCamera) {
            switchToNextCamera();
        }
        if (v == mBtnConfirm) {
            // Locked against the media-scanner callback in stopRecord. Either the URI is already
            // there and the result is sent now, or the flag is raised and the callback sends it.
            synchronized (this) {
                if (mResultUri == null) {
                    mSendWhenAvailable = true;
                    return;
                } else {
                    setResultAndFinish();
                }
            }
        }
        if (v == mBtnCancel) {
            switch (mState) {
            case Player:
                if (isPickFromGallery()) {
                    processOnBackPressed();
                } else if (isViewer()) {
                    finish();
                } else {
                    // Recapture path: the player is dropped, the recording and its URI are
                    // discarded, and the camera is brought back for a new take.
                    setPlayingProgress(0);
                    releaseMediaPlayer();
                    mFile.delete();
                    mResultUri = null;
                    // let the media scanner drop the deleted file
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mFile)));
                    setState(RecorderState.IdleRecorder, false);
                    // Moves to InitingCamera, then to IdleRecorder once onCameraInited delivers
                    // the camera.
                    initCamera();
                }
                break;
            default:
                finish();
                break;
            }
        }
        updateViews();
    }

    /**
     * Returns the URI as the data of an intent that has no action.
     */
    final void setResultAndFinish() {
        setResult(Activity.RESULT_OK, new Intent(null, mResultUri));
        finish();
    }

    @Override
    protected void onDestroy() {
        Logger.getInstance().debug(TAG, "onDestroy()");
        // Any recording in progress is stopped and saved before the camera and player are
        // released.
        stopRecord();
        mCameraPreview.releaseCamera();
        releaseMediaPlayer();
        super.onDestroy();
    }

    private void releaseMediaRecorder() {
        Logger.getInstance().debug(TAG, "releaseMediaRecorder() mRecorder=" + mRecorder);
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void releaseMediaPlayer() {
        Logger.getInstance().debug(TAG, "releaseMediaPlayer");
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onStop() {
        // The camera and player are given back whenever the activity is hidden; onResume recreates
        // them from mState.
        mCameraPreview.releaseCamera();
        releaseMediaPlayer();
        super.onStop();
    }

    @Override
    protected void onPause() {
        // A recording cannot go on in the background; stopping here saves it and moves to Player.
        stopRecord();
        mOrientationEventListener.disable();
        // Playback is only paused here; onStop releases the player.
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.getInstance().debug(TAG, "onResume()");
        // setState does the same, but setState is not called on every resume.
        if (mState == RecorderState.IdleRecorder) {
            mOrientationEventListener.enable();
        }
        switch (mState) {
        case IdleRecorder:
        case InitingCamera:
            initCamera();
            break;
        case Player:
            // true means only a surface that is already valid is used; otherwise onSurfaceChanged
            // builds the player later.
            initMediaPlayer(true);
            updateViews();
            break;
        case Finishing:
        case Recording:
        case DownloadingResource:
            break;
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Ends an active recording, keeps it at least one second long and releases the recorder and
     * camera. On success the file goes to the media scanner, which adds it to the media store and
     * yields the content URI returned to the caller. The state becomes Player.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    final void stopRecord() {
        Logger.getInstance().debug(TAG, "onStopRecord() State=%s", mState.toString());
        // Acts only while a recorder exists in Recording or Finishing. Afterwards the recorder is
        // released, so repeated calls from onPause or onDestroy do nothing.
        if (mRecorder != null && (mState == RecorderState.Recording || mState == RecorderState.Finishing)) {
            boolean stopFailed = false;
            try {
                // If stop comes 300 ms after start, the thread sleeps 700 ms before stopping, so
                // the clip spans at least 1000 ms.
                if (getRecordDuration()<1000) {
                    int timeToSleep = 1000-getRecordDuration();
                    Logger.getInstance().debug(TAG, "Record too short, waiting for %d miliseconds",timeToSleep);
                    Thread.sleep(timeToSleep);
                }
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                stopFailed = true;
            }

            releaseMediaRecorder();
            mCameraPreview.releaseCamera();
            if (stopFailed) {
                // A failed stop leaves no usable file.
                mFile.delete();
                if (!isFinishing()) {
                    setState(RecorderState.InitingCamera, false);
                    showDialog(DIALOG_ERROR_INIT_RECORDER);
                }
                updateViews();
                return;
            }
            // our video is ready, now add it into gallery
            MediaScannerConnection.scanFile(this, new String[] { mFile.getAbsolutePath() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Logger.getInstance().info("MediaScannerConnection.scanFile " + Thread.currentThread().getName());
                            boolean sendNow;
                            // Shares the activity's monitor with the confirm branch of onClick, so
                            // the URI and the send flag are read and written together.
                            synchronized (RecorderActivity.this) {
                                mResultUri = uri;
                                sendNow = mSendWhenAvailable;
                            }
                            if (sendNow) {
                                // setResultAndFinish works on the activity, so it is posted to the
                                // UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setResultAndFinish();                                        
                                    }
                                });
                            }                                
                        }
                    });
            // Runs before the scan finishes; until then mResultUri stays null and confirm waits
            // through mSendWhenAvailable.
            setState(RecorderState.Player, false);
        }
        updateViews();
    }

    /**
     * Stops the recording once MediaRecorder reports the duration or size cap set in initRecorder,
     * and also on an unknown info event.
     */
    private MediaRecorder.OnInfoListener mOnInfoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            Logger.getInstance().debug(TAG, String.format("what=%d extra=%d", what, extra));
            switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                stopRecord();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Posts the toast to the UI thread and drops it if the activity is already finishing.
     */
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Toast.makeText(RecorderActivity.this, text, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds, prepares and primes a player for mFile on the preview surface. It does nothing when
     * a player already exists or there is no surface; with forceSurfaceAvailability true the
     * surface must also be valid. Any failure frees the half-built player and shows the playback
     * error dialog.
     */
    private void initMediaPlayer(boolean forceSurfaceAvailability) {
        if (mMediaPlayer == null && mVideoPlayerPreview.getSurface() != null
                && (mVideoPlayerPreview.getSurface().isValid() || !forceSurfaceAvailability)) {
            try {
                Logger.getInstance().debug(TAG, "initMediaPlayer file=%s", mFile.toString());
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(mFile.getAbsolutePath());
                mMediaPlayer.setDisplay(mVideoPlayerPreview.getSurfaceHolder());
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(android.media.MediaPlayer mp) {
                        Logger.getInstance().debug(TAG, "mMediaPlayer OnCompletionListener() progress=%d", mMediaPlayer.getCurrentPosition());
                        // Ignored once the player is released, the activity is finishing or the
                        // state has left Player.
                        if (mMediaPlayer != null && !isFinishing() && mState == RecorderState.Player) {
                            mSeekBar.setProgress(mSeekBar.getMax());
                            updateViews();
                            mSeekBar.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateViews();
                                }}, 200);
                        }
                    }
                });

                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(android.media.MediaPlayer play, int what, int extra) {
                        // Only unknown and unsupported errors show the dialog; returning false
                        // makes MediaPlayer also call the completion listener.
                        if (what==MediaPlayer.MEDIA_ERROR_UNKNOWN ||what==MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                            if (!isFinishing()) {
                                showDialog(DIALOG_ERROR_CANT_PLAY_VIDEO);
                            }
                        }
                        return false;
                    }
                });
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(android.media.MediaPlayer arg0) {
                    }
                });
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.prepare();
                // to render first frame at start
                mMediaPlayer.start();
                mMediaPlayer.pause();
                // Restores the saved position; a position of 0 seeks to 1 ms instead.
                mMediaPlayer.seekTo((mProgress != 0) ? mProgress : 1);
                mVideoPlayerPreview.setVideoDimensions(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
                // The seek bar now runs in milliseconds of the clip, replacing the recording cap
                // set in initRecorder.
                mSeekBar.setMax(mMediaPlayer.getDuration());
                setPlayingProgress(mProgress);
                // Shows the thumb again after IdleRecorder and InitingCamera hid it with
                // mTrasparentDrawable.
                mSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_audio_note_tracker));
                mSeekBar.setEnabled(true);
                updateViews();
            } catch (Exception e) {
                e.printStackTrace();
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                showDialog(DIALOG_ERROR_CANT_PLAY_VIDEO);
            }
        } else {
            Logger.getInstance().warn(TAG, "MediaPlayer already initialized");
        }
    }

    /**
     * Polls the playback position every 100 ms while playing. The chain stops by itself once
     * playback pauses or ends, or the state leaves Player.
     */
    final void updateMediaProgress() {
        if (mState == RecorderState.Player && isPlaying() && !isFinishing()) {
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

    /**
     * Stores the position in milliseconds and moves the bar; updateViews turns mProgress into the
     * elapsed-time label.
     */
    private void setPlayingProgress(int playingProgress) {
        mProgress = playingProgress;
        mSeekBar.setProgress(playingProgress);
        updateViews();
        Logger.getInstance().debug(TAG, String.format("duration=%d progress=%d", mSeekBar.getMax(), mProgress));
    }

    /**
     * Starting also begins updateMediaProgress; pausing needs no call because the polling stops
     * itself.
     */
    private void playPauseVideo() {
        if (mMediaPlayer != null) {
            if (isPlaying()) {
                mMediaPlayer.pause();
            } else {
                mMediaPlayer.start();
                updateMediaProgress();
            }
        }
    }

    /**
     * Rebuilds every control from mState. Each case only overrides the defaults declared first, so
     * a state not in the switch shows an empty play label, no icon and "00:00". In Recording it
     * reposts itself every 100 ms, which keeps the timer running until the state changes.
     */
    final void updateViews() {
        String playStopText = null;
        String cancelText = "Cancel";
        int iconId = 0;
        String duration;
        // The default total shows the duration cap; 60000 ms becomes "01:00".
        String totalTime = formatTime(getMaxDuration() / 1000);
        int confirmVisibility = View.GONE;
        int switchCameraVisibility = View.INVISIBLE;
        // 0 is View.VISIBLE, so the camera preview shows unless Player hides it.
        int cameraVisibility = 0;
        int videoPlayerVisibility = View.GONE;

        updateControlPanelVisibility();

        mBtnStartStop.setEnabled(true);
        mBtnSwitchCamera.setEnabled(true);
        switch (mState) {
        case IdleRecorder:
            cancelText = "Cancel";
            playStopText = "Record";
            iconId = R.drawable.ic_audio_note_record;
            switchCameraVisibility = View.VISIBLE;
            duration = "00:00";
            mSeekBar.setThumb(mTrasparentDrawable);
            mSeekBar.setEnabled(false);
            break;
        case Player:
            // With no player yet the button offers Play.
            boolean isPlayIndicator = mMediaPlayer == null || !isPlaying();
            totalTime = (mMediaPlayer == null) ? "" : formatTime(mMediaPlayer.getDuration() / 1000);
            playStopText = isPlayIndicator ? "Play" : "Pause";
            iconId = isPlayIndicator ? R.drawable.ic_audio_note_play : R.drawable.ic_audio_note_pause;
            // Own recordings offer "Recapture"; a viewed or picked file only offers "Cancel".
            cancelText = (isPickFromGallery()||isViewer()) ? "Cancel" : "Recapture";
            // Confirm appears for a gallery pick or a fresh recording, but not when just viewing a
            // path.
            confirmVisibility =  (isPickFromGallery()||!isViewer()) ? View.VISIBLE : View.GONE;
            // mProgress 75400 gives 75 seconds, shown as "01:15".
            duration = String.format(Locale.ENGLISH, "%02d:%02d", mProgress / 1000 / 60, mProgress / 1000 % 60);
            videoPlayerVisibility = View.VISIBLE;
            cameraVisibility = View.GONE;
            break;
        case InitingCamera:
            // The buttons stay disabled until onCameraInited moves the state to IdleRecorder.
            mBtnSwitchCamera.setEnabled(false);
            mBtnStartStop.setEnabled(false);
            playStopText = "Record";
            iconId = R.drawable.ic_audio_note_record;
            switchCameraVisibility = View.VISIBLE;
            duration = "00:00";
            mSeekBar.setThumb(mTrasparentDrawable);
            mSeekBar.setEnabled(false);
            break;
        case Recording:
            playStopText = "Stop Record";
            iconId = R.drawable.ic_audio_note_stop;
            switchCameraVisibility = View.INVISIBLE;
            int recordDuration = getRecordDuration();
            duration = formatTime(recordDuration / 1000);
            // Uses the same millisecond scale as the max set in initRecorder, so the bar fills as
            // the duration cap nears.
            mSeekBar.setProgress(recordDuration);
            mTxtDuration.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateViews();
                }
            }, 100);
            break;
            default:
                duration = "00:00";
                break;
        }
        mBtnStartStopText.setText(playStopText);
        mBtnStartStopText.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        mBtnConfirm.setVisibility(confirmVisibility);
        mBtnSwitchCamera.setVisibility(switchCameraVisibility);
        mBtnCancel.setText(cancelText);
        mTxtDuration.setText(duration);
        mTxtTotalTime.setText(totalTime);
        mVideoPlayerPreview.setVisibility(videoPlayerVisibility);
        mCameraPreview.setVisibility(cameraVisibility);
    }

    /**
     * Minutes are not wrapped into hours, so 3725 seconds gives "62:05".
     */
    private String formatTime(int seconds) {
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Names the file after the current time in milliseconds, in hexadecimal, with an .mp4 suffix;
     * mkdirs creates the directory first if needed.
     */
    private File createFile() {
        String outputDirectory = getIntent().getStringExtra(EXTRA_VIDEO_OUTPUT_DIR);
        if (outputDirectory == null) {
            outputDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        (new File(outputDirectory)).mkdirs();
        return new File(outputDirectory, String.format("%x.mp4", System.currentTimeMillis()));
    }

    private Camera getCamera() {
        return mCameraPreview.getCamera();
    }

    /**
     * The limit arrives in seconds and is returned in milliseconds, so 60 becomes 60000.
     */
    private int getMaxDuration() {
        // default value 60 seconds
        return getIntent().getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 60) * 1000;
    }

    /**
     * Camera and recorder errors close the activity on dismiss. A playback error acts as a press
     * of Cancel, and a too-big video reopens the gallery picker.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        ProgressDialogBuilder builder = new ProgressDialogBuilder(this, R.style.solvidor_dialog);
        switch (id) {
        case DIALOG_ERROR_INIT_CAMERA:
            builder.setPositiveButton("OK", null).setTitle("Error Initializing Camera");
            builder.setCancelable(true);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            break;
        case DIALOG_ERROR_INIT_RECORDER:
            builder.setPositiveButton("OK", null).setCancelable(true);
            builder.setTitle("Error Initializing Recorder");
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            break;
        case DIALOG_ERROR_CANT_PLAY_VIDEO:
            builder.setPositiveButton("OK", null).setCancelable(true);
            builder.setTitle("Error Playing Video");
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Acts like Cancel in Player: it closes a viewer, reopens the picker, or
                    // discards a recording.
                    mBtnCancel.performClick();
                }
            });
            break;
        case DIALOG_ERROR_VIDEO_IS_TOO_BIG:
            // The byte limit is shown in whole megabytes; 10485760 / 1024 / 1024 = 10.
            builder.setPositiveButton("OK", null).setMessageText(getExceedsMaxSizeErrorMessage(getMaxAllowedSize() / 1024 / 1024)).setCancelable(true);
            builder.setTitle("File size is too big");
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    startGalleryActivity();
                }
            });
            break;
        }
        return builder;
    }

    /**
     * Opens a camera only if none is held; the result arrives later through onCameraInited.
     */
    private void initCamera() {
        if (getCamera() == null) {
            Logger.getInstance().debug(TAG, "VideoRecorderActivity.initCamera()");
            setState(RecorderState.InitingCamera, true);
            mCameraPreview.initCamera(this);
        }
    }

    /**
     * Allowed only while idle; the new camera also reports back through onCameraInited.
     */
    private void switchToNextCamera() {
        if (mState != RecorderState.IdleRecorder) {
            return;
        }
        setState(RecorderState.InitingCamera, true);
        try {
            mCameraPreview.switchToNextCamera(this);
        } catch (Exception e) {
            e.printStackTrace();
            showDialog(DIALOG_ERROR_INIT_CAMERA);
        }
    }

    /**
     * Builds the player once the preview surface exists, without requiring it to be valid yet.
     */
    @Override
    public void onSurfaceChanged() {
        if (mState == RecorderState.Player && mFile != null && !isFinishing()) {
            initMediaPlayer(false);
        }
    }

    /**
     * The work is posted to the UI thread. A null camera shows the camera error dialog.
     */
    @Override
    public void onCameraInited(final Camera camera) {
        Logger.getInstance().debug(TAG, "VideoRecorderActivity.onCameraInited()");
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (camera != null) {
                        mCameraPreview.setCamera(camera);
                        // The preview starts only once the UI queue is idle, after pending work;
                        // returning false runs the handler once.
                        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                            @Override
                            public boolean queueIdle() {
                                if (!isFinishing()) {
                                    Logger.getInstance().debug(TAG, "VideoRecorderActivity.onCameraInited() (onIdle)");
                                    mCameraPreview.startCameraPreview();
                                    setState(RecorderState.IdleRecorder, true);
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

    /**
     * Fully transparent; used as the seek bar thumb outside playback so the thumb disappears.
     */
    private final ColorDrawable mTrasparentDrawable = new ColorDrawable(0);

    /**
     * Sets mState and ties the orientation listener to it, so the listener runs only in
     * IdleRecorder, where the switch-camera button is shown. Pass false for updateViews while the
     * views are not yet bound.
     */
    final void setState(RecorderState state, boolean updateViews) {
        Logger.getInstance().debug(TAG, "setState(%s)", state.toString());
        mState = state;
        if (updateViews) {
            updateViews();
        }
        if (state==RecorderState.IdleRecorder) {
            mOrientationEventListener.enable();
        } else {
            mOrientationEventListener.disable();
        }
    }

    /**
     * True for a file path extra or a gallery pick; the answer is computed on the first call and
     * then cached.
     */
    private boolean isViewer() {
        if (mIsViewer == null) {
            mIsViewer = getIntent().getStringExtra(EXTRA_INPUT_FILE_PATH) != null || isPickFromGallery();
        }
        return mIsViewer;
    }

    private boolean isPickFromGallery() {
        return Intent.ACTION_PICK.equals(getIntent().getAction());
    }

    /**
     * Handles both the gallery picker and MediaFetcherActivity, which share
     * PICK_VIDEO_REQUEST_CODE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.getInstance().debug(TAG, "onActivityResult() requestCode=%d resultCode=%d intent=%s", requestCode, resultCode,
                (intent == null) ? "null" : intent.toString());

        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_VIDEO_REQUEST_CODE) {
                mResultUri = intent.getData();
                if(mResultUri != null) {
                    MediaResourceType type = MediaFetcherActivity.resolveResourceType(mResultUri);
                    // Non-gallery sources are fetched by MediaFetcherActivity with the same
                    // request code, so its result comes back through this method.
                    if(type != MediaResourceType.GalleryResource) {
                        mState = RecorderState.DownloadingResource;
                        Intent downloadingIntent = new Intent(this, MediaFetcherActivity.class);
                        downloadingIntent.setData(intent.getData());
                        // The fetcher receives the same limit that getMaxAllowedSize returns.
                        downloadingIntent.putExtra("VIDEO_MAX_SIZE_MB", (long)getMaxAllowedSize());
                        downloadingIntent.setAction(type.name());
                        startActivityForResult(downloadingIntent, requestCode);
                        return;
                    } else {
                        String[] projection = {
                                MediaStore.Video.Media._ID,
                                MediaStore.Video.Media.DATA
                        };
                        // Reads the file path from the DATA column, index 1 in the projection.
                        Cursor cursor = managedQuery(mResultUri , projection, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            mFile = new File(cursor.getString(1));
                            // Files above getMaxAllowedSize raise the size dialog, whose dismissal
                            // reopens the picker.
                            if (mFile.length()>getMaxAllowedSize()) {
                                showDialog(DIALOG_ERROR_VIDEO_IS_TOO_BIG);
                            }
                        }
                        // Leaves the download state once the fetched resource has been resolved to
                        // a file.
                        if (mState == RecorderState.DownloadingResource) {
                            mState = RecorderState.Player;
                            updateViews();
                        }
                    }
                }
            }
            // A successful result that produced no file ends the activity.
            if (mFile == null) {
                Toast.makeText(this, "Error getting video", Toast.LENGTH_LONG).show();
                finish();
            }
        } else if (resultCode == 2) {
            // A result code of 2 shows the size dialog, whose dismissal reopens the picker.
            showDialog(DIALOG_ERROR_VIDEO_IS_TOO_BIG);
        } else {
            // Cancelling the picker passes the code on to the caller and closes.
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!processOnBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * In pick mode Back returns to the gallery picker with playback reset; otherwise it reports
     * false so the default Back runs.
     */
    private boolean processOnBackPressed() {
        boolean processed = false;
        if(isPickFromGallery()) {
            releaseMediaPlayer();
            mProgress = 0;
            startGalleryActivity();
            processed = true;
        }
        return processed;
    }

    final void startGalleryActivity() {
        // The result returns to onActivityResult with PICK_VIDEO_REQUEST_CODE.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("video/*");
        startActivityForResult(galleryIntent, PICK_VIDEO_REQUEST_CODE);
    }

    /**
     * Returns error message for video being exceeded configured size. Returned message is displayed to the user
     * when video is exceeded the size.
     * 
     * @param maxSizeMb
     *            maximum size of video in megabytes
     * @return error message to be shown to the user
     */
    public static String getExceedsMaxSizeErrorMessage(int maxSizeMb) {
        return "The video file that you have selected is larger than " + maxSizeMb + "MB.";
    }

    private int getMaxAllowedSize() {
        // Without the extra the limit is Integer.MAX_VALUE bytes, so any file under about 2 GB
        // passes.
        return getIntent().getIntExtra(EXTRA_MAX_SIZE_BYTES, Integer.MAX_VALUE);
    }

    private int getRecordDuration() {
        // Milliseconds since the last recording start; meaningful only while recording.
        return (int)(SystemClock.elapsedRealtime() - mRecordStartTime);
    }

    /**
     * Rounds to the nearest quarter turn: 44 gives 0, 135 gives 180 because Math.round(1.5) is 2,
     * and 316 gives 360, which wraps to 0.
     */
    final int getRoundedSensorOrientation()
    {
        /* round to nearest rotated 90 */
        return (Math.round((float) mCurrentOrientation / 90) * 90) % 360;
    }

    /**
     * Setting Finishing first hides the control panel without its fade before the activity closes.
     */
    @Override
    public void finish() {
        setState(RecorderState.Finishing, true);
        super.finish();
    }
    
    /**
     * Hides the panel while a video plays and the user has not touched the screen for over a
     * second, and always when finishing. A hide fades out over 500 ms, except when finishing.
     */
    private void updateControlPanelVisibility() {
        boolean finishing = RecorderState.Finishing == mState;
        boolean show = !((isPlaying() && (SystemClock.elapsedRealtime() - mLastUserInteractionTime) > 1000) || finishing);
        int newVisibility = show ? View.VISIBLE : View.INVISIBLE;
        if (mControlPanel.getVisibility() != newVisibility) {
            mControlPanel.setVisibility(newVisibility);
            // Visibility changes while finishing are applied without animation.
            if (newVisibility == View.INVISIBLE && !finishing) {
                AlphaAnimation a = new AlphaAnimation(1, 0);
                a.setDuration(500);
                mControlPanel.startAnimation(a);
            }
        }
    }
    
    /**
     * Records the touch time that updateControlPanelVisibility uses to keep the panel visible.
     */
    @Override
    public void onUserInteraction() {
        mLastUserInteractionTime = SystemClock.elapsedRealtime();
        super.onUserInteraction();
    }

    private boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }
}
