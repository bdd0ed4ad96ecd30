/*
 * Drives BBVideoPlayer against a VideoView. A local path must be played directly. An HTTP URL
 * served locally must be copied into SportDV/VideoCache and played from that copy, with buffering
 * reported in a ProgressDialog. VideoView errors must be forwarded to the player's own listener,
 * and the dialog dismissed.
 */
package com.welnorel.firefly.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;
import com.welnorel.firefly.R;
import com.welnorel.firefly.Wait;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class BBVideoPlayerTest {
	/**
	 * Created anew for each test method, as JUnit builds one instance per test.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final VideoView videoView = new VideoView(activity);

	@Test
	public void playsALocalPathDirectly() {
		// A local file path is set on the VideoView as it is, and playback starts.
		new BBVideoPlayer(activity, videoView, "/sdcard/DCIM/clip.mp4");
		assertEquals("/sdcard/DCIM/clip.mp4", shadowOf(videoView).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
	}

	@Test
	public void cachesAStreamWhilePlayingItAndReportsErrors() throws Exception {
		byte[] video = new byte[2_500_000];
		// A fixed seed makes the bytes the same on every run.
		new Random(1).nextBytes(video);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/clip.mp4", exchange -> {
			exchange.sendResponseHeaders(200, video.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(video);
			}
		});
		server.start();
		try {
			BBVideoPlayer player = new BBVideoPlayer(activity, videoView,
					"http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4");
			int[] error = {0};
			player.setOnErrorListenerInterface((mp, what, extra) -> error[0] = what);

			File[] cached = new File[1];
			// Polls until the cache holds a complete copy and the VideoView has been switched to
			// that file's path.
			Wait.until(() -> {
				File[] files = new File(Environment.getExternalStorageDirectory(), "SportDV/VideoCache").listFiles();
				cached[0] = files == null || files.length == 0 ? null : files[0];
				return cached[0] != null && cached[0].length() == video.length
						&& cached[0].getPath().equals(shadowOf(videoView).getVideoPath());
			});
			assertTrue(cached[0].getName().endsWith(".mp4"));
			assertArrayEquals(video, Files.readAllBytes(cached[0].toPath()));
			assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());

			// Advancing the main Looper clock by one second lets the scheduled status update run,
			// which shows 100% once the copy is complete.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(activity.getString(R.string.prompt), shadowOf(dialog).getTitle().toString());
			assertEquals(activity.getString(R.string.buffering) + "(100%)",
					shadowOf(dialog).getMessage().toString());
			// Once the copy has ended, the status message stops rescheduling itself.
			Wait.until(() -> {
				// Each pass advances one second; the loop ends when nothing is left scheduled.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
			});

			// Fires the error listener the player installed on the VideoView, with no MediaPlayer.
			shadowOf(videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			assertEquals(MediaPlayer.MEDIA_ERROR_UNKNOWN, error[0]);
			assertFalse(dialog.isShowing());
		} finally {
			// Runs even when an assertion fails, so the port is released.
			server.stop(0);
		}
	}
}
