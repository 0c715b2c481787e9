package com.lorverex.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlRegexpUtil {

	private static final Pattern IMG_SRC = Pattern.compile(
			"<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);

	/**
	 * The src of the first img tag, or null when there is none.
	 */
	public static String getOneImgSrc(String html) {
		if (html == null) {
			return null;
		}
		Matcher m = IMG_SRC.matcher(html);
		return m.find() ? m.group(1) : null;
	}
}
