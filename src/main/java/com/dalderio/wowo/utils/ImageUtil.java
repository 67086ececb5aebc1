/*
 * Decodes image files, optionally downsampled toward a target size, and rotates bitmaps by the
 * angle read from a photo's EXIF orientation, so getExifOrientation's result feeds rotate.
 */
package com.dalderio.wowo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageUtil {

	public static Bitmap getBitmapFromFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap getBitmapFromFile(String path, int width, int height, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode only reads the dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The sample size is the integer ratio of the smaller side, at least 1: a 4000x3000 file
		// asked for 1000x1000 gives min(4,3)=3. The inner max guards against division by zero.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / Math.max(width, 1),
				options.outHeight / Math.max(height, 1)));
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The filter flag set to true smooths the rotated pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static int getExifOrientation(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any other orientation, including flips, or an unreadable file gives 0.
		return 0;
	}
}
