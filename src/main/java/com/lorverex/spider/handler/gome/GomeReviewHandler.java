/*
 * Scrapes paged review lists on gome.com.cn and stores new reviews in Solr. onHandle reads up to
 * 20 reviews from a page into the "list" field and queues the next page by raising the number
 * before ".html". If a page has no reviews, it signals a failed extraction and drops the queued
 * request. onBatchResult turns each stored review into a Review with the source 国美在线, drops blank
 * and already-indexed ones and sends the rest in one update.
 */
package com.lorverex.spider.handler.gome;

import com.lorverex.analysis.http.SolrClient;
import com.lorverex.analysis.model.Review;
import com.lorverex.spider.PatternHandler;
import com.lorverex.spider.model.Product_evaluation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.Request;
import us.codecraft.webmagic.ResultItems;
import us.codecraft.webmagic.Task;

public class GomeReviewHandler extends PatternHandler {
	private static Logger log = Logger.getLogger(GomeReviewHandler.class);
	/**
	 * Parses review times; text in any other layout falls back to the current time in
	 * onBatchResult.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	Pattern idPattern = Pattern.compile("[0-9].*\\.html");
	Pattern pagePattern1 = Pattern.compile("[0-9]+--");
	/**
	 * The digits right before ".html" form the page number.
	 */
	Pattern pagePattern = Pattern.compile("[0-9]+\\.html");

	public GomeReviewHandler() {
		// Handles only review URLs with "-0-" after the product number and tags its results as
		// "review".
		super("http://www.gome.com.cn/reviews/[0-9]*-0-.*");
		category = "review";
	}

	/**
	 * 列表页一共有20条评论 advList为评论列表id
	 * 
	 */
	@Override
	public boolean onHandle(Page page) {
		log.debug(this + " handling " + page.getUrl());
		// 提取url里的页数 +1 加入待抓取请求
		Matcher matcher = pagePattern.matcher(page.getUrl().toString());
		// find() returns the first run of digits followed by ".html". For example,
		// "…/reviews/123-0-2.html" gives "2.html", then 2, and queues "…-0-3.html" at priority 5.
		if (matcher.find()) {
			String rawPageNumber = matcher.group(0);
			int pageNumber = Integer.parseInt(rawPageNumber.substring(0,
					rawPageNumber.length() - 5));
			page.addTargetRequest(new Request(page.getUrl().toString()
					.replace(rawPageNumber, pageNumber + 1 + ".html"))
					.setPriority(5));
		}
		// These are reassigned for each of the 20 list slots, so a missing slot reads as null or
		// blank and is skipped.
		String nickname = null;
		String time = null;
		String content = null;
		List<Product_evaluation> list = new ArrayList<Product_evaluation>();
		// 获取20条评论数据
		for (int i = 1; i <= 20; i++) {
			nickname = page.getHtml()
					.xpath(String.format(
							"//*[@id=\"advList\"]/li[%d]/div[1]/p[1]/text()", i))
					.toString();
			time = page.getHtml()
					.xpath(String.format(
							"//*[@id=\"advList\"]/li[%d]/div[2]/div[1]/span[2]/a/text()", i))
					.toString();
			content = page.getHtml()
					.xpath(String.format(
							"//*[@id=\"advList\"]/li[%d]/div[2]/div[2]/div[2]/span/text()", i))
					.toString();
			// A review is kept only when its nickname, time and content are all non-blank.
			if (nickname != null && !"".equals(nickname.trim()) && time != null
					&& !"".equals(time.trim()) && content != null
					&& !"".equals(content.trim())) {
				// 数据入库
				Product_evaluation p = new Product_evaluation();
				// The product name comes from the page's breadcrumb, so every review on the page
				// shares it.
				p.setProduct_type(page.getHtml()
						.xpath("/html/body/div[3]/div/a[5]/text()").toString());
				p.setProduct_price("");
				p.setEvaluation_content(content);
				p.setNickname(nickname);
				p.setEvaluation_time(time);
				list.add(p);
			}
		}
		// The list is stored even when empty, so onBatchResult always finds the field for this
		// page.
		page.putField("list", list);
		// Only a page without any review signals failure; a page with fewer than 20 does not.
		if (list.isEmpty()) {
			this.signalExtractionFailure();
			// A page without reviews is past the last one, so its next page is not queued.
			page.getTargetRequests().clear();
		}
		return false;
	}

	@Override
	public void onResult(ResultItems result, Task task) {
	}

	@Override
	public void onBatchResult(List<ResultItems> results, Task task) {

		long startTime = System.currentTimeMillis();

		// A null batch returns before any timing is recorded.
		if (results == null) {
			return;
		}
		List<Review> reviews = new ArrayList<>();
		for (ResultItems item : results) {
			ArrayList<Product_evaluation> list = item
					.get("list");
			if (list != null) {
				for (Product_evaluation model : list) {
					Review review = new Review();
					// Each review gets a fresh random id, so duplicates are found by
					// isReviewExist, not by id.
					review.setId(UUID.randomUUID().toString());
					review.setProductName(model.getProduct_type());
					review.setSource("国美在线");
					try {
						// A time such as "2016-05-01 12:30:00" becomes epoch milliseconds; any
						// other layout uses the batch time instead.
						review.setPublishTime(formatter.parse(
								model.getEvaluation_time()).getTime());
					} catch (ParseException e) {
						review.setPublishTime(System.currentTimeMillis());
					}
					review.setContent(model.getEvaluation_content());
					review.setPublisher(model.getNickname());
					// A count above zero means Solr already has this review, so it is not added
					// again.
					long exist = SolrClient.getInstance().isReviewExist(review);
					if (StringUtils.isNotBlank(review.getContent())&&exist <= 0) {
						reviews.add(review);
					}
				}
			}
		}
		// Solr is called only when at least one new review is left.
		if(reviews.size()>0)
			SolrClient.getInstance().updateReviews(reviews);
		long elapsed = System.currentTimeMillis() - startTime;
		totalProcessTime.addAndGet(elapsed);
		log.info("onBatchResult() handled " + results.size() + " item(s) in "
				+ elapsed + " ms");
	}

}
