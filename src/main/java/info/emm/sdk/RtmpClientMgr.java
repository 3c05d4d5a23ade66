/*
 * Wraps a native RTMP conferencing library as a single app-wide manager for joining a meeting,
 * publishing and playing audio and video, and exchanging function calls and properties with the
 * server and other clients. Native calls run one after another on the shared rtmpQueue, while
 * camera, rendering and app callbacks run on the main thread through RunOnUIThread. init must
 * succeed first, because it sets the main-thread handler, context, audio manager and channel pool.
 * Publishing waits until the server's ClientFunc_EnablePresence message sets the peer id. Remote
 * streams are named "liveV<peer>-0" for camera video and "liveV<peer>-5000" for screen, and each
 * one holds a numbered render channel.
 */
package info.emm.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtmpClientMgr {
    
	/**
	 * Camera presets chosen by _highQuality: high is 640*480 at 5 fps and low is 320*240 at 8 fps,
	 * applied when LocalVideo is created and by setCameraQuality.
	 */
	private static String highQualitySize = "640*480";
	private static String lowQualitySize = "320*240";
	
	private static int highQualityFps = 5;
	private static int lowQualityFps = 8;
	
	
	/**
	 * Own peer id from the server; 0 means presence has not arrived yet or the meeting was exited,
	 * and publishAudio, unpublishAudio and publishVideo do nothing while it is 0.
	 */
	private int _myPeerID = 0;
	private int _orientation = 0;
	private boolean _useFront = true;
	private boolean _highQuality=false;
	
	private String _serverUrl = null;
	
	private RtmpClientMgrCbk _cbk = null;
	private boolean _inited = false;
	private boolean _hasFront = false;
	private String _clientCode = null; 
	
	/**
	 * When true, playAudio plays the server-mixed stream under the own peer id instead of the
	 * requested peer.
	 */
	private boolean _serverMix = false;
	
	private int _audioType = 0;
	
	private AudioManager _audioManager = null;
	/**
	 * Stored so enterMeeting can reapply the speaker setting after it changes the audio mode.
	 */
	private boolean _loudSpeaker = false;
	
	/**
	 * Stream name to RemoteVideo; code that changes it synchronizes on this map.
	 */
	private Map _tasks = new HashMap();
	/**
	 * Channel id to RemoteVideo, kept in step with _tasks by CreateWatchTask and StopWatch.
	 */
	private Map _channeltaskmap = new HashMap();
	/**
	 * Pool of unused render channels 1..__MAX_REMOTE_VIDEOS, filled once by init.
	 */
	private Queue _freeChannels = new LinkedList();
	private LocalVideo _localVideo = null;
	
	public static final int EMM_SPEEX = 0;
	public static final int EMM_OPUS_NB = 1;
	public static final int EMM_OPUS_PB = 2;
		
	public static final int OrientationPortrait = 1;
	public static final int OrientationPortraitUpsideDown = 2;
	public static final int OrientationLandscapeRight = 3;
	public static final int OrientationLandscapeLeft = 4;
	
	/*
	 * 此属性保证rtmp相关操作为顺序执行
	 */
	private static volatile DispatchQueue rtmpQueue = new DispatchQueue("rtmpQueue");
		
	private static volatile RtmpClientMgr Instance = null;
	/**
	 * Double-checked locking on the volatile field, so only one instance is ever created, even
	 * when threads race on the first call.
	 */
	public static RtmpClientMgr getInstance(){
		RtmpClientMgr localInstace = Instance;
		if(localInstace == null){
			synchronized(RtmpClientMgr.class){
				localInstace = Instance;
				if(localInstace == null){
					Instance = localInstace = new RtmpClientMgr();
				}
			}
		}
		return localInstace;
	}
	
	private RtmpClientMgr(){
	}
	
	/**
	 * Returns whether a front camera exists, or false if the native code check rejects code and
	 * serial, in which case the manager stays uninitialised and a later call tries again.
	 */
	public boolean init(RtmpClientMgrCbk cbk, Context context, String code, String serial, boolean filelog){
		this._cbk = cbk;
		// The callback is replaced on every call, but setup runs only once; later calls return the
		// cached result.
		if(this._inited){
			return this._hasFront;
		}
		
		this.applicationHandler = new Handler(context.getMainLooper());
		this.applicationContext = context;
		
		EmmLog.init(filelog, context, this.applicationHandler);
		try {
			if(!nCheckClientCode(code.getBytes("UTF-8"), serial.getBytes("UTF-8"))){
				Log.e("sdk", "Wrong code or serial!");
				return false;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		this._clientCode = code;
		
		// Channels start at 1 because GetFreeChannel uses 0 to mean none is free.
		for(int i=1; i<=__MAX_REMOTE_VIDEOS; i++){
			this._freeChannels.offer(new Integer(i));
		}
		
		// 检查是否有前置摄像头
		int i = 0;
		boolean hasfront = false;
		// From API 9 on, cameras are enumerated and the loop stops at the first front-facing one.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			int camCount = Camera.getNumberOfCameras();
			i = 0;
			Camera.CameraInfo cam_info;
		    for(;i< camCount;++i){
			    cam_info = new Camera.CameraInfo();
			    Camera.getCameraInfo(i, cam_info);
			    if(cam_info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
			    	hasfront = true;
			    	break;
			    }
		    }
		}else{
			// Older devices cannot report facing, so the default camera is only opened and
			// released and hasfront stays false.
			Camera camera = null;
			try{
				camera = Camera.open();
				if(camera != null){
					camera.release();
				}
			}catch (Exception e) {

			}
		}

		if(this._audioManager == null){
			this._audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		
		// With no front camera, _useFront starts false, so the back camera is used by default.
		this._inited = true;  
		this._hasFront = hasfront;
		this._useFront = hasfront;
		return this._hasFront;
	}
	
	/**
	 * Returns at once if init has not succeeded; otherwise the native join runs later on rtmpQueue
	 * and the outcome arrives through onConnect.
	 */
	public void enterMeeting(final String ip, final int port, final String nickname, final String meeting_id,final int user_id,final boolean serverMix){
		EmmLog.d("test", "enterMeeting "+ip+" "+meeting_id);
		if(!this._inited) return;
		this._serverMix = serverMix;
		rtmpQueue.postRunnable(new Runnable(){
			@Override
			public void run() {
				if(_audioManager != null){
					_audioManager.setSpeakerphoneOn(_loudSpeaker);
					// A fixed list of brands and manufacturers gets MODE_IN_CALL and every other
					// device gets MODE_IN_COMMUNICATION, with the speaker flag applied first.
					if(android.os.Build.BRAND.equalsIgnoreCase("google")
							|| android.os.Build.MANUFACTURER.equalsIgnoreCase("huawei")
							|| android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung")
							|| android.os.Build.MANUFACTURER.equalsIgnoreCase("xiaomi")){
						_audioManager.setMode(AudioManager.MODE_IN_CALL);
					}else{
						_audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					}
				}
				
				nInit(applicationContext);
				String instance = "conference";
				final String uri = "rtmp://" + ip + ":" + port + "/" + instance + "/" + meeting_id;
		        // Turns on noise suppression and echo cancellation with AGC off before joining;
		        // SetVoice can change this later.
		        nSetVoice(true, false, true);
		        try {
					nEnterMeeting(ip.getBytes("UTF-8"), port, nickname.getBytes("UTF-8"), meeting_id.getBytes("UTF-8"), user_id);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		        _serverUrl = uri;
			}
		});
	}
	
	/**
	 * The native leave and cleanup run on rtmpQueue first, then the local camera, every remote
	 * task and its channel are released on the main thread, and finally onDisconnect(0) is
	 * reported.
	 */
	public void exitMeeting(){
		EmmLog.d("test", "exitMeeting");
		// Cleared at once so publish calls made after this return do nothing.
		_myPeerID = 0;
		rtmpQueue.postRunnable(new Runnable(){
			@Override
			public void run() {
				nExitMeeting();
				nCleanup();
				if(_audioManager != null){
					_audioManager.setMode(AudioManager.MODE_NORMAL);
				}
				RunOnUIThread(new Runnable(){
					@Override
					public void run(){
						if(_localVideo != null){
							_localVideo.cleanup();
							_localVideo = null;
						}
						
						synchronized(_tasks){
							if(_tasks != null && !_tasks.isEmpty()){
								Set keys = _tasks.keySet();
					            Iterator i = keys.iterator();
					            while (i.hasNext()) {
					            	String path = (String)i.next();
					            	RemoteVideo task = (RemoteVideo)_tasks.get(path);
					            	if(task != null){
					            		task.Stop();
					            		task.stopRender();
					            		int channelid = task._channelid;
					            		// Channels go back to the pool one by one before both maps
					            		// are cleared, so the next meeting starts with all of them
					            		// free.
					            		ReleaseChannel(channelid);
					            	}
					            }
					            _tasks.clear();
					            _channeltaskmap.clear();
							}
						}
						VideoTask.cleanUp();
						onDisConnect(0);
					}
				});
			}
		});
	}
	
	public void SetVoice(final boolean ns, final boolean agc, final boolean ec){
		rtmpQueue.postRunnable(new Runnable(){
			@Override
			public void run() {
				nSetVoice(ns, agc, ec);
			}
		});
	}
	
	/**
	 * Needs init to have set _audioManager; the change takes effect right away as well as on the
	 * next enterMeeting.
	 */
	public void setLoudSpeaker(boolean loud){
		this._loudSpeaker = loud;
		_audioManager.setSpeakerphoneOn(loud);
	}
	
	public void publishAudio(){
		publishAudio(EMM_SPEEX);
	}
	/**
	 * type is one of EMM_SPEEX, EMM_OPUS_NB or EMM_OPUS_PB; the no-argument form uses EMM_SPEEX.
	 */
	public void publishAudio(final int type){
		if(_myPeerID != 0){
			rtmpQueue.postRunnable(new Runnable(){
				@Override
				public void run() {
					nPublishAudio(_myPeerID, type);
				}
			});
		}
	}
	
	public void unpublishAudio(){
		if(_myPeerID != 0){
			rtmpQueue.postRunnable(new Runnable(){
				@Override
				public void run() {
					nUnpublishAudio(_myPeerID);
				}
			});
		}
	}
	
	public void playAudio(){
		playAudio(0);
	}
	/**
	 * The no-argument form passes peer 0, which matters only in server-mix mode, where the peer
	 * argument is ignored.
	 */
	public void playAudio(final int peerID){
		rtmpQueue.postRunnable(new Runnable(){
			@Override
			public void run() {
				if(_serverMix){
					nPlayAudio(_myPeerID, _serverMix);
				}else{
					nPlayAudio(peerID, _serverMix);
				}
			}
		});
	}
	public void unplayAudio(final int peerID){
		rtmpQueue.postRunnable(new Runnable(){
			@Override
			public void run() {
				nUnplayAudio(peerID);
			}
		});
	}
	
	/**
	 * Creates LocalVideo lazily with the current camera and quality, then publishes to
	 * "<serverUrl>/liveV<myPeerID>-0", the name other clients play.
	 */
	public void publishVideo(){
		EmmLog.d("test", "publishVideo");
		if(_myPeerID != 0){
			RunOnUIThread(new Runnable(){
				@Override
				public void run()	{
					if(_localVideo == null){
						_localVideo = new LocalVideo(applicationContext);
						_localVideo.ChangeCamera(_useFront);
						_localVideo.setVideoParam(_highQuality ? highQualitySize : lowQualitySize, _highQuality ? highQualityFps : lowQualityFps);
					}
					_localVideo.publishVideo(_serverUrl + "/liveV" + _myPeerID + "-0");
				}
			});
		}
	}
	
	public void unpublishVideo(){
		RunOnUIThread(new Runnable(){
			@Override
			public void run() {
				if(_localVideo != null){
					_localVideo.unpublishVideo();
				}
			}
		});
	}
	
	public void pauseLocalVideo(){
		RunOnUIThread(new Runnable(){
			@Override
			public void run() {
				if(_localVideo != null){
					_localVideo.pauseCamera();
				}
			}
		});
	}
	
	public void resumeLocalVideo(){
		RunOnUIThread(new Runnable(){
			@Override
			public void run() {
				if(_localVideo != null){
					_localVideo.resumeCamera();
				}
			}
		});
	}
	
	/**
	 * Peer 0 means the local camera preview; any other peer gets a remote watch task on stream
	 * "liveV<peer>-0", with the rectangle and zorder passed through to rendering.
	 */
	public void playVideo(final int peerID, final SurfaceView view, final float left, final float top, final float right, final float bottom, final int zorder, final boolean flipWhenNormalCamera){
		RunOnUIThread(new Runnable(){
			@Override
			public void run() {
				if(peerID == 0){
					if(_localVideo == null){
						_localVideo = new LocalVideo(applicationContext);
						_localVideo.setVideoParam(_highQuality ? highQualitySize : lowQualitySize, _highQuality ? highQualityFps : lowQualityFps);
					}
					
					_localVideo.startWatchMyself(view, _useFront, left, top, right, bottom, zorder, flipWhenNormalCamera);
				}else{
					// The context returned by the task is handed to the native player when the
					// mini RTMP path is off; it is 0 if no channel was free or the task could not
					// be made.
					final long ctx = StartWatch("liveV" + peerID + "-0", view, left, top, right, bottom, zorder, flipWhenNormalCamera);
					if(!RemoteVideo.useMiniRtmp){
						rtmpQueue.postRunnable(new Runnable(){
							@Override
							public void run() {
								nPlayVideo(peerID, ctx);		
							}
						});
					}
				}
			}
		});
	}
	
	public void unplayVideo(final int peerID){
		if(peerID == 0){
			RunOnUIThread(new Runnable(){
				@Override
				public void run() {
					if(_localVideo != null){
						_localVideo.stopWatchMyself();
					}
				}
			});
		}else{
			if(RemoteVideo.useMiniRtmp){
				RunOnUIThread(new Runnable(){
					@Override
					public void run() {
						StopWatch("liveV" + peerID + "-0");
					}
				});
			}else{
				// Outside the mini RTMP path, native playback stops on rtmpQueue before rendering
				// and the channel are released on the main thread.
				rtmpQueue.postRunnable(new Runnable(){
					@Override
					public void run() {
						nUnPlayVideo(peerID);	
						RunOnUIThread(new Runnable(){
							@Override
							public void run() {
								StopWatch("liveV" + peerID + "-0");
							}
						});
					}
				});
			}
		}
	}
	
	/**
	 * Peer 0 is ignored, because the local screen has no remote stream to watch.
	 */
	public void playScreen(final int peerID, final SurfaceView view, final float left, final float top, final float right, final float bottom, final int zorder){
		RunOnUIThread(new Runnable(){
			@Override
			public void run() {
				if(peerID != 0) StartWatch("liveV" + peerID + "-5000", view, left, top, right, bottom, zorder, false);
			}
		});
	}
	
	public void unplayScreen(final int peerID){
		if(peerID != 0){
			// playScreen starts the watch in either mode, so it is stopped in either mode.
			RunOnUIThread(new Runnable(){
				@Override
				public void run() {
				StopWatch("liveV" + peerID + "-5000");
				}
			});
		}
	}
		
	/**
	 * Returns null off the main thread or when no task is watching that stream; isVideo picks the
	 * "-0" camera stream, otherwise the "-5000" screen stream.
	 */
	public Bitmap cutPicture(int peerID, boolean isVideo){
		if(Thread.currentThread() != Looper.getMainLooper().getThread()){
			return null;
		}
		
		RemoteVideo task = (RemoteVideo)this._tasks.get("liveV" + peerID + (isVideo ? "-0" : "-5000"));
		return task == null ? null : task.cutPicture();
	}
	
	public void takePhoto(final int width, final int height) {
		RunOnUIThread(new Runnable(){
			@Override
			public void run() {
				if(_localVideo != null){
					_localVideo.takePhoto(width, height);
				}
			}
		});
	}
	
	/**
	 * The value is stored at once for getOrientation, and only LocalVideo is told on the main
	 * thread.
	 */
	public void setOrientation(int value){
		this._orientation = value;
		
		RunOnUIThread(new Runnable(){
			@Override
			public void run() {
				if(_localVideo != null) _localVideo.onOrientationChanged();
			}
		});
	}
	
	/**
	 * Stored on the main thread so that a LocalVideo created later uses the same camera.
	 */
	public void changeCamera(final boolean useFront){
		RunOnUIThread(new Runnable(){
			@Override
			public void run() {
				_useFront = useFront;
				if(_localVideo != null)	_localVideo.ChangeCamera(useFront);
			}
		});
	}
	
	/**
	 * Also reapplies size and fps to an existing LocalVideo.
	 */
	public void setCameraQuality(final boolean highquality){
		RunOnUIThread(new Runnable(){
			@Override
			public void run() {
				_highQuality=highquality;
				if(_localVideo != null)	_localVideo.setVideoParam(_highQuality ? highQualitySize : lowQualitySize, _highQuality ? highQualityFps : lowQualityFps);
			}
		});
	}
	
	/**
	 * Only String and Integer values are sent, and any other type is dropped without notice.
	 */
	public void setClientProperty(final String key,final Object value, final int toWhom){
		rtmpQueue.postRunnable(new Runnable(){
			@Override
			public void run() {
				if (value instanceof String) {
					try {
						nSetClientPropertyStr(key.getBytes("UTF-8"), ((String)value).getBytes("UTF-8"), toWhom);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else if (value instanceof Integer) {
					try {
						nSetClientPropertyInt(key.getBytes("UTF-8"), ((Integer)value).intValue(), toWhom);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * parameters is sent as its toString() text, so a JSONObject or JSONArray arrives as JSON.
	 */
	public void callClientFunction(final int toWhom, final String functionName, final Object parameters){
		rtmpQueue.postRunnable(new Runnable(){
			@Override
			public void run() {
				try {
					nCallClientFunction(toWhom, functionName.getBytes("UTF-8"), parameters.toString().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void remoteMsg(final boolean publish, final Object parameters, final byte[] body){
		rtmpQueue.postRunnable(new Runnable(){
			@Override
			public void run() {
				try {
					nRemoteMsg(publish, parameters.toString().getBytes("UTF-8"),body);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Same encoding as callClientFunction, but addressed to the server.
	 */
	public void callServerFunction(final String functionName, final Object parameters){
		rtmpQueue.postRunnable(new Runnable(){
			@Override
			public void run() {
				try {
					nCallServerFunction(functionName.getBytes("UTF-8"), parameters.toString().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns null off the main thread or before any local video exists.
	 */
	public List<Camera.Size> getCurrentCameraResolutions(){
		if(Looper.myLooper() != Looper.getMainLooper() || _localVideo == null){
			return null;
		}
        return this._localVideo.getCurrentCameraResolutions();
	}
	
	
	// for callbacks
	public void onConnect(final int rc){
		RunOnUIThread(new Runnable(){
			@Override
			public void run() {
				if (rc == 0) {
					_cbk.onConnect(rc);
				} else {
					_cbk.onDisconnect(rc);
					exitMeeting();
				}
			}
		});
	}
	
	public void onDisConnect(final int rc){
		RunOnUIThread(new Runnable(){
			@Override
			public void run() {
				_cbk.onDisconnect(rc);	
			}
		});
	}
	
	
	/**
	 * Expects a JSON string shaped like
	 * {"invoke":{"functionName":"...","parameters":{"__index__value__1":...}}} and returns Boolean
	 * true once it is dispatched, false for a non-string or malformed JSON.
	 */
	public Object onGenericServerACK(Object response){
		if(!(response instanceof String)) return Boolean.valueOf(false);

		try {
			EmmLog.d("test", "onGenericServerACK "+response);
			JSONObject obj = new JSONObject((String)response);
			JSONObject invoke = ((JSONObject)obj.get("invoke"));
			String functionName = (String)invoke.get("functionName");
			JSONObject params =((JSONObject)invoke.get("parameters"));
			Object newParams = null;
			if ( params != null)
			{
				// The named handlers only need the first positional argument, while unknown
				// functions get the whole parameters object.
				newParams = params.get("__index__value__1");
			}
			
			if ( functionName.equals("ClientFunc_EnablePresence") )
			{
				clientFunc_EnablePresence(newParams);
			}
			else if ( functionName.equals("ClientFunc_UserInList") )
			{
				clientFunc_UserInList(newParams);
			}
			else if ( functionName.equals("ClientFunc_UserIn") )
			{
				clientFunc_UserIn(newParams);
			}
			else if ( functionName.equals("ClientFunc_UserOut") )
			{
				clientFunc_UserOut(newParams);
			}
			else if ( functionName.equals("ClientFunc_ClientProperty") )
			{
				ClientFunc_ClientProperty(newParams);
			}
			else
			{
				
				// Any function name not matched above is passed on as a generic client call.
				ClientFunc_Call(functionName, params);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			return Boolean.valueOf(false);
		}
		return Boolean.valueOf(true);
	}
	
	public void onRemoteMsg(final boolean publish, final String parameters, final byte[] body){
		RtmpClientMgr.RunOnUIThread(new Runnable(){
			@Override
			public void run() {
				EmmLog.d("test", "onRemoteMsg "+publish+" "+parameters+" bodysize="+body.length);
				try {
					JSONObject params = new JSONObject(parameters);
					_cbk.Remote_Msg(publish, params, body);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Reads m_MeetBuddyID as a Double and stores it as the own peer id before telling the
	 * callback, which enables publishing.
	 */
	public void clientFunc_EnablePresence(final Object params){
		RtmpClientMgr.RunOnUIThread(new Runnable(){
			@Override
			public void run() {
				try {
					JSONObject obj = (JSONObject) params;
				    RtmpClientMgr.this._myPeerID = ((Double)obj.get("m_MeetBuddyID")).intValue();
				    _cbk.ClientFunc_EnablePresence(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void clientFunc_UserInList(final Object params){
		RtmpClientMgr.RunOnUIThread(new Runnable(){
			@Override
			public void run() {
				_cbk.ClientFunc_UserInList((JSONArray)params);
			}
		});
	}
	
	public void clientFunc_UserIn(final Object params){
		RtmpClientMgr.RunOnUIThread(new Runnable(){
			@Override
			public void run() {
				_cbk.ClientFunc_UserIn((JSONObject)params);
			}
		});
	}
	
	public void clientFunc_UserOut(final Object params){
		RtmpClientMgr.RunOnUIThread(new Runnable(){
			@Override
			public void run() {
				// The leaving user's id arrives as a bare Double.
				_cbk.ClientFunc_UserOut(((Double)params).intValue());
			}
		});
	}

	public void ClientFunc_ClientProperty(final Object params){
		RtmpClientMgr.RunOnUIThread(new Runnable(){
			@Override
			public void run() {
				_cbk.ClientFunc_ClientProperty((JSONObject)params);
			}
		});
	}
	
	/**
	 * Does nothing when params is null, and the callback runs only if the first argument, the
	 * target id, is a Double.
	 */
	public void ClientFunc_Call(final String name, final JSONObject params ){
		if(params != null)
		{
			RtmpClientMgr.RunOnUIThread(new Runnable(){
				@Override
				public void run() {
					Object toWhom = null;
					JSONArray param = new JSONArray();
					try {
						if(params.has("__index__value__1"))
						{
							toWhom = params.get("__index__value__1");
						}
						String key="";
						// Keys run from 2 up to the key count, so {__index__value__1:5.0,
						// __index__value__2:"a", __index__value__3:7} gives toWhom 5 and param
						// ["a",7]; a gap in the numbering drops the highest key.
						for(int i=2; i<=params.length(); i++){
							key = "__index__value__"+i;
							if(params.has(key))
							{
								param.put(params.get(key));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if ( toWhom != null&& toWhom instanceof Double )
					{
						_cbk.ClientFunc_Call(name, ((Double)toWhom).intValue(), param);
					}
				}
			});
		}
	}
	
	public int getOrientation(){
		return this._orientation;
	}

	/**
	 * Runs on the caller's thread, not posted to the main thread.
	 */
	public void onPhotoTaken(boolean success, byte[] data) {
		_cbk.onPhotoTaken(success, data);
	}
	
	
	
	static{
		// Load order is kept: ubiaudio before sdkmeeting.
		System.loadLibrary("ubiaudio");
		System.loadLibrary("sdkmeeting");
	}
	
	private native boolean nInit(Object context);
	private native void nCleanup();
	private native boolean nCheckClientCode(byte[] clientcode, byte[] serial); 
	
	private native void nEnterMeeting(byte[] host, int port, byte[] nickname, byte[] meeting_id, int userID);
	private native void nExitMeeting();
	
	private native void nSetVoice(boolean noise_supression, boolean agc_on, boolean echo_cancel);
	
	private native void nPublishAudio(int peerID, int audioType);
	private native void nUnpublishAudio(int peerID);
	private native void nPlayAudio(int peerID, boolean serverMix);
	private native void nUnplayAudio(int peerID);
	
	private native void nPlayVideo(int peerID, long ctx);
	private native void nUnPlayVideo(int peerID);
	
	private native void nCallClientFunction(int toWhom, byte[] functionName, byte[] parameters);
	private native void nRemoteMsg(boolean publish, byte[] parameters, byte[] body);
	
	private native void nCallServerFunction(byte[] functionName, byte[] parameters);
	
	private native void nSetClientPropertyInt(byte[] key, int value, int toWhom);
	private native void nSetClientPropertyStr(byte[] key, byte[] value, int toWhom);
	
	// Android context
	private static volatile Handler applicationHandler = null;
	/**
	 * Both are set once in init and stay null before then.
	 */
	private static volatile Context applicationContext = null;
	final private static Integer lock = 1;
	/**
	 * Runnables posted before init are dropped because no handler exists yet.
	 */
	private static void RunOnUIThread(Runnable runnable){
		synchronized(lock){
			if(applicationHandler != null){
				applicationHandler.post(runnable);
			}
		}
	}
	
	/**
	 * Returns the task's start context, or 0 when the pool is empty or no task was created, in
	 * which case the channel just taken goes back to the pool.
	 */
	private long StartWatch(String task_name, SurfaceView view, float left, float top, float right, float bottom, int zorder, boolean flipWhenNormalCamera){
		EmmLog.d("test", "StartWatch "+task_name);
		RemoteVideo task = (RemoteVideo)this._tasks.get(task_name);
		int channelid;
		if(task == null){
			channelid = this.GetFreeChannel();
			if(channelid == 0){
				return 0;
			}
			
			task = this.CreateWatchTask(task_name, channelid);
			if(task == null){
				this.ReleaseChannel(channelid);
				return 0;
			}
		}else{
			// An existing task keeps its channel, so watching the same stream again restarts it
			// without using another channel.
			channelid = task._channelid;
		}
		task.startRender(view, left, top, right, bottom, zorder, flipWhenNormalCamera);
		String url = this._serverUrl + "/" + task_name;
		return task.Start(url, channelid);
	}
	
	/**
	 * Returns the released channel id, or 0 if no task watches that name.
	 */
	private int StopWatch(String task_name){
		EmmLog.d("test", "StopWatch "+task_name);
		synchronized(this._tasks){
			RemoteVideo task = (RemoteVideo)this._tasks.get(task_name);
			if(task == null){
				return 0;
			}
			task.Stop();
			task.stopRender();
			int channelid = task._channelid;
			this._tasks.remove(task_name);
			this._channeltaskmap.remove(channelid);
			this.ReleaseChannel(channelid);
			return channelid;
		}
	}
	
	/**
	 * Under the _tasks lock, an existing task for the name is reused, and either way the channel
	 * is mapped to the returned task.
	 */
	private RemoteVideo CreateWatchTask(String task_name, int channelid){
		synchronized(this._tasks){
			RemoteVideo  task = (RemoteVideo)this._tasks.get(task_name);
			if(task == null){
				task = new RemoteVideo();
				task._channelid = channelid;
				this._tasks.put(task_name, task);
			}
			this._channeltaskmap.put(channelid, task);
			return task;
		}
	}
	
	
	/**
	 * Caps the number of remote streams watched at once, since each one holds a channel.
	 */
	private static int __MAX_REMOTE_VIDEOS = 10;
	/**
	 * 0 signals that no channel is free.
	 */
	private int GetFreeChannel(){
		return this._freeChannels.isEmpty() ? 0 : ((Integer)this._freeChannels.poll()).intValue();
	}
	
	/**
	 * Ids outside 1..__MAX_REMOTE_VIDEOS, including 0 from a failed allocation, are ignored so the
	 * pool keeps only valid ids.
	 */
	private void ReleaseChannel(int channelid){
		if(channelid <=0 || channelid > __MAX_REMOTE_VIDEOS) return;
		
		this._freeChannels.offer(new Integer(channelid));
	}
}
