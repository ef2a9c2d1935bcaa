package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;

/**
 * One comment of a CommentsResponse, as the comment rows of the detail lists show it: who wrote it,
 * when (the passport's date text) and what.
 */
public class CommentBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String userNickName;
	public String comment;
	public String addDate;
}
