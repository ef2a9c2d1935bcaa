/*
 * Receives the reply to the fragment's comment-list request. On success it marks the request
 * finished and, on the fragment's handler, stores the comments and refreshes the list. On failure
 * it turns the exception into a message, clears the in-flight flag, dismisses the loading
 * indicator and posts a toast.
 */
package com.evnevo.soccerexpressapps;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.soccerexpressapps.sepp.bean.CommentsResponse;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import android.app.Activity;
import android.widget.Toast;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

class NewsDetailFragmentCommentsCallBack implements BasicCallBack<CommentsResponse>
{
    /**
     * The fragment whose flags, comment list, list view and handler this callback updates.
     */
    final NewsDetailFragment fragment;NewsDetailFragmentCommentsCallBack(
            final NewsDetailFragment nf)
    {fragment=nf;}

    @Override
    public void recivedData(final CommentsResponse data)
    {
        fragment.isCalling[0] = false;
        fragment.isCalled[0] = true;
        // getCount and getItem read commentList, so the list is refreshed after it changes.
        // The list change and refresh are posted to the fragment's handler thread, because this
        // callback may run on another thread.
        fragment._Handler.post(new Runnable(){
            public void run(){
                fragment.commentList = data;
                ((NewsDetailFragment.NewsDetailListAdaptor)fragment.listController.getAdapter()).notifyDataSetChanged();
        }});
    }

    @Override
    public void onFail(Exception ex)
    {
        // Any exception that matches no branch below, including a null one, gets the unknown-error
        // message.
        String strError = fragment.getResources().getString(R.string.error_unknown);
        // Order matters: HttpHostConnectException extends ConnectException, which is a
        // SocketException, so it is tested before the SocketException branch.
        if (ex instanceof SocketTimeoutException)
        {
            strError = fragment.getResources().getString(R.string.error_network_timeout);
        }
        else if (ex instanceof UnknownHostException)
        {
            strError = fragment.getResources().getString(R.string.error_no_network);
        }
        else if (ex instanceof HttpHostConnectException)
        {
            strError = fragment.getResources().getString(R.string.error_server_maintain);
        }
        else if (ex instanceof SocketException)
        {
            strError = fragment.getResources().getString(R.string.error_network_timeout);
        }
        else if (ex instanceof ConnectTimeoutException)
        {
            strError = fragment.getResources().getString(R.string.error_network_timeout);
        }
        else if (ex instanceof MPassportException)
        {
            // A passport exception carries its own message, which is shown as it is.
            strError = ((MPassportException) ex).getErrorMessage();
        }
        
        
        // isCalled stays false on failure, so only the in-flight flag is cleared.
        fragment.isCalling[0] = false;
        fragment.dismissLoading();
        final String message = strError;
        fragment._Handler.post(new Runnable(){
            public void run(){
                // The fragment may be detached by the time this runs; then getActivity returns
                // null and no toast is shown.
                Activity activity = fragment.getActivity();
                if (activity != null)
                {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
        }});
        
    }
}
