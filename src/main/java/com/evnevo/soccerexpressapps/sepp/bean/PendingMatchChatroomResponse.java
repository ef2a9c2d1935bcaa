/*
 * Extends SecrityCheckedResponse with a match chat-room pending count, which is null until set.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;

public class PendingMatchChatroomResponse extends SecrityCheckedResponse implements Serializable{

	public Integer pendingChatroomMessage;
}
