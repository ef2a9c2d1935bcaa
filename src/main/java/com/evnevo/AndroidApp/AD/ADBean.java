package com.evnevo.AndroidApp.AD;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.Net.NetUtil;
import com.evnevo.Tools.XML._AbstractSubData;

import java.io.IOException;
import java.io.InputStream;

/**
 * One banner of the ad server's list (showbanner.api, an items/item row): id, click URL, how the
 * URL opens ("BROWSER" = outside the app), how long it shows (ms), its image and the URL that
 * counts an impression.
 */
public class ADBean {

	public String strId;
	public String strUrl;
	public String strUrlMode;
	public int intTiming;
	public String strImageUrl;
	public String strLogUrl;

	private Drawable dwBanner = null;

	public ADBean(_AbstractSubData item) {
		strId = item.getTagText("id");
		strUrl = item.getTagText("url");
		strUrlMode = item.getTagText("urlmode") != null ? item.getTagText("urlmode") : "";
		try {
			intTiming = Integer.parseInt(item.getTagText("timing").trim());
		} catch (Exception e) {
			intTiming = 10000;
		}
		strImageUrl = item.getTagText("banner");
		strLogUrl = item.getTagText("logurl");
	}

	/**
	 * Gives the banner image as a BitmapDrawable, downloaded once on a background thread and kept
	 * until freeMemory.
	 */
	public void downloadBanner(final _AbstractResourceTaker rt, final BasicCallBack<Drawable> cb) {
		if (dwBanner != null) {
			cb.recivedData(dwBanner);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream is = NetUtil.getResultInputStream(strImageUrl, _AbstractResourceTaker.HTTP_TIMEOUT, null, null);
					Bitmap bmp;
					try {
						bmp = BitmapFactory.decodeStream(is);
					} finally {
						is.close();
					}
					if (bmp == null)
						throw new IOException("Not an image: " + strImageUrl);
					dwBanner = new BitmapDrawable(rt.getResources(), bmp);
					cb.recivedData(dwBanner);
				} catch (Exception ex) {
					cb.onFail(ex);
				}
			}
		}.start();
	}

	/**
	 * Counts one impression of this banner at its log URL, if it has one.
	 */
	public void logFig() {
		if (TextUtils.isEmpty(strLogUrl))
			return;
		new Thread() {
			@Override
			public void run() {
				try {
					NetUtil.getResult(strLogUrl, _AbstractResourceTaker.HTTP_TIMEOUT);
				} catch (Exception ex) {
					if (_AbstractResourceTaker.ISDEBUG)
						Log.d(ADBean.class.getName(), "logFig fail: " + strId, ex);
				}
			}
		}.start();
	}

	public void freeMemory() {
		dwBanner = null;
	}
}
