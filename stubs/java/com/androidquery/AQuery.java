// Stand-in (stubs/java) for android-query: the served 0.24.3 and 0.25.9 lack AQUtility.setTempDir; not the real library.
package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.BitmapAjaxCallback;

/**
 * Stand-in for android-query's AQuery: picks a view (id), in an activity or a row (recycle), and
 * loads images into it through BitmapAjaxCallback, with a progress view while it loads.
 */
public class AQuery {
	private final Context context;
	private Activity act;
	private View root;
	private View view;
	private View progress;

	public AQuery(Activity act) {
		this.context = act;
		this.act = act;
	}

	public AQuery(View root) {
		this.context = root.getContext();
		this.root = root;
		this.view = root;
	}

	public AQuery(Context context) {
		this.context = context;
		if (context instanceof Activity) this.act = (Activity) context;
	}

	/** Looks views up in this row from now on. */
	public AQuery recycle(View root) {
		this.root = root;
		this.view = root;
		return this;
	}

	public AQuery id(View view) {
		this.view = view;
		return this;
	}

	public AQuery id(int id) {
		this.view = findView(id);
		return this;
	}

	/** The view shown while the next image loads. */
	public AQuery progress(int id) {
		this.progress = findView(id);
		return this;
	}

	public AQuery progress(View view) {
		this.progress = view;
		return this;
	}

	public AQuery text(CharSequence text) {
		if (view instanceof TextView) ((TextView) view).setText(text);
		return this;
	}

	public AQuery image(String url, boolean memCache, boolean fileCache) {
		return image(url, memCache, fileCache, 0, 0);
	}

	public AQuery image(String url, boolean memCache, boolean fileCache, int targetWidth, int fallbackId) {
		return image(url, memCache, fileCache, targetWidth, fallbackId, null, 0, 0);
	}

	/**
	 * preset shows while the image loads; ratio Float.MAX_VALUE keeps the image's own aspect
	 * ratio. animId asks for an animation, which this stand-in leaves out.
	 */
	public AQuery image(String url, boolean memCache, boolean fileCache, int targetWidth, int fallbackId,
			Bitmap preset, int animId, float ratio) {
		return image(url, memCache, fileCache, targetWidth, fallbackId,
				new BitmapAjaxCallback().preset(preset).ratio(ratio));
	}

	public AQuery image(String url, boolean memCache, boolean fileCache, int targetWidth, int fallbackId,
			BitmapAjaxCallback callback) {
		if (view instanceof ImageView) {
			callback.url(url).imageView((ImageView) view).progress(progress).memCache(memCache).fileCache(fileCache)
					.targetWidth(targetWidth).fallback(fallbackId).async(context);
		}
		progress = null;
		return this;
	}

	public AQuery image(Bitmap bm, float ratio) {
		if (view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			iv.setImageBitmap(bm);
			if (bm != null) BitmapAjaxCallback.applyRatio(iv, bm, ratio);
		}
		return this;
	}

	public Bitmap getCachedImage(int resId) {
		return BitmapAjaxCallback.getResourceBitmap(context, resId);
	}

	/**
	 * Whether a row should show only its placeholder for now. This stand-in never delays: every
	 * row loads its image at once.
	 */
	public boolean shouldDelay(int position, View convertView, ViewGroup parent, String url) {
		return false;
	}

	private View findView(int id) {
		if (root != null) return root.findViewById(id);
		if (act != null) return act.findViewById(id);
		return null;
	}
}
