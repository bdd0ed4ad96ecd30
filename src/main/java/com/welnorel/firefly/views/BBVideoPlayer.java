/*
 * Plays a video in a VideoView, and for network URLs first copies the stream into a file under
 * SportDV/VideoCache on external storage, playing that file while it grows. The constructor runs
 * init, which names the cache file and installs the prepared, completion and error listeners, then
 * playvideo, which plays a local path directly or shows a buffering dialog and starts a copy
 * thread. That thread posts messages to mHandler, which reloads the file into the view;
 * curPosition is saved there and restored in onPrepared so each reload resumes where playback
 * stopped.
 */
package com.welnorel.firefly.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welnorel.firefly.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

public class BBVideoPlayer {
	private static final int CACHE_VIDEO_READY = 1;
	private static final int CACHE_VIDEO_UPDATE = 2;
	private static final int CACHE_VIDEO_END = 3;
	private static final int VIDEO_STATE_UPDATE = 0;
	private Context mContext;
	private VideoView mVideoView;
	private String localUrl;
	public static final int CHANGE_DIALOG = 0x03E8;
	private String remoteUrl;
	private Thread thread;
	private ProgressDialog vDialog;
	private boolean isready = false;
	private boolean iserror = false;
	/**
	 * Counts playback errors; each one widens the gap between later reload messages.
	 */
	private int errorCnt = 0;
	private int curPosition = 0;
	private long mediaLength = 0;
	private long readSize = 0;
	/**
	 * Bytes copied before the first playback; CACHE_BUFF is the base gap between later reload
	 * messages.
	 */
	private static final int READY_BUFF = 2048000;
	private static final int CACHE_BUFF = 512000;

	public BBVideoPlayer(Context context, VideoView videoView,
			String remoteVideoUrl) {
		System.out.println("构建BBVideoPlayer");
		this.mContext = context;
		this.mVideoView = videoView;
		this.remoteUrl = remoteVideoUrl;
		this.findViews();
		this.init();
		this.playvideo();
	}

	private void findViews() {
	}

	private void init() {
		System.out.println("remoteUrl: " + remoteUrl);
		if (remoteUrl != null) {
			// Timestamp plus the URL's last four characters, e.g. "<millis>.mp4" for a URL ending
			// in ".mp4"; the URL needs at least four characters.
			String fileName = System.currentTimeMillis()
					+ remoteUrl.substring(remoteUrl.length() - 4,
							remoteUrl.length());
			localUrl = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/SportDV" + "/VideoCache/" + fileName;
			mVideoView.setMediaController(new MediaController(mContext));

			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					dismissProgressDialog();
					System.out.println("视频正在播放");
					// Seeking here makes every reload from mHandler resume at the saved position;
					// onCompletion sets it to 0 so the next load starts over.
					mVideoView.seekTo(curPosition);
					mp.start();
				}
			});

			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					System.out.println("视频播放完毕");
					curPosition = 0;
					mVideoView.pause();
				}
			});

			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					iserror = true;
					errorCnt++;
					mVideoView.pause();
					if (vDialog != null) {
						vDialog.dismiss();
					}
					errorListenerInterface.onErrorInterface(mp, what, extra);

					// Returning true marks the error handled, so MediaPlayer does not also call
					// the completion listener; the copy thread keeps running and the next
					// CACHE_VIDEO_UPDATE reloads the file.
					return true;
				}
			});
		}

	}

	private OnErrorListenerInterface errorListenerInterface;

	public void setOnErrorListenerInterface(OnErrorListenerInterface l) {
		this.errorListenerInterface = l;
	}

	public interface OnErrorListenerInterface {
		public void onErrorInterface(MediaPlayer mp, int what, int extra);
	}

	private Timer timerImageDelay;

	/**
	 * Created on the thread that builds the player, which needs a Looper; the copy thread's
	 * messages and the dialog runnables all run there in queue order.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 缓冲已足够开始播放
			case CACHE_VIDEO_READY:
				isready = true;
				mVideoView.setVideoPath(localUrl);
				mVideoView.start();
				break;
			// 更新缓冲
			case CACHE_VIDEO_UPDATE:
				// Reloads only after a playback error; while no error is flagged these messages
				// change nothing.
				if (iserror) {
					mVideoView.setVideoPath(localUrl);
					mVideoView.start();
					iserror = false;
				}
				break;
			// 缓冲结束
			case CACHE_VIDEO_END:
				// Sent after a full copy, a write failure or an exception, so the view loads
				// everything cached so far.
				mVideoView.setVideoPath(localUrl);
				mVideoView.start();
				iserror = false;
				break;
			// 缓冲进度
			case VIDEO_STATE_UPDATE:
				String tempValue = String.format("已缓存: [%.2f%%]",
						1.0 * 100.0 * readSize / mediaLength);
				if (mVideoView.isPlaying()) {
					curPosition = mVideoView.getCurrentPosition();
					int duration = mVideoView.getDuration();
					if (duration == 0)
						duration = 1;
					double mark = 1.0 * 100.0 * curPosition / duration;
					// Milliseconds become h:m:s; e.g. 3725000 ms is 3725 s, shown as 01:02:05.
					int seconds = curPosition / 1000;
					int hour = seconds / 3600;
					int min = seconds / 60 % 60;
					int sec = seconds % 60;
					tempValue += String.format(" 播放: %02d:%02d:%02d [%.2f%%]",
							hour, min, sec, mark);
				}
				// Buffering percent is readSize over mediaLength, e.g. 1024000 of 4096000 bytes
				// shows "(25%)". The dialog exists by now because showProgressDialog's runnable
				// was queued on this handler before the copy thread started.
				vDialog.setMessage(mContext.getString(R.string.buffering)
						+ "("
						+ (int) (1.0 * 100.0 * readSize / mediaLength) + "%)");
				// Reschedules itself once a second while the copy thread runs.
				if (thread.isAlive())
					mHandler.sendEmptyMessageDelayed(VIDEO_STATE_UPDATE, 1000);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void showProgressDialog() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				videoProgressDialog();
			}
		});
	}

	private void videoProgressDialog() {
		vDialog = new ProgressDialog(mContext);
		vDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		vDialog.setCancelable(true);
		vDialog.setCanceledOnTouchOutside(false);
		vDialog.setTitle(R.string.prompt);
		vDialog.setMessage(mContext.getString(R.string.buffering) + "(0%)");
		vDialog.show();
	}

	private void dismissProgressDialog() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (vDialog != null && vDialog.isShowing()) {
					vDialog.dismiss();
					System.out.println("弹框消失");
				}
			}
		});
	}

	private void playvideo() {
		// Non-network paths play directly, with no dialog, copy thread or state messages.
		if (!URLUtil.isNetworkUrl(remoteUrl)) {
			mVideoView.setVideoPath(remoteUrl);
			mVideoView.start();
		} else {
			showProgressDialog();
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					FileOutputStream os = null;
					InputStream inStream = null;
					try {
						URL url = new URL(remoteUrl);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();

						if (localUrl == null) {
							String fileName = String
									.valueOf(System.currentTimeMillis())
									+ remoteUrl.substring(
											remoteUrl.length() - 4,
											remoteUrl.length());
							localUrl = Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/SportDV"
									+ "/VideoCache/" + fileName;
						}

						System.out.println("localUrl: " + localUrl);

						File file = new File(localUrl);
						if (!file.exists()) {
							file.getParentFile().mkdirs();
							file.createNewFile();
						}

						// Starting from the file's length makes the Range header ask only for
						// bytes not yet stored; an empty file sends "bytes=0-".
						readSize = file.length();
						os = new FileOutputStream(file, true);

						conn.setRequestProperty("User-Agent", "NetFox");
						// 设置开始位置读取到服务器文件
						conn.setRequestProperty("RANGE", "bytes=" + readSize
								+ "-");
						inStream = conn.getInputStream();

						mediaLength = conn.getContentLength();
						// An unknown length (-1) copies the stream with no progress messages.
						if (mediaLength != -1) {
							// The content length covers only the requested range, so adding the
							// stored bytes gives the full size used for percentages.
							mediaLength += readSize;
							mHandler.sendEmptyMessage(VIDEO_STATE_UPDATE);
						}
						byte[] buf = new byte[1024 * 4];
						int len = 0;
						long lastReadSize = 0;
						while ((len = inStream.read(buf)) != -1) {
							// 写入失败时停止读取，播放已缓存部分
							try {
								os.write(buf, 0, len);
								readSize += len;
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}
							if (!isready) {
								// The first playback waits for more than 2048000 new bytes; later
								// reloads need more than 512000 times (errorCnt + 1), e.g. 1536000
								// bytes after two errors.
								if (readSize - lastReadSize > READY_BUFF) {
									lastReadSize = readSize;
									mHandler.sendEmptyMessage(CACHE_VIDEO_READY);
								}
							} else {
								if (readSize - lastReadSize > CACHE_BUFF
										* (errorCnt + 1)) {
									lastReadSize = readSize;
									mHandler.sendEmptyMessage(CACHE_VIDEO_UPDATE);
								}
							}
						}
						mHandler.sendEmptyMessage(CACHE_VIDEO_END);
					} catch (Exception e) {
						e.printStackTrace();
						// Plays what was cached; an empty file ends in the error listener.
						mHandler.sendEmptyMessage(CACHE_VIDEO_END);
					} finally {
						// Each stream is closed in its own try so a failed close of one still
						// closes the other.
						if (os != null)
							try {
								os.close();
							} catch (IOException e) {
							}
						if (inStream != null)
							try {
								inStream.close();
							} catch (IOException e) {
							}
					}
				}
			});
			thread.start();
		}
	}
}
