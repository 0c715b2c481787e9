/*
 * Reads 1号店 review pages into review records. onHandle pulls up to 20 rows from the review table
 * and keeps those with both a nickname and a time. It queues the next page by raising the page
 * number in the URL, and a page with no kept rows cancels that request, which ends the paging.
 * onBatchResult turns each kept row into a Review and drops rows with an unparsable date, blank
 * content or an existing match in Solr. It sends the rest in one update.
 */
package com.lorverex.spider.handler.yhd;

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

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jsoup.Jsoup;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.Request;
import us.codecraft.webmagic.ResultItems;
import us.codecraft.webmagic.Task;

public class YhdReviewHandler extends PatternHandler {

	/**
	 * Logs under the product handler's logger name.
	 */
	private static Logger log = Logger.getLogger(YhdProductHandler.class);

	Pattern idPattern = Pattern.compile("[0-9].*\\.html");
	/**
	 * Finds the page number in the URL as digits followed by "--", e.g. "12--" in a review URL.
	 */
	Pattern pagePattern = Pattern.compile("[0-9]+--");
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	public YhdReviewHandler() {
		super("http://club.yhd.com/review/.*");
		category = "review";
	}

	@Override
	public boolean onHandle(Page page) {

		log.debug(this + " handling " + page.getUrl());

		Matcher matcher = pagePattern.matcher(page.getUrl().toString());

		// queue the next review page by incrementing the "<n>--" part of the URL
		if (matcher.find()) {
			String rawPageNumber = matcher.group(0);
			// Drops the trailing "--" to get the number: "12--" gives 12, and the next request
			// replaces every "12--" in the URL with "13--".
			int pageNumber = Integer.parseInt(rawPageNumber.substring(0, rawPageNumber.length() - 2));
			page.addTargetRequest(new Request(
					page.getUrl().toString().replace(rawPageNumber, (pageNumber + 1) + "--")).setPriority(5));
		}

		String nickname = "";
		String time = "";
		List<Product_evaluation> list = new ArrayList<Product_evaluation>();

		// Table rows 1 through 20 are read; rows absent from the page give empty text.
		for (int i = 1; i < 21; i++) {
			nickname = Jsoup.parse(StringUtils.defaultString(page.getHtml()
					.xpath("//*[@id=\"comParamId\"]/div[7]/div[1]/table/tbody/tr[" + i + "]/td[4]/a/span").toString()))
					.text();

			time = Jsoup.parse(StringUtils.defaultString(page.getHtml()
					.xpath("//*[@id=\"comParamId\"]/div[7]/div[1]/table/tbody/tr[" + i + "]/td[5]").toString())).text();

			if (nickname == null)
				break;

			// Rows missing either a nickname or a time are skipped, so a short page yields fewer
			// entries.
			if ((nickname != null && !"".equals(nickname.trim())) && (time != null && !"".equals(time.trim()))) {

				Product_evaluation p = new Product_evaluation();

				// The product heading is the same for every row of the page.
				p.setProduct_type(Jsoup.parse(StringUtils.defaultString(page.getHtml()
						.xpath("//*[@id=\"comParamId\"]/div[6]/div[2]/div[2]/h1/a").toString())).text());

				p.setEvaluation_content(Jsoup
						.parse(StringUtils.defaultString(
								page.getHtml()
										.xpath("//*[@id=\"comParamId\"]/div[7]/div[1]/table/tbody/tr[" + i
												+ "]/td[3]/div/a/text()")
										.toString()))
						.text());

				p.setNickname(
						Jsoup.parse(StringUtils.defaultString(page.getHtml()
								.xpath("//*[@id=\"comParamId\"]/div[7]/div[1]/table/tbody/tr[" + i + "]/td[4]/a/span")
								.toString())).text());

				p.setEvaluation_time(
						Jsoup.parse(StringUtils.defaultString(
								page.getHtml().xpath("//*[@id=\"comParamId\"]/div[7]/div[1]/table/tbody/tr[" + i
										+ "]/td[5]").toString()))
								.text());

				list.add(p);
			}
		}

		page.putField("list", list);

		// clear removes every request queued on this page, which here is the next-page request
		// added above.
		if (list.isEmpty()) {
			signalExtractionFailure();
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

		// A null batch returns before any time is counted.
		if (results == null)
			return;

		List<Review> reviews = new ArrayList<Review>();

		for (ResultItems item : results) {
			ArrayList<Product_evaluation> list = item.get("list");
			if (list != null) {
				for (Product_evaluation model : list) {

					Review review = new Review();

					review.setId(UUID.randomUUID().toString());
					review.setProductName(model.getProduct_type());
					review.setSource("一号店");
					try {
						// Only yyyy-MM-dd is accepted. A review whose time does not parse is
						// skipped; the rest of the batch is kept.
						review.setPublishTime(formatter.parse(model.getEvaluation_time()).getTime());
					} catch (ParseException e) {
						log.error(e.getMessage(), e);
						continue;
					}

					review.setContent(model.getEvaluation_content());
					review.setPublisher(model.getNickname());

					// One Solr lookup per review; a review is kept only when the count is zero and
					// its content is not blank. Duplicates inside one batch are not caught,
					// because nothing is written until after the loop.
					long exist = SolrClient.getInstance().isReviewExist(review);

					if (StringUtils.isNotBlank(review.getContent()) && exist == 0) {
						reviews.add(review);
					}

				}

			}
		}

		// All new reviews go to Solr in one call; an empty batch sends nothing.
		if (reviews.size() > 0)
			SolrClient.getInstance().updateReviews(reviews);

		long elapsed = System.currentTimeMillis() - startTime;
		totalProcessTime.addAndGet(elapsed);
		log.info("onBatchResult() handled " + results.size() + " item(s) in " + elapsed + " ms");
		log.info(reviews.size() + " new records added.");
	}

}
