/*
 * Keeps one shared Picasso image loader. It is built lazily on the first getPicasso call, with an
 * OkHttp downloader and a listener that logs each failed load with its URI.
 */
package com.zalderia.staff.api.tools;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class PicassoProvider {
	private static Picasso picasso;

	/**
	 * The constructor's only effect is assigning the static field; the instance itself is
	 * discarded.
	 */
	private PicassoProvider(Context context) {

		OkHttpClient okHttpClient = new OkHttpClient();

		picasso = new Picasso.Builder(context).downloader(new OkHttpDownloader(okHttpClient)).listener(new Picasso.Listener() {
			@Override
			public void onImageLoadFailed(Picasso instance, Uri uri, Exception e) {
				Log.e("PICASSO", e.toString() + "on uri:" + uri);
			}
		}).build();
	}

	public static Picasso getPicasso(Context context) {
		// Later calls reuse the first loader, whatever context they pass.
		if (picasso == null) {
			new PicassoProvider(context);
		}

		return picasso;
	}

}
