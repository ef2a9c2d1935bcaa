package com.evnevo.soccerexpressapps;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.soccerexpressapps.sepp.bean.CommentsResponse;

import android.app.Activity;
import android.widget.Toast;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Handles the comments request for one fragment. Success stores the response and refreshes the
 * list; failure ends loading and shows the error.
 */
class CommentsCallBack implements BasicCallBack<CommentsResponse>
{

	final MatchNewsDetailFragment	fragment;

	CommentsCallBack(MatchNewsDetailFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void recivedData(final CommentsResponse response)
	{
		// The request is marked finished before the new comment list is stored.
		fragment.isCalling[0] = false;
		fragment.isCalled[0] = true;
		// The list change and update run through the fragment's handler, not in this callback.
		fragment._Handler.post(new NotifyAdapterRunnable(this)
		{
			@Override
			public void run()
			{
				fragment.commentList = response;
				super.run();
			}
		});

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
		// Loading is dismissed whatever the error was, and the message is shown.
		fragment.isCalling[0] = false;
		fragment.dismissLoading();
		final String message = msg;
		fragment._Handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Activity activity = fragment.getActivity();
				if (activity != null)
				{
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
