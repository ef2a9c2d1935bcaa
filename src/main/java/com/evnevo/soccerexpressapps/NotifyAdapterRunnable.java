/*
 * Tells the adapter of the list held by the callback's fragment that its data changed, so the list
 * redraws.
 */
package com.evnevo.soccerexpressapps;

class NotifyAdapterRunnable implements Runnable
{

	final CommentsCallBack	callBack;

	NotifyAdapterRunnable(CommentsCallBack callBack)
	{
		this.callBack = callBack;
	}

	@Override
	public void run()
	{
		((MatchNewsDetailFragment.NewsDetailListAdaptor) callBack.fragment.listController.getAdapter()).notifyDataSetChanged();
	}
}
