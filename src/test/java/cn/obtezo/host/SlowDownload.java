/*
 * A ResponseCache that never answers from cache and, for responses whose path ends in .apk, stalls
 * body writes once a tenth of the content length has been written. Writing resumes when
 * NotificationManager.notify runs through the Notifications shadow. notify first wakes the waiting
 * writer, then joins the download thread, so the notification reaches the shadow only after that
 * thread ends. The static lock guards the shared fields. install must run before the connection is
 * made, and put before notify, or there is no thread to join.
 */
package cn.obtezo.host;

import android.app.Notification;
import android.app.NotificationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * The host's network and notification service on a slow phone (a test installs it, with
 * {@code @Config(shadows = SlowDownload.Notifications.class)}): an app download's bytes past its
 * first tenth come only once the app has posted a notification, and that notification is held until
 * the download's thread is done.
 */
public class SlowDownload extends ResponseCache {
	/**
	 * Monitor for downloading and shown; the writer waits on it and notify signals it.
	 */
	static final Object lock = new Object();
	static Thread downloading;
	static boolean shown;

	public static void install() {
		ResponseCache.setDefault(new SlowDownload());
	}

	public static void uninstall() {
		ResponseCache.setDefault(null);
	}

	@Override
	public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
		return null;
	}

	@Override
	public CacheRequest put(URI uri, URLConnection connection) {
		if (!uri.getPath().endsWith(".apk"))
			return null;
		// A 1000-byte apk gives tenth 100; an unknown length of -1 gives 0, so the first write
		// already waits.
		final long tenth = connection.getContentLengthLong() / 10;
		synchronized (lock) {
			// Resetting shown stops a notification from an earlier download from releasing this
			// one.
			downloading = Thread.currentThread();
			shown = false;
		}
		return new CacheRequest() {
			long received;

			@Override
			public OutputStream getBody() {
				return new OutputStream() {
					@Override
					public void write(int b) throws InterruptedIOException {
						// Routed through the array form so single bytes meet the same wait.
						write(new byte[] { (byte) b }, 0, 1);
					}

					@Override
					public void write(byte[] b, int off, int len) throws InterruptedIOException {
						synchronized (lock) {
							try {
								// The check comes before counting, so the write that crosses the
								// tenth passes. With tenth 100 and 64-byte writes, the first two
								// writes pass and the third waits. The loop also absorbs spurious
								// wakeups.
								while (received >= tenth && !shown)
									lock.wait();
							} catch (InterruptedException e) {
								// An interrupt becomes an I/O error, so the reader fails instead
								// of hanging.
								throw new InterruptedIOException();
							}
						}
						received += len;
					}
				};
			}

			@Override
			public void abort() {
			}
		};
	}

	@Implements(NotificationManager.class)
	public static class Notifications extends ShadowNotificationManager {
		@Implementation
		protected void notify(String tag, int id, Notification notification) {
			Thread download;
			synchronized (lock) {
				shown = true;
				lock.notifyAll();
				// Taking and clearing downloading in one locked block means a second notify finds
				// null and joins nothing.
				download = downloading;
				downloading = null;
			}
			try {
				// The join sits outside the lock because the writer must reacquire the lock to
				// leave wait and finish.
				if (download != null)
					download.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag and still posts.
				Thread.currentThread().interrupt();
			}
			super.notify(tag, id, notification);
		}
	}
}
