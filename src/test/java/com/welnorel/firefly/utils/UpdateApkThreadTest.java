/*
 * Serves a JPEG from a local HttpServer that pauses after the first quarter, and checks that
 * UpdateApkThread shows the exact progress in notification 1. On completion it must write the file
 * and a thumbnail, clear the model's download flag, call the listener and show a success text. A
 * second download of a missing path must remove the notification without calling the listener.
 */
package com.welnorel.firefly.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welnorel.firefly.R;
import com.welnorel.firefly.Wait;
import com.welnorel.firefly.models.FilesModels;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateApkThreadTest {
	private HttpServer server;

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Inflates the notification's RemoteViews into a throwaway parent to read the progressTv text.
	 */
	private static String progressText(Context context, Notification notification) {
		FrameLayout parent = new FrameLayout(context);
		TextView text = notification.contentView.apply(context, parent).findViewById(R.id.progressTv);
		return text.getText().toString();
	}

	@Test
	public void downloadsWithProgressThenAFailureCancelsTheNotification() throws Exception {
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		// A real encoded image, so the thumbnail step can decode it.
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", image);
		byte[] jpeg = image.toByteArray();
		int quarter = jpeg.length / 4;
		CountDownLatch rest = new CountDownLatch(1);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/photo.jpg", exchange -> {
			exchange.sendResponseHeaders(200, jpeg.length);
			OutputStream body = exchange.getResponseBody();
			body.write(jpeg, 0, quarter);
			body.flush();
			// Holding the rest back until the latch opens freezes progress at exactly one quarter.
			try {
				rest.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			body.write(jpeg, quarter, jpeg.length - quarter);
			body.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

		Context context = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications =
				shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		File folder = new File(context.getFilesDir(), "DCIM");
		FilesModels model = new FilesModels();
		model.setDownload(true);
		List<Object> calls = new ArrayList<>();
		// The download begins without any further call, as the waits below rely on.
		new UpdateApkThread(url + "photo.jpg", folder.getPath(), "photo.jpg", context, model, 7,
				(pos, file) -> { calls.add(pos); calls.add(file); });

		// Example: a 2000-byte JPEG gives a quarter of 500, and the text ends in 25.00%.
		String progress = context.getString(R.string.already_down_progress)
				+ String.format("%.2f%%", quarter * 100.0F / jpeg.length);
		Wait.until(() -> notifications.getNotification(1) != null
				&& progress.equals(progressText(context, notifications.getNotification(1))));
		rest.countDown();
		Wait.until(() -> !calls.isEmpty());

		// The listener receives the position and the very model that was passed in.
		assertEquals(7, calls.get(0));
		assertSame(model, calls.get(1));
		assertFalse(model.isDownload());
		assertArrayEquals(jpeg, Files.readAllBytes(new File(folder, "photo.jpg").toPath()));
		// No .unfinished file remains next to the finished one.
		assertFalse(new File(folder, "photo.jpg.unfinished").exists());
		assertTrue(new File(folder, "photo_thm.jpg").length() > 0);
		assertEquals(context.getString(R.string.download_success),
				progressText(context, notifications.getNotification(1)));

		// The server has a handler only for /photo.jpg, so this request gets a 404.
		new UpdateApkThread(url + "missing.jpg", folder.getPath(), "missing.jpg", context, model, 8,
				(pos, file) -> calls.add(pos));
		Wait.until(() -> notifications.getNotification(1) == null);
		// Still two entries: the failure did not reach the listener.
		assertEquals(2, calls.size());
	}
}
