package com.evnevo.soccerexpressapps.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Small text helpers: lists from delimited text and back, a tolerant int parse, and a trim that
 * gives "" for null.
 */
public class CommonUtil {

	/**
	 * The trimmed, non-empty parts of the text between the delimiters (a plain string, not a
	 * pattern); an empty list for null.
	 */
	public static List<String> token2ListArray(String strText, String strDelim) {
		List<String> result = new ArrayList<String>();
		if (strText == null)
			return result;
		int intStart = 0;
		while (intStart <= strText.length()) {
			int intEnd = strText.indexOf(strDelim, intStart);
			if (intEnd < 0)
				intEnd = strText.length();
			String strPart = strText.substring(intStart, intEnd).trim();
			if (strPart.length() > 0)
				result.add(strPart);
			intStart = intEnd + strDelim.length();
		}
		return result;
	}

	public static Vector<String> token2Vector(String strText, String strDelim) {
		return new Vector<String>(token2ListArray(strText, strDelim));
	}

	/**
	 * The items joined with the delimiter; "" for null or empty.
	 */
	public static String vector2String(List<?> ltItems, String strDelim) {
		StringBuilder sb = new StringBuilder();
		if (ltItems != null) {
			for (Object obj : ltItems) {
				if (sb.length() > 0)
					sb.append(strDelim);
				sb.append(obj);
			}
		}
		return sb.toString();
	}

	public static int parseInt(String strValue, int intDefault) {
		try {
			return Integer.parseInt(strValue.trim());
		} catch (Exception e) {
			return intDefault;
		}
	}

	/**
	 * The trimmed text, or "" for null.
	 */
	public static String stringRefill(String strValue) {
		return strValue == null ? "" : strValue.trim();
	}
}
