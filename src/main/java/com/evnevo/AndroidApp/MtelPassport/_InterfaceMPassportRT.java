package com.evnevo.AndroidApp.MtelPassport;

import android.app.Activity;

import com.evnevo.AndroidApp.FB._InterfaceFacebookRT;
import com.evnevo.AndroidApp.Weibo._InterfaceWeiboRT;

import java.util.Map;

/**
 * The passport plug-in as its listeners and callers see it: domain, login state, the token
 * parameter, login through Facebook or Weibo, and logout.
 */
public interface _InterfaceMPassportRT {
	public String getMPassportDomain();
	public int getMPassportAPITimeout();
	public boolean isMPassportLogin();
	public String getTokenParameter() throws NotLoginException;
	public void addTokenParameter(Map mpParameter) throws NotLoginException;
	public void mpassportLogin(Activity activity, _InterfaceFacebookRT facebookPluginObj);
	public void mpassportLogin(Activity activity, _InterfaceWeiboRT weiboPluginObj);
	public void mpassportLogout();
}
