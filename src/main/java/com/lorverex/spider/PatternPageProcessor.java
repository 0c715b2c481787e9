/*
 * Page processor that runs every registered PatternHandler on each downloaded page. Unless some
 * handler vetoes it, it then queues the page's links that match the target patterns, each with its
 * pattern's priority. It also holds the Site settings (user agent and optional proxy) and sums
 * per-category handle counts for the spiders.
 */
package com.lorverex.spider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.Site;
import us.codecraft.webmagic.processor.PageProcessor;

public class PatternPageProcessor implements PageProcessor {
	public static final String TARGET_PATTERN_ALL = "http://.*";

	protected List<PriorityPattern> targetPattern;
	protected ArrayList<PatternHandler> handlers = new ArrayList<PatternHandler>();
	protected Site site;

	public PatternPageProcessor() {
		this.targetPattern = new ArrayList<PriorityPattern>();
		this.site = Site.me();
		this.site.setUserAgent("Chrome/5.0.354.0");
		// The standard proxy settings, when given, serve the crawl's downloads as well.
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null) {
			// The port falls back to 80 when http.proxyPort is unset or not an integer.
			this.site.setHttpProxy(new HttpHost(proxyHost, Integer.getInteger("http.proxyPort", 80)));
		}
	}

	public void addTargetPattern(String pattern, long priority) {
		this.targetPattern.add(new PriorityPattern(pattern, priority));
	}

	public void addTargetPattern(String pattern) {
		this.targetPattern.add(new PriorityPattern(pattern, 0));
	}

	public void process(Page page) {
		boolean spawnUrl = true;

		for (PatternHandler handler : this.handlers) {
			try {
				// The non-short-circuit &= still runs every handler, and one false result turns
				// off link extraction for this page. A handler throwing IOException is printed and
				// does not veto.
				spawnUrl &= handler.handle(page);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 没有处理器要求忽略后续时，继续抽取目标链接
		if(spawnUrl){
			for (PriorityPattern pattern : this.targetPattern) {
				List<String> urls = page.getHtml().links().regex(pattern.getPattern()).all();
				page.addTargetRequests(urls, pattern.getPriority());
			}
		}
	}

	public void addHandler(PatternHandler handler) {
		this.handlers.add(handler);
	}

	public void removeHandler(PatternHandler handler) {
		this.handlers.remove(handler);
	}

	/**
	 * Returns the live list, so changes made through it change which handlers process pages.
	 */
	public List<PatternHandler> getHandlers(){
		return this.handlers;
	}

	@Override
	public Site getSite() {
		return this.site;
	}

	public int getHandlerCount(String category){
		int result = 0;
		for(PatternHandler h : this.handlers){
			// For example, two "product" handlers that handled 3 and 5 pages give 8.
			result += (h.getCategory().equals(category))?
					h.getOnHandleCount(): 0;
		}
		return result;
	}
}
