package com.evnevo.soccerexpressapps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.androidquery.AQuery;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.soccerexpressapps.sepp.bean.ChatIconBean;
import com.evnevo.soccerexpressapps.sepp.bean.ChatIconCatBean;
import com.evnevo.soccerexpressapps.sepp.bean.ChatIconPostResponse;
import com.evnevo.soccerexpressapps.sepp.bean.LiveMatchChatListResponse;
import com.evnevo.soccerexpressapps.sepp.bean._AbstractChatListResponse;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class SubChatroomActivity extends _AbstractADSlideMenuActivity implements ChatroomLeftMenuFragment.ChatroomTypeListener{

	/**
	 * These are per-request flags indexed by slot, 8 in total. The code uses slot 0 for the chat
	 * list, 2 for the match list and 4 for the chat icons.
	 */
	boolean[] isCalling = new boolean[] {false,false,false,false,false,false,false,false};
	boolean[] isCalled = new boolean[] {false,false,false,false,false,false,false,false};
	
	private ListView lvMatchList;
	_AbstractChatListResponse chatListResponse;
	LiveMatchChatListResponse liveMatchChatListResponse;
	
	AQuery mAquery;
	
	private TextView txtLiveChatroomTitle;
	
	//popupwindow emoji
	private View parent;
	private PopupWindow popupWindowEmoji;
	private View popUpViewEmoji;
	
	private LinearLayout llMatchChatEventBar;
	
	//----- DATA STRUCTURE -----//
	private boolean isMatchChatroom = true;
	private boolean isTeamChatroom = false;
	private boolean isMatchChatroomFromGlobal = false;
	private boolean isMatchChatroomFromFanPage = false;
	private boolean isMatchChatroomFromMatch = false;
	/**
	 * -1 means no match has been chosen yet.
	 */
	private long intMatchId = -1;
	//----- END DATA STRUCTURE -----//
	
	private int intChatIconCatCurIndex = -1;
	private int intChatIconCallLimited = 2;
	private int intChatIconCalledCount = 0;
	
	List<ChatIconCatBean> iconCatList = null;
	
	private void checkGetMatchListCompleted(){
		// This runs only after the match-list request (slot 2) has been marked done. All view work
		// is posted through _Handler.
		if(isCalled[2] )
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					String[] matchid=null,timing=null,teama=null,teamb=null;
					Boolean[] isHot = null;
					
					if(liveMatchChatListResponse.matchlist.size() >= 0){
						matchid = new String[liveMatchChatListResponse.matchlist.size()];
						timing = new String[liveMatchChatListResponse.matchlist.size()];
						teama = new String[liveMatchChatListResponse.matchlist.size()];
						teamb = new String[liveMatchChatListResponse.matchlist.size()];
						isHot = new Boolean[liveMatchChatListResponse.matchlist.size()];
						
						for(int i=0;i<liveMatchChatListResponse.matchlist.size();i++){							
							matchid[i] =""+ liveMatchChatListResponse.matchlist.get(i).matchid;
							timing[i] = liveMatchChatListResponse.matchlist.get(i).timing;
							teama[i] = liveMatchChatListResponse.matchlist.get(i).teama;
							teamb[i] = liveMatchChatListResponse.matchlist.get(i).teamb;
							isHot[i] = liveMatchChatListResponse.matchlist.get(i).hot;
						}
					}
					
	        		// The entry mode decides what loads. From the global view, the first live
	        		// match in the list is opened. From a fan page or a match view, the intMatchId
	        		// already set is used. A team chatroom loads its own data. Any other
	        		// combination shows an error and goes back.
	        		if(isMatchChatroom && isMatchChatroomFromGlobal){
	        			//#3a Show Match Chatroom from Global View
	        			if(matchid.length > 0){
	        				String strLiveMatchTitle = getResources().getString(R.string.btnLiveChat);
	            			txtLiveChatroomTitle.setText(strLiveMatchTitle);
	            			intMatchId = liveMatchChatListResponse.matchlist.get(0).matchid;
	            			
	            			getMatchDetail(intMatchId);
	        			}else{
	        				// With no live match there is nothing to open. The event bar is hidden
	        				// and a non-cancelable dialog closes the activity when confirmed.
	        				llMatchChatEventBar.setVisibility(View.GONE);
	        				
	        				AlertDialog.Builder builder = new AlertDialog.Builder(_self);
	    		            builder.setMessage(getResources().getString(R.string.nolivematch));
	    		            
	    		            builder.setPositiveButton(getResources().getString(R.string.btnConfirm), new DialogInterface.OnClickListener() {
	    					    public void onClick(DialogInterface dialog, int id) {
	    					    	finish();
	    					    }
	    					});
	    		            
	    		            AlertDialog alertDialog = builder.create();
	    		            alertDialog.setCancelable(false);
	    		            alertDialog.show();
	        			}
	        		}else if(isMatchChatroom && isMatchChatroomFromFanPage){
	        			//#3b Show Match Chatroom from FanPage View
	        			getMatchDetail(intMatchId);
	        		}else if(isMatchChatroom && isMatchChatroomFromMatch){
	        			//#3c Show Match Chatroom from Match View
	        			getMatchDetail(intMatchId);
	        		}else if(isTeamChatroom){
	        			//#3d Show Team Chatroom
	        			initData();
	        		}else{
	        			AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
						builder.setMessage(R.string.error_unknown)
						       .setCancelable(false)
						       .setPositiveButton(getResources().getString(R.string.btnConfirm), new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   onBackPressed();
						           }
						       });
		            	AlertDialog alert = builder.create();
		            	alert.show();
	        		}
	        		
	        		// This is a final copy so the click listener can capture it. Ids are held as
	        		// strings for the adapter and parsed back to long for the intent extra.
	        		final String[] intmatchid = matchid;
	            	MatchSchduleListSingle adapter = new MatchSchduleListSingle(SubChatroomActivity.this, matchid, timing, teama, teamb, isHot);
	            	lvMatchList.setAdapter(adapter);
	            	lvMatchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        			@Override
	        			public void onItemClick(AdapterView<?> parent,View view, int position, long id){
	        				//#1 go to ChatRoom
	        				Intent intent = new Intent(getParentActivity(), SubChatroomActivity.class);
	        				intent.putExtra("EXTRA_MATCHID", Long.parseLong(intmatchid[position]));
	        				startActivity(intent);
	        			}
	        		});
				}
			});
	}

	private void checkChatIconCompleted(){
		if(ResourceTaker.ISDEBUG)Log.d(getClass().getName(), "checkCompleted: " + isCalled[0]);
		if(isCalled[4] && isCalled[4])
			_Handler.post(new Runnable() {
				public void run() {
					// This does nothing until the icon categories have arrived and the emoji popup
					// exists.
					if(iconCatList==null || popupWindowEmoji == null)return;
					
					//set icon category name
					final TextView[] catTextView = new TextView[] {
							(TextView) popUpViewEmoji.findViewById(R.id.btnChatIconCat1),
							(TextView) popUpViewEmoji.findViewById(R.id.btnChatIconCat2),
							(TextView) popUpViewEmoji.findViewById(R.id.btnChatIconCat3)
							};
					
					// Tabs with no matching category are hidden. For example, with 2 categories
					// only the third tab is gone.
					if(iconCatList.size()<catTextView.length){
						for(int i = iconCatList.size();i<catTextView.length;i++){
							catTextView[i].setVisibility(View.GONE);
						}
					}
					
					if(iconCatList.size() > 0){
						int intIndex = 0;
						for(final ChatIconCatBean iconCat :iconCatList){
							final int intChatIconCatIndex = intIndex;
							View.OnClickListener ocl = new View.OnClickListener() {
								public void onClick(View v) {
									// Tapping the category that is already shown does nothing, so
									// its grid is not rebuilt and its icons are not reloaded.
									if(intChatIconCatCurIndex != intChatIconCatIndex){
										final int intNumberOfColsPerRow = 4;
										
										//clear scroll view
										ScrollView scView = (ScrollView) popUpViewEmoji.findViewById(R.id.scrollView_emoji);
										// The previous category's grid is removed before the new
										// one is built, so the grids do not stack.
										scView.removeAllViews();
										LinearLayout llRows = new LinearLayout(_self);
										llRows.setOrientation(LinearLayout.VERTICAL);
										
										int intIndex = 0;
										
										LinearLayout llCol = new LinearLayout(_self);
						                llCol.setOrientation(LinearLayout.HORIZONTAL);
						                llRows.addView(llCol,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
										
										for(final ChatIconBean chatIcon :iconCat.iconlist){
											LinearLayout.LayoutParams llImageView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
											// Weight 1 on every cell, blanks included, splits each
											// row evenly into four.
											llImageView.weight = 1;
											ImageView imageView = new com.evnevo.AndroidApp.Widget.ImageView(_self);
											imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
											llCol.addView(imageView,llImageView);
											
											// The thumbnail is loaded through AQuery with memory
											// and file caching both on.
											mAquery.id(imageView).image(chatIcon.thumbnailurl, true, true);
											imageView.setOnClickListener(new View.OnClickListener() {
												public void onClick(final View v) {
													// Icons are only posted inside a match chatroom with
													// a real match id. intMatchId starts at -1 and fails
													// this check.
													if(isMatchChatroom && intMatchId > 0){
														if(rat.getPassport().isMPassportLogin()){
															// At most intChatIconCallLimited (2) icon posts may
															// be pending at once. The counter is raised here,
															// before the async call, and lowered in both
															// recivedData and onFail, so a failed post also
															// frees its slot. Taps beyond the limit are ignored
															// silently.
															if(intChatIconCalledCount < intChatIconCallLimited){
																intChatIconCalledCount++;
																
																//icon slide out to fragment
																FragmentManager fragMgr = getSupportFragmentManager();
																Fragment fragment = fragMgr.findFragmentById(R.id.fragment_place);
																// The icon animates into the fragment only if one is
																// already showing. On the first post, the fragment
																// is created in the success callback instead.
																if(fragment instanceof SubChatroomEmojiFragment){
																	((SubChatroomEmojiFragment) fragment).addIcon(chatIcon.url);
																}
																v.startAnimation(AnimationUtils.loadAnimation(_self, R.anim.chaticon_click));
																
																//CALL AS AN ASYNC METHOD
																rat.getPassport().chatroomMatchIconChat("" + intMatchId,chatIcon.chaticonid, new BasicCallBack<ChatIconPostResponse>() {
																	public void recivedData(final ChatIconPostResponse response) {
																		intChatIconCalledCount--;
																		
																		//get last event id
																		FragmentManager fragMgr = getSupportFragmentManager();
																		Fragment fragment = fragMgr.findFragmentById(R.id.fragment_place);
																		// If the emoji fragment already exists, it only gets
																		// the latest event id. Otherwise a new one is
																		// created, sized to the display and bound to this
																		// match.
																		if(fragment instanceof SubChatroomEmojiFragment){
																			((SubChatroomEmojiFragment) fragment).setEventId(response.lasteventid);
																		}else{
																			//show emoji frame
																			Display display = getWindowManager().getDefaultDisplay();
																	        Point size = new Point();
																	        display.getSize(size);
																	        
																	        SubChatroomEmojiFragment emojiFragment = SubChatroomEmojiFragment.newInstance(intMatchId, size.x, size.y);
																	        fragMgr.beginTransaction().add(R.id.fragment_place, emojiFragment).commit();
																		}
																	}
																	
																	@Override
																	public void onFail(final Exception ex) {
																		intChatIconCalledCount--;
																		_Handler.post(new Runnable() {
																			@Override
																			public void run() {
																				// MPassportException carries its own message from
																				// the server. The other listed network errors map to
																				// fixed strings. Any other exception keeps the
																				// unknown-error text.
																				String strMessage = getResources().getString(R.string.error_unknown);
																				
																				if(ex instanceof MPassportException){
																					MPassportException e = (MPassportException) ex;
																					strMessage = e.getErrorMessage();
																				}else if (ex instanceof SocketTimeoutException) {
																					strMessage = getResources().getString(R.string.error_network_timeout);
																				} else if (ex instanceof UnknownHostException) {
																					strMessage = getResources().getString(R.string.error_no_network);
																				} else if (ex instanceof SocketException){
																					strMessage = getResources().getString(R.string.error_network_timeout);
																				} else if (ex instanceof ConnectTimeoutException){
																					strMessage = getResources().getString(R.string.error_network_timeout);
																				} else if (ex instanceof HttpHostConnectException){
																					strMessage = getResources().getString(R.string.error_server_maintain);
																				}
																				
																				Toast.makeText(_self, strMessage, Toast.LENGTH_SHORT).show();
																			}
																		});
																	}
																});
															}
														}else{
															// A user who is not logged in is sent to login
															// instead, and nothing is posted.
															rat.gotoFBLoginActivity(_self, false);
														}
													}
												}
											});
											
											intIndex++;
											
											// A new row starts after every fourth icon, but not
											// after the last one, so no empty row is left at the
											// bottom. For example, 8 icons fill two rows: at the
											// 8th icon intIndex equals the list size, so no third
											// row is opened.
											if(intIndex % intNumberOfColsPerRow == 0 && iconCat.iconlist.size() != intIndex){
												llCol = new LinearLayout(_self);
												llCol.setOrientation(LinearLayout.HORIZONTAL);
												llRows.addView(llCol,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
											}
										}
										
										//set blank cell for last row
										if(intIndex % intNumberOfColsPerRow != 0){
											// This pads the last row with blank weighted cells so
											// its icons line up with the columns above. For
											// example, 6 icons leave 6 % 4 = 2 cells in the last
											// row, so 2 blanks are added. Nothing is added when
											// the count is a multiple of 4.
											for(int intFillCount=0;intFillCount<(intNumberOfColsPerRow - (intIndex % intNumberOfColsPerRow));intFillCount++){
												LinearLayout.LayoutParams llImageView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
												llImageView.weight = 1;
												ImageView imageView = new com.evnevo.AndroidApp.Widget.ImageView(_self);
												imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
												llCol.addView(imageView,llImageView);
											}
										}
										
										scView.addView(llRows);
										
										//set effect
										if(intChatIconCatCurIndex!=-1 && intChatIconCatCurIndex!=intChatIconCatIndex){
											int intHighlightedColor = catTextView[intChatIconCatCurIndex].getCurrentTextColor();
											
											catTextView[intChatIconCatCurIndex].setTextColor(catTextView[intChatIconCatIndex].getCurrentTextColor());
											catTextView[intChatIconCatIndex].setTextColor(intHighlightedColor);
										}
										
										intChatIconCatCurIndex = intChatIconCatIndex;
									}
								}
							};
							
							catTextView[intIndex].setOnClickListener(ocl);
							catTextView[intIndex].setText(iconCat.name);

							// The first category is selected by calling its listener directly.
							// This builds the initial grid and moves intChatIconCatCurIndex from
							// -1 to 0.
							if(intIndex == 0){
								ocl.onClick(catTextView[intIndex]);
							}
							intIndex++;
						}
					}
				}
			});
	}
	
	private void refreshData(){
		if(ResourceTaker.ISDEBUG)Log.d(getClass().getName(), "refreshData called");
		// Slot 0's flags and the cached response are cleared before initData, so initData fetches
		// the chat list again instead of reusing it.
		isCalling[0] = false;
		isCalled[0] = false;
		chatListResponse = null;
		initData();
	}

	@Override
	public void onCheckChange(boolean isFriends, boolean isUser, boolean isNews) {
		if(ResourceTaker.ISDEBUG)Log.d(this.getClass().getSimpleName(), "log: isAllChecked: " + isFriends + ", " + isUser + ", " + isNews);
	}
	
}
