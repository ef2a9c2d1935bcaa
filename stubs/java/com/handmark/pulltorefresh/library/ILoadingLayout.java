// Stand-in (stubs/java) for Android-PullToRefresh, which no registry serves; not the real library.
package com.handmark.pulltorefresh.library;

/**
 * Stand-in for the pull-to-refresh library's loading layout labels.
 */
public interface ILoadingLayout {
	public void setPullLabel(CharSequence pullLabel);
}
