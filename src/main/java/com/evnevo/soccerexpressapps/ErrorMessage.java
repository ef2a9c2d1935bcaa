package com.evnevo.soccerexpressapps;

import android.content.Context;

import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp.MtelPassport.NotLoginException;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * The text shown for a failed server call, mapped from the exception the way the existing screens
 * map it; used by the profile, friend list, KO and challenge item screens.
 */
public class ErrorMessage {

	public static String get(Context ctx, Exception ex) {
		if (ex instanceof MPassportException)
			return ((MPassportException) ex).getErrorMessage();
		if (ex instanceof NotLoginException)
			return ctx.getString(R.string.error_login_first);
		if (ex instanceof SocketTimeoutException || ex instanceof ConnectTimeoutException)
			return ctx.getString(R.string.error_network_timeout);
		if (ex instanceof UnknownHostException)
			return ctx.getString(R.string.error_no_network);
		if (ex instanceof HttpHostConnectException)
			return ctx.getString(R.string.error_server_maintain);
		if (ex instanceof SocketException)
			return ctx.getString(R.string.error_network_timeout);
		return ctx.getString(R.string.error_unknown);
	}
}
