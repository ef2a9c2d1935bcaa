package com.evnevo.soccerexpressapps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The comment dialog that a news row's comment counter opens. The caller hands it no news id, so
 * there are no comments to load: it says so and closes on OK.
 */
public class NewsCommentDialog extends DialogFragment {

	public static NewsCommentDialog getInstance() {
		return new NewsCommentDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.news_comment_title)
				.setMessage(R.string.news_comment_empty)
				.setPositiveButton(R.string.btnConfirm, null)
				.create();
	}
}
