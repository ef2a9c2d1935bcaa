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
 * This writes the comments result into the fragment's fields and refreshes its list.
 */
class ChallengeBetDetailFragmentBackupCommentsCallBack implements BasicCallBack<CommentsResponse> {
	final ChallengeBetDetailFragmentBackup fragment;
	ChallengeBetDetailFragmentBackupCommentsCallBack(ChallengeBetDetailFragmentBackup fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void recivedData(final CommentsResponse a) {
		// Slot 0 is marked done before the refresh is posted, so anything checking the flags sees
		// the list as loaded.
		fragment.isCalling[0]=false;
		fragment.isCalled[0]=true;
		
		// The list is stored on the handler, where the list view reads it. The cast assumes the
		// list's adapter is a ChallengeListAdaptor. Any other adapter throws ClassCastException
		// when this runs.
		fragment._Handler.post(new Runnable() {
			@Override
			public void run() {
				fragment.commentList = a;
				((ChallengeBetDetailFragmentBackup.ChallengeListAdaptor) fragment.lvChallenge.getAdapter()).notifyDataSetChanged();
			}
		});
	}
	@Override
	public void onFail(Exception ex){
		String strMessage = fragment.getResources()
				.getString(R.string.error_unknown);
		
		if (ex instanceof SocketTimeoutException) {
			strMessage = fragment.getResources().getString(
					R.string.error_network_timeout);
		
		}else if (ex instanceof UnknownHostException) {
			strMessage = fragment.getResources().getString(
					R.string.error_no_network);
		}else if(ex instanceof java.net.SocketException){
			strMessage = fragment.getResources().getString(
					R.string.error_network_timeout);
		}else if (ex instanceof ConnectTimeoutException){
			strMessage = fragment.getResources().getString(
					R.string.error_network_timeout);
	
		} else if(ex instanceof HttpHostConnectException) {
			strMessage = fragment.getResources()
					.getString(R.string.error_server_maintain);
		} else if( ex instanceof  MPassportException) {
			strMessage = ((MPassportException)ex).getErrorMessage();
		}
		// On failure the loading indicator is dismissed and the message is shown. The isCalling and
		// isCalled flags are left unchanged.
		fragment.dismissLoading();
		final String message = strMessage;
		fragment._Handler.post(new Runnable() {
			@Override
			public void run() {
				Activity activity = fragment.getActivity();
				if (activity != null) {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
