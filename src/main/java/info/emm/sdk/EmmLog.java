/*
 * Writes debug lines to logcat and, once init enables it, also appends each line with a timestamp
 * to a file. The file is opened and closed for every line.
 */
package info.emm.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The SDK's debug log. Lines always go to logcat; after init with fileLog they are also appended
 * to emmlog.txt in the app's files folder.
 */
public class EmmLog {

	private static volatile File _logFile = null;

	/**
	 * The handler is the UI thread's; lines are written on the thread that logs them, so it is not
	 * kept.
	 */
	public static void init(boolean fileLog, Context context, Handler handler) {
		_logFile = fileLog ? new File(context.getFilesDir(), "emmlog.txt") : null;
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
		// Read once into a local, so a concurrent init cannot change the file between the check
		// and the write.
		File file = _logFile;
		if (file != null) {
			// The class lock keeps lines from different threads from interleaving in the file.
			synchronized (EmmLog.class) {
				try {
					FileWriter writer = new FileWriter(file, true);
					writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())
							+ " " + tag + ": " + msg + "\n");
					writer.close();
				} catch (IOException e) {
					// A write failure goes to logcat only, and the line is lost from the file.
					Log.e(tag, "log file: " + e.getMessage());
				}
			}
		}
	}
}
