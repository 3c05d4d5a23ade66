/*
 * Plays one remote stream. Start creates a native decoder bound to the inherited surface, plus a
 * receive thread when useMiniRtmp is set. That thread pulls data from the address and feeds it to
 * the decoder. Stop joins the thread before freeing the decoder, so no Decode call runs on a freed
 * context.
 */
package info.emm.sdk;

import android.util.Log;

public class RemoteVideo extends VideoTask {

	public static boolean useMiniRtmp = true;
	
	private String _address;
	public long	_ctx = 0;
	private int	_bandwidth = 0;
	
	/**
	 * Returns the existing context if already started, leaving the address and channel unchanged.
	 */
	public long Start(String address, int channel)
	{
		Log.i(TAG, "RemoteVideo::Start " + address + ", " + channel);		
		if (_ctx != 0)
			return _ctx;
		
		_address = address;
		_channelid = channel;
		_ctx = StartDecoding(false, _surface);
		
		if (useMiniRtmp) {
			_recvThread = new RecvThread();
			_recvThread.start();
		}
		
		return _ctx;
	}

	public void Stop() {
		
		if (_recvThread != null) {
			_recvThread.stop();
			_recvThread = null;
		}
		StopDecoding(_ctx);
		_ctx = 0;
		Log.i(TAG, "RemoteVideo::Stop " + _address);
	}

	public int GetBandwidth() {

		return _bandwidth;
	}

	private native long StartDecoding(boolean bFront, Object surface);

	private native long StartRecv(char[] address);

	private native void StopDecoding(long ctx);

	private native void StopRecv(long ctx);

	private native byte[] RecvData(long ctx);

	private native void Decode(long ctx, byte[] data);

	private native int GetDownBandWidth(long ctx);

	private RecvThread _recvThread = null;

	public class RecvThread implements Runnable {

		private Thread thread;
		/**
		 * Volatile so that stop(), called from another thread, ends both loops.
		 */
		private volatile boolean iNeedToRun = true;

		public void run() {
			Log.i(TAG, "##RecvThread run....");
			// The outer loop reconnects whenever a receive session ends while the thread should
			// still run. A failed StartRecv ends the thread.
			while(iNeedToRun)
			{
				long ctx = StartRecv(_address.toCharArray());
				if (ctx == 0) {
					Log.e(TAG, "##RecvThread StartRecv failed");
					return;
				}
				
				Log.i(TAG, "##RecvStarted....");
				while (iNeedToRun) {
					byte[] data = null;
					try {
						data = RecvData(ctx);	
						_bandwidth = GetDownBandWidth(ctx);
					} catch (Exception e) {
						e.printStackTrace();
					}
		
					if (!iNeedToRun || data == null){
						break;
					}			
		
					// Chunks of five bytes or fewer are skipped. Data goes to the decoder context,
					// not the receive context.
					if (data.length > 5) {
						Decode(_ctx, data);
					}
				}
				StopRecv(ctx);
				Log.i(TAG, "##RecvStopped....");
			}
			Log.i(TAG, "##RecvThread end....");
		}

		public void start() {
			iNeedToRun = true;
			thread = new Thread(this);
			thread.start();
		}

		public void stop() {
			if (thread != null) {
				iNeedToRun = false;
				try {
					thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				thread = null;
			}
		}
	}
}
