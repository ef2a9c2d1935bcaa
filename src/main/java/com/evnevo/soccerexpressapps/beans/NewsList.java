/*
 * Builds a list of NewsBean objects from a parsed XML subtree. Channel, date-navigation fields and
 * the current page come from the first itemsInfo element. Page numbers come from its pagelist, and
 * each items/item element becomes one NewsBean appended in document order.
 */
package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;
import com.evnevo.soccerexpressapps.ResourceTaker;

import java.util.ArrayList;
import java.util.List;

public class NewsList extends _AbstractBeanList<NewsBean>{
	private static final long serialVersionUID = 1L;

	public static final String CHANNEL_NEWS = "global";
	public static final String CHANNEL_ARTICLE = "columns";

	public String strChannel = null;
	public String strReqDate = null;
	public String strReqWeekDay = null;
	public String strPrevDate = null;
	public String strNextDate = null;
	public String strDisplayDate = null;
	public String strNext = null;
	public List<Integer> pageList = new ArrayList<Integer>();

	public int intCurrentPage;
	
	public NewsList(_AbstractSubData xmlDoc) 
	{
		super(xmlDoc);
		
		_AbstractSubData sdItemsInfo 		= null;
		sdItemsInfo =	(_AbstractSubData) xmlDoc.getItems("", "itemsInfo").get(0);
		this.strChannel 					= sdItemsInfo.getTagText("channel");
		this.strReqDate 					= sdItemsInfo.getTagText("reqdate");
		this.strReqWeekDay 					= sdItemsInfo.getTagText("currentday");
		this.strDisplayDate 				= sdItemsInfo.getTagText("currentdate");		
		this.strPrevDate 					= sdItemsInfo.getTagText("predate");
		this.strNextDate 					= sdItemsInfo.getTagText("nextdate");
		this.strNext 						= sdItemsInfo.getTagText("next");
		// currentpage falls back to -1 when it cannot be parsed, so -1 means no current page was
		// given.
		this.intCurrentPage 				= _AbstractBean.parseInt(sdItemsInfo.getTagText("currentpage"), -1);

		// Any failure while reading the pagelist is caught, printed only when
		// ResourceTaker.ISDEBUG is set, and leaves pageList with whatever was added so far; the
		// news items below are still built.
		try{
			List<_AbstractSubData> sdPageList  = sdItemsInfo.getItems("pagelist", "page");
			for(_AbstractSubData sd : sdPageList) {
				String page = sd.getText();
				
				// non-numeric page entries are skipped
				try{
					Integer i = Integer.parseInt(page);				
					// Duplicate page numbers are dropped while first-seen order is kept, so pages
					// 1, 2, 2, 3 give [1, 2, 3].
					if (!pageList.contains(i) && i!= null)
						pageList.add(i);
				}catch(Exception e){
				}

			}	
		}catch(Exception e){
			if(ResourceTaker.ISDEBUG) e.printStackTrace();
		}

		List<_AbstractSubData> sdItemList  = xmlDoc.getItems("items", "item");
		for(_AbstractSubData sd : sdItemList) 
			this.add(new NewsBean(sd));
	}
	
}
