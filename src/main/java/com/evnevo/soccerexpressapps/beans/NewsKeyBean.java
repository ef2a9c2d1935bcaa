package com.evnevo.soccerexpressapps.beans;

import java.io.Serializable;

/**
 * Key of NewsListTaker: a channel (NewsList.CHANNEL_NEWS / CHANNEL_ARTICLE) and a page.
 */
public class NewsKeyBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String channel = null;
	/**
	 * null for the first page.
	 */
	public Integer page = null;
	public String next = null;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NewsKeyBean)) {
			return false;
		}
		NewsKeyBean k = (NewsKeyBean) o;
		return eq(channel, k.channel) && eq(page, k.page) && eq(next, k.next);
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(new Object[] { channel, page, next });
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
