/*
 * Downloads an image over HTTP with Apache HttpClient and decodes it into an Android Bitmap.
 * downloadBitmap accepts only a 200 response, buffers the body, and passes its stream and reported
 * length to getBitmap. getBitmap runs a fixed sequence of decode attempts and returns the first
 * non-null bitmap: the buffered stream, several fresh fetches of the same URL, and a byte-patching
 * stream. Every attempt takes its decode options from getCompressOpt, keyed on whether the length
 * exceeds IMAGE_SIZE_COMPRESS. getBitmap is static synchronized, so decodes in this class run one
 * at a time.
 */
package com.bradevio.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageGetForHttp {
	
	/**
	 * Timeout in seconds; createHttpParams multiplies it by 1000, giving 60000 ms for both connect
	 * and socket reads.
	 */
	private static final int TIMEOUT = 60;
	private static final String TAG = "ImageGetForHttp";
	public static final int IO_BUFFER_SIZE = 4 * 1024;
	/**
	 * Threshold in bytes (102400). A reported length of 150000 turns on sampling; a length of
	 * 90000 decodes at full size.
	 */
	public static final int IMAGE_SIZE_COMPRESS = 100 * 1024;
	/*
	 * 通过http下载图片并解码为bitmap
	 * @param url
	 * @return Bitmap
	 */
	public static Bitmap downloadBitmap(String url){
		
		// Anything not starting with "http" (https included) returns null without a request; a
		// null url throws here instead.
		if (!url.startsWith("http")) {
			return null;
		}
		//获取http管理参数
		final HttpParams httpParams = createHttpParams();
		//http get
		final HttpGet getRequest = new HttpGet(url);
		//生成http client
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		// Exceptions from execute or from reading the body reach the outer catch, which aborts the
		// request and falls through to return null.
		try {
			//执行
			HttpResponse response = httpClient.execute(getRequest);
			//状态检查，如果服务器没有返回数据(200),返回
			StatusLine status = response.getStatusLine();
			// Only status 200 continues; for example 304 and 404 both return null, as does a
			// missing status line.
			if (status != null) {
				int statusCode = status.getStatusCode();
				if (statusCode != 200) {
					return null;
				}
			}else {
				return null;
			}
			//获取相应内容
			HttpEntity entity = response.getEntity();
			// BufferedHttpEntity copies a non-repeatable body into memory, so its length is known
			// and getContent can be read after the network stream is drained.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			if (bufHttpEntity != null) {
				long contentLength = bufHttpEntity.getContentLength();
				// A length of 0, or -1 when the server gave none, returns null without decoding.
				if (contentLength > 0) {
					InputStream instre = null;
					try {
						instre = bufHttpEntity.getContent();
						//将输入流解码为bitmap
						return getBitmap(url,instre,contentLength);
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						// This finally runs after getBitmap has produced the return value, closing
						// the content stream and consuming the original entity so the connection's
						// resources are released.
						if (instre!=null) {
							instre.close();
						}
						if (entity != null) {
							entity.consumeContent();
						}
					}
				}else {
					return null;
				}
				
			}
		} catch (Exception e) {
			getRequest.abort();
			e.printStackTrace();
		}
		return null;
	}
	/*
	 * 读完输入流并返回其字节长度
	 * @param in
	 * @return long
	 * @throws Exception
	 */
	public static long getInputStreamLength(InputStream in) throws Exception{
		// Reads byte by byte until end of stream and returns the count; the stream is drained but
		// not closed.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int i = 0;
		while ((i = in.read()) != -1) {
			bos.write(i);
		}
		byte[] buf = bos.toByteArray();
		return buf.length;
	}
	/**
	 * Returns the size of a JPEG encoding at quality 100, not the bitmap's in-memory pixel size.
	 */
	public static long getBitmapsize(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] bytes = baos.toByteArray();
		return bytes.length;
	}
	/*
	 * 创建http连接参数
	 * @return HttpParams
	 */
	public static HttpParams createHttpParams(){
		final HttpParams params = new BasicHttpParams();
		// Stale-connection checking is off; socket buffer is 40960 bytes.
		HttpConnectionParams.setStaleCheckingEnabled(params,false);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT * 1000);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 40*1024);
		
		return params;
	}
	/*
	 * 依次尝试多种方式将图片解码为bitmap，全部失败时返回null
	 * @param imageUrl
	 * @param is
	 * @param len
	 * @return Bitmap
	 */
	private static synchronized Bitmap getBitmap(String imageUrl,InputStream is,long len)
	{
		// The attempts below share these locals. Each returns on a non-null bitmap, and any
		// Exception or OutOfMemoryError inside an attempt is logged and swallowed so the next
		// attempt runs; if none succeeds the method returns null.
		Bitmap bitmap = null;
		FlushedInputStream fis = null;
		InputStream inputStream = null;
		OutputStream output = null;
		ByteArrayOutputStream bab = null;
		BufferedOutputStream bos = null;
		PlurkInputStream pIs = null;
		byte[] data;
		boolean isCompress = false;//图片是否压缩
		//图片百分比压缩
		if (len > IMAGE_SIZE_COMPRESS) {//图片大于100k
			isCompress = true;
		}
		if (is != null) {
			try {
				// FlushedInputStream makes skip requests made during decoding advance the full
				// count unless the stream ends.
				fis = new FlushedInputStream(is);
				bitmap = BitmapFactory.decodeStream(fis, null, getCompressOpt(isCompress));
				Log.v(TAG, "imageUrl ==4=== " + imageUrl + ", bitmap " + bitmap);
				if (bitmap != null) {					
					return bitmap;
				}
			}catch (Exception e) {
				Log.v(TAG, "error 4 " + e.toString());
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
				Log.v(TAG, "error 4 " + e.toString());
				e.printStackTrace();
			}finally {
				if (fis != null) {
					try {
						fis.close();						
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		}else {
			if (fis != null) {
				try {
					fis.close();						
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		try {
			// This attempt ignores is and opens a new HttpURLConnection to the same URL.
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setDoInput(true);
			conn.connect();
			inputStream = conn.getInputStream();
			if (inputStream != null) {
				// Only a known Content-Length is handled; -1 skips this attempt. data is sized to
				// that length and filled in 512-byte chunks, with destPos tracking the write
				// position.
				int length = conn.getContentLength();
				if (length != -1) {
					data = new byte[length];
					byte[] temp = new byte[512];
					int readLen = 0;
					int destPos = 0;
					while ((readLen = inputStream.read(temp)) > 0) {
						System.arraycopy(temp, 0, data, destPos, readLen);
						destPos += readLen;
					}
					if (len > IMAGE_SIZE_COMPRESS) {//图片大于100k
						isCompress = true;
					}
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,getCompressOpt(isCompress));
					Log.v(TAG, "imageUrl ==3=== " + imageUrl + ", bitmap " + bitmap);
					if (bitmap != null) {
						return bitmap;
					}else {
						Log.e(TAG, "bitmap==null");
					}
				}
			}
		}catch (Exception e) {
			Log.e(TAG, "error 3 " + e.toString());
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			Log.e(TAG, "error 3 " + e.toString());
			e.printStackTrace();
		}finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e2) {
			}
		}
		// Cleared so the finally blocks of later attempts close only the stream they opened.
		inputStream = null;
		
		if (is != null) {
			try {
				bab = new ByteArrayOutputStream();
				output= new BufferedOutputStream(bab,IO_BUFFER_SIZE);
				// Copies is into memory through a 4096-byte buffer and logs the copied length,
				// then decodes from is itself rather than from buff.
				copy(is, output);
				output.flush();
				byte[] buff = bab.toByteArray();
				if (buff != null) {
					Log.i(TAG,"----------------data length::"+buff.length);
				if (len > IMAGE_SIZE_COMPRESS) {//图片大于100k
					isCompress = true;
				}		
				bitmap = BitmapFactory.decodeStream(is, null, getCompressOpt(isCompress));
				Log.v(TAG, "imageUrl ==7=== " + imageUrl + ", bitmap " + bitmap);
				if (bitmap != null) {
					return bitmap;
				}
				}
				
			} catch (Exception e) {
				Log.v(TAG, "error 7 " + e.toString());
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
				Log.v(TAG, "error 7 " + e.toString());
				e.printStackTrace();
			}finally {
				try {
					if (output != null) {
						output.close();
					}
				} catch (IOException e2) {
				}
			}
		}else {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e2) {
				}
			}
		}
		if (is != null) {
			try {
				// readStream reads is to its end and closes it before the bytes are decoded.
				data = readStream(is);
				if (data != null) {
					if (len > IMAGE_SIZE_COMPRESS) {//图片大于100k
						isCompress = true;
					}
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,getCompressOpt(isCompress));
					Log.v("ImageFileCache", "imageUrl ==6=== " + imageUrl + ", bitmap " + bitmap);
					if (bitmap != null) {
						return bitmap;
					}
				}				
			}catch (Exception e) {
				Log.v(TAG, "error 6 " + e.toString());
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
				Log.v(TAG, "error 6 " + e.toString());
				e.printStackTrace();
			}
		}
		
		try {
			// URL.getContent returns an Object; if it is not an InputStream the cast throws
			// ClassCastException, which the catch below logs.
			inputStream= (InputStream) new URL(imageUrl).getContent();	
			if (inputStream != null) {				
				data = readStream(inputStream);
				if (data != null) {
					if (len > IMAGE_SIZE_COMPRESS) {//图片大于100k
						isCompress = true;
					}
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,getCompressOpt(isCompress));
					Log.v(TAG, "imageUrl ==1=== " + imageUrl + ", bitmap " + bitmap);
					if (bitmap != null) {
						return bitmap;
					}
				}				
			}
		}catch (Exception e) {
			Log.v(TAG, "error 1 " + e.toString());
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			Log.v(TAG, "error 1 " + e.toString());
			e.printStackTrace();
		}finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			}catch(IOException e){}
		}
		inputStream = null;
		
		try {
			// Fetches the URL again through a 1024-byte buffered stream and copies it to a byte
			// array before decoding.
			inputStream = new BufferedInputStream(new URL(imageUrl).openStream(), 1024);
			if (inputStream != null) {
				bab = new ByteArrayOutputStream();
				bos = new BufferedOutputStream(bab, 1024);
				copy(inputStream, bos);
				bos.flush();
				data = bab.toByteArray();
				if (data != null) {
					if (len > IMAGE_SIZE_COMPRESS) {//图片大于100k
						isCompress = true;
					}
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,getCompressOpt(isCompress));
					Log.v(TAG, "imageUrl ==2=== " + imageUrl + ", bitmap " + bitmap);
					if (bitmap != null) {
						return bitmap;
					}
				}
			}
		} catch (Exception e) {
			Log.v(TAG, "error 2 " + e.toString());
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			Log.v(TAG, "error 2 " + e.toString());
			e.printStackTrace();
		}finally {
			try {
				// Each stream of this attempt is closed in the same finally; IOException on close
				// is ignored.
				if (bos != null) {
					bos.close();					
				}
				if (bab != null) {
					bab.close();
				}
				if (inputStream != null) {
					inputStream.close();									
				}
			} catch (IOException e) {
			}
		}
		if (is != null) {
			try {
				// Last attempt: decodes is through PlurkInputStream, which rewrites certain bytes
				// as they are read.
				pIs = new PlurkInputStream(is);
				if (len > IMAGE_SIZE_COMPRESS) {//图片大于100k
					isCompress = true;
				}
				bitmap = BitmapFactory.decodeStream(pIs, null, getCompressOpt(isCompress));
				Log.v("ImageFileCache", "imageUrl ==5=== " + imageUrl + ", bitmap " + bitmap);
				if (bitmap != null) {
					return bitmap;
				}
			}catch (Exception e) {
				Log.v("ImageFileCache", "error 5 " + e.toString());
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
				Log.v("ImageFileCache", "error 5 " + e.toString());
				e.printStackTrace();
			}finally {
				try {
					if (pIs != null) {
						pIs.close();						
					}
				} catch (IOException e2) {
				}
			}
		}else {
			try {
				if (pIs != null) {
					pIs.close();						
				}
			} catch (IOException e2) {
			}
		}
		return null;
	}
	/**
	 * inSampleSize 4 decodes at a quarter of width and height, e.g. 1600x1200 becomes 400x300.
	 * RGB_565 stores 2 bytes per pixel, so that example needs 240000 bytes. Purgeable and
	 * input-shareable are set on every call.
	 */
	public static BitmapFactory.Options getCompressOpt(boolean isCompress){
		BitmapFactory.Options compressOpt = new BitmapFactory.Options();
		//图片百分比压缩
		if (isCompress) {//图片大于100k
			compressOpt.inSampleSize = 4;
		}
		compressOpt.inPreferredConfig = Bitmap.Config.RGB_565;
		compressOpt.inPurgeable = true;
		compressOpt.inInputShareable = true;
		return compressOpt;
	}
	/*
	 * 将输入流复制到输出流
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException{
		// Reads until -1 and writes exactly the count returned each time; neither stream is
		// flushed or closed here.
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}
	/**
	 * 将字节流转成byte[] 
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	private static byte[] readStream(InputStream inStream) throws Exception{
		// Collects the stream in 1024-byte chunks; it closes inStream, so the caller cannot read
		// it again.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
			outStream.write(buffer, 0, len);
			outStream.flush();
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
	/*
	 * @Description: 此类的一些方法已被重写修复那些未被解析的图片
	 */
	public static class PlurkInputStream extends FilterInputStream{

		/**
		 * Only this class and its package can construct the wrapper.
		 */
		protected PlurkInputStream(InputStream in) {
			super(in);
		}

		@Override
		public int read(byte[] buffer, int byteOffset, int byteCount)
				throws IOException {
			// After the normal read, the loop scans from index 6 up to buffer.length - 5 for ','
			// bytes. Where the byte two after a comma is 0x00 and the byte one after lies in
			// 0x01..0x30, that byte is zeroed; the same test applies to the third and fourth bytes
			// after it. For example, ',' 0x10 0x00 becomes ',' 0x00 0x00. The returned count is
			// unchanged.
			int ret = super.read(buffer, byteOffset, byteCount);
			for (int i = 6; i < buffer.length - 4; ++i) {
				if (buffer[i] == ',') {
					if (buffer[i + 2] == 0x00 && buffer[i + 1] > 0x00
							&& buffer[i + 1] <= 0x30) {
						buffer[i + 1] = 0x00;
					}
					if (buffer[i + 4] == 0x00 && buffer[i + 3] > 0x00
							&& buffer[i + 3] <= 0x30) {
						buffer[i + 3] = 0x00;
					}
				}
			}

			return ret;
		}
	}
	/*
	 * skip时尽量跳过请求的全部字节数
	 */
	static class FlushedInputStream extends FilterInputStream{

		/**
		 * The constructor only wraps the stream; skip below is the sole override.
		 */
		protected FlushedInputStream(InputStream in) {
			super(in);
		}

		@Override
		public long skip(long n) throws IOException {
			// Loops until n bytes are skipped. When the underlying skip returns 0, one byte is
			// read instead: -1 stops early, otherwise it counts as 1. For example, with n = 10,
			// skips of 4 and then 0 followed by a successful read leave the total at 5, and the
			// next pass asks for the remaining 5.
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int bytes = read();
					if (bytes < 0) {
						break;
					}else{
						bytesSkipped = 1;
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
