/*
 * Hosts the video views of a call: an OpenGL ES 2.0 surface for remote video, one for the local
 * camera preview, a rounded frame container drawn behind the preview, and optional text overlays
 * of video and audio statistics. Most public start, stop and refresh methods record state
 * (isLocalOn, isRemoteOn, camera and channel ids) on the caller's thread or at the start of a
 * Runnable posted to the main looper, and the view work runs in that Runnable under surfaceLock,
 * calling VoXIPService to attach or detach rendering. With only local video on, the preview fills
 * the view; once remote video is on too, the preview shrinks to a small viewfinder at the top
 * right. Remote rotation and scale are derived from both orientations and the remote frame size.
 * Attach, detach, pause and resume rebuild or restart the renderers and replay the start calls
 * from the saved flags.
 */
package com.solvidor.VOIPManagerAndroid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.webrtc.videoengine.ViEAndroidGLES20;
import org.webrtc.videoengine.ViERenderer;

public class VideoSurface extends RelativeLayout
{

	/**
	 * Static, so every instance posts to the same main-thread handler; this lets the public
	 * methods be called from any thread while view changes still happen on the main thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Guards the renderer fields; it is taken both by main-thread Runnables and by the background
   * AsyncTask started in updateViewOrientation.
   */
  final Object surfaceLock = new Object();
  
  /**
   * Size of the local rendered frames as reported by UpdateLocalRenderedFrameSize; zero means
   * unknown, and the layout methods then fall back to default sizes.
   */
  private int localFrameWidth = 0;
  private int localFrameHeight = 0;

  /**
   * Read once at construction; all full-size, viewfinder and above-toolbar calculations use these
   * two values.
   */
  private final int localViewWidth = VoXIPService.getLocalVideoViewWidth();
  private final int localViewHeight = VoXIPService.getLocalVideoViewHeight();

  /**
   * Bottom margin that keeps a bottom-aligned view above the toolbar when the view is short
   * enough; changed through setVideoToolBarHeight.
   */
  private int videoToolBarHeight = 70; // in pixels
  /**
   * viewFinderYOffset and viewFinderBottom are exclusive: each setter zeroes the other, and a
   * nonzero viewFinderBottom wins in setViewFinderLocalViewSize.
   */
  private int viewFinderYOffset = 0;  // in pixels
  private int viewFinderBottom = 0;  // in pixels
  
  
  /**
   * Decides whether refreshCameraSurface shrinks or grows the preview height by one pixel next;
   * setMainLocalViewSize resets it to true.
   */
  boolean mainLocalViewToggle = true;
  
  /**
   * -1 means no camera or no channel; every stop call on these fields is guarded by a check
   * against -1 except the ones in onResume.
   */
  int currentCameraId = -1;
  int remoteChannelId = -1;
  
  /**
   * Camera stopped by onPause, to be restarted and cleared by onResume.
   */
  private int pausedCameraId = -1;

  /**
   * The ids below are reassigned to the renderers to mark their current role: 1000 parked, 1001
   * full-size preview, 1002 viewfinder, 2000 remote parked, 2001 remote shown.
   */
  int localGlViewId = 1000;
  private int mainLocalViewId = 1001;
  private int viewFinderViewId = 1002;

  int remoteViewId = 2000;
  
  int remotePipViewId = 2001;
  
  /**
   * Created lazily by the first statistics update, then reused.
   */
  TextView videoStatsView = null;
  TextView audioStatsView = null;

  /**
   * Degrees, expected as multiples of 90 by the % 180 == 90 checks in
   * updateRemoteRotationAndScale.
   */
  private int currentOrientation;
    
  private int remoteOrientation;
  
  boolean isBackCamera;
  
  private boolean isRemoteBackCamera;
  
  boolean isEvo;

  /**
   * Remote frame size, starting at 240x320 until onRemoteCodecChange reports another.
   */
  int remoteWidth;
  int remoteHeight;
  
  ViEAndroidGLES20 remoteRenderer; 
  ViEAndroidGLES20 localRenderer;
  FrameLayout localContainer;
  
  /**
   * A 1x1 layout at the top right, shared by every view that is parked out of sight; the
   * constructor, stopCameraSurface, stopRemoteSurface and setMainLocalViewSize apply this same
   * instance.
   */
  RelativeLayout.LayoutParams localLayoutParams;
  
  boolean isLocalOn;
  boolean isRemoteOn;

  /**
   * Ten density-independent pixels converted to pixels; used for margins around the viewfinder and
   * the statistics overlays.
   */
  int padding;

  /**
   * Adds children in z-order: remote renderer first, then the frame container, then the local
   * renderer as a media overlay, so the preview draws above both. All start parked at 1x1 and the
   * local renderer starts hidden; either renderer is null when OpenGL ES 2.0 is not supported.
   */
  public VideoSurface(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    
  	VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::VideoSurface Begin");
  	
  	currentOrientation = 0;
  	remoteOrientation = 0;
    
     isBackCamera = false; 
    
    isRemoteBackCamera = false;
    
    isEvo = false;

    remoteWidth = 240;
    remoteHeight = 320;
    
    remoteRenderer = createRenderer(getContext());
    localRenderer = createRenderer(getContext());

    localContainer = new FrameLayout(context, attrs);
    
    localLayoutParams = new RelativeLayout.LayoutParams(1, 1);

    localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

	localLayoutParams.setMargins(0, 0, 0, 0);
    
    this.setBackgroundColor(Color.BLACK);
    
    if (remoteRenderer != null) {
    	this.addView(remoteRenderer, localLayoutParams);
    	remoteRenderer.setId(remoteViewId);
    }
    
    this.addView(localContainer, localLayoutParams);
    
    if (localRenderer != null) {
    	localRenderer.setZOrderMediaOverlay(true);
    	this.addView(localRenderer, localLayoutParams);
    	localRenderer.setId(localGlViewId);
    	localRenderer.setVisibility(View.INVISIBLE);
    }
      
    isLocalOn = false;
    isRemoteOn = false;
    
    // Converts dp to pixels with +0.5 rounding: at density 2.0 the container margin is (int)4.5 =
    // 4 px and padding is (int)20.5 = 20 px.
    final float scale = context.getResources().getDisplayMetrics().density;
    int localContainerMarginDp = (int) (2 * scale + 0.5f);
    padding = (int) (10 * scale + 0.5f);
    viewFinderYOffset = padding;
    final float scaleLogo = context.getResources().getDisplayMetrics().density;
	final float rad = 3 * scaleLogo;
    // Eight values are the x and y radii of the four corners, all 3dp here.
    final float[] roundedCornerRadii = new float[] {rad, rad, rad, rad, rad, rad, rad, rad};
    ShapeDrawable topDrawable = new ShapeDrawable();
    topDrawable.setShape(new RoundRectShape(roundedCornerRadii, null, null));
    topDrawable.getPaint().setColor(0xB2EBEBEB);
    // Drawable padding insets the container's contents, so the translucent frame shows as a border
    // around whatever it holds.
    topDrawable.setPadding(localContainerMarginDp, localContainerMarginDp, localContainerMarginDp, localContainerMarginDp);

    localContainer.setBackgroundDrawable(topDrawable);
    
    VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::VideoSurface End");
  }

  /**
   * Returns null when OpenGL ES 2.0 is not supported, which is why every use of a renderer is
   * null-checked.
   */
  private static ViEAndroidGLES20 createRenderer(Context context)
  {
  	if (ViEAndroidGLES20.IsSupported(context)) {
  		VoXIPLogger.LogDebug("OpenGLES2.0 supported");
  		return (ViEAndroidGLES20)ViERenderer.CreateRenderer(context, true);
  	}
  	
  	VoXIPLogger.LogDebug("OpenGLES2.0 not supported");
  	return null;
  }
  
  /**
   * Only logs; renderers are torn down in onDetachedFromWindow instead.
   */
  public void Release()
  {
  	VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::Release Begin");
  	
  	VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::Release End");
  }
  
  public SurfaceView getRemoteSurface()
  {
  	return remoteRenderer;
  }
  
  /**
   * isEvo and isBackCamera are stored at once on the caller's thread; the Runnable reads these
   * fields, so if another call changes them before it runs, the latest values are used. isLocalOn
   * and currentCameraId are set before the null check, so a missing renderer still leaves the
   * state that onAttachedToWindow replays.
   */
  public void startCameraSurface(final int cameraId, final boolean isBackCamera,final boolean isEvo)
  {
  	VoXIPDefaultsInternal.Logi("VideoSurface", "VideoSurface::startCameraSurface Begin - cameraId: " + cameraId + ", isBackCamera: " + isBackCamera + ", isEvo: " + isEvo);
  	
  	this.isEvo=isEvo;
    
    this.isBackCamera = isBackCamera;
  	
  	mainHandler.post(new Runnable() {
			@Override
			public void run() {
				VoXIPDefaultsInternal.Logi("VideoSurface", "VideoSurface::startCameraSurface::run cameraId = " + cameraId);
				
        isLocalOn = true;
				
				currentCameraId = cameraId;
				
				synchronized (surfaceLock) {
					VoXIPDefaultsInternal.Logi("VideoSurface", "VideoSurface::startCameraSurface after lock surface = " + localRenderer);					
					
					if (localRenderer == null) return;
					
	        localRenderer.setVisibility(View.VISIBLE);
	        
	        VoXIPService.StartLocalRender(cameraId, localRenderer, VideoSurface.this.isBackCamera, VideoSurface.this.isEvo);
	        
	        // The preview becomes the small viewfinder when remote video is already showing,
	        // otherwise it takes the full-size layout.
	        if(isRemoteOn)
	        	setViewFinderLocalViewSize();
	        else
	        	setMainLocalViewSize();
				}
		}
		});
  	
  	VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::startCameraSurface End");
  }  
  
  /**
   * The channel id is stored before the lock so startRemoteSurface, onDetachedFromWindow and
   * onResume can reuse it.
   */
  public void connectChannelToRemoteRenderer(final int channelId)
  {
  	VoXIPLogger.LogScopeEnter("channelId", Integer.toString(channelId));
  	
  	mainHandler.post(new Runnable() {
	    @Override
	    public void run() {
        remoteChannelId = channelId;
        
        synchronized (surfaceLock) {
          
          if (remoteRenderer != null) {
          	VoXIPLogger.LogInfo("add channel to remote view");
            
            VoXIPService.StartRemoteRender(channelId, remoteRenderer);
          }
	      	      	
        }
        
	    }
    });
        	
  	VoXIPLogger.LogScopeExit();
  }
  
  /**
   * Starts rendering only if a channel was connected, resizes and re-rotates the remote view, then
   * moves the local preview into the viewfinder when local video is on.
   */
  public void startRemoteSurface()
  {
  	VoXIPLogger.LogScopeEnter("channelId", Integer.toString(remoteChannelId));
  	
  	mainHandler.post(new Runnable() {
	    @Override
	    public void run() {
        
        isRemoteOn = true;
        
        synchronized (surfaceLock) {
          
          if (remoteRenderer != null) {
          	VoXIPLogger.LogInfo("VideoSurface::startRemoteSurface add remote view");
            
            if (remoteChannelId != -1)
            	VoXIPService.StartRemoteRender(remoteChannelId, remoteRenderer);
          	
            // Passing true for alignment recomputes the remote layout and delays rotation and
            // scale by 700 ms on a background thread.
            updateViewOrientation(true, true); // re-apply the current size and orientation
                  
            remoteRenderer.setId(remotePipViewId);
            if(isLocalOn)
            {
            	VoXIPLogger.LogInfo("VideoSurface::startRemoteSurface change local view to PIP");            	
            	
            	setViewFinderLocalViewSize();
            	
            	localRenderer.setVisibility(View.VISIBLE);
            }
            else
            	localRenderer.setVisibility(View.INVISIBLE);
          }
          
        }
        
	    }
    });
        	
  	VoXIPLogger.LogScopeExit();
  }
    
  /**
   * Parks both the local renderer and its frame at 1x1 and hides the preview; StopLocalRender is
   * skipped for id -1.
   */
  public void stopCameraSurface(final int cameraId)
  {
  	VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::stopCameraSurface Begin");
  	
  	mainHandler.post(new Runnable() {
      @Override
      public void run() {
        
        isLocalOn = false;
        
        currentCameraId = -1;
  
        synchronized (surfaceLock) {
          
          if (localRenderer != null) {
            
          	VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::stopCameraSurface remove local view");
          	
          	localRenderer.setVisibility(View.INVISIBLE);
          	
          	updateViewLayout(localRenderer, localLayoutParams);
        	  updateViewLayout(localContainer, localLayoutParams);
        	  localRenderer.setId(localGlViewId);

        	if (cameraId != -1)
            	VoXIPService.StopLocalRender(cameraId);
                    
          }
          
        }
        
      }
    });
    
    VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::stopCameraSurface End");
  }
  
  /**
   * remoteChannelId is cleared first, so later start, detach and stop calls skip this channel; the
   * passed id is still used for StopRemoteRender.
   */
  public void disconnectChannelFromRemoteRenderer(final int channelId)
  {
  	VoXIPLogger.LogScopeEnter("channelId", Integer.toString(channelId));
  	
  	mainHandler.post(new Runnable() {
	    @Override
	    public void run() {
        
        remoteChannelId = -1;
        
        synchronized (surfaceLock) {
        
          if (remoteRenderer != null) {
            			
            VoXIPLogger.LogInfo("VideoSurface::disconnectChannelToRemoteRenderer remove channel from remote view");
            
            if (channelId != -1)
            	VoXIPService.StopRemoteRender(channelId);
          	
          }
          
        }
        
	    }
    });
        	
  	VoXIPLogger.LogScopeExit();
  }

  /**
   * Hides both statistics overlays, returns the preview to full size if local video is on, parks
   * the remote view at 1x1, and stops the stored channel.
   */
  public void stopRemoteSurface()
  {
  	VoXIPLogger.LogScopeEnter("channelId", Integer.toString(remoteChannelId));
  	
	mainHandler.post(new Runnable() {
      @Override
      public void run() {
    	  
        isRemoteOn = false;
        
        synchronized (surfaceLock) {
          
          if (remoteRenderer != null) {
        	  
            if(videoStatsView != null)
                videoStatsView.setVisibility(View.GONE);
            if(audioStatsView != null)
                audioStatsView.setVisibility(View.GONE);
          	
          	if (isLocalOn)
          		setMainLocalViewSize();
          	
            updateViewLayout(remoteRenderer, localLayoutParams);
            remoteRenderer.setId(remoteViewId);
            			
            VoXIPLogger.LogInfo("VideoSurface::stopRemoteSurface remove remote view");
            
            if (remoteChannelId != -1)
            	VoXIPService.StopRemoteRender(remoteChannelId);
          	
          }
          
        }
        
      }
    });
        	
  	VoXIPLogger.LogScopeExit();
  }
  
  /**
   * Restarts local rendering with the new camera flag, then changes the layout height by one pixel
   * and re-applies it, alternating direction: for a height of 400, successive calls give 399, 400,
   * 399.
   */
  public void refreshCameraSurface(final int cameraId, boolean isBackCamera)
  {
  	VoXIPLogger.LogScopeEnter("cameraId", Integer.toString(cameraId), "isBackCamera", Boolean.toString(isBackCamera));
  	
  	this.isBackCamera = isBackCamera;
  	
  	mainHandler.post(new Runnable() {
      @Override
      public void run() {
        
      	synchronized (surfaceLock) {
          VoXIPLogger.LogDebug("Refreshing local view");
    		
    		if(localRenderer != null)
    		{
        		// isBackCamera here is the method parameter, which shadows the field; isEvo is the
        		// field.
        		VoXIPService.StartLocalRender(cameraId, localRenderer, isBackCamera, isEvo);
        		
        		LayoutParams curParams = (LayoutParams) localRenderer.getLayoutParams();
        		
        		if (mainLocalViewToggle)
        		{
        			curParams.height--;
        			mainLocalViewToggle = false;
        		}
        		else
        		{
        			curParams.height++;
        			mainLocalViewToggle = true;
        		}
        		
        		updateViewLayout(localRenderer, curParams);
    		}
		}
        
      }
    });
        	
  	VoXIPLogger.LogScopeExit();
  }
  
  /**
   * Builds the video overlay on first use at the top left, 120 px below the padding; it is only
   * made visible while remote video is on, and stopRemoteSurface hides it again.
   */
  public void UpdateVideoStatistics(final String msg, 
          final String jitter, 
          final String bitrate, 
          final String packetRate,
          final String loss,
          final String rTT){

          mainHandler.post(new Runnable() {
          @Override
          public void run() {
                  VoXIPDefaultsInternal.Log("UpdateStatistics", "Updating ui", false);
                              
                  boolean videoStatsViewCreated = true;
            
                  if (videoStatsView == null)
                  {
                        videoStatsViewCreated = false;
            
                        videoStatsView = new TextView(getContext());
            
                        videoStatsView.setTextColor(Color.WHITE);
                        videoStatsView.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
                  }
            
                  // The size line comes from remoteWidth and remoteHeight rather than the
                  // arguments, and packetRate fills the frame-rate slot; %n is the platform line
                  // separator and %% prints a literal percent sign.
                  String text = String.format("%s%nwidth x height @ framerate:%n%dx%d@%s FPS%n%s kbps%nJ: %s%nL: %s%%%nRTT: %s", msg, 
                          remoteWidth, remoteHeight, packetRate, bitrate, jitter, loss, rTT);
            
                  videoStatsView.setText(text);
                  
                  if (!videoStatsViewCreated)
                  {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        params.setMargins(padding, padding + 120, padding, padding);
                        VideoSurface.this.addView(videoStatsView, params);
                  }
            
                  if (isRemoteOn)
                        videoStatsView.setVisibility(View.VISIBLE);
                  
          }
    });
  }
  
  /**
   * Same pattern as the video overlay, placed 500 px below the padding, but it is made visible on
   * every update regardless of isRemoteOn.
   */
  public void UpdateAudioStatistics(final String msg, 
          final String jitter, 
          final String bitrate, 
          final String packetRate,
          final String loss,
          final String rTT){

          mainHandler.post(new Runnable() {
          @Override
          public void run() {
                              
            VoXIPDefaultsInternal.Log("UpdateAudioStatistics", "Updating ui", false);
                              
                  boolean audioStatsViewCreated = true;
            
                  if (audioStatsView == null)
                  {
                        audioStatsViewCreated = false;
            
                        audioStatsView = new TextView(getContext());
            
                        audioStatsView.setTextColor(Color.WHITE);
                        audioStatsView.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
                  }
            
                  // The first line shows msg followed by packetRate in parentheses, for example
                  // "audio(50)".
                  String text = String.format("%s(%s)%n%s kbps%nJ: %s%nL: %s%%%nRTT: %s", msg,
                          packetRate, bitrate, jitter, loss, rTT);
            
                  audioStatsView.setText(text);
                  
                  if (!audioStatsViewCreated)
                  {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        params.setMargins(padding, padding + 500, padding, padding);
                        VideoSurface.this.addView(audioStatsView, params);
                  }
            
                  audioStatsView.setVisibility(View.VISIBLE);
                  
          }
    });
  }

  /**
   * Runs on the caller's thread without posting; it updates rotation and scale only, without
   * resizing the remote view.
   */
  public void refreshRemoteSurface(boolean isBackCamera)
  {
  	VoXIPLogger.LogScopeEnter("isBack", Boolean.toString(isBackCamera));
  	
  	if (remoteRenderer != null)
  	{
  		isRemoteBackCamera = isBackCamera;
  		
  		updateViewOrientation(true, false);
  	}
  		
  	VoXIPLogger.LogScopeExit();
  }

  public void onOrientationChange(int orientation)
  {
  	VoXIPLogger.LogScopeEnter("orientation", Integer.toString(orientation));
  	
    // An unchanged orientation returns early, so no rotation work is scheduled.
    if (currentOrientation == orientation)
    {
      VoXIPLogger.LogDebug("Nothing changed");
      
      VoXIPLogger.LogScopeExit();
      return;
    }
    
    currentOrientation = orientation;
    
    updateViewOrientation(true, false);
  		
  	VoXIPLogger.LogScopeExit();
  }
  
  /**
   * When newOrientation equals the stored one the method returns early and isBackCamera is not
   * stored either.
   */
  public void onRemoteOrientationChange(int fromUserId, final int newOrientation, boolean isBackCamera)
  {
    VoXIPDefaultsInternal.Logi("VideoSurface::onRemoteOrientationChange", "begin newOrientation = " + newOrientation + " isBackCamera = " + isBackCamera);
    
    if (remoteOrientation == newOrientation)
    {
        VoXIPDefaultsInternal.Logi("VideoSurface::onRemoteOrientationChange", "nothing changed");
      
      return;
    }
    
    remoteOrientation = newOrientation;
    isRemoteBackCamera = isBackCamera;
    
    updateViewOrientation(true, false);
    
    VoXIPDefaultsInternal.Logi("VideoSurface::onRemoteOrientationChange", "end");
    
  }
  
  /**
   * Rotation and scale are always recomputed, but the remote layout is resized only when width or
   * height differ from the stored values.
   */
  public void onRemoteCodecChange(int width, int height)
  {
    VoXIPDefaultsInternal.Logi("VideoSurface::onRemoteCodecChange", "begin width = " + width + " height = " + height);
    
    boolean shouldUpdateRemoteViewSize = remoteWidth != width || remoteHeight != height;
    
    remoteWidth = width;
    remoteHeight = height;
    
    if (shouldUpdateRemoteViewSize)
      VoXIPDefaultsInternal.Logi("VideoSurface::onRemoteCodecChange", "shouldUpdateRemoteViewSize = true");
    
    updateViewOrientation(true, shouldUpdateRemoteViewSize);
    
    VoXIPDefaultsInternal.Logi("onRemoteCodecChange", "end");
    
  }
  
  /**
   * The frame size is stored on the caller's thread; the posted Runnable recalculates the preview
   * layout only when local video is on, using the viewfinder layout when remote video is also on.
   */
  public void UpdateLocalRenderedFrameSize(int width, int height)
  {
    VoXIPDefaultsInternal.Logi("VideoSurface::UpdateLocalRenderedFrameSize", "begin width = " + width + " height = " + height);
    
    localFrameWidth = width;
    localFrameHeight = height;
    
  	mainHandler.post(new Runnable() {
	    @Override
	    public void run() {
        
        synchronized (surfaceLock) {
          if (isLocalOn)
          {      
		        if (isRemoteOn)
	            setViewFinderLocalViewSize();
	          else        
	            setMainLocalViewSize();
		      }
          
          VoXIPDefaultsInternal.Logi("VideoSurface::UpdateLocalRenderedFrameSize", "end");
          
        }
        
	    }
    });
    
  }
  
  /**
   * Rotation combines both orientations: local 90 and remote 0 give (270 + 360) % 360 = 270. When
   * the remote side uses its back camera at 90 or 270, 180 is subtracted, which can go negative:
   * local 180, remote 90 gives 90, then -90, hence the Math.abs below.
   */
  private void updateRemoteRotationAndScale(boolean shouldAnimate)
  {
    synchronized (surfaceLock) {
      if (remoteRenderer == null) return;

      // set rotation
        int remoteRotation = (360 - currentOrientation + 360 - remoteOrientation) % 360;
          
      if (isRemoteBackCamera && this.remoteOrientation % 180 == 90)
        remoteRotation = remoteRotation - 180;
        
        float xScale = 1f;
        float yScale = 1f;
        
                  
      // This size already has the remote aspect ratio, so the two ratios differ mainly when one
      // side is rotated a quarter turn.
      Pair<Integer, Integer> remoteScreeFullSize = getRemoteSurfaceFullSize();
      
        int viewWidth = remoteScreeFullSize.first;
        int viewHeight = remoteScreeFullSize.second;
        
        float viewResRatio = (float)viewWidth / viewHeight; 
        float remoteResRatio = (float)remoteWidth / (float)remoteHeight;
        
        VoXIPDefaultsInternal.Logi("VideoSurface::scaleAndRotateRemote", " viewWidth = " + viewWidth + ", viewHeight= " + viewHeight + ", remoteWidth=" + remoteWidth + ", remoteHeight=" + remoteHeight);
        
      if (remoteOrientation % 180 == 90)
        remoteResRatio = 1/remoteResRatio;
      
      if (currentOrientation % 180 == 90)
        viewResRatio = 1/viewResRatio;
        
        
      // Scale is the smaller ratio over the larger, applied to x for quarter-turn rotations and to
      // y otherwise. For a 480x800 view and 240x320 remote, the full size is 480x640 (ratio 0.75);
      // remote orientation 90 inverts its ratio to 1.333 and rotation becomes 270, so xScale =
      // 0.75 / 1.333 = 0.5625.
      if (Math.abs(remoteRotation %180) == 90)
      {
        
        xScale = Math.min(viewResRatio, remoteResRatio)/Math.max(remoteResRatio, viewResRatio);
      }
      else
      {
        yScale = Math.min(viewResRatio, remoteResRatio)/Math.max(remoteResRatio, viewResRatio);
      }
      
        VoXIPDefaultsInternal.Logi("VideoSurface::scaleAndRotateRemote", "setting rotation = " + remoteRotation + " and scaleX = " + xScale + " and scaleY = "
            + yScale);
      
        // The animated call passes 500 as its final argument.
        if (shouldAnimate)
        {
          remoteRenderer.SetRotationAndScaleWithAnimation(remoteRotation, xScale, yScale, 500);
        }
        else    
          remoteRenderer.SetRotationAndScale(remoteRotation, xScale, yScale);
          
    }
  }
  
  /**
   * With shouldAlignBottom, the new remote size is computed and the layout change is posted to the
   * main thread, then an AsyncTask waits 700 ms and applies rotation and scale off the main
   * thread. Otherwise rotation and scale are applied at once on the calling thread.
   */
  final void updateViewOrientation(final boolean shouldAnimate, final boolean shouldAlignBottom)
  {
    VoXIPDefaultsInternal.Logi("VideoSurface::updateViewOrientation", "updating views orientation (currentOrientation = " + currentOrientation + ", currentRemoteOrientation = " + remoteOrientation
        + ", mIsRemoteBackCamera = " + isRemoteBackCamera + ")");
    
    synchronized (surfaceLock) {
      
      if (remoteRenderer == null) return;
      
      if (shouldAlignBottom)
      {
          VoXIPDefaultsInternal.Logi("VideoSurface::updateViewOrientation", "enter");
        
        Pair<Integer, Integer> remoteScreeFullSize = getRemoteSurfaceFullSize();
        
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(remoteScreeFullSize.first, remoteScreeFullSize.second);
        
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        
        // The view sits above the toolbar only when it fits: with an 800 px view and a 70 px
        // toolbar, a 640 px tall remote view (640 <= 730) gets bottomMargin 70, while a taller one
        // stays flush with the bottom.
        if (remoteScreeFullSize.second <= localViewHeight - videoToolBarHeight)
        {
            VoXIPDefaultsInternal.Logi("VideoSurface::updateViewOrientation", " align above toolbar");
          
          params.bottomMargin = videoToolBarHeight;
        }
        
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            // Checked again because onDetachedFromWindow may null the renderer before this posted
            // Runnable runs.
            if (remoteRenderer == null) return;
            
            updateViewLayout(remoteRenderer, params);
            VoXIPDefaultsInternal.Logi("VideoSurface::updateViewOrientation", "after update view layout");
          }
           
        });
        
      
        // apply rotation and scale after a short delay on a background thread
        
        new AsyncTask<Void, Void, Void>(){

      @Override
      protected Void doInBackground(Void... params) {
        try
        {
          // An interrupted sleep is ignored and rotation and scale are still applied.
          Thread.sleep(700);
        }
        catch(InterruptedException e)
        {
          
        }
      VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::updateViewOrientation async task scaleAndRotateRemote start");
        
        // This re-enters surfaceLock from the background thread, so it waits until any main-thread
        // holder has released it.
        updateRemoteRotationAndScale(shouldAnimate);
        
        return null;
      }
      
        }.execute();
      }
      else
      {
      
        updateRemoteRotationAndScale(shouldAnimate);
      }
    }
  }

  /**
   * Removes any existing renderers, creates new ones, and inserts them around the frame container
   * to keep the z-order: remote just below the container, local just above it. The saved flags
   * then replay startCameraSurface and startRemoteSurface.
   */
  @Override
  protected void onAttachedToWindow()
  {
    VoXIPLogger.LogScopeEnter();
    super.onAttachedToWindow();
    
    synchronized (surfaceLock) {
      if (this.indexOfChild(remoteRenderer) != -1)
      {
        this.removeView(remoteRenderer);
      }
      
      if (this.indexOfChild(localRenderer) != -1)
      {
        this.removeView(localRenderer);
      }
      
      remoteRenderer = createRenderer(getContext());
      localRenderer = createRenderer(getContext());
      
      if (remoteRenderer != null) {
        // Inserting at the container's index pushes the container up one slot, so the local
        // renderer goes in at the container's new index + 1.
        this.addView(remoteRenderer, this.indexOfChild(localContainer), localLayoutParams);
        remoteRenderer.setId(remoteViewId);
      }
      
      if (localRenderer != null) {
        localRenderer.setZOrderMediaOverlay(true);
        this.addView(localRenderer, this.indexOfChild(localContainer)+1, localLayoutParams);
        localRenderer.setId(localGlViewId);
      }
      
    }
    
    VoXIPDefaultsInternal.Logi("VideoSurface", "onAttachedToWindow isLocalOn " + isLocalOn + " isRemoteOn " + isRemoteOn);
    
    if (isLocalOn)
    {
      startCameraSurface(currentCameraId, isBackCamera, isEvo);
    }
    if (isRemoteOn)
    {
      startRemoteSurface();
    }
    VoXIPLogger.LogScopeExit();
  }
  
  /**
   * Rendering is stopped before the surfaces are removed. Renderers are nulled so pending
   * Runnables that check for null skip their work, while the flags and ids are kept for the next
   * attach.
   */
  @Override
  protected void onDetachedFromWindow()
  {
    VoXIPLogger.LogScopeEnter();
    
    // stop rendering before the surfaces are removed
    if (remoteChannelId != -1)
      VoXIPService.StopRemoteRender(remoteChannelId);
    if (currentCameraId != -1)
      VoXIPService.StopLocalRender(currentCameraId);
    
    synchronized (surfaceLock) {
      if (remoteRenderer != null)
      {
        if (this.indexOfChild(remoteRenderer) != -1)
          this.removeView(remoteRenderer);
        
        remoteRenderer = null;
      }
      
      if (localRenderer != null)
      {
        if (this.indexOfChild(localRenderer) != -1)
          this.removeView(localRenderer);
        
        localRenderer = null;
      }
    }
    
    super.onDetachedFromWindow();
    
    VoXIPLogger.LogScopeExit();
  }
  
  /**
   * Pauses both GL surfaces; unless the DeviceSpecific check is true, it also stops the current
   * camera and remembers its id for onResume.
   */
  public void onPause() {
    VoXIPDefaultsInternal.Logi("VideoSurface", "onPause");
    
    synchronized (surfaceLock) {
      if (remoteRenderer != null) {
        remoteRenderer.onPause();
      }
      if (localRenderer != null) {
        localRenderer.onPause();
      }
    }
    
    if (!DeviceSpecific.isMotorola()) 
    {
      if (currentCameraId != -1) {
        VoXIPService.StopCamera(currentCameraId);
        pausedCameraId = currentCameraId;
      }
    }
  }

  /**
   * Resumes both surfaces and restarts local and remote rendering on them. Unless the
   * DeviceSpecific check is true, it also cycles the remote surface, restarts the paused camera
   * and cycles the camera surface; those stop and start calls post their work, so it runs after
   * this method returns.
   */
  public void onResume() {
    VoXIPDefaultsInternal.Logi("VideoSurface", "onResume");
    
    synchronized (surfaceLock) {
      VoXIPDefaultsInternal.Loge("VideoSurface", "VideoSurface::onResume mLocalGLSurface = " + localRenderer + " currentCameraId = " + currentCameraId);
      if (localRenderer != null) {
        localRenderer.onResume();
        
        // restart local rendering on the resumed surface
        VoXIPService.StopLocalRender(currentCameraId);
        VoXIPService.StartLocalRender(currentCameraId, localRenderer, isBackCamera, isEvo);
                
      }
      if (remoteRenderer != null) {
        remoteRenderer.onResume();
        
        updateViewOrientation(false, false); // re-apply the current orientation
        
        // restart remote rendering on the resumed surface
        VoXIPService.StopRemoteRender(remoteChannelId);
        VoXIPService.StartRemoteRender(remoteChannelId, remoteRenderer);
        
        if (!DeviceSpecific.isMotorola()) {
            if (isRemoteOn)
              {
                stopRemoteSurface();
                startRemoteSurface();
              }
            if (pausedCameraId != -1)
            {
              VoXIPDefaultsInternal.Logi("VideoSurface", "onResume startCamera onPauseCameraId = " + pausedCameraId);
              VoXIPService.StartCamera(pausedCameraId, 0, 0, 0);
              pausedCameraId = -1;
              
            }
            if (isLocalOn)
            {
              int onResumeCameraId = currentCameraId;
              VoXIPDefaultsInternal.Logi("VideoSurface", "onResume stopCameraSurface & startCameraSurface cameraId = " + onResumeCameraId);
              stopCameraSurface(onResumeCameraId);
              startCameraSurface(onResumeCameraId, isBackCamera, isEvo);
      
            }
        }
        
      }
    }
    
  }
  
  /**
   * Fits the source aspect ratio inside the max box, then rounds each side down to even. For max
   * 480x800 and source 640x480: h = 1.667, w = 0.75, so the width is kept and the height becomes
   * 480 * 0.75 = 360, giving 480x360; an odd result such as 363 becomes 362.
   */
  Pair<Integer, Integer> getBestMatchResolution(int maxWidth, int maxHeight, int srcWidth, int srcHeight) {
    VoXIPDefaultsInternal.Logi("VideoSurface::getBestMaxMatchResolutionByAspectRatio", "src width: " + maxWidth + " src height: " + maxHeight + "  dst width " + srcWidth + " dst height " + srcHeight);
    
    double h = maxHeight / (double)srcHeight;
    double w = maxWidth / (double)srcWidth;
    
    // fit to height
    if (h < w) {
      maxWidth = (int)(h * srcWidth);
    }
    else { // fit to width
      maxHeight = (int)(srcHeight * w);
    }

    if (maxWidth%2 != 0)
      maxWidth--;
    if (maxHeight%2 != 0)
      maxHeight--;
    
    Pair<Integer, Integer> resolution = new Pair<Integer, Integer>(maxWidth, maxHeight);
    VoXIPDefaultsInternal.Logi("VideoSurface::getBestMaxMatchResolutionByAspectRatio", "  res width " + maxWidth+ " res height " + maxHeight);
    
    return resolution;
  }
  
	/**
	 * Computes the small preview size and places it at the top right, then sizes its frame
	 * container to surround it. It is called on the main thread by the posted Runnables, but
	 * directly on the caller's thread by the viewfinder setters.
	 */
	void setViewFinderLocalViewSize()
	{
      VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setViewFinderLocalViewSizeByRemoteScreenSize start");
 		
		//Calculate resolution
	    int w = (int) (localViewWidth * 0.225f);
	    // Default viewfinder is 22.5% of the view width with a 3:4 portrait shape: a 480 px view
	    // gives 108x144.
	    int h = (int) (w * (4.0f/3f));
	   
	    VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setViewFinderLocalViewSizeByRemoteScreenSize Default size is: width " + w + " height " + h);
		
		if (!(localFrameWidth == 0 || localFrameHeight == 0))
		{
	        VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setViewFinderLocalViewSizeByRemoteScreenSize Calc with remote screen size: width " + localFrameWidth + " height " + localFrameHeight);
	        
			// With a known frame size, the frame is scaled so its area is 3.5% of the view area:
			// for a 480x800 view and 640x480 frames, 307200 / 13440 = 22.857, sqrt = 4.781, giving
			// 133x100.
			double viewArea = localViewWidth * localViewHeight;
			double resloutionArea = (double)localFrameWidth * localFrameHeight;
			double areaCalc = resloutionArea/(viewArea*0.035f);
			double wdith = Math.sqrt(areaCalc);
			
			w = (int) (localFrameWidth / wdith);
			h = (int) (localFrameHeight / wdith);
		}
		
		 if (localRenderer != null) {
         
                  int localSurfacePaddingDp = (int)(2 * getContext().getResources().getDisplayMetrics().density + 0.5f) ;
                  
                  int margin = padding;
                  int topMargin;
                  // A bottom anchor positions the viewfinder so its bottom edge is a margin above
                  // viewFinderBottom; otherwise its top is a margin below viewFinderYOffset, e.g.
                  // 20 + 20 = 40.
                  if (viewFinderBottom != 0)
                  	topMargin = viewFinderBottom - h - margin;
                  else 
                  	topMargin = viewFinderYOffset + margin;
                  
                 
                  
                  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,h);

                  params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                  params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

                  params.setMargins(margin, topMargin, margin, margin);
                  
                updateViewLayout(localRenderer, params);
                localRenderer.setId(viewFinderViewId);
                
                  // The frame is larger than the preview by the 2dp inset on each side and its
                  // margins are reduced by the same amount, so it surrounds the preview exactly:
                  // at density 2.0 the inset is 4 px, the frame is (w+8)x(h+8) and the top margin
                  // 40 becomes 36.
                  RelativeLayout.LayoutParams params1  = new RelativeLayout.LayoutParams((w+2*localSurfacePaddingDp),(h+2*localSurfacePaddingDp));
                  params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                  params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

                  margin = padding-(localSurfacePaddingDp);
                  topMargin = topMargin-(localSurfacePaddingDp);
                  
                  // A negative top margin falls back to the side margin.
                  if(topMargin < 0)
                          topMargin = margin;
                  
                  VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setViewFinderLocalViewSizeByRemoteScreenSize margins: localSurfacePaddingDp=" + localSurfacePaddingDp + " margin=" + margin + " topMargin=" + topMargin);
                  params1.setMargins(margin, topMargin, margin, margin);
                  updateViewLayout(localContainer, params1);
        }
		 
		VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setViewFinderLocalViewSizeByRemoteScreenSize Final size: width " + w + ",  height: " + h);	 
	}
	
	/**
	 * Uses the full view size until a frame size is known, then fits the frame aspect into the
	 * view; the preview is bottom-centered, lifted above the toolbar when it fits, and the frame
	 * container is parked at 1x1 because the full preview has no border.
	 */
	void setMainLocalViewSize()
	{		
		VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setMainLocalViewSizeByRemoteScreenSize Started");
		
		//Calculate resolution
	    int w = localViewWidth;
	    int h = localViewHeight;
	   
	    VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setMainLocalViewSizeByRemoteScreenSize. Default size is: width" + w + " height " + h);

		if (!(localFrameWidth == 0 || localFrameHeight == 0))
		{
			   
			Pair<Integer, Integer> localScreenSize = getMainLocalSurfaceFullSize();
						
			w = localScreenSize.first;
			h = localScreenSize.second;
			
			VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setMainLocalViewSizeByRemoteScreenSize. Calc with remote screen size:" + localFrameWidth + ", height " + localFrameHeight);
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);

		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		
		
	      if (h <= localViewHeight - videoToolBarHeight)
	      {
	          VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setMainLocalViewSizeByRemoteScreenSize align above toolbar");
	        
	        params.bottomMargin = videoToolBarHeight;
	      }
	      
		if (localRenderer != null){
            updateViewLayout(localContainer, localLayoutParams);

			updateViewLayout(localRenderer, params);
			localRenderer.setId(mainLocalViewId);
		}
		
	    VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setMainLocalViewSizeByRemoteScreenSize Final size: width" + w + ", heigh " + h);
	    
		mainLocalViewToggle = true;
	}
    
  /**
   * Ignores zero, negative or unchanged values; a new height is rounded up, so 70.4 becomes 71,
   * and the remote view is resized and re-rotated.
   */
  public void setVideoToolBarHeight(float videoToolBarHeightPixels)
  {
      VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setVideoToolBarHeight set videoToolBarHeight to " + videoToolBarHeightPixels);
    
    if (videoToolBarHeightPixels > 0 && videoToolBarHeightPixels != videoToolBarHeight)
    {
      videoToolBarHeight = (int)Math.ceil(videoToolBarHeightPixels);
      
      updateViewOrientation(true, true);
    }
      
  }
  
  /**
   * Takes effect immediately only while remote video is on, by recomputing the viewfinder layout
   * on the caller's thread.
   */
  public void setViewFinderYOffset(float viewFinderYOffsetPixels)
  {
      VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setViewFinderYOffset to " + viewFinderYOffsetPixels);
      
      viewFinderYOffset = (int)Math.ceil(viewFinderYOffsetPixels);
      viewFinderBottom = 0;
      if (isRemoteOn)
          setViewFinderLocalViewSize(); 
  }
  
  /**
   * Switches the viewfinder to bottom anchoring by clearing the Y offset; it is recomputed only
   * while remote video is on.
   */
  public void setViewFinderBottom(float viewFinderBottomPixels)
  {
      VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setViewFinderBottom to " + viewFinderBottomPixels);
      
      viewFinderBottom = (int)Math.ceil(viewFinderBottomPixels);
      viewFinderYOffset = 0;
      if (isRemoteOn)
          setViewFinderLocalViewSize(); 
  }
    
  /**
   * Remote view size: the remote frame aspect fitted into the view bounds.
   */
  private Pair<Integer, Integer> getRemoteSurfaceFullSize()
  {
    return getBestMatchResolution(localViewWidth, localViewHeight, remoteWidth, remoteHeight);
  }
    
  /**
   * Full-size preview: the local frame aspect fitted into the view bounds; only called once both
   * frame dimensions are nonzero.
   */
  private Pair<Integer, Integer> getMainLocalSurfaceFullSize()
  {
    return getBestMatchResolution(localViewWidth, localViewHeight, localFrameWidth, localFrameHeight);
  }
    
	
}
