package com.evnevo.AndroidApp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The application-wide hub the takers and plug-ins share: context, screen size, user agent,
 * language, device id, settings and the common query parameters of every API call. The app's
 * ResourceTaker is its one subclass and singleton (_self).
 */
public abstract class _AbstractResourceTaker {

	public static boolean ISDEBUG = false;
	public static int HTTP_TIMEOUT = 30000;

	protected static _AbstractResourceTaker _self = null;

	private static final String PREFS_SETTING = "RT_SETTING";
	private static final String PREFS_HTTPCACHE = "RT_HTTPCACHE";
	private static final String SETTING_LANG = "RT_LANG";
	private static final String SETTING_DEVICEID = "RT_DEVICEID";

	protected Context ctx;
	protected String strUserAgent;
	protected String strVersion;
	protected int intScreenWidth, intScreenHeight;
	protected SharedPreferences httpCacheSet;
	protected SharedPreferences spSetting;
	protected String strCurrentLang;
	protected Exception lastError;

	protected _AbstractResourceTaker(Context ctx) {
		this.ctx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		DisplayMetrics dm = this.ctx.getResources().getDisplayMetrics();
		intScreenWidth = dm.widthPixels;
		intScreenHeight = dm.heightPixels;
		spSetting = this.ctx.getSharedPreferences(PREFS_SETTING, Context.MODE_PRIVATE);
		httpCacheSet = this.ctx.getSharedPreferences(PREFS_HTTPCACHE, Context.MODE_PRIVATE);
		strVersion = getApplicationVersion();
		strUserAgent = getApplicationName() + "/" + strVersion;
	}

	public static _AbstractResourceTaker getRunningInstance() {
		return _self;
	}

	public abstract String getApplicationName();

	public abstract String getApplicationVersion();

	public abstract int getApplicationCode();

	/** Language codes such as "zh_TW", "zh_CN", "en_US". */
	public abstract String[] getSupportedLanguage();

	public abstract String getDefaultLanguage();

	/** The application id sent as "appid" in the common parameters. */
	public abstract String getAppId();

	public abstract boolean getIsPhase7FirstTime2();

	public abstract void setIsPhase7FirstTime2();

	public Context getContext() {
		return ctx;
	}

	public Resources getResources() {
		return ctx.getResources();
	}

	public String getUserAgent() {
		return strUserAgent;
	}

	public int getScreenWidth() {
		return intScreenWidth;
	}

	public int getAppVersion() {
		return getApplicationCode();
	}

	/** The saved language, else the default one. */
	public String getCurrentLang() {
		if (strCurrentLang == null) {
			strCurrentLang = getSetting(SETTING_LANG, getDefaultLanguage());
		}
		return strCurrentLang;
	}

	/** Changes the language for this run; saveCurrentLanguageAsDefault keeps it. */
	public void setCurrentLang(String strLang) {
		strCurrentLang = strLang;
	}

	public void saveCurrentLanguageAsDefault() {
		setSetting(SETTING_LANG, getCurrentLang());
	}

	public Locale getCurrentLocale() {
		String[] parts = getCurrentLang().split("_");
		return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
	}

	/** Makes the resources answer in the current language. */
	@SuppressWarnings("deprecation")
	public void fixCurrentLanguage(Resources res) {
		Locale locale = getCurrentLocale();
		Locale.setDefault(locale);
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public TimeZone getTimeZone() {
		return TimeZone.getDefault();
	}

	/** The Android id, or a random id kept in the settings where there is none. */
	public String getDeviceId() {
		String strId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (strId == null || strId.length() == 0) {
			strId = getSetting(SETTING_DEVICEID, null);
			if (strId == null) {
				strId = UUID.randomUUID().toString().replace("-", "");
				setSetting(SETTING_DEVICEID, strId);
			}
		}
		return strId;
	}

	/** The query parameters every API call carries, as "k=v&k=v" without a leading ? or &. */
	public String getCommonParameter() {
		return "appid=" + getAppId() + "&lang=" + getCurrentLang() + "&UDID=" + getDeviceId() + "&dt=android";
	}

	/** The folder (external files where there are any, else internal) that data folders go under. */
	public File getDataDir(String strPath) {
		File fle = ctx.getExternalFilesDir(null);
		return fle != null ? fle : ctx.getFilesDir();
	}

	public String getSetting(String strKey, String strDefault) {
		return spSetting.getString(strKey, strDefault);
	}

	public void setSetting(String strKey, String strValue) {
		spSetting.edit().putString(strKey, strValue).commit();
	}

	public void setLastError(Exception e) {
		lastError = e;
	}
}
