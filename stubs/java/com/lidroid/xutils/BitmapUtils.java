// Stand-in for xUtils 2's BitmapUtils, which no registry serves: shows an image from a URL (or a
// local file path) in a view by handing it to universal-image-loader's ImageLoader.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {

	public BitmapUtils(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	/** Shows the image in an ImageView, or as the background of any other view. */
	public <T extends View> void display(T container, String uri) {
		if (uri != null && uri.startsWith("/")) {
			uri = "file://" + uri;
		}
		if (container instanceof ImageView) {
			ImageLoader.getInstance().displayImage(uri, (ImageView) container);
			return;
		}
		ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
			}
		});
	}
}
