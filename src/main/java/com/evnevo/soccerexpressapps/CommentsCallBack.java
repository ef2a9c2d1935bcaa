package com.evnevo.soccerexpressapps;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.soccerexpressapps.sepp.bean.CommentsResponse;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Handles the comments request for one fragment. Success stores the response and refreshes the
 * list; failure ends loading.
 */
class CommentsCallBack implements BasicCallBack<CommentsResponse>
{

	final MatchNewsDetailFragment	fragment;

	CommentsCallBack(MatchNewsDetailFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void recivedData(CommentsResponse response)
	{
		// The request is marked finished before the new comment list is stored.
		fragment.isCalling[0] = false;
		fragment.isCalled[0] = true;
		fragment.commentList = response;
		// The list update runs through the fragment's handler, not in this callback.
		fragment._Handler.post(new NotifyAdapterRunnable(this));

	}

	@Override
	public void onFail(Exception ex)
	{
		// Unknown is the default. The checks run in order, and the first matching exception type
		// wins.
		String msg = fragment.getResources().getString(R.string.error_unknown);
		if (ex instanceof SocketTimeoutException)
		{
			msg = fragment.getResources().getString(R.string.error_network_timeout);
		}
		else if (ex instanceof UnknownHostException)
		{
			msg = fragment.getResources().getString(R.string.error_no_network);
		}
		else if (ex instanceof SocketException)
		{
			msg = fragment.getResources().getString(R.string.error_network_timeout);
		}
		else if (ex instanceof ConnectTimeoutException)
		{
			msg = fragment.getResources().getString(R.string.error_network_timeout);
		}
		else if (ex instanceof HttpHostConnectException)
		{
			msg = fragment.getResources().getString(R.string.error_server_maintain);
		}
		else if (ex instanceof MPassportException)
		{
			msg = ((MPassportException) ex).getErrorMessage();
		}
		// Loading is dismissed whatever the error was.
		fragment.dismissLoading();
	}

}
