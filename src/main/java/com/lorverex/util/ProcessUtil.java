package com.lorverex.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jsoup.Jsoup;

public class ProcessUtil {
	private static Logger log = Logger.getLogger(ProcessUtil.class);

	private static final Pattern JD_ITEM_ID = Pattern.compile("(\\d+)\\.html");
	private static final Pattern JD_PRICE = Pattern.compile("\"p\"\\s*:\\s*\"([^\"]*)\"");
	private static final Pattern TMAIL_ITEM_ID = Pattern.compile("[?&]id=(\\d+)");
	private static final Pattern TMAIL_RATE = Pattern.compile("\"rateContent\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	/**
	 * The product name entry of a spec table.
	 */
	public static String getLabelName(HashMap<String, String> table) {
		return StringUtil.fuzzyGet(table, "名称");
	}

	/**
	 * The text of the #lastCategory element given as html.
	 */
	public static String getYHDProductTypeName(String html) {
		if (html == null) {
			return null;
		}
		return Jsoup.parse(html).text().trim();
	}

	/**
	 * The price of a JD item from JD's price service, or null when it cannot be had.
	 */
	public static String getJDPriceProduct(String itemUrl) {
		Matcher id = JD_ITEM_ID.matcher(itemUrl);
		if (!id.find()) {
			return null;
		}
		try {
			Matcher price = JD_PRICE.matcher(fetch("http://p.3.cn/prices/mgets?skuIds=J_" + id.group(1)));
			return price.find() ? price.group(1) : null;
		} catch (IOException e) {
			log.warn("Could not get the price of " + itemUrl + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * The review texts of a Tmall item, or an empty list when they cannot be had.
	 */
	public static List<String> getTMailReviews(String itemUrl) {
		List<String> reviews = new ArrayList<String>();
		Matcher id = TMAIL_ITEM_ID.matcher(itemUrl);
		if (!id.find()) {
			return reviews;
		}
		try {
			Matcher rate = TMAIL_RATE.matcher(fetch("http://rate.tmall.com/list_detail_rate.htm?itemId=" + id.group(1)));
			while (rate.find()) {
				reviews.add(rate.group(1));
			}
		} catch (IOException e) {
			log.warn("Could not get the reviews of " + itemUrl + ": " + e.getMessage());
		}
		return reviews;
	}

	/**
	 * A plain URL connection, so that the http.proxyHost and http.proxyPort settings apply.
	 */
	private static String fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}
}
