package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;

/**
 * One comment of a CommentsResponse; no screen binds its fields.
 */
public class CommentBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
