/*
 * Shows a network picture in an ImageView. A cached bitmap is set at once; otherwise the default
 * bitmap is shown while one of three pool threads downloads and optionally scales it. The result
 * is posted to the main looper and set only if the view still wants that address. The
 * soft-reference cache and the pool are static, so all instances share them; the view map, default
 * bitmap, size and focus belong to each instance.
 */
package com.zenlalio.android.health.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.zenlalio.android.health.network.HttpManager;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片到 ImageView, 带内存缓存; 下载中或失败时显示默认图片
 */
public class BitmapManager {

	/**
	 * Keyed by address. Soft references let the system reclaim bitmaps under memory pressure, and
	 * an entry whose bitmap was reclaimed counts as a miss.
	 */
	private static final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);

	// 每个 ImageView 最后要显示的地址, 复用的列表项只接收自己的图片
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler;
	private Bitmap defaultBmp;
	private int iconHeight;
	private int iconWidth;
	private boolean isFocus;

	public BitmapManager(Context context, Bitmap defaultBmp) {
		this.handler = new Handler(context.getMainLooper());
		this.defaultBmp = defaultBmp;
	}

	public void setDefaultBmp(Bitmap bmp) {
		if (bmp != null) {
			defaultBmp = bmp;
		}
	}

	/** 图片缩放到的大小, 不大于 0 时保持原图 */
	public void setIconSize(int height, int width) {
		iconHeight = height;
		iconWidth = width;
	}

	/** 之后加载的 ImageView 是否为选中 (高亮) 状态 */
	public void setIsFocus(boolean focus) {
		isFocus = focus;
	}

	public void loadBitmap(final String url, final ImageView imageView) {
		imageView.setSelected(isFocus);
		// Recorded before any early return, so a download still running for an older address on
		// this view is dropped. A null address is stored as empty.
		imageViews.put(imageView, url == null ? "" : url);
		if (url == null || url.length() == 0) {
			imageView.setImageBitmap(defaultBmp);
			return;
		}
		SoftReference<Bitmap> ref = cache.get(url);
		Bitmap cached = ref == null ? null : ref.get();
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageBitmap(defaultBmp);
		// The size is read at call time, so a later setIconSize does not affect this download.
		final int height = iconHeight;
		final int width = iconWidth;
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = HttpManager.getNetBitmap(url);
				// On failure the default bitmap stays and nothing is cached, so the next load of
				// the address downloads again.
				if (bmp == null) {
					return;
				}
				// Scaled only when both sides are above 0, for example to 48 by 48. Otherwise the
				// original size is kept.
				if (height > 0 && width > 0) {
					bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
				}
				cache.put(url, new SoftReference<Bitmap>(bmp));
				final Bitmap result = bmp;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main looper. A view reused for another address in the
						// meantime keeps its own picture.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}
}
