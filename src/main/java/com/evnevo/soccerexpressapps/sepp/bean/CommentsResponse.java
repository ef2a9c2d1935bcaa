/*
 * Comment list response. The field named news holds CommentBean items and starts empty, with count
 * at 0.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentsResponse extends BasicResponse implements Serializable
{
   public Integer count;
   public ArrayList<CommentBean> news;
   
   public CommentsResponse(){
       count = 0;
       news  = new ArrayList<CommentBean>();   
   }
}
