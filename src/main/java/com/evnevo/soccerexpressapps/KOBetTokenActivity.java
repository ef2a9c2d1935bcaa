/*
 * Keeps a running token total in intBet and adds a chip's value on each tap. The total is shown
 * with submit enabled only above zero. submit sends the KO id, side and total to the passport
 * service. The reply either ends the screen with the bet, starts KOSubmitActivity for extra
 * answers, or shows the reply's message. When KOSubmitActivity returns RESULT_OK, this screen ends
 * with the bet it reports, and the finish override gives every exit the same slide-out animation.
 */
package com.evnevo.soccerexpressapps;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.response.KOBetSubmitResponse;

/**
 * Token bet of a KO game (koType 1): the user adds tokens with the chips (10, 50, 100, 1000,
 * 5000) for the side KOActivity passed, and submits the bet. A taken bet returns RESULT_OK with
 * KOSubmitActivity.EXTRA_KOBET; when the server needs more answers, KOSubmitActivity asks for
 * them first.
 */
public class KOBetTokenActivity extends _AbstractActivity implements View.OnClickListener {

	/**
	 * Request code for KOSubmitActivity; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	public static final int REQUESTCODE_SUBMIT_WINFO = 5201;

	private int intKOId;
	private int intSide;
	/**
	 * Starts at 0, so submit is disabled until a chip is tapped.
	 */
	private int intBet = 0;
	private TextView tvBet, btnSubmit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intKOId = getIntent().getIntExtra(KOActivity.EXTRA_KOID, -1);
		// A missing side defaults to 1, and a missing KO id is sent as -1.
		intSide = getIntent().getIntExtra(KOSubmitActivity.EXTRA_KOSIDE, 1);

		setContentView(R.layout.activity_ko_bettoken);
		((TextView) findViewById(R.id.tvQuestion)).setText(getIntent().getStringExtra(KOSubmitActivity.EXTRA_KOREQUESTIONS));
		((TextView) findViewById(R.id.tvMyChoose)).setText(getString(R.string.ko_bet_side, intSide));
		tvBet = (TextView) findViewById(R.id.tvBet);
		btnSubmit = (TextView) findViewById(R.id.btnSubmit);

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnClear).setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		findViewById(R.id.btnToken10).setOnClickListener(this);
		findViewById(R.id.btnToken50).setOnClickListener(this);
		findViewById(R.id.btnToken100).setOnClickListener(this);
		findViewById(R.id.btnToken1000).setOnClickListener(this);
		findViewById(R.id.btnToken5000).setOnClickListener(this);
		// Called once here so the label and the button state match the starting total of 0 before
		// any tap.
		showBet();
	}

	private void showBet() {
		tvBet.setText(getString(R.string.ko_bet_amount, intBet));
		// Submit stays disabled at 0, including after Clear, so an empty bet cannot be sent.
		btnSubmit.setEnabled(intBet > 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnClear:
				intBet = 0;
				showBet();
				break;
			case R.id.btnToken10:
				// Chips add up; for example, 50 and then 100 twice gives a total of 250.
				intBet += 10;
				showBet();
				break;
			case R.id.btnToken50:
				intBet += 50;
				showBet();
				break;
			case R.id.btnToken100:
				intBet += 100;
				showBet();
				break;
			case R.id.btnToken1000:
				intBet += 1000;
				showBet();
				break;
			case R.id.btnToken5000:
				intBet += 5000;
				showBet();
				break;
			case R.id.btnSubmit:
				submit();
				break;
			default:
				break;
		}
	}

	private void submit() {
		// The total is copied so the result carries the amount that was sent, even if chips are
		// tapped while the request runs.
		final int bet = intBet;
		showLoading("", getString(R.string.loading), null);
		rat.getPassport().submitKO(intKOId, intSide, bet, new BasicCallBack<KOBetSubmitResponse>() {
			@Override
			public void recivedData(final KOBetSubmitResponse response) {
				dismissLoading();
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						if (response.completedBet) {
							finishWithBet(bet);
						} else if (response.requiredAdditionalInfo) {
							Intent intent = new Intent(_self, KOSubmitActivity.class);
							intent.putExtra(KOActivity.EXTRA_KOID, intKOId);
							intent.putExtra(KOSubmitActivity.EXTRA_KOSIDE, intSide);
							intent.putExtra(KOSubmitActivity.EXTRA_KOBET, bet);
							// The whole reply is passed on; KOSubmitActivity shows its message as
							// the question.
							intent.putExtra(KOSubmitActivity.EXTRA_KOREQUESTIONS, response);
							startActivityForResult(intent, REQUESTCODE_SUBMIT_WINFO);
						} else {
							showError("", response.getMessage(), null);
						}
					}
				});
			}

			@Override
			public void onFail(Exception ex) {
				dismissLoading();
				showError("", ErrorMessage.get(_self, ex), new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
			}
		});
	}

	private void finishWithBet(int bet) {
		Intent data = new Intent();
		data.putExtra(KOSubmitActivity.EXTRA_KOBET, bet);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE_SUBMIT_WINFO && resultCode == RESULT_OK)
			finishWithBet(data.getIntExtra(KOSubmitActivity.EXTRA_KOBET, intBet));
	}

	@Override
	public void finish() {
		super.finish();
		// Runs for every exit, including finishWithBet, so each one slides out to the right.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
}
