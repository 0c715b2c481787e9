/*
 * Base for URL-pattern page handlers: a handler acts only when the whole URL matches its regex,
 * and hands the work to the subclass hooks onHandle, onResult and onBatchResult.
 * PatternPageProcessor calls handle(Page) during crawling, while PatternPipeline and
 * BatchPatternPipeline call the result overloads. Atomic counters record pages handled, results
 * handled and extraction failures that subclasses signal. The spiders read these counters for
 * their reports.
 */
package com.lorverex.spider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.ResultItems;
import us.codecraft.webmagic.Task;

/**
 * 基于正则规则实现的网页数据处理基类
 *
 */
public abstract class PatternHandler {

	/**
	 * Matched with String.matches, so the regex must cover the entire URL. A trailing query string
	 * fails a pattern that does not allow for it.
	 */
	protected String pattern;
	protected java.util.Map<String, String> xpathMap;
	protected java.util.Map<String, String> patterns;
	/**
	 * Atomic counters keep increments correct when several threads call the same handler at once.
	 */
	protected AtomicInteger onHandleCount = new AtomicInteger(0);
	protected AtomicInteger onResultCount = new AtomicInteger(0);
	protected AtomicLong totalProcessTime = new AtomicLong(0);
    protected AtomicLong totalFailureCount = new AtomicLong(0);
	protected String category = "";

	protected PatternHandler(String pattern) {
		this.pattern = pattern;
	}

	public void setupXpath(Map<String, String> config) {
		this.xpathMap = config;
	}

	// 判断是否符合条件，外部可以覆写
	public boolean match(String url) {
		return url.matches(pattern);
	}

	/**
	 * handle解析网页
	 * 
	 * @param page
	 * @return boolean return="true" 抽取后返回true，并可以在后续享用解析目标网页内的url，否则false
	 */
	public boolean handle(Page page) throws IOException {
		boolean spawnUrl = true;
		// A page whose URL does not match leaves link spawning allowed and is not counted.
		if (match(page.getUrl().toString())) {
			spawnUrl = onHandle(page);
			this.onHandleCount.incrementAndGet();
		}
		return spawnUrl;
	}

	/**
	 * 重载方法，抽取结果处理
	 * 
	 * @param resultItems
	 * @param task
	 */
	public void handle(ResultItems resultItems, Task task) {
		if (match(resultItems.getRequest().getUrl().toString())) {
			onResult(resultItems, task);
			this.onResultCount.incrementAndGet();
		}
	}

	/**
	 * 只针对批量方式
	 * @param resultItems
	 * @param task
	 */
	public void handle(List<ResultItems> resultItems, Task task) {
		ArrayList<ResultItems> validItems = new ArrayList<ResultItems>();
		// onBatchResult is called even when no item matches, with an empty list. onResultCount
		// then grows by 0.
		for(ResultItems item : resultItems){
			if (match(item.getRequest().getUrl().toString())) {
				validItems.add(item);
			}
		}
		onBatchResult(validItems, task);
		this.onResultCount.addAndGet(validItems.size());
	}

	public int getOnHandleCount() {
		return this.onHandleCount.get();
	}

	public int getOnResultCount() {
		return this.onResultCount.get();
	}

	public long getAverageProcessTime() {
		// 0 while no page has been handled.
		int count = this.onHandleCount.get();
		// Integer division truncates, e.g. a total of 25 over 2 handled pages gives 12.
		return count == 0 ? 0 : this.totalProcessTime.get() / count;
	}

	public abstract boolean onHandle(Page page) throws IOException;

	public abstract void onResult(ResultItems resultItems, Task task);

	public abstract void onBatchResult(List<ResultItems> resultItems, Task task);

	public String getCategory() {
		return this.category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	protected void signalExtractionFailure(){
		this.totalFailureCount.incrementAndGet();
	}

	public long getExtractionFailureCount(){
		return this.totalFailureCount.get();
	}

	public void setPatterns(Map<String, String> map) {
		this.patterns = map;
	}
	public Map<String, String> getPatterns(){
		return this.patterns;
	}

}
