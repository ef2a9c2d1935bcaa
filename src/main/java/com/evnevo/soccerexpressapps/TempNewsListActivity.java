/*
 * Downloads a list of news items and shows them in a ListView, where tapping a row opens
 * TempNewsDetailActivity with that row's bean. onCreate builds the layout, starts the download
 * through initialData and sets the image loader's size. On success the list is stored and
 * checkCompleted posts a runnable that builds the adapter, installs it as both adapter and
 * item-click listener and dismisses the loading dialog. On failure a message chosen from the
 * exception type is shown in an error dialog, and cancelling that dialog finishes the activity.
 */
package com.evnevo.soccerexpressapps;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp.imageloader.ImageResizer;
import com.evnevo.soccerexpressapps.beans.TempNewsBean;
import com.evnevo.soccerexpressapps.beans.TempNewsList;
import com.evnevo.soccerexpressapps.takers.TempNewsListTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class TempNewsListActivity extends _AbstractADSlideMenuActivity implements _InterfaceActivity {

	LayoutInflater		inflater;

	ListView			lvNews;

	TempNewsList		newslist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		buildLayout();
		initialData();

		((ImageResizer) imageLoader).setImageSize(1000);
	}

	@Override
	public void buildLayout() {
		TempNewsListActivity.super.setContentView(R.layout.temp_newslist);
		lvNews = (ListView) findViewById(R.id.lvNews);
	}

	@Override
	public void initialData() {
		showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_downloadserver), null);
		ResourceTaker rat = this.rat;
		ResourceTaker resourceTaker = rat;
		// A new taker is made on each call, built on the shared ResourceTaker.
		TempNewsListTaker newsListTaker = new TempNewsListTaker(rat, "takerdata", "global");
		newsListTaker.getData("", new BasicCallBack<TempNewsList>() {

			@Override
			public void recivedData(TempNewsList a) {
				// Only stores the list; the loading dialog is dismissed later, in the runnable
				// that checkCompleted posts.
				newslist = a;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "get league list fail", ex);
				// Starts with the unknown-error text and takes the text of the first exception
				// type in the chain below that matches.
				String strMessage = getResources().getString(R.string.error_unknown);
				if (ex instanceof SocketTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				}
				else if (ex instanceof UnknownHostException) {
					strMessage = getResources().getString(R.string.error_no_network);
				}
				else if (ex instanceof SocketException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				}
				else if (ex instanceof ConnectTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				}
				else if (ex instanceof HttpHostConnectException) {
					strMessage = getResources().getString(R.string.error_server_maintain);
				}
				// The loading dialog is closed before the error dialog opens.
				dismissLoading();
				// Cancelling the error dialog ends the activity, so a failed download never leaves
				// the empty list on screen.
				showError("", strMessage, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}
		});
	}

	@Override
	public void checkCompleted() {
		_Handler.post(new Runnable() {

			@Override
			public void run() {
				// The adapter keeps its own reference to the list passed in here, so later changes
				// to the field do not reach it.
				NewsListAdaptor adaptor = new NewsListAdaptor(newslist);
				lvNews.setAdapter(adaptor);
				lvNews.setOnItemClickListener(adaptor);
				dismissLoading();
			}

		});

	}

	/**
	 * Serves the rows and also handles their clicks, both indexing the same list by position.
	 */
	private class NewsListAdaptor extends BaseAdapter implements AdapterView.OnItemClickListener {

		TempNewsList	newslist;

		public NewsListAdaptor(TempNewsList newslist) {
			this.newslist = newslist;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows, so getView and onItemClick are never asked for a
			// position.
			return newslist != null ? newslist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the bean; code that needs the bean reads
			// newslist directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and their child views are looked up again on every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.temp_newsitems, parent, false);
			}

			TempNewsBean bean = newslist.get(position);

			TextView txtNewsTitle = (TextView) convertView.findViewById(R.id.txtNewsTitle);
			ImageView imgNews = (ImageView) convertView.findViewById(R.id.imgNews);
			TextView txtNewsPublishDate = (TextView) convertView.findViewById(R.id.txtNewsPublishDate);

			TextView txtNewsNumOfLike = (TextView) convertView.findViewById(R.id.txtNewsNumOfLike);
			TextView txtNewsNumOfComment = (TextView) convertView.findViewById(R.id.txtNewsNumOfComment);

			final SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd");

			txtNewsPublishDate.setText(bean.strDate);
			// placeholder counts
			txtNewsNumOfLike.setText("" + 14);
			txtNewsNumOfComment.setText("" + 18);

			String strUrl = "";
			if (bean.lstPhotos != null && bean.lstPhotos.size() > 0) {
				strUrl = bean.lstPhotos.get(0);
			}

			// Only the first photo, if any, is loaded into the row's image.
			imageLoader.loadImage(strUrl, imgNews);
			txtNewsTitle.setText(bean.strTitle);

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TempNewsBean bean = newslist.get(position);

			Intent intent = new Intent(_self, TempNewsDetailActivity.class);
			// Passed as a serializable extra and read back by TempNewsDetailActivity with
			// getSerializableExtra under the same key.
			intent.putExtra(TempNewsDetailActivity.EXTRA_NEWSBEAN, bean);
			startActivity(intent);
		}

	}
}
