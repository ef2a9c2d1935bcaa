/*
 * The TextView counterpart: it colours matches of the configured mention orange and turns http or
 * https URLs into clickable spans that open CustomWebActivity. setMentionPattern builds the
 * mention regex. gatherLinksForText collects mention matches, then URL matches, through
 * gatherLinks into the shared listOfLinks, applies them to a SpannableString, keeps that in
 * linkableText and sets it as the text. gatherLinksForText does not use the hashtag pattern.
 */
package com.evnevo.soccerexpressapps.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evnevo.soccerexpressapps.CustomWebActivity;
import com.evnevo.soccerexpressapps.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkEnabledTextView extends TextView {

	/**
	 * A click starts CustomWebActivity with the matched URL under EXTRA_URL, using the enclosing
	 * view's context; each construction and each click is logged.
	 */
	public class InternalURLSpan extends ClickableSpan {
		
		private String clickedSpan;
		
		public InternalURLSpan() {
			Log.i(getClass().getSimpleName(), "log: InternalURLSpan: InternalURLSpan1");
		}
		
		public InternalURLSpan(String newClickedString) {
			Log.i(getClass().getSimpleName(), "log: InternalURLSpan: InternalURLSpan2");
			clickedSpan = newClickedString;
		}
		
		@Override
		public void onClick(View widget) {
			Log.i(getClass().getSimpleName(), "log: InternalURLSpan: onClick");
			
			Intent theIntent = new Intent(getContext(), CustomWebActivity.class);
			theIntent.putExtra("EXTRA_URL", clickedSpan);
			getContext().startActivity(theIntent);
		}
	}
	
	// REGEX FOR MENTIONS
	Pattern screenNamePattern = Pattern.compile("(@[a-zA-Z0-9_]+)");
	// REGEX FOR HASHTAGS
	Pattern hashTagsPattern = Pattern.compile("(#[a-zA-Z0-9_-]+)");
	// REGEX for URL
	Pattern hyperLinksPattern = Pattern.compile("([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,''>\\]\\)]*[^\\. ,''>\\]\\)])"); 
	
	public interface TextLinkClickListener {
		public void onTextLinkClick(ClickableSpan span, View textView, String clickedString);
	}
	
	public LinkEnabledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The mention and hashtag regexes start empty, so gatherLinksForText links only URLs until
		// setMentionPattern gets a non-empty value.
		screenNamePattern = Pattern.compile("");
		hashTagsPattern = Pattern.compile("");
	}
	
	public LinkEnabledTextView(Context context) {
		super(context);
		screenNamePattern = Pattern.compile("");
		hashTagsPattern = Pattern.compile("");
	}

	public void setMentionPattern(String mention) {
		// Unlike LinkEnabledEditText, the mention is not trimmed; it is matched as literal text and
		// the trailing "+" repeats only its last character.
		if(TextUtils.isEmpty(mention)) {
			screenNamePattern = Pattern.compile("");
		} else {
			screenNamePattern = Pattern.compile("(@" + Pattern.quote(mention) + "+)");
		}
	}

	public void setHashTagPattern(String hashtag) {
		if(TextUtils.isEmpty(hashtag)) {
			hashTagsPattern = Pattern.compile("");
		} else {
			// Not quoted, unlike the mention, so regex characters in the hashtag act as regex
			// syntax.
			hashTagsPattern = Pattern.compile("(#" + hashtag + "+)");
		}
	}

	SpannableString linkableText;
	
	public  void gatherLinksForText(String newText) {
		
		Log.i(getClass().getSimpleName(), "log: spans: pattern: "+screenNamePattern.pattern());
		
		linkableText = new SpannableString(newText);
		// Cleared first because the list field persists across calls; only matches of the new text
		// become spans, with mentions added before URLs.
		listOfLinks.clear();
		
		if(!TextUtils.isEmpty(screenNamePattern.pattern())) {
			gatherLinks(listOfLinks, linkableText, screenNamePattern, 0);
		}
		gatherLinks(listOfLinks, linkableText, hyperLinksPattern, 1);
		
		for(int i = 0; i < listOfLinks.size(); i++ ) {
			Hyperlink linkSpec = listOfLinks.get(i);
			
			if ( (linkSpec.start <= linkableText.length() ) && (linkSpec.end <= linkableText.length() )) {
				linkableText.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		Log.i(getClass().getSimpleName(), "log: spans: pattern: "+listOfLinks.size());
	    
		setText(linkableText);
	}
 
	TextLinkClickListener mListener;
	public void setOnTextLinkClickListener(TextLinkClickListener newListener) {
		mListener = newListener;
	}
	
	private ArrayList<Hyperlink> listOfLinks = new ArrayList<Hyperlink>();
	
	class Hyperlink {
		CharSequence textSpan;
		CharacterStyle span;
		int start;
		int end;
	}

	// map = 0: highlighted span, map = 1: clickable URL span
	private final void gatherLinks(ArrayList<Hyperlink> links, Spannable s, Pattern pattern, int map) {

		Matcher m = pattern.matcher(s);
		while ( m.find()) {
		    int start =    m.start();
		    int end =  m.end();

		    Hyperlink spec = new Hyperlink();
		    spec.textSpan = s.subSequence(start, end);

		    if(map == 1) {
			    spec.span = new InternalURLSpan(spec.textSpan.toString());
		    } else if(map == 0) {
			    // A foreground colour here, where the edit text uses a background colour for the
			    // same matches.
			    spec.span = new ForegroundColorSpan(getContext().getResources().getColor(R.color.highlight_orange));
		    }
		    spec.start = start;
		    spec.end = end;
            
		    links.add(spec);
		}
	}
}
