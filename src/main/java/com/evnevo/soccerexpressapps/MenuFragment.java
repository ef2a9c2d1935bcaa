/*
 * Shows a side menu of one region's leagues in a ListView and reports taps to the host activity
 * through MenuListener. onCreate reads the region type, parent name and top-level flag from the
 * arguments. When the arguments lack the league and region lists, it falls back to rat's copies.
 * It then indexes leagues by id and keeps only those listed for the chosen region. A top-level
 * menu wraps that list with header rows (left out inside LeagueInfoActivity) and footer rows that
 * open a child MenuFragment for another region. The current selection is re-read after each tap
 * and in notifyDataSetChanged, so the matching row is drawn in orange.
 */
package com.evnevo.soccerexpressapps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evnevo.soccerexpressapps.beans.LeagueBean;
import com.evnevo.soccerexpressapps.beans.LeagueList;
import com.evnevo.soccerexpressapps.beans.RegionLeagueBean;
import com.evnevo.soccerexpressapps.beans.RegionLeagueList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuFragment extends _AbstractFragment {

	/**
	 * Argument keys read in onCreate and written when a footer row builds a child menu.
	 */
	public static final String EXTRA_DATA_LEAGUELIST = "EXTRA_DATA_LEAGUE";
	public static final String EXTRA_DATA_REGIONLIST = "EXTRA_DATA_REGION";
	public static final String EXTRA_PARENT = "EXTRA_PARENT";
	public static final String EXTRA_TYPE = "EXTRA_TYPE";
	public static final String IS_PARENT = "IS_PARENT";
	/**
	 * Region type values; TYPE_HOT is used when EXTRA_TYPE is missing or empty.
	 */
	public static final String TYPE_HOT = "hot";
	public static final String TYPE_AMERICAS = "americas";
	public static final String TYPE_EURO = "europe";
	public static final String TYPE_ASIA = "asia";
	/**
	 * Keywords sent to loadImageList by the two header rows and compared with strCurrentLeagueIds
	 * to highlight them.
	 */
	public static final String MENU_ALL_WORD = "ALL";
	public static final String MENU_STARRED_WORD = "STARRED";
	/**
	 * Header positions checked in onItemClick.
	 */
	public static final int MENU_ALL = 0;
	public static final int MENU_STARRED = 1;
	MenuListener menuActivityListener;
	ListView lvMenu;
	View vwMenuBack;
	String strParent, strType;
	String[] menuHeader;
	String[] menuFooter;
	String[] menuFooterValue;
	LayoutInflater inflater;
	/**
	 * True for a top-level menu, which hides the back row and adds header and footer rows.
	 */
	boolean isParent = false;
	CategoryAdapter adapter;
	LeagueList leagueList = null;
	RegionLeagueList regionLeagueList = null;
	List<LeagueBean> filteredLeagueList = null;
	/**
	 * League beans keyed by intLeagueId as a decimal string, which matches the string ids in each
	 * region's ltLeagueList.
	 */
	Map<String, LeagueBean> mpLeague = new HashMap<String, LeagueBean>();
	Map<String, Integer> mpItemCount = new HashMap<String, Integer>();
	/**
	 * Holds either a league id as text or a keyword such as ALL or STARRED. Each row is compared
	 * against it to pick the highlighted one.
	 */
	String strCurrentLeagueIds;

	public String getParent() {
		return strParent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retaining the instance keeps the lists and the filtered result built here across
		// activity recreation.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			Bundle arg = getArguments();
			// A missing or empty type becomes TYPE_HOT, and a missing or empty parent becomes an
			// empty string.
			strType = !TextUtils.isEmpty(arg.getString(EXTRA_TYPE)) ? arg.getString(EXTRA_TYPE) : TYPE_HOT;
			strParent = !TextUtils.isEmpty(arg.getString(EXTRA_PARENT)) ? arg.getString(EXTRA_PARENT) : "";
			isParent = arg.getBoolean(IS_PARENT, false);

			if (leagueList == null) {
				try {
					leagueList = (LeagueList) arg.getSerializable(EXTRA_DATA_LEAGUELIST);
				} catch (Exception e) {
					leagueList = rat.leagueList;
				}
			}
			// A failed cast falls back to rat's list inside the catch. This second check covers a
			// missing entry, where getSerializable returns null without throwing.
			if (leagueList == null) {
				leagueList = rat.leagueList;
			}
			if (regionLeagueList == null) {
				try {
					regionLeagueList = (RegionLeagueList) arg.getSerializable(EXTRA_DATA_REGIONLIST);
				} catch (Exception e) {
					regionLeagueList = rat.regionLeagueList;
				}
			}
			if (regionLeagueList == null) {
				regionLeagueList = rat.regionLeagueList;
			}
		}
		menuHeader = getActivity().getResources().getStringArray(R.array.side_menu_header);
		menuFooter = getActivity().getResources().getStringArray(R.array.side_menu_footer);
		menuFooterValue = getActivity().getResources().getStringArray(R.array.side_menu_footer_value);
		File fleSDPath = rat.getDataDir("takerdata");
		File fleCachePath = new File(fleSDPath.getAbsolutePath() + "/menuTagCache");
		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "fleCachePath: " + fleCachePath.getAbsoluteFile());
		if (!fleCachePath.exists()) {
			fleCachePath.mkdirs();
		}
		// The id map must be filled before filterLeagues, which looks up each region's league ids
		// in it.
		for (LeagueBean bean : leagueList) {
			mpLeague.put(bean.intLeagueId + "", bean);
		}

		filteredLeagueList = filterLeagues(strType);
		// Inside LeagueInfoActivity the highlight follows a single stored league id. Elsewhere it
		// follows the user's selected ids joined into one string.
		if (getActivity() instanceof LeagueInfoActivity) {
			strCurrentLeagueIds = rat.getLeagueIdFromPreferences() + "";
		} else {
			strCurrentLeagueIds = rat.getUserSelectedLeagueIdsInString();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener is set only when the activity implements MenuListener; otherwise it stays
		// null.
		if (activity instanceof MenuListener) {
			menuActivityListener = (MenuListener) activity;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater l, ViewGroup container, Bundle savedInstanceState) {
		inflater = l;
		View vw = inflater.inflate(R.layout.fragment_menu, container, false);
		vwMenuBack = vw.findViewById(R.id.vwMenuBack);
		vwMenuBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuActivityListener.menuBackStack(strParent);
			}
		});
		// A top-level menu has nothing to go back to, so its back row is hidden.
		if (isParent) {
			vwMenuBack.setVisibility(View.GONE);
		} else {
			vwMenuBack.setVisibility(View.VISIBLE);
		}
		lvMenu = (ListView) vw.findViewById(R.id.lvMenu);
		adapter = new CategoryAdapter(getActivity());
		lvMenu.setAdapter(adapter);
		// The adapter also acts as the click listener, so the mapping from positions to sections
		// is defined in one place.
		lvMenu.setOnItemClickListener(adapter);
		return vw;
	}

	/**
	 * Lets the host refresh the highlight after the selection changes elsewhere. The redraw is
	 * skipped if onCreateView has not built the adapter yet.
	 */
	public void notifyDataSetChanged() {
		if (getActivity() instanceof LeagueInfoActivity) {
			strCurrentLeagueIds = rat.getLeagueIdFromPreferences() + "";
		} else {
			strCurrentLeagueIds = rat.getUserSelectedLeagueIdsInString();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Maps list positions onto three sections in order: header rows, then filtered leagues, then
	 * footer rows.
	 */
	private class CategoryAdapter extends BaseAdapter implements OnItemClickListener {

		AQuery aq;
		Context mContext;

		class ViewHolder {
			TextView txtMenuItemName;
			ImageView ivTagChange;
			ImageView btnNext;
		}

		public CategoryAdapter(Context ctx) {
			super();
			aq = new AQuery(ctx);
			mContext = ctx;
		}

		@Override
		public int getCount() {
			// Example outside LeagueInfoActivity with 2 headers, 5 leagues and 3 footers: a parent
			// menu has 10 rows and a child menu only the 5 leagues. Inside LeagueInfoActivity the
			// headers are dropped, giving 8 rows.
			return isParent ? (getActivity() instanceof LeagueInfoActivity ? filteredLeagueList.size() + menuFooter.length : filteredLeagueList.size() + menuHeader.length + menuFooter.length) : filteredLeagueList.size();
		}

		@Override
		public LeagueBean getItem(int position) {
			return filteredLeagueList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private boolean isHeader(int position) {
			// Headers exist only in a top-level menu outside LeagueInfoActivity, at positions 0 up
			// to menuHeader.length - 1.
			return (getActivity() instanceof LeagueInfoActivity) ? false : (isParent && position < menuHeader.length) ? true : false;
		}

		private boolean isFooter(int position) {
			// Footers are the last menuFooter.length rows; with 10 rows and 3 footers, that is
			// positions 7 to 9.
			return (isParent && position >= getCount() - menuFooter.length) ? true : false;
		}

		private int getRealPosition(int position) {
			// Subtracts the header count so the first league row maps to index 0; with 2 headers,
			// position 2 becomes league 0.
			return (getActivity() instanceof LeagueInfoActivity) ? position : isParent ? (position - menuHeader.length) : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder tag, so each branch below must set the text
			// and both icons' visibility again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_menu, parent, false);
				holder = new ViewHolder();
				holder.txtMenuItemName = (TextView) convertView.findViewById(R.id.txtMenuItemName);
				holder.ivTagChange = (ImageView) convertView.findViewById(R.id.ivTagChange);
				holder.btnNext = (ImageView) convertView.findViewById(R.id.btnNext);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Resets the colour to white before any highlight, because a recycled row may still be
			// orange from an earlier position.
			holder.txtMenuItemName.setTextColor(Color.WHITE);

			if (isHeader(position)) {
				holder.txtMenuItemName.setText(menuHeader[position]);
				holder.btnNext.setVisibility(View.GONE);
				holder.ivTagChange.setVisibility(View.VISIBLE);
				// Header icons depend on absolute position: 0 shows the matches icon and 1 the
				// starred icon.
				if (position == 0) {
					holder.ivTagChange.setImageResource(R.drawable.matches_icon);
				}
				if (position == 1) {
					holder.ivTagChange.setImageResource(R.drawable.match_starred);
				}
				if (strCurrentLeagueIds.equals(MENU_ALL_WORD) && position == 0) {
					holder.txtMenuItemName.setTextColor(mContext.getResources().getColor(R.color.highlight_orange));
				}
				if (strCurrentLeagueIds.equals(MENU_STARRED_WORD) && position == 1) {
					holder.txtMenuItemName.setTextColor(mContext.getResources().getColor(R.color.highlight_orange));
				}
			} else if (isFooter(position)) {
				// Counts the footer index from the end; with 10 rows and 3 footers, position 8
				// gives 3 - (10 - 8) = 1.
				holder.txtMenuItemName.setText(menuFooter[menuFooter.length - (getCount() - position)]);
				holder.btnNext.setVisibility(View.VISIBLE);
				holder.ivTagChange.setVisibility(View.GONE);
			} else {
				LeagueBean bean = getItem(getRealPosition(position));
				holder.txtMenuItemName.setText(bean.strShortName);
				holder.btnNext.setVisibility(View.GONE);
				// The icon is then filled with the league logo by AQuery, cached in memory and on
				// file, with R.drawable.icon as the fallback image.
				holder.ivTagChange.setVisibility(View.VISIBLE);
				((AQuery) aq.id(holder.ivTagChange)).image(bean.strPhotoUrl, true, true, 0, R.drawable.icon, null, 0, Float.MAX_VALUE);
				// The row turns orange when its id as text equals the current selection.
				if (strCurrentLeagueIds.equals("" + bean.intLeagueId)) {
					holder.txtMenuItemName.setTextColor(mContext.getResources().getColor(R.color.highlight_orange));
				}
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Header rows send the ALL or STARRED keyword, league rows send their id as text, and
			// footer rows push a child menu for the matching region.
			if (isHeader(position)) {
				if (position == MENU_ALL)
					menuActivityListener.loadImageList(MENU_ALL_WORD);
				if (position == MENU_STARRED)
					menuActivityListener.loadImageList(MENU_STARRED_WORD);
			} else if (isFooter(position)) {
				MenuFragment f = new MenuFragment();
				Bundle args = new Bundle();
				args.putBoolean(IS_PARENT, false);
				args.putString(EXTRA_PARENT, "");
				// Uses the same end-relative index as the footer label, so the label and value
				// arrays must list regions in the same order.
				args.putString(EXTRA_TYPE, menuFooterValue[menuFooterValue.length - (getCount() - position)]);
				// The loaded lists are passed to the child, so its onCreate can use them instead
				// of rat's copies.
				args.putSerializable(EXTRA_DATA_LEAGUELIST, leagueList);
				args.putSerializable(EXTRA_DATA_REGIONLIST, regionLeagueList);
				f.setArguments(args);
				menuActivityListener.changeMenu(strParent, f);
			} else {
				LeagueBean bean = getItem(getRealPosition(position));
				menuActivityListener.loadImageList(bean.intLeagueId + "");
			}
			// The selection is re-read after the listener call, then the rows are redrawn to move
			// the highlight.
			if (getActivity() instanceof LeagueInfoActivity) {
				strCurrentLeagueIds = rat.getLeagueIdFromPreferences() + "";
			} else {
				strCurrentLeagueIds = rat.getUserSelectedLeagueIdsInString();
			}
			notifyDataSetChanged();
		}

	}

	public interface MenuListener {
		public void menuBackStack(String strParent);

		public void changeMenu(String strParent, Fragment menuFragments);

		public void loadImageList(String strLeagueId);

		public boolean isHomePageForFlurry();
	}

	/**
	 * Returns the leagues of the first region whose id equals strRegion, in that region's order.
	 * Ids missing from mpLeague are skipped, and an unknown region gives an empty list.
	 */
	private List<LeagueBean> filterLeagues(String strRegion) {
		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "filterLeagues for " + strRegion);

		List<LeagueBean> filteredLeagueList = null;
		if (filteredLeagueList == null) {
			filteredLeagueList = new ArrayList<LeagueBean>();
			for (RegionLeagueBean regionLeagueBean : regionLeagueList) {
				if (regionLeagueBean.strRegionid.equals(strRegion)) {
					for (String strLeagueIdList : regionLeagueBean.ltLeagueList) {
						if (mpLeague.get(strLeagueIdList) != null)
							filteredLeagueList.add(mpLeague.get(strLeagueIdList));
					}
					// Stops at the first matching region, so any later region with the same id is
					// ignored.
					break;
				}
			}
		}
		return filteredLeagueList;
	}
}
