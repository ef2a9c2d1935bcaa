package com.evnevo.soccerexpressapps.layout;

import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evnevo.soccerexpressapps.R;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps._AbstractSlideFragmentActivity;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Base of the league page's content lists (rank tables, player boards, match lists). It holds the
 * activity, the resource taker and the league id shown; a subclass adds its inflated view to
 * itself and loads its data in setLeagueId.
 */
public abstract class _AbstractLeagueDataLayout extends LinearLayout {

	protected _AbstractSlideFragmentActivity ctx;
	protected ResourceTaker rat;
	/**
	 * -1 until a league is set, so the first setLeagueId always loads.
	 */
	protected int intLeagueId = -1;
	/**
	 * The view searched for the subclass's widgets.
	 */
	protected View main;

	public _AbstractLeagueDataLayout(_AbstractSlideFragmentActivity ctx, ResourceTaker rat, AttributeSet attrs) {
		super(ctx, attrs);
		this.ctx = ctx;
		this.rat = rat;
		this.main = this;
		setOrientation(VERTICAL);
	}

	public void setLeagueId(int intLeagueId) {
		this.intLeagueId = intLeagueId;
	}

	public int getLeagueId() {
		return intLeagueId;
	}

	public void onChangeViewIn() {
	}

	public void onChangeViewOut() {
	}

	public abstract void onMenuNext();

	public abstract void onMenuPrev();

	protected abstract boolean initData();

	/**
	 * Shows the error dialog for a failed load, its text picked by the exception type as the
	 * match lists do; cancelling it closes the loading dialog.
	 */
	protected void showLoadError(Exception ex) {
		String strMessage = ctx.getResources().getString(R.string.error_unknown);
		if (ex instanceof SocketTimeoutException) {
			strMessage = ctx.getResources().getString(R.string.error_network_timeout);
		} else if (ex instanceof UnknownHostException) {
			strMessage = ctx.getResources().getString(R.string.error_no_network);
		} else if (ex instanceof SocketException) {
			strMessage = ctx.getResources().getString(R.string.error_network_timeout);
		} else if (ex instanceof HttpHostConnectException) {
			strMessage = ctx.getResources().getString(R.string.error_server_maintain);
		}
		ctx.showError("", strMessage, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ctx.dismissLoading();
			}
		});
	}
}
