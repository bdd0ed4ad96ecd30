/*
 * Builds small Bitmap previews, taking video frames from ThumbnailUtils and decoding images at
 * reduced resolution before center-cropping them to a 96-pixel square.
 */
package com.welnorel.firefly.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

public class FileUtil {
	private static final int THUMB_SIZE = 96;

	/**
	 * @param kind MediaStore.Images.Thumbnails.MINI_KIND (1) or MICRO_KIND (3)
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int kind) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
	}

	public static Bitmap getImageThumbnail(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		// Example: a 320x240 image gives 240/96 = 2, so it decodes at 160x120 before the crop; an
		// image under 96 pixels gives 0, which is clamped to 1.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / THUMB_SIZE);
		options.inJustDecodeBounds = false;
		return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imagePath, options),
				THUMB_SIZE, THUMB_SIZE, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
