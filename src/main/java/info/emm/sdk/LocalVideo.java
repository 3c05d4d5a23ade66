/*
 * Drives one local camera for preview, capture and publishing. The camera stays open while either
 * the watching flag or the sending flag is set, and CheckIfNeedToStop closes it once both are
 * false. OpenCamera chooses a camera with the wanted facing and sets its preview size.
 * ResumeCamera then starts a buffered preview into an offscreen texture, so onPreviewFrame
 * receives every frame. Each frame goes to native PutData with a format code, the current rotation
 * and a render-only flag that limits sending to the wanted frame rate. takePhoto changes the focus
 * mode around a still capture and restores it afterwards.
 */
package info.emm.sdk;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LocalVideo extends VideoTask implements Camera.PreviewCallback {

	/**
	 * Capture size asked of the camera. ResumeCamera overwrites both values with the preview size
	 * the camera actually accepted, so they follow the real frame dimensions.
	 */
	private int VIDEOWIDTH = 640;
	private int VIDEOHEIGHT = 480;
	
	/**
	 * Encoded output size and frame rate passed to the native compressor. setVideoParam changes
	 * them from a "W*H" string.
	 */
	private int	_wantedVW = 320;
	private int	_wantedVH = 240;
	private int	_wantedFPS = 10;
	/**
	 * Wall-clock time of the last frame sent for encoding. onPreviewFrame compares it with
	 * _fpsInt.
	 */
	private long _lastSendFrameTS = 0;
	/**
	 * Rotation in degrees (0, 90, 180 or 270), set by onOrientationChanged and passed with each
	 * frame and to the compressor.
	 */
	public volatile int	_rotate = 0;
	public int _cameraCount = 0;
	
	private float _density = 1.0f;
	private int _apiVersion = 0;

	/**
	 * Kept across resumes so the offscreen preview target is created once and then reused.
	 */
	private Object dummySurfaceTexture = null;

	private volatile Camera mCamera = null;
	/**
	 * True only while a preview with its callback buffer is running. ResumeCamera checks it to
	 * avoid restarting, and the picture callback checks it before restarting the preview.
	 */
	private volatile boolean isCameraOK = false;

	private volatile Boolean _bWatching = false;
	private Boolean _bSending = false;
	private Boolean _bUseFront = true;
	private Boolean _bPause = false;
	/**
	 * Real facing of the opened camera. It can differ from _bUseFront when a fallback camera was
	 * opened.
	 */
	private boolean _bUsingFront = false;

	private Date mLastRawDate = null;
	private byte[] mPreviewBuffer = null;
	private byte[] mBmpBuffer = null;

	private Context _context = null;
	
	/**
	 * Set while native sending or compression is active, so repeated StartSending or StopSending
	 * calls do nothing.
	 */
	private volatile Boolean bNeed2Record = false;
	/**
	 * Minimum milliseconds between sent frames, computed as 1000 / fps - 1.
	 */
	private int _fpsInt = 100;
	private int _fmt;
	/**
	 * Set while a still capture is in progress, so a second takePhoto call returns without acting.
	 */
	private Boolean takingPicture = false;

	public LocalVideo(Context context) {

		EmmLog.d(TAG, "init");

		try {
			_apiVersion = android.os.Build.VERSION.SDK_INT;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		_context = context;
	}

	/**
	 * Clears both flags before CheckIfNeedToStop, so sending stops and the camera and renderer
	 * close whatever state they were in.
	 */
	protected void cleanup() {

		EmmLog.d(TAG, "finalize");
		try {
			_bWatching = false;
			_bSending = false;
			CheckIfNeedToStop();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starts rendering into the given view on every call. It opens the camera, and takes the
	 * facing choice, only when not already watching. Always returns null.
	 */
	public SurfaceView startWatchMyself(SurfaceView sv, boolean useFront,
			float left, float top, float right, float bottom, int zorder,
			boolean keepRatio) {

		EmmLog.d(TAG, "func_startwatchmyself");

		startRender(sv, left, top, right, bottom, zorder, keepRatio);
		if (_bWatching == false) {
			try {
				_bWatching = true;
				_bUseFront = useFront;
				OpenCamera();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Stops rendering, then closes the camera only when nothing is being sent.
	 */
	public void stopWatchMyself() {

		EmmLog.d(TAG, "func_stopwatchmyself");

		try {
			_bWatching = false;
			stopRender();
			CheckIfNeedToStop();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * A null address does nothing. The sending flag is set before OpenCamera so that a newly
	 * opened camera also applies the compression parameters. Native RTMP sending starts after
	 * that.
	 */
	public void publishVideo(String address) {

		EmmLog.d(TAG, "publishVideo");
		if (address != null) {
			try {

				EmmLog.d(TAG, "address = " + address);
				_bSending = true;
				OpenCamera();
				StartSending(address, true);				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void unpublishVideo() {

		EmmLog.d(TAG, "unpublishVideo");		
		try {
			_bSending = false;
			CheckIfNeedToStop();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns still-picture sizes, not preview sizes, sorted ascending by width and then height.
	 * Returns null when no camera is open. The list from the parameters object is sorted in place.
	 */
	public List<Size> getCurrentCameraResolutions() {

		EmmLog.d(TAG, "func_getresolutions");
		List<Size> l = null;
		if (mCamera == null) {
			return null;
		} else {
			Camera.Parameters p = mCamera.getParameters();
			l = p.getSupportedPictureSizes();
			ComparatorSize comparatorSize = new ComparatorSize();
			Collections.sort(l, comparatorSize);
			return l;
		}
	}

		
	/**
	 * videoSize must look like "640*480", and a malformed string throws and is only logged. When
	 * anything differs and sending is on, the recording flag is cleared without calling native
	 * StopSend, then SetCompressParam applies the new values. An fps outside 1..30 keeps the old
	 * rate, but the size still updates.
	 */
	public void setVideoParam(String videoSize, int videoFPS)
	{
		try {
			EmmLog.d(TAG, "func_setvideoparam " + videoSize + " , " + videoFPS);
			
			String[] size = videoSize.split("\\*");
		    final int width = Integer.parseInt(size[0]);
		    final int height = Integer.parseInt(size[1]);
			if (width != _wantedVW || height != _wantedVH || videoFPS != _wantedFPS) {
				if (_bSending)
					StopSending(false);
				
				if (videoFPS > 0 && videoFPS <= 30) {
					_wantedFPS = videoFPS;
					// Uses integer division. For example, 15 fps gives 1000 / 15 - 1 = 65 ms.
					_fpsInt = 1000 / videoFPS - 1;
				}
				_wantedVW = width;
				_wantedVH = height;

				if (_bSending)
					StartSending(null, false);
					
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getLocalizedMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Releases the camera but leaves the watching and sending flags as they are, so resumeCamera
	 * can reopen it.
	 */
	public void pauseCamera() {

		CloseCamera();
	}

	public void resumeCamera() {

		if (_bWatching || _bSending) {
			OpenCamera();
		}
	}

    /**
     * Reports failure through onPhotoTaken with an empty array when no camera is open, or when the
     * requested size is unsupported or cannot be set. A call made while a capture is in progress
     * returns without any report.
     */
    public void takePhoto(int width, int height)
    {
    	if (mCamera == null) {
            RtmpClientMgr.getInstance().onPhotoTaken(false, new byte[0]);
            return;
        }

        if (takingPicture)
            return;

    	Camera.Parameters p = mCamera.getParameters();

		List<Size> l = p.getSupportedPictureSizes();
		Size sz = p.getPictureSize();
		
		if (sz.width != width
				|| sz.height != height) {

			// The Size returned by getPictureSize is changed here only to test, through equals,
			// whether the supported list contains it.
			sz.width = width;
			sz.height = height;
			
			if (l.contains(sz) == false) {
	            RtmpClientMgr.getInstance().onPhotoTaken(false, new byte[0]);
				return;
			}

			p.setPictureSize(width, height);

			try {
				mCamera.setParameters(p);
				EmmLog.d(TAG, "Picture size = " + p.getPictureSize().width + " " + p.getPictureSize().height);
			} catch (Exception ex) {
				EmmLog.d(TAG, "Error setSize: " + ex.getMessage());
	            RtmpClientMgr.getInstance().onPhotoTaken(false, new byte[0]);
				return;
			}
		}

        p = mCamera.getParameters();
        try {
            // Continuous-picture focus needs API 14. One manufacturer's devices are given auto
            // focus instead.
            if ((_apiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (!Build.MANUFACTURER.equalsIgnoreCase("xiaomi"))) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        	mCamera.setParameters(p);
        } catch (Exception ex) {
			EmmLog.d(TAG, "Error focus mode: " + ex.getMessage());
        }
        
        // Set only after the size and focus steps, so the earlier failure returns leave it clear.
        takingPicture = true;
    	p = mCamera.getParameters();
    	EmmLog.d(TAG, "Focus Mode = " + p.getFocusMode());

        // Captures at once on that manufacturer's front camera, or when the focus mode ended up
        // neither auto nor continuous-picture. Otherwise it waits for autoFocus, whose success
        // value is ignored, so the capture happens either way.
        if ((Build.MANUFACTURER.equalsIgnoreCase("xiaomi") && _bUsingFront) ||
            (p.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) == false && p.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == false)) {
           	time2TakePicture();
        } else {
                
            mCamera.autoFocus(new AutoFocusCallback() {	
    		@Override
    		public void onAutoFocus(boolean success, Camera camera) {
    			EmmLog.d(TAG, "onAutoFocus " + success);
                
                time2TakePicture();
    		}
            });
        }
    }

	public void time2TakePicture() {

		// Only the JPEG callback is passed, so pictureCallback receives the compressed image. An
		// open camera is required.
		mCamera.takePicture(null, null, pictureCallback);
	}
	
    /**
     * Reports the image and clears the in-progress flag. If the same camera is still open and
     * previewing, it restores continuous-video focus and restarts the preview, which takePicture
     * stops.
     */
    private PictureCallback pictureCallback = new PictureCallback () {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			RtmpClientMgr.getInstance().onPhotoTaken(true, data);
			takingPicture = false;
            camera.cancelAutoFocus();
			if (camera == mCamera && isCameraOK) {
				try {
					Camera.Parameters p = mCamera.getParameters();
					p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					EmmLog.d(TAG, "Focus Mode = " + p.getFocusMode());
					mCamera.setParameters(p);
				} catch (Exception ex) {
					EmmLog.d(TAG, "Error focus mode: " + ex.getMessage());
				}
				mCamera.startPreview();
			}
        }    	
    };

	private native void StartCapturing(int width, int height);

	private native void StopCapturing();

	private native void PutData(byte[] data, int len, int format, int rotate, int renderonly);

	private native void SetCompressParam(int vw, int vh, int fps, int bitrate, int rotate);

	private native void StartSend(char[] address, int vw, int vh, int fps, int bitrate, int rotate);

	private native int GetUpBandWidth();

	private native void StopSend();
	
	/**
	 * Only the first call since the last StopSending acts. With an address and bRtmp set, it
	 * starts native RTMP sending; otherwise it only updates the compressor parameters. Both paths
	 * choose the bitrate from the wanted width.
	 */
	public void StartSending(String address, boolean bRtmp)
	{
		if (!bNeed2Record)
		{
			bNeed2Record = true;
			if (address != null && bRtmp)
				StartSend(address.toCharArray(), _wantedVW, _wantedVH, _wantedFPS, CalculateBitRate(_wantedVW), _rotate);
			else
				SetCompressParam(_wantedVW, _wantedVH, _wantedFPS, CalculateBitRate(_wantedVW), _rotate);
		}		
	}
	
	/**
	 * Clears the recording flag. Native StopSend runs only when bRtmp is true.
	 */
	public void StopSending(boolean bRtmp)
	{
		if (bNeed2Record)
		{
			bNeed2Record = false;
			if (bRtmp)
				StopSend();
		}
	}

	/**
	 * While sending, everything keeps running. Otherwise the stream stops, and the camera and
	 * renderer close only if watching is off as well.
	 */
	public void CheckIfNeedToStop()
	{
		if (!_bSending)
		{
			StopSending(true);
			if (!_bWatching)
			{
				CloseCamera();
				stopRender();
			}
		}
	}
		
	/**
	 * Acts only when the facing changes, and reopens at once only if a camera is open. Otherwise
	 * the new choice applies at the next open.
	 */
	public void ChangeCamera(boolean useFront) {
			
		if (_bUseFront != useFront) {
			_bUseFront = useFront;
			if (mCamera != null) {
				CloseCamera();
				OpenCamera();
			}
		}
	}

	/**
	 * If a camera is already open, this only resumes its preview. Otherwise, on API 9 and later,
	 * it tries the first camera with the wanted facing, then camera 0, then the default
	 * Camera.open(). A failed open of a matching camera ends the facing search.
	 */
	private void OpenCamera() {

		if (mCamera != null) {
			ResumeCamera();
		} else {

			if (_apiVersion >= Build.VERSION_CODES.GINGERBREAD) {
				for (int i=0; i < Camera.getNumberOfCameras(); i++) {
					CameraInfo info = new CameraInfo();
					Camera.getCameraInfo(i, info);
					EmmLog.d(TAG, "Camera " + i + ", Facing = " + info.facing);
					
					if (_bUseFront) {
						if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
							try {
								mCamera = Camera.open(i);
								_bUsingFront = _bUseFront;
								break;
							} catch (RuntimeException e) {
								Log.e(TAG, "Failed to open camera");
								break;
							}
						}
					} else {
						if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
							try {
								mCamera = Camera.open(i);
								_bUsingFront = _bUseFront;
								break;
							} catch (RuntimeException e) {
								Log.e(TAG, "Failed to open camera");
								break;
							}
						}
					}					
				}
				
				if (mCamera == null && Camera.getNumberOfCameras() > 0) {
					try {
						mCamera = Camera.open(0);
						CameraInfo info = new CameraInfo();
						Camera.getCameraInfo(0, info);
						// Facing is read from camera 0 itself, since it may not match the request.
						_bUsingFront = (info.facing == CameraInfo.CAMERA_FACING_FRONT);
					} catch (RuntimeException e) {
						Log.e(TAG, "Failed to open camera");
					}
				}				
			}

			if (mCamera == null) {
				try {
					mCamera = Camera.open();
					_bUsingFront = false;
				} catch (RuntimeException e) {
					Log.e(TAG, "Failed to open camera");
				}
			}

			if (mCamera == null) {

				EmmLog.d(TAG, "Cannot open camera");
			} else {

				Camera.Parameters p = mCamera.getParameters();
				
				List<Size> l = p.getSupportedPreviewSizes();
				Size sz = p.getPreviewSize();
				
				// When the wanted size is not supported, the sizes are sorted ascending and
				// scanned from the largest down for the first one that fits both limits. For
				// example, with 320x240, 800x600 and 1280x720 supported, 320x240 is chosen. If
				// none fits, the wanted size is requested anyway.
				if (sz.width != VIDEOWIDTH
						|| sz.height != VIDEOHEIGHT) {

					sz.width = VIDEOWIDTH;
					sz.height = VIDEOHEIGHT;
					
					if (l.contains(sz) == false) {
						ComparatorSize comparatorSize = new ComparatorSize();
						Collections.sort(l, comparatorSize);
						Boolean fitFound = false;
						for (int i = l.size() - 1; i >= 0; i--) {
							sz = l.get(i);
							if (sz.width <= VIDEOWIDTH && sz.height <= VIDEOHEIGHT) {
								p.setPreviewSize(sz.width, sz.height);
								fitFound = true;
								break;
							}
						}
						if (!fitFound)
							p.setPreviewSize(VIDEOWIDTH, VIDEOHEIGHT);
					} else {
						p.setPreviewSize(VIDEOWIDTH, VIDEOHEIGHT);
					}
				}

				try {
					mCamera.setParameters(p);
				} catch (Exception ex) {
					EmmLog.d(TAG, "Error setSize: " + ex.getMessage());
				}

				try {
						
					// Set in its own setParameters call, so a camera that refuses this focus mode
					// has already applied the preview size above.
					p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					EmmLog.d(TAG, "Focus Mode = " + p.getFocusMode());
					mCamera.setParameters(p);
				} catch (Exception ex) {
					EmmLog.d(TAG, "Error focus mode: " + ex.getMessage());
				}
				

				// Rotation is computed after the facing is known, so a front camera gets the
				// mirrored portrait angle.
				onOrientationChanged();

				ResumeCamera();
				// Uses the dimensions that ResumeCamera has just updated to the real preview size.
				StartCapturing(VIDEOWIDTH, VIDEOHEIGHT);

				if (_bSending)
					SetCompressParam(_wantedVW, _wantedVH, _wantedFPS, CalculateBitRate(_wantedVW), _rotate);
			}
		}
	}

	/**
	 * Stops native capture and releases the camera. The preview callback is removed before the
	 * preview stops, so no frame arrives during release.
	 */
	private void CloseCamera() {
		
		StopCapturing();
		isCameraOK = false;
		// A pending picture's callback never comes from a released camera, so its flag is cleared too.
		takingPicture = false;
		   
	    if (mCamera != null) {
	    	mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
	    }
	}


	/**
	 * Stops the preview without releasing the camera, so ResumeCamera can restart it.
	 */
	private void PauseCamera() {	
		
		isCameraOK = false;
		if (mCamera != null) {

			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
		}
	}
	
	/**
	 * Does nothing when the preview is already running. Buffers are reallocated when the preview
	 * size has changed. Any failure is logged and leaves isCameraOK false, so the next call tries
	 * again.
	 */
	@SuppressWarnings("deprecation")
	private void ResumeCamera() {

		if (mCamera != null) {

			if (isCameraOK == false) {
				try {

					mCamera.setPreviewCallbackWithBuffer(this);					

					if (dummySurfaceTexture == null)
						dummySurfaceTexture = new SurfaceTexture(42);

					// The preview needs a target even when no visible view exists, so an offscreen
					// texture serves as one.
					mCamera.setPreviewTexture((SurfaceTexture) dummySurfaceTexture);
					mCamera.startPreview();
					Camera.Parameters p = mCamera.getParameters();
					_fmt = p.getPreviewFormat();
					Size sz = p.getPreviewSize();
					if (sz.width != VIDEOWIDTH
							|| sz.height != VIDEOHEIGHT) {
						VIDEOWIDTH = sz.width;
						VIDEOHEIGHT = sz.height;
						mPreviewBuffer = null;
						mBmpBuffer = null;
					}

					if (mPreviewBuffer == null)
						mPreviewBuffer = new byte[VIDEOWIDTH * VIDEOHEIGHT * 3];

					if (mBmpBuffer == null) {
						mBmpBuffer = new byte[VIDEOWIDTH * VIDEOHEIGHT * 2];
						for (int i=0; i<mBmpBuffer.length; i++)
							mBmpBuffer[i] = (byte) 0xFF;
					}

					// This single buffer receives every frame, and onPreviewFrame hands it back
					// after each one.
					mCamera.addCallbackBuffer(mPreviewBuffer);

					EmmLog.d(TAG, "ResumeCamera: " + VIDEOWIDTH + " "
							+ VIDEOHEIGHT + " " + _fmt);

					isCameraOK = true;
					
				} catch (Exception ex) {
					EmmLog.d(TAG, "Error ResumeCamera: " + ex.getMessage());
				}
			}
		}
	}

	/**
	 * Logs the first length bytes as space-separated hex. length must not exceed the array size.
	 */
	public static void DumpData(byte[] h264frame, int length) {

		String hex = new String();
		for (int i = 0; i < length; i++) {
			hex += String.format("%02X ", h264frame[i]);
		}
		EmmLog.d(TAG, hex);
	}

	@Override
	public void onPreviewFrame(byte[] frame, Camera c) {

		if (frame == null || frame.length == 0) {
			return;
		}

		long ts = System.currentTimeMillis();
		// A frame is sent only when at least _fpsInt ms have passed since the last sent frame.
		// With _fpsInt 99 and frames arriving every 33 ms, the frames at 0, 99 and 198 ms are
		// sent. When not sending, every frame is render-only.
		boolean renderOnly = ts - _lastSendFrameTS < _fpsInt;
		if (!renderOnly) {
			_lastSendFrameTS = ts;
		}

		int format = 0;
		// Native format codes are NV21 0, YV12 1 and YUY2 2. Any other format also maps to 0.
		if (_fmt == ImageFormat.NV21) {
			format = 0;
		} else if (_fmt == ImageFormat.YV12) {
			format = 1;
		} else if (_fmt == ImageFormat.YUY2) {
			format = 2;
		}
		PutData(frame, frame.length, format, _rotate, _bSending ? (renderOnly?1:0):1);
		
		// hand the buffer back to the camera for the next frame
		mCamera.addCallbackBuffer(mPreviewBuffer);
	}

	/**
	 * With no list given, it filters the camera's preview sizes in place, working from the end so
	 * removals never shift unvisited indices. It keeps landscape sizes 176 to 640 wide with a
	 * height of 144, 240, 288 or 480. With a list given, it appends landscape sizes of those
	 * heights that are not yet present, with no width limit.
	 */
	public List<Size> CheckResolution(List<Size> plist,
			Camera camera) {

		Camera.Parameters p = camera.getParameters();
		List<Size> l = p.getSupportedPreviewSizes();
		EmmLog.d(TAG, "getSupportedPreviewSizes " + l.size());

		List<Size> r = plist;
		if (r == null) {

			for (int i = l.size() - 1; i >= 0; i--) {

				Size sz = l.get(i);
				if (sz.width < sz.height || sz.width < 176 || sz.width > 640
						|| sz.height != 144 && sz.height != 240
						&& sz.height != 288 && sz.height != 480) {
					l.remove(i);
				} else {
					EmmLog.d(TAG, "size " + sz.width + " " + sz.height);
				}
			}
			r = l;
		} else {

			for (int i = 0; i < l.size(); i++) {

				Size sz = l.get(i);
				if (sz.width >= sz.height && 
					(sz.height == 144 || sz.height == 240 || sz.height == 288 || sz.height == 480)) {
					Boolean findSame = false;
					for (int j=0; j<r.size(); j++) {
						if (sz.equals(r.get(j))) {
							findSame = true;
							break;
						}
					}
					if (findSame == false) {
						EmmLog.d(TAG, "size " + sz.width + " " + sz.height);
						r.add(sz);
					}
				}
			}
		}

		return r;
	}

	/**
	 * Steps by width. For example, 320 gives 150 * 1024 and 640 gives 300 * 1024.
	 */
	private int CalculateBitRate(int width) {
		
		if (width < 320)
			return 100 * 1024;
		else if (width < 640)
			return 150 * 1024;
		else if (width < 960)
			return 300 * 1024;
		else
			return 400 * 1024;
	}
	
	/**
	 * Orders sizes ascending by width, then by height.
	 */
	public class ComparatorSize implements Comparator<Object> {

		public int compare(Object arg0, Object arg1) {

			Size size0 = (Size) arg0;
			Size size1 = (Size) arg1;

			if (size0.width != size1.width) {
				return size0.width - size1.width;
			} else {
				return size0.height - size1.height;
			}
		}
	}

	/**
	 * Maps the orientation reported by RtmpClientMgr to a rotation, swapping the portrait angles
	 * for a front camera. An unmatched value keeps the previous rotation. While sending, the
	 * compressor is updated at once.
	 */
	public void onOrientationChanged() {

		int orientation = RtmpClientMgr.getInstance().getOrientation();
		switch (orientation) {
		case RtmpClientMgr.OrientationLandscapeLeft:
			_rotate = 0;
			break;
		case RtmpClientMgr.OrientationLandscapeRight:
			_rotate = 180;
			break;
		case RtmpClientMgr.OrientationPortrait:
			_rotate = _bUsingFront ? 270 : 90;
			break;
		case RtmpClientMgr.OrientationPortraitUpsideDown:
			_rotate = _bUsingFront ? 90 : 270;
			break;
		}
		if (_bSending)
			SetCompressParam(_wantedVW, _wantedVH, _wantedFPS, CalculateBitRate(_wantedVW), _rotate);
	}

	/**
	 * Swaps 90 and 270 back for a front camera before setting the display orientation.
	 */
	private void setCameraDisplayOrientation() {
		if (mCamera != null) {
			int rotate = _rotate;
			if (_bUsingFront) {
				if (rotate == 270)
					rotate = 90;
				else if (rotate == 90)
					rotate = 270;
			}
			mCamera.setDisplayOrientation(rotate);
		}
	}
	
}
