/*
 * Loads bitmaps with little memory: raw resources are decoded as RGB_565, and images returned from
 * camera or picker intents are read from the thumbnail extra or the returned Uri.
 */
package com.galsavan.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * 以最省内存的方式读取本地资源图片
 */
public class ReadBitMapUtils {
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4 and has no alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			// The stream is closed in finally even if decoding throws. A failure to close is
			// ignored.
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 读取拍照或选图返回的图片：先取 extras 里的 data，没有时按返回的 Uri 读取
	 */
	public static Bitmap readPicked(Context context, Intent data) {
		Bundle extras = data.getExtras();
		// A camera intent may carry a small Bitmap under "data".
		Bitmap bitmap = extras != null ? (Bitmap) extras.get("data") : null;
		// The Uri is read only when no inline bitmap came back.
		if (bitmap == null && data.getData() != null) {
			try {
				bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), data.getData());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null when the intent has neither an inline bitmap nor a readable Uri.
		return bitmap;
	}
}
