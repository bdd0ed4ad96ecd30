/*
 * Downloads one file into a folder in the background, shows its progress in a notification, then
 * renames it, writes a thumbnail for videos and images and reports to the list adapter's listener.
 * The constructor hands the object to a shared executor; run() builds the notification, starts a
 * 500 ms timer that posts progress messages, and blocks in DownLoadUtil. Notification updates,
 * renaming and the listener call all go through handler, and its success and error branches stop
 * the timer.
 */
package com.welnorel.firefly.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import com.welnorel.firefly.R;
import com.welnorel.firefly.adapter.FilesListAdapter;
import com.welnorel.firefly.events.DownloadFileCallback;
import com.welnorel.firefly.helpers.AppContext;
import com.welnorel.firefly.models.FilesModels;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateApkThread extends Thread {
	private Context context;
	private File saveFile;
	private String downloadUrl;
	private String fileName;// 保存文件名称
	/**
	 * One id for every update and for cancel, so a download holds a single notification entry; the
	 * next three values are handler message codes.
	 */
	private final int notificationID = 1;
	private final int updateProgress = 1;
	private final int downloadSuccess = 2;
	private final int downloadError = 3;
	private RemoteViews notificationViews;
	private Notification notification;
	private NotificationManager notificationManager;
	private Timer timer;
	private TimerTask task;
	private DownLoadUtil downLoadUtil;
	FilesModels file;
	FilesListAdapter.onDownloadLisener dlis;
	int pos;

	public UpdateApkThread(String downloadUrl, String fileLocation,
                           String fileName, Context context, FilesModels file, int pos,
                           FilesListAdapter.onDownloadLisener dlis) {
		this.downloadUrl = downloadUrl;
		Log.e("Tag", "图片下载前路径：==" + downloadUrl);
		// fileLocation names the target folder; the partial and the finished file both live inside
		// it.
		saveFile = new File(fileLocation);
		this.context = context;
		this.fileName = fileName;
		this.file = file;
		this.pos = pos;
		this.dlis = dlis;
		// Passed to the executor as a Runnable rather than started as a thread, so run() executes
		// on a pool thread; every field is assigned above because work can begin right away.
		AppContext.mExcutors.execute(this);
	}

	@Override
	public void run() {
		super.run();
		try {
			// Must run before the timer starts, since the first progress message uses
			// notificationViews and notificationManager.
			initNofication();
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(updateProgress);
				}
			};
			// First tick after 500 ms, then every 500 ms until a success or error message cancels
			// the timer.
			timer.schedule(task, 500, 500);

			int downSize = 0;
			downLoadUtil = new DownLoadUtil();
			System.out.println(fileName);
			// Data is written under fileName plus ".unfinished" so a partial file never carries
			// the final name; failures reported through callback post downloadError.
			downSize = downLoadUtil.downloadUpdateFile(downloadUrl, saveFile, fileName+".unfinished", callback);
			// 下载完成后通知
			if (downSize == downLoadUtil.getRealSize() && downSize != 0) {
				handler.sendEmptyMessage(downloadSuccess);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initNofication() {
		// 实例化NotificationManager
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 通知在通知栏标题的显示
		notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = context.getString(R.string.begin_download);
		notificationViews = new RemoteViews(context.getPackageName(), R.layout.down_notification);
		notificationViews.setImageViewResource(R.id.download_icon, R.drawable.icon);
		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		// 设置PendingIntent到notification中
		notification.contentIntent = pendingIntent;
	}

	/**
	 * Created on the thread that constructs the object, so messages from the pool thread and the
	 * timer thread are handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == updateProgress) {
				int fileSize = downLoadUtil.getRealSize();
				int totalSize = downLoadUtil.getTotalSize();
				if (totalSize > 0) {
					// For example getTotalSize 512 and getRealSize 2048 give 25.00, shown as
					// "25.00%" after the progress label and as 25 on the bar. Ticks before
					// getTotalSize turns positive change nothing.
					float realProgress = totalSize * 100.0F / fileSize;
					DecimalFormat decimalFormat = new DecimalFormat("0.00");
					String progress = decimalFormat.format(realProgress);
					notificationViews.setTextViewText(R.id.progressTv, context.getString(R.string.already_down_progress) + progress + "%");
					notificationViews.setProgressBar(R.id.progressBar, 100, (int) realProgress, false);
					notification.contentView = notificationViews;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notificationManager.notify(notificationID, notification);
				}
			} else if (msg.what == downloadSuccess) {
				File unfinishedFile = new File(saveFile + "/" + fileName+".unfinished");
				unfinishedFile.renameTo(new File(saveFile + "/" + fileName));
				StringBuffer sb=new StringBuffer(fileName);
				notificationViews.setTextViewText(R.id.progressTv, context.getString(R.string.download_success));
				notificationViews.setProgressBar(R.id.progressBar, 100, 100, false);
				notification.contentView =notificationViews;
				notification.tickerText=context.getString(R.string.download_success);
				notificationManager.notify(notificationID, notification);
				file.setDownload(false);
				Bitmap thumbnail = null;
				File thumbnailFile=null;
				if (fileName.contains(".mp4") || fileName.contains(".MP4")) {
					// For "clip.mp4" the insert gives "clip_thm.mp4" and the replace gives
					// "clip_thm.jpg", a sibling file that receives a PNG-compressed frame.
					sb.insert(fileName.length() - 4, "_thm");
					sb.replace(sb.length()-4, sb.length(),".jpg");
					thumbnailFile=new File(saveFile, sb.toString());
					thumbnail = FileUtil.getVideoThumbnail(saveFile.getPath() + "/" + fileName, MediaStore.Video.Thumbnails.MICRO_KIND);
				}else if (fileName.contains(".JPG") || fileName.contains(".jpg")) {
					// For "pic.jpg" the name becomes "pic_thm.jpg"; the extension already fits, so
					// no replace is needed.
					sb.insert(fileName.length() - 4, "_thm");
					thumbnailFile=new File(saveFile, sb.toString());
					thumbnail=FileUtil.getImageThumbnail(saveFile.getPath() + "/" + fileName);
				}
				// Only mp4 and jpg files get a thumbnail. Any exception here posts downloadError,
				// which deletes saveFile (the folder) and cancels the notification. The success
				// callback below still runs.
				if (thumbnailFile != null) try (FileOutputStream out=new FileOutputStream(thumbnailFile)) {
					if (thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out)) {
						out.flush();
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(downloadError);
					e.printStackTrace();
				}
				// Nulling both lets the same check in the error branch skip them if an error
				// message arrives later.
				if (timer != null && task != null) {
					timer.cancel();
					task.cancel();
					timer = null;
					task = null;
				}
				// The listener gets the position and model given to the constructor, after
				// setDownload(false) has been applied to that model.
				dlis.downLoadSuccess(pos, file);
			}
			if (msg.what == downloadError) {
				saveFile.delete();
				if (timer != null && task != null) {
					timer.cancel();
					task.cancel();
					timer = null;
					task = null;
				}
				notificationManager.cancel(notificationID);
			}
		};
	};
	
	/**
	 * DownLoadUtil reports failures here; the callback only posts a message, leaving cleanup to
	 * handler.
	 */
	DownloadFileCallback callback=new DownloadFileCallback() {
		
		@Override
		public void downloadError(String error) {
			handler.sendEmptyMessage(downloadError);
		}
	};
}
