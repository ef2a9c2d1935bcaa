package com.evnevo.soccerexpressapps;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amaze.ad.ABNPView;
import com.androidquery.AQuery;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.DBHelper;
import com.evnevo.AndroidApp.MatchPreference;
import com.evnevo.AndroidApp.Widget.AutoResizeTextView;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.MatchEventList;
import com.evnevo.soccerexpressapps.beans.TeamSettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatBean;
import com.evnevo.soccerexpressapps.sepp.bean.ExtendedFriendUserBean;
import com.evnevo.soccerexpressapps.sepp.bean._AbstractChatListResponse;
import com.evnevo.soccerexpressapps.widget.LinkEnabledEditText;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class SubChatroomActivity extends _AbstractADSlideMenuActivity implements ChatroomLeftMenuFragment.ChatroomTypeListener {



	/**
	 * Eight flags. Only index 7 is read here, by checkGetMatchDetailtCompleted.
	 */
	boolean[] isCalled = new boolean[] {
			 false,false, false, false,false,false,false,false};
	private boolean isMatchChatroomFromGlobal = false;
	private boolean isMatchChatroomFromFanPage = false;
	private boolean isMatchChatroomFromMatch = false;
	private long intMatchId = -1;
	private long intTeamId = -1;
	private int intCurrentTeamSupportSide = 0;


	

	/**
	 * Counted from the newest chat at the bottom of the list, so ads fall at 10, 21, 32 and so on.
	 */
	int intAdStartPosition = 10;// position of the first ad
	int intAdPerItems = 11;// one ad after every this many items
	
	String replyid = "";
	
	ChatComparator chatComparator;
	
	MatchEventList matchEventList = null;
	

	private View parent;
	ImageView ivTeamChatLogo, ivTeamChatPromotionBg;
	AutoResizeTextView teamChatroomTitle;

	private ImageView btnSend;

	private LinkEnabledEditText edtComment;
	ListView lvFd;
	


	
	
	AQuery mAquery;
	
	private void checkGetMatchDetailtCompleted() {
		// Nothing runs until the flag at index 7 is set. The UI update is then posted to _Handler.
		if (!isCalled[7]) {
			return;
		}

		_Handler.post(new Runnable() {
			@Override
			public void run() {
				// Of the three entry paths, only this one skips initData.
				if (isMatchChatroomFromGlobal) {

					String strTeamTitle = "";
					if(matchEventList != null){
						strTeamTitle = matchEventList.strTeamA + " - " + matchEventList.strTeamB;
					}
					TextView txtMatchTitle = (TextView) findViewById(R.id.txtMatchTitle);
					txtMatchTitle.setText(strTeamTitle);
					checkExistingPreference();

					

				} else if (isMatchChatroomFromFanPage) {

					String strTeamTitle = "";
					long intTeamAId = 0;
					long intTeamBId = 0;
					String strMatchStart = "";
					if(matchEventList != null){
						strTeamTitle = matchEventList.strTeamA + " - " + matchEventList.strTeamB;
						intTeamAId = matchEventList.intTeamAId;
						intTeamBId = matchEventList.intTeamBId;
						strMatchStart = matchEventList.strMatchDate;
					}
					
					TextView txtMatchTitle = (TextView) findViewById(R.id.txtMatchTitle);
					txtMatchTitle.setText(strTeamTitle);
					
					// Zero IDs mean no team data, which is also the case when matchEventList is
					// null. Any team other than team A counts as side 1.
					if (intTeamAId != 0 && intTeamBId != 0) {

						if (intTeamId == intTeamAId)
							intCurrentTeamSupportSide = 0;
						else
							// for team b
							intCurrentTeamSupportSide = 1;

						DBHelper dbh = new DBHelper(getBaseContext());
						MatchPreference mp = new MatchPreference();
						mp = dbh.readMatchPreference(intMatchId);
						// A match ID of 0 means nothing is stored yet. An existing preference is
						// never overwritten here.
						if (mp.getMatchId() == 0) {
							mp.setMatchId(intMatchId);
							mp.setStartTime(strMatchStart);
							mp.setSupport(intCurrentTeamSupportSide);
							dbh.createMatchPreference(mp);
						}
						
						supportingTeamSelection();
					} else {
						//if cannot find team, do not handle it
						checkExistingPreference();
					}
					
					initData();

				} else if (isMatchChatroomFromMatch) {
					String strTeamTitle = "";
					if(matchEventList != null){
						strTeamTitle = matchEventList.strTeamA + " - " + matchEventList.strTeamB;
					}
					TextView txtMatchTitle = (TextView) findViewById(R.id.txtMatchTitle);
					txtMatchTitle.setText(strTeamTitle);
					checkExistingPreference();
					initData();
					

				}

			}
		});
	}
	
	private void getTeamChatAd(long intTeamId){
		rat.getTeamSettingResponseTaker().getData(intTeamId, new BasicCallBack<TeamSettingResponse>(){
			@Override
			public void recivedData(TeamSettingResponse response) {
				if(_AbstractResourceTaker.ISDEBUG ) Log.d(this.getClass().getName()
						, "get next match detail success");
				TeamSettingResponse teamSettingResponse = response;

				if (teamSettingResponse != null) {
					if (teamSettingResponse.teamChatHeader != null) {
						// A null header falls back to the default team chatroom toolbar title.
						teamChatroomTitle.setText(teamSettingResponse.teamChatHeader);
					} else {
						teamChatroomTitle.setText(getResources()
								.getString(R.string.toolbar_teamchatroom));

					}
					// When a show flag is set but its URL is null or empty, the image's visibility
					// is left unchanged. The header logo below follows the same rule.
					if (teamSettingResponse.showTeamChatBG) {
						if (teamSettingResponse.teamChatBGImage != null
								&& teamSettingResponse.teamChatBGImage.length() > 0) {
							String strTeamChatBackgroundUrl = teamSettingResponse.teamChatBGImage
									.trim();
							mAquery.id(ivTeamChatPromotionBg).image(
									strTeamChatBackgroundUrl, true, true);
							ivTeamChatPromotionBg.setVisibility(View.VISIBLE);
						}
					} else {
						ivTeamChatPromotionBg.setVisibility(View.GONE);
					}

					if (teamSettingResponse.showTeamChatHeader) {
						if (teamSettingResponse.teamChatHeaderLogoImage != null
								&& teamSettingResponse.teamChatHeaderLogoImage
										.length() > 0) {
							String strTeamChatLogoUrl = teamSettingResponse.teamChatHeaderLogoImage
									.trim();
							mAquery.id(ivTeamChatLogo).image(strTeamChatLogoUrl,
									true, true);
							ivTeamChatLogo.setVisibility(View.VISIBLE);
						}
					} else {
						ivTeamChatLogo.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFail(Exception ex) {
				if(_AbstractResourceTaker.ISDEBUG ) Log.d(this.getClass().getName(), "get team setting fail" ,
						ex);
			String strError = getResources().getString(R.string.error_unknown);
				if (ex instanceof SocketTimeoutException) {
					strError = getResources().getString(R.string.error_network_timeout);
				} else if (ex instanceof UnknownHostException) {
					strError = getResources().getString(R.string.error_no_network);
				} else if (ex instanceof SocketException) {
					strError = getResources().getString(R.string.error_network_timeout);
				} else if (ex instanceof ConnectTimeoutException) {
					strError = getResources().getString(R.string.error_network_timeout);
				}else if(ex instanceof HttpHostConnectException){
					strError = getResources().getString(R.string.error_server_maintain);
				}
			}
			
		});
	}

	private class ChatComparator implements Comparator<ChatBean> {

		@Override
		public int compare(ChatBean lhs, ChatBean rhs) {
			// Sorts ascending by getAddDate.
			return lhs.getAddDate().compareTo(rhs.getAddDate());
		}
	}


	class FDListAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		LayoutInflater inflater;
		List<ExtendedFriendUserBean> mChats;

		FDListAdapter(List<ExtendedFriendUserBean> chats) {
			inflater = getLayoutInflater();
			mChats = chats;
		}

		public void setChats(List<ExtendedFriendUserBean> chats) {
			mChats = chats;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mChats.size();
		}

		@Override
		public ExtendedFriendUserBean getItem(int position) {
			return mChats.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.listitem_tag_friend, null);
				holder = new Holder();
				holder.ivProfile = (ImageView) convertView
						.findViewById(R.id.ivProfile);
				holder.tvUsername = (TextView) convertView
						.findViewById(R.id.tvUserName);
				convertView.setTag(holder);
			} else
				holder = (Holder) convertView.getTag();
			// mAquery is a shared field. recycle binds it to this row before the profile image
			// loads, with R.drawable.icon as the fallback.
			mAquery = mAquery.recycle(convertView);
			final ExtendedFriendUserBean tempFriend = getItem(position);
			mAquery.id(holder.ivProfile).image(
					tempFriend.userImage, true, true, 0, R.drawable.icon, null,
					0, Float.MAX_VALUE);
			holder.tvUsername.setText(tempFriend.userNickName);
			convertView
					.setBackgroundColor(getResources().getColor(R.color.background_bar));
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// remove TextChangedListener first
			// get @name from edtComment
			// replace @name with nickname

			String keyword, replaceText;
			// keyword is the first word of the trimmed comment, or the whole trimmed comment if it
			// has no space.
			if (edtComment.getText().toString().trim().indexOf(" ") > -1)
				keyword = edtComment
						.getText()
						.toString()
						.trim()
						.substring(
								0,
								edtComment.getText().toString().trim()
										.indexOf(" "));
			else
				keyword = edtComment.getText().toString().trim().substring(0);

			// The watcher is detached while the text is rewritten so this edit does not trigger
			// it, then attached again.
			edtComment.removeTextChangedListener(textWatcher);

			String text = edtComment.getText().toString();

			// If the text after the keyword already starts with a space, no extra space is added.
			// Example: "@jo hi" becomes "@John hi", and "@jo" becomes "@John ". replaceFirst
			// treats keyword as a regular expression.
			if (text.replaceFirst(keyword, "").startsWith(" "))
				replaceText = "@" + getItem(position).userNickName;
			else
				replaceText = "@" + getItem(position).userNickName + " ";
			// The end of the text have space
			text = text.replaceFirst(keyword, replaceText);

			edtComment.setMentionPattern(getItem(position).userNickName);

			edtComment.gatherLinksForText(text);
			// Puts the cursor right after the inserted mention, counting from the start of the
			// text.
			edtComment.setSelection(replaceText.length());
			lvFd.setVisibility(View.GONE);
			replyid = getItem(position).userId;
			edtComment.addTextChangedListener(textWatcher);


			// Send is enabled only when text remains after the mention pattern is removed.
			String strComment = edtComment.getText().toString().trim();
			if (!TextUtils.isEmpty(replyid)) {
				strComment = strComment.replaceFirst(edtComment.getMentionPattern(), "");
			}
			if (ResourceTaker.ISDEBUG)Log.i(this.getClass().getSimpleName(), "slog: "+strComment);
			if (!TextUtils.isEmpty(strComment.trim())) {
				btnSend.setEnabled(true);
			} else {
				btnSend.setEnabled(false);
			}
		}

		class Holder {
			public ImageView ivProfile;
			public TextView tvUsername;
		}

	}

	class ChatListAdapter extends BaseAdapter implements ABNPView.OnBannerSizeChangeListener {
		LayoutInflater inflater;
		ArrayList<ChatBean> items;
		boolean hasMoreData = false;
		boolean bnCallingMore = false;
		Integer intNextPage = -1;
		
		private SparseArray<View> bannerLists = new SparseArray<View>();
		
		Activity act;
		
		public ChatListAdapter(Activity act, _AbstractChatListResponse listResponse) {
			items = listResponse.chats;
			// Sorts listResponse.chats in place, so that list is reordered too. Index 0 holds the
			// smallest add date.
			Collections.sort(items, chatComparator);

			// A negative nextPage means there is no earlier page, so no load-previous header row
			// is added.
			hasMoreData = listResponse.nextPage.intValue() >= 0;
			intNextPage = listResponse.nextPage;
			if(_AbstractResourceTaker.ISDEBUG ) Log.d(this.getClass().getName()
					, "hasMoreData: "+hasMoreData);
			this.act = act;
			inflater = act.getLayoutInflater();
		}
		
		@Override
		public int getItemViewType(int position) {
			int nType = 0;
			
			// Type 0 only exists when hasMoreData is true. Without it, position 0 is an ordinary
			// row.
			if (position == 0 && hasMoreData)
				nType = 0;
			// show load previous in the view[0]

			else if (position == getCount() - 1 )
				nType = 1; // refresh list button

			// Check if we are ad position
			else if ( !isADView(position)) {
				int realPos = getRealPosition(position);
				if(_AbstractResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "size: "+getCount()+" /position: "+position +"/ realPos: "+realPos);
				
				// An index outside items is drawn as a banner row (type 5) instead of reading past
				// the list.
				if (realPos >= items.size() || realPos < 0 )
					nType = 5; // Banner position
				else {
					ChatBean item = items.get(realPos);
					if (item.chatType.equals("EVENT"))
						nType = 2; // Event
					else if (item.chatType.equals("IMAGE"))
						nType = item.userId.equals(
								rat.getPassport().getUID()) ? 6
								: 7; // Image
					else
						nType = item.userId.equals(
								rat.getPassport().getUID()) ? 3
								: 4; // Normal
				}

			} else {
				if(_AbstractResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "position: "+position +" is ADView");
				nType = 5;
			}
			
			return nType;
		}
		
		
		@Override
		public int getViewTypeCount() {
			// Must stay above the largest type returned by getItemViewType, which is 7.
			return 8;
		}

		@Override
		public int getCount() {
			return getRealCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// items plus ads, the optional header and the footer
		private int getRealCount(){
			int size = 0;
			int listCount = items.size();
			// Below 10 items no ads are shown, only the optional header, the items and the footer.
			// At exactly 10 items the start-position ad is not counted, because it needs listCount
			// to exceed it.
			if(listCount < intAdStartPosition){
				//no ads, pure layout
				size = (hasMoreData?1:0) + listCount + 1;
			}else{
				// Integer division already rounds down. Example: 25 items with a header gives
				// adCount (25-10)/11 = 1, plus 1 for the ad at the start position, so 1+1+25+1+1 =
				// 29 rows.
				int adCount =
						(int) Math.floor((listCount - intAdStartPosition) / intAdPerItems);
				
				size = (listCount > intAdStartPosition ? 1 : 0) + adCount + listCount + (hasMoreData?1:0) + 1;
			}
			return size;
		}
		
	    // maps a list position to an index in items, counted back from the end of the list
	    private int getRealPosition(int position){
	    	int iReutn = 0;
	    	int iHasHeader = (hasMoreData?1:0);
	        int sizeWithOutHeaderFooter = getCount() - 1 + (iHasHeader==1?-1:0);
	        int i2 = getCount() - position;
	        
	        
	        int revertPosition = i2 + (iHasHeader==1?-1:0) - 1;
	        
	        int countTotalAd = (int) (sizeWithOutHeaderFooter / intAdPerItems);
	        int  real_RevertPositon = 0;
	        if(revertPosition <= intAdPerItems )	
	        {
	        	real_RevertPositon = revertPosition;
	        }else{	
	        	int test = (int) Math.floor((revertPosition-intAdPerItems) / intAdPerItems);
	        	//use revert align since with forward align we couldn't know if it is an ad view
				real_RevertPositon = (int) (revertPosition - test
						- 1 + ((revertPosition-intAdPerItems) % intAdPerItems == 0 ? 1 : 0));
				
				
	        }
	        
	        
	        
	        iReutn = sizeWithOutHeaderFooter-(real_RevertPositon) - countTotalAd - 1;
	        return iHasHeader ==1?iReutn:iReutn+1;
	    }

	    private boolean isADView(int position) {
	        // Ad slots are counted from the row just above the footer, which is index 0 (the
	        // newest chat). Ads sit at index 10, 21, 32 and so on. With 29 rows, position 17 gives
	        // index 10 and is an ad.
	        int index = getCount() - position - 1 - 1;//-1 for header, -1 for loadmore
	        return (index == intAdStartPosition || ((index > intAdStartPosition) &&
	        		((index - intAdStartPosition) % intAdPerItems == 0)));
	    }

		@Override
		public void onSizeChange(int height, ABNPView abnpView) {
			// Row height follows the height the banner reports. Notifying makes the list lay its
			// rows out again.
			abnpView.getLayoutParams().height = height;
			notifyDataSetChanged();
		}
		
		
		// reuses convertView when it has the layout of the given view type, otherwise inflates a new one
		private View getNewViewOrReuse(int viewType,View convertView) {
			boolean bnReuseView = false;
			
			
			// A view is reused only if it contains the marker view of the requested type. Types 6
			// and 7 check the same markers as 3 and 4.
			if(convertView == null){
				bnReuseView = false;
			}else if(viewType == 0){
				if(convertView.findViewById(R.id.btnLoadPrevious) != null){
					bnReuseView = true;
				}
			}else if (viewType == 1) {
				if(convertView.findViewById(R.id.btnRefreshList) != null){
					bnReuseView = true;
				}
			}else if (viewType == 2) {
				if(convertView.findViewById(R.id.txtDetail) != null){
					bnReuseView = true;
				}
			}else if (viewType == 3) {
				if(convertView.findViewById(R.id.llMyChatMessage) != null){
					bnReuseView = true;
				}
			}else if (viewType == 4) {
				if(convertView.findViewById(R.id.llOthersChatMessage) != null){
					bnReuseView = true;
				}
			}else if (viewType == 5) {
				bnReuseView = false;
			}else if (viewType == 6) {
				if(convertView.findViewById(R.id.llMyChatMessage) != null){
					bnReuseView = true;
				}
			}else if (viewType == 7) {
				if(convertView.findViewById(R.id.llOthersChatMessage) != null){
					bnReuseView = true;
				}
			}
			
			if(!bnReuseView){
				if (viewType == 0) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_header_loadprevious,
							null);
				}else if (viewType == 1) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_footer_refreshlist,
							null);
				}else if (viewType == 2) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_event,
							null);
				}else if (viewType == 3) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_mymsg,
							null);
				}else if (viewType == 4) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_chat,
							null);
				}else if (viewType == 5) {
					convertView = inflater.inflate(R.layout.listitem_adbanner, null);
				}else if (viewType == 6) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_mymsg_image,
							null);
				}else if (viewType == 7) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_chat_image,
							null);
				}
				
			}
			return convertView;
		}
	}


}
