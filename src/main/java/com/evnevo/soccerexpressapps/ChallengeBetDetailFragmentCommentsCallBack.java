/*
 * Receives the result of loading a challenge bet's comments for a ChallengeBetDetailFragment. On
 * success it updates the fragment's first call flags, then posts a task to the fragment's handler
 * that sets commentList and refreshes the list adapter. On failure it picks a message string from
 * the exception's type, dismisses the loading indicator and posts a short toast.
 */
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

class ChallengeBetDetailFragmentCommentsCallBack implements BasicCallBack<CommentsResponse>{
	final ChallengeBetDetailFragment fragment;
	ChallengeBetDetailFragmentCommentsCallBack(ChallengeBetDetailFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void recivedData(final CommentsResponse result) {
		// The flags change on the thread that delivers the result, before the list update runs on
		// the handler.
		fragment.isCalling[0] = false;
		fragment.isCalled[0] = true;
		// the list change and refresh go through the fragment's handler. getCount then includes
		// the new comments, so result.news must not be null.
		fragment._Handler.post(new Runnable(){
			@Override
			public void run() {
				fragment.commentList = result;
				((ChallengeBetDetailFragment.ChallengeListAdaptor)fragment.lvChallenge.getAdapter()).notifyDataSetChanged();
				
			}});

	}
	@Override
	public void onFail(Exception ex) {
		// The unknown-error text stays unless one of the branches below matches.
		String strMessage = fragment.getResources().getString(R.string.error_unknown);
		if (ex instanceof SocketTimeoutException) {
			strMessage = fragment.getResources().getString(R.string.error_network_timeout);
		} else if (ex instanceof UnknownHostException) {
			strMessage = fragment.getResources().getString(R.string.error_no_network);
		} else if (ex instanceof SocketException) {
			strMessage = fragment.getResources().getString(R.string.error_network_timeout);
		} else if (ex instanceof ConnectTimeoutException) {
			strMessage = fragment.getResources().getString(R.string.error_network_timeout);
		} else if (ex instanceof HttpHostConnectException) {
			strMessage = fragment.getResources().getString(
					R.string.error_server_maintain);
		} else if (ex instanceof MPassportException) {
			// A passport error shows its own message text rather than a resource string.
			MPassportException mpe = (MPassportException) ex;
			strMessage = mpe.getErrorMessage();
		}
		// on failure the loading indicator is dismissed and the message is shown.
		fragment.dismissLoading();
		// strMessage is reassigned above, so a final copy is needed for the Runnable to capture
		// it.
		final String message = strMessage;
		fragment._Handler.post(new Runnable(){
			@Override
			public void run() {
				Activity activity = fragment.getActivity();
				// The fragment may be detached by the time this runs; then there is no activity
				// and no toast is shown.
				if (activity != null) {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}});
	}
}
