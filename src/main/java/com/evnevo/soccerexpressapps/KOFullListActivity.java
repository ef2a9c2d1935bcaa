/*
 * Downloads the KO list in onCreate through the KO full list taker and fills ltKO, which the
 * adapter reads for both the rows and the taps. The list is replaced on _Handler, and llNoData
 * shows when it ends up empty. A tap passes the tapped game's koId to KOActivity as EXTRA_KOID.
 */
package com.evnevo.soccerexpressapps;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.beans.KOBaseBean;
import com.evnevo.soccerexpressapps.response.KOListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of every KO game (right menu "KO"): image and question of each; a tap opens KOActivity
 * on that game.
 */
public class KOFullListActivity extends _AbstractSlideFragmentActivity {

	/**
	 * Read by the adapter and replaced only inside the posted runnable, so rows and tap positions
	 * use the same contents.
	 */
	private List<KOBaseBean> ltKO = new ArrayList<KOBaseBean>();
	private KOListAdapter adapter;
	private View llNoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kofulllist);
		findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		llNoData = findViewById(R.id.llNoData);
		ListView listKO = (ListView) findViewById(R.id.listKO);
		adapter = new KOListAdapter();
		listKO.setAdapter(adapter);
		listKO.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(_self, KOActivity.class);
				// koId is read through the adapter, which is the same list the tapped row was
				// drawn from.
				intent.putExtra(KOActivity.EXTRA_KOID, adapter.getItem(position).koId);
				startActivity(intent);
			}
		});

		// The loading dialog stays up until one of the two callbacks dismisses it.
		showLoading(getString(R.string.loading_win_title), getString(R.string.loading_msg_downloadserver), null);
		rat.getKOFullListTaker().getData(new BasicCallBack<KOListResponse>() {
			@Override
			public void recivedData(final KOListResponse data) {
				dismissLoading();
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						ltKO.clear();
						// A null reply or null kos both leave the list empty, which shows llNoData
						// instead.
						if (data != null && data.kos != null)
							ltKO.addAll(data.kos);
						adapter.notifyDataSetChanged();
						llNoData.setVisibility(ltKO.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
			}

			@Override
			public void onFail(Exception ex) {
				dismissLoading();
				showError("", ErrorMessage.get(_self, ex));
			}
		});
	}

	class KOListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ltKO.size();
		}

		@Override
		public KOBaseBean getItem(int position) {
			return ltKO.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the icon is reset below before each image load.
			if (convertView == null)
				convertView = LayoutInflater.from(_self).inflate(R.layout.listitem_ko, parent, false);
			KOBaseBean bean = getItem(position);
			((TextView) convertView.findViewById(R.id.tvKOTitle)).setText(bean.description);
			ImageView ivKOProfileImage = (ImageView) convertView.findViewById(R.id.ivKOProfileImage);
			// The app icon shows until the image loads, and stays for games without a
			// profileImage.
			ivKOProfileImage.setImageResource(R.drawable.icon);
			if (bean.profileImage != null)
				imageLoader.loadImage(bean.profileImage, ivKOProfileImage);
			return convertView;
		}
	}
}
