/*
 * Builds a one-field AlertDialog and hands its text to post, which sends it with the news id that
 * getInstance stored in the arguments. The network callback may run on any thread, so both
 * outcomes are posted to a main-looper handler: success is reported to the target fragment,
 * failure is shown as a toast. Without a target fragment set by the caller, a successful post is
 * not reported anywhere. bindComment is static and separate from the dialog, so a list adapter can
 * fill its rows with it.
 */
package com.evnevo.soccerexpressapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.soccerexpressapps.sepp.bean.CommentBean;
import com.evnevo.soccerexpressapps.sepp.bean.PostCommentResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The comment dialog of a news item (its comment counter or write button): the user writes a
 * comment, which is posted to the passport's comment path of that news item. A target fragment
 * (a detail page) then gets onActivityResult(REQUEST_COMMENT, RESULT_OK) and reloads its comment
 * rows. bindComment fills one comment row.
 */
public class NewsCommentDialog extends DialogFragment {

	/**
	 * The target's onActivityResult compares against this code to tell a posted comment from its
	 * other results.
	 */
	public static final int REQUEST_COMMENT = 2500;
	static final String ARG_NEWSID = "newsid";

	/**
	 * The id goes into the arguments bundle rather than a field, so it is still there when the
	 * fragment is recreated.
	 */
	public static NewsCommentDialog getInstance(String strNewsId) {
		NewsCommentDialog dialog = new NewsCommentDialog();
		Bundle args = new Bundle();
		args.putString(ARG_NEWSID, strNewsId);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Built in code instead of from a layout; it is final so the button listener can read it
		// when clicked.
		final EditText edtComment = new EditText(getActivity());
		edtComment.setHint(R.string.news_comment_hint);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.news_comment_title)
				.setView(edtComment)
				.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is read at click time, and an empty field posts an empty
						// string.
						post(edtComment.getText().toString());
					}
				})
				.setNegativeButton(R.string.btnCancel, null)
				.create();
	}

	private void post(String strComment) {
		// The toast may be shown after the dialog has been dismissed and detached, when
		// getActivity() would return null, so the application context is captured now.
		final Context ctx = getActivity().getApplicationContext();
		// Read while still attached; the isAdded check below skips a target that has since left
		// its activity.
		final Fragment target = getTargetFragment();
		// The main looper is used because the callback thread is not known.
		final Handler handler = new Handler(Looper.getMainLooper());
		ResourceTaker.getInstance(ctx).getPassport().commentNewsPost(getArguments().getString(ARG_NEWSID), strComment,
				new BasicCallBack<PostCommentResponse>() {
					@Override
					public void recivedData(PostCommentResponse data) {
						handler.post(new Runnable() {
							public void run() {
								if (target != null && target.isAdded()) {
									// Only the request code and RESULT_OK carry meaning; the
									// Intent data is null.
									target.onActivityResult(REQUEST_COMMENT, Activity.RESULT_OK, null);
								}
							}
						});
					}

					@Override
					public void onFail(final Exception ex) {
						handler.post(new Runnable() {
							public void run() {
								// A passport exception supplies its own text; any other exception
								// gets the generic unknown-error string.
								Toast.makeText(ctx, ex instanceof MPassportException ? ((MPassportException) ex).getErrorMessage()
										: ctx.getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
							}
						});
					}
				});
	}

	/** Shows a comment (a CommentBean) in a row of item_newscomment. */
	static void bindComment(View row, Object item) {
		// An item that is not a CommentBean throws ClassCastException here.
		CommentBean comment = (CommentBean) item;
		((TextView) row.findViewById(R.id.tvCommentUser)).setText(comment.userNickName);
		((TextView) row.findViewById(R.id.tvComment)).setText(comment.comment);
		// Fallback: if parsing fails, the raw server string (or null, which shows as empty) is
		// displayed.
		String strDate = comment.addDate;
		try {
			// Expects a date, a literal T, a time with milliseconds and a numeric zone offset; a
			// null or differently shaped value throws and is caught below.
			Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(comment.addDate);
			// The output pattern comes from a string resource, so it follows the language applied
			// to the resources; it is formatted in the device's default time zone.
			strDate = new SimpleDateFormat(row.getContext().getString(R.string.str_dateformat)).format(date);
		} catch (Exception ex) {
			// shown as the server wrote it
		}
		((TextView) row.findViewById(R.id.tvCommentTime)).setText(strDate);
	}
}
