/*
 * Calls ToastShow from plain worker threads and checks that the text reaches a toast and that a
 * second call reuses the same Toast object.
 */
package com.welnorel.firefly.utils;

import static org.junit.Assert.assertSame;

import android.content.Context;
import android.widget.Toast;

import com.welnorel.firefly.R;
import com.welnorel.firefly.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastShowTest {
	private static void onWorker(Runnable show) {
		Thread worker = new Thread(show);
		worker.setDaemon(true);// toastShow loops on its Looper for good
		worker.start();
	}

	@Test
	public void showsTextAndResourceFromWorkerThreadsInOneToast() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		onWorker(() -> ToastShow.toastShow(context, "text"));
		Wait.until(() -> "text".equals(ShadowToast.getTextOfLatestToast()));
		Toast first = ShadowToast.getLatestToast();

		// The int overload resolves the string resource through the context.
		onWorker(() -> ToastShow.toastShow(context, R.string.prompt));
		Wait.until(() -> context.getString(R.string.prompt).equals(ShadowToast.getTextOfLatestToast()));
		// The same instance means the resource call changed the first toast's text rather than
		// making a new toast.
		assertSame(first, ShadowToast.getLatestToast());
	}
}
