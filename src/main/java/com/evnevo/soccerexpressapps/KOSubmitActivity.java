/*
 * Reads the KO id, side, bet and the earlier KOBetSubmitResponse from the intent, shows the
 * response's message as the question, and waits for an answer. On submit, a non-blank trimmed
 * answer is sent as a one-element array to submitKOWinfo. Any success reply returns the bet
 * unchanged to the caller, while a failure shows the mapped error and keeps the screen open.
 */
package com.evnevo.soccerexpressapps;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.response.KOAdditionalInfoSubmitResponse;
import com.evnevo.soccerexpressapps.response.KOBetSubmitResponse;

/**
 * The extra answer a KO bet needs when the server replies requiredAdditionalInfo: the reply's
 * message is the request, the user's answer goes with the side and bet to submitKOWinfo, and a
 * taken answer returns RESULT_OK with the bet.
 */
public class KOSubmitActivity extends _AbstractActivity implements View.OnClickListener {

	/**
	 * Extra keys shared with KOBetTokenActivity, which sends them here and reads EXTRA_KOBET back
	 * from the result.
	 */
	public static final String EXTRA_KOBET = "EXTRA_KOBET";
	public static final String EXTRA_KOSIDE = "EXTRA_KOSIDE";
	public static final String EXTRA_KOREQUESTIONS = "EXTRA_KOREQUESTIONS";

	private int intKOId, intSide, intBet;
	private EditText edtAnswer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intKOId = getIntent().getIntExtra(KOActivity.EXTRA_KOID, -1);
		intSide = getIntent().getIntExtra(EXTRA_KOSIDE, 1);
		// -1 marks a missing bet; the value is sent and returned as it is.
		intBet = getIntent().getIntExtra(EXTRA_KOBET, -1);
		KOBetSubmitResponse response = (KOBetSubmitResponse) getIntent().getSerializableExtra(EXTRA_KOREQUESTIONS);

		setContentView(R.layout.activity_ko_submit);
		((TextView) findViewById(R.id.tvQuestion)).setText(response == null ? null : response.getMessage());
		edtAnswer = (EditText) findViewById(R.id.edtAnswer);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnSubmit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		} else if (v.getId() == R.id.btnSubmit) {
			String strAnswer = edtAnswer.getText().toString().trim();
			// The answer is trimmed first, so an answer of only spaces is refused without a server
			// call.
			if (TextUtils.isEmpty(strAnswer)) {
				showError("", getString(R.string.ko_answer_required), null);
				return;
			}
			showLoading("", getString(R.string.loading), null);
			rat.getPassport().submitKOWinfo(intKOId, intSide, intBet, new String[] { strAnswer }, new BasicCallBack<KOAdditionalInfoSubmitResponse>() {
				@Override
				public void recivedData(KOAdditionalInfoSubmitResponse result) {
					dismissLoading();
					_Handler.post(new Runnable() {
						@Override
						public void run() {
							// The result carries the bet that came in, whatever the reply
							// contains.
							Intent data = new Intent();
							data.putExtra(EXTRA_KOBET, intBet);
							setResult(RESULT_OK, data);
							finish();
						}
					});
				}

				@Override
				public void onFail(Exception ex) {
					dismissLoading();
					// Cancelling only closes the error dialog; the user stays on this screen and
					// can submit again.
					showError("", ErrorMessage.get(_self, ex), new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
				}
			});
		}
	}
}
