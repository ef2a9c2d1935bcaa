package com.evnevo.soccerexpressapps;

import android.os.Bundle;

/**
 * A match list that can be given new filters (the MatchListFragment argument keys) or be
 * reloaded.
 */
public interface _InterfaceUpdateMatchListListener {

	public void updateMatchListData(Bundle bundle);

	public void reload();
}
