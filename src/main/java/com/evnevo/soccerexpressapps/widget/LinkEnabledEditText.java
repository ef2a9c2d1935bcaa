/*
 * Scans text for the configured mention, hashtags and http or https URLs, and turns each match
 * into a span: highlighted matches get an orange background, and URLs get a clickable span that
 * opens CustomWebActivity. The setters build the regexes. gatherLinksForText collects matches
 * through gatherLinks into Hyperlink records, applies them and replaces the text. The spanned copy
 * stays in linkableText, which getMentionCount rescans later, while removeMentionSpan strips
 * background highlights from the current text.
 */
package com.evnevo.soccerexpressapps.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.evnevo.soccerexpressapps.CustomWebActivity;
import com.evnevo.soccerexpressapps.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkEnabledEditText extends EditText {

	/**
	 * A click starts CustomWebActivity with the matched URL under EXTRA_URL, using the enclosing
	 * view's context; the no-argument constructor leaves the URL null.
	 */
	public class InternalURLSpan extends ClickableSpan {

		private String clickedSpan;

		public InternalURLSpan() {
		}

		public InternalURLSpan(String newClickedString) {
			clickedSpan = newClickedString;
		}

		@Override
		public void onClick(View widget) {
			Intent theIntent = new Intent(getContext(), CustomWebActivity.class);
			theIntent.putExtra("EXTRA_URL", clickedSpan);
			getContext().startActivity(theIntent);
		}
	}

	// REGEX FOR MENTIONS
	Pattern mentionPattern = Pattern.compile("(@[a-zA-Z0-9_]+)");
	
	String mentionString = "";

	// REGEX FOR HASHTAGS
	Pattern hashTagsPattern = Pattern.compile("(#[a-zA-Z0-9_-]+)");

	// REGEX for URL
	Pattern hyperLinksPattern = Pattern.compile("([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,''>\\]\\)]*[^\\. ,''>\\]\\)])");

	public interface TextLinkClickListener {
		public void onTextLinkClick(ClickableSpan span, View textView, String clickedString);
	}

	public LinkEnabledEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Replaces the default mention and hashtag regexes with empty ones, so
		// gatherLinksForText(String) skips mentions until setMentionPattern supplies one.
		mentionPattern = Pattern.compile("");
		hashTagsPattern = Pattern.compile("");
	}

	public LinkEnabledEditText(Context context) {
		super(context);
		mentionPattern = Pattern.compile("");
		hashTagsPattern = Pattern.compile("");
	}

	public void setMentionPattern(String mention) {
		// Trimming first makes a whitespace-only mention clear the pattern, just as an empty one
		// does; mentionString keeps the trimmed text.
		mention = mention.trim();
		if (TextUtils.isEmpty(mention)) {
			mentionPattern = Pattern.compile("");
			mentionString = "";
		} else {
			// The mention is matched as literal text and the "+" repeats only its last character:
			// "bob" also matches "@bobbb".
			mentionPattern = Pattern.compile("(@" + Pattern.quote(mention) + "+)");
			mentionString = "@"+mention;
		}
	}

	public String getMentionPattern() {
		return mentionString;
	}

	public void setHashTagPattern(String hashtag) {
		if (TextUtils.isEmpty(hashtag)) {
			hashTagsPattern = Pattern.compile("");
		} else {
			// The hashtag goes in unquoted, so any regex characters in it keep their regex
			// meaning.
			hashTagsPattern = Pattern.compile("(#" + hashtag + "+)");
		}
	}

	public String getHashTagPattern() {
		// Returns the regex source, while getMentionPattern returns the '@'-prefixed text instead
		// of the regex.
		return hashTagsPattern.pattern();
	}

	SpannableString linkableText;

	public void gatherLinksForText(String newText) {

		linkableText = new SpannableString(newText);
		// listOfLinks is a field that persists across calls, so clearing it keeps an earlier
		// text's spans from being applied again. Mentions are gathered before URLs, and a mention
		// inside a URL gets both spans.
		listOfLinks.clear();

		if (!TextUtils.isEmpty(mentionPattern.pattern())) {
			gatherLinks(listOfLinks, linkableText, mentionPattern, 0);
		}
		gatherLinks(listOfLinks, linkableText, hyperLinksPattern, 1);

		for (int i = 0; i < listOfLinks.size(); i++) {
			Hyperlink linkSpec = listOfLinks.get(i);
			if ((linkSpec.start <= linkableText.length()) && (linkSpec.end <= linkableText.length())) {
				linkableText.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		setText(linkableText);
	}

	public void gatherLinksForText() {

		// Works on the current text with a local list. Unlike the String overload, it also
		// collects hashtags, and it runs the mention and hashtag patterns even when they are
		// empty.
		linkableText = new SpannableString(getText());
		ArrayList<Hyperlink> listOfLinks = new ArrayList<Hyperlink>();
		
		gatherLinks(listOfLinks, linkableText, mentionPattern, 0);
		gatherLinks(listOfLinks, linkableText, hashTagsPattern, 0);
		gatherLinks(listOfLinks, linkableText, hyperLinksPattern, 1);

		for (int i = 0; i < listOfLinks.size(); i++) {
			Hyperlink linkSpec = listOfLinks.get(i);
			linkableText.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(linkableText);
	}

	private final void gatherLinks(Spannable s) {
		Pattern pattern = null;
		if (TextUtils.isEmpty(getText())) {
			pattern = Pattern.compile("");
		} else {
			pattern = Pattern.compile("(@" + getText() + "+)");
		}

		Matcher m = pattern.matcher(s);
		while (m.find()) {
			int start = m.start();
			int end = m.end();

			Hyperlink spec = new Hyperlink();
			spec.textSpan = s.subSequence(start, end);
			spec.span = new BackgroundColorSpan(getContext().getResources().getColor(R.color.highlight_orange));
			spec.start = start;
			spec.end = end;
		}
	}

	private ArrayList<Hyperlink> listOfLinks = new ArrayList<Hyperlink>();

	/**
	 * One match: its text, the span to set, and the Matcher's start (inclusive) and end
	 * (exclusive) offsets.
	 */
	class Hyperlink {
		CharSequence textSpan;
		CharacterStyle span;
		int start;
		int end;
	}

	TextLinkClickListener mListener;

	public void setOnTextLinkClickListener(TextLinkClickListener newListener) {
		mListener = newListener;
	}

	// map = 0: highlighted span, map = 1: clickable URL span
	private final void gatherLinks(ArrayList<Hyperlink> links, Spannable s, Pattern pattern, int map) {
		Matcher m = pattern.matcher(s);
		while (m.find()) {
			int start = m.start();
			int end = m.end();

			Hyperlink spec = new Hyperlink();
			spec.textSpan = s.subSequence(start, end);

			if (map == 1) {
				spec.span = new InternalURLSpan(spec.textSpan.toString());
			} else if (map == 0) {
				spec.span = new BackgroundColorSpan(getContext().getResources().getColor(R.color.highlight_orange));
			}
			spec.start = start;
			spec.end = end;

			links.add(spec);
		}
	}

	// Returns the number of matches of the mention pattern.
	public int getMentionCount() {
		// Counts against linkableText, the text from the last gatherLinksForText call, using the
		// mention pattern as it is now, so later edits to the view are not seen.
		if (linkableText == null || TextUtils.isEmpty(mentionPattern.pattern())) {
			return 0;
		}
		ArrayList<Hyperlink> listOfLinks = new ArrayList<Hyperlink>();
		gatherLinks(listOfLinks, linkableText, mentionPattern, 0);
		return listOfLinks.size();
	}

	public boolean isMentionExist() {
		return getMentionCount() > 0;
	}

	public void removeMentionSpan() {
		Editable tmpEditText = getText();
		if (tmpEditText != null) {
			// Removes every BackgroundColorSpan in the editable, not only mention ones, so hashtag
			// highlights from gatherLinksForText() are removed too.
			BackgroundColorSpan[] spans = tmpEditText.getSpans(0, tmpEditText.length(), BackgroundColorSpan.class);
			for (BackgroundColorSpan span : spans) {
				tmpEditText.removeSpan(span);
			}
		}
	}
}
