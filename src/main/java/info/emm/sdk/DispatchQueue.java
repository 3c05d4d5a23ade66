/*
 * A serial executor: postRunnable adds tasks to an unbounded queue, and the thread, started as
 * soon as it is constructed, drains them one at a time.
 */
package info.emm.sdk;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * One worker thread that runs the posted Runnables one after another, in the order they were
 * posted.
 */
public class DispatchQueue extends Thread {

	private final LinkedBlockingQueue<Runnable> _queue = new LinkedBlockingQueue<Runnable>();

	public DispatchQueue(String threadName) {
		super(threadName);
		// A daemon, so an idle queue never keeps the process alive.
		setDaemon(true);
		start();
	}

	public void postRunnable(Runnable runnable) {
		// offer on an unbounded queue never blocks or refuses; a null task is rejected with
		// NullPointerException.
		_queue.offer(runnable);
	}

	@Override
	public void run() {
		while (true) {
			Runnable runnable;
			try {
				runnable = _queue.take();
			} catch (InterruptedException e) {
				// Interrupting the thread ends it, and tasks still queued are not run.
				return;
			}
			// One failing task is logged and does not stop the ones behind it.
			try {
				runnable.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
