/*
 * Records a plain-text snapshot of each matching page, with its title and body, and saves the
 * whole batch to Solr as trend data. onHandle puts "title" and "content" fields on the page.
 * onBatchResult turns each result into a WebpageSnapshot, using the request URL and the current
 * time.
 */
package com.lorverex.spider.handler;

import com.lorverex.analysis.http.SolrClient;
import com.lorverex.analysis.model.WebpageSnapshot;
import com.lorverex.spider.PatternHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.ResultItems;
import us.codecraft.webmagic.Task;

public class WebpageSnapshotHandler extends PatternHandler {
	Logger log = LoggerFactory.getLogger(WebpageSnapshotHandler.class);
	
	public WebpageSnapshotHandler() {
		this("http://.*");
	}
	
	protected WebpageSnapshotHandler(String pattern) {
		super(pattern);
	}
	
	@Override
	public boolean onHandle(Page page) {
		// The text() step returns only the title's text nodes; a page with no title stores ""
		// instead of null.
		page.putField("title", StringUtils.defaultString(page.getHtml().xpath("/html/head/title/text()").toString()));
		// The body is reduced to plain text and trimmed, so a page with no text stores "".
		page.putField("content", StringUtils.trimToEmpty(Jsoup.parse(
				StringUtils.defaultString(page.getHtml().getText())).text()));
		return true;
	}

	@Override
	public void onResult(ResultItems result, Task task) {
	}

	@Override
	public void onBatchResult(List<ResultItems> results, Task task) {
		long startTime = System.currentTimeMillis();
		List<WebpageSnapshot> snapshots = new ArrayList<>();
		for (ResultItems item : results) {
			WebpageSnapshot snapshot = new WebpageSnapshot();
			// The URL comes from the request, and every snapshot in the batch gets a time taken
			// while the batch is being built.
			snapshot.setUrl(item.getRequest().getUrl());
			snapshot.setUpdateTime(System.currentTimeMillis());
			snapshot.setTitle(item.get("title"));
			snapshot.setContent(item.get("content"));
			snapshots.add(snapshot);
		}
		SolrClient.getInstance().updateTrend(snapshots);
		long elapsed = System.currentTimeMillis() - startTime;
		log.info("onBatchResult() handled " + results.size() + " item(s) in " + elapsed + " ms");
	}
	
}
