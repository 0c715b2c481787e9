/*
 * Extracts up to 20 reviews from a review listing page, queues the following page by incrementing
 * the number before "--" in the URL, and stops paging when a page yields no reviews. The batch
 * callback converts the extracted records into Review objects, drops those Solr already holds or
 * with blank content, and sends the rest to Solr in one update.
 */
package com.lorverex.spider.handler.suning;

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

public class SuningReviewHandler extends PatternHandler {
    private static Logger log = Logger.getLogger(SuningReviewHandler.class);
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Matches digits followed by "--", the page number part of a review listing URL; only the
     * first match is used.
     */
    Pattern pagePattern = Pattern.compile("[0-9]+--");
    private static String SITE_NAME = "苏宁易购";

    public SuningReviewHandler() {
        super("http://zone.suning.com/review/product_review/.*");
        category = "review";
    }

    @Override
    public boolean onHandle(Page page) {
        log.debug(this + " handling " + page.getUrl());

        Matcher m = pagePattern.matcher(page.getUrl().toString());
        String rawPageNumber;
        String pageNumber;
        if (m.find()) {
            rawPageNumber = m.group(0);
            // For a URL containing "3--", the group is "3--", pageNumber is "3", and the queued
            // URL has "3--" replaced by "4--"; replace acts on every occurrence of that text in
            // the URL.
            pageNumber = rawPageNumber.substring(0, rawPageNumber.length() - 2);
            page.addTargetRequest(new Request(page.getUrl().toString().replace(rawPageNumber, Integer.parseInt(pageNumber) + 1 + "--")).setPriority(5));
        }
        String nickname = null;
        String time = null;
        String content = null;
        List<Product_evaluation> list = new ArrayList<Product_evaluation>();
        // Checks the first 20 review blocks by position; any block lacking a nickname, time or
        // content, including positions past the last review, is skipped.
        for (int i = 1; i <= 20; i++) {
            nickname = page.getHtml().xpath(String.format("//*[@id=\"pingjia_tab_box\"]/div[1]/div[%d]/div[3]/p/span/text()", i)).toString();
            time = page.getHtml().xpath(String.format("//*[@id=\"pingjia_tab_box\"]/div[1]/div[%d]/div[4]/ul[1]/li/div/p[1]/em/text()", i)).toString();
            content = page.getHtml().xpath(String.format("//*[@id=\"pingjia_tab_box\"]/div[1]/div[%d]/div[4]/ul[1]/li/div/p[1]/text()", i)).toString();
            if (nickname == null || "".equals(nickname.trim()) || time == null || "".equals(time.trim()) || content == null || "".equals(content.trim())) {
                //页面解析失败，因为XPath表达式只是某一个版本的页面可用
                continue;
            }
            Product_evaluation p = new Product_evaluation();
            // The product name comes from the fifth breadcrumb link, and the price is left empty
            // because review pages carry none.
            p.setProduct_type(page.getHtml().xpath("//*[@id=\"breadPath\"]/a[5]/text()").toString());
            p.setProduct_price("");
            p.setEvaluation_content(content);
            p.setNickname(nickname);
            p.setEvaluation_time(time);
            list.add(p);
        }
        page.putField("list", list);
        //页面解析失败，因为XPath表达式只是某一个版本的页面可用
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
        if (results == null) {
            return;
        }
        List<Review> reviews = new ArrayList<>();
        for (ResultItems item : results) {
            ArrayList<Product_evaluation> list = item.get("list");
            // Results without a list, such as those from other handlers' pages, are skipped.
            if (list == null) continue;

            for (Product_evaluation model : list) {
                Review review = new Review();
                review.setId(UUID.randomUUID().toString());
                review.setProductName(model.getProduct_type());
                review.setSource(SITE_NAME);
                try {
                    // The time is parsed as yyyy-MM-dd HH:mm:ss; text in any other format gets the
                    // current time instead.
                    review.setPublishTime(formatter.parse(model.getEvaluation_time()).getTime());
                } catch (ParseException e) {
                    review.setPublishTime(System.currentTimeMillis());
                }
                review.setContent(model.getEvaluation_content());
                review.setPublisher(model.getNickname());
                // The Solr lookup runs for every review, even those that then fail the
                // blank-content test.
                long count = SolrClient.getInstance().isReviewExist(review);
                if (StringUtils.isNotBlank(review.getContent()) && count == 0) {
                    reviews.add(review);
                }
            }
        }
        if (reviews.size() > 0) {
            // One update call sends the whole batch, and it is skipped when nothing new was found.
            SolrClient.getInstance().updateReviews(reviews);
        }
        long processTime = System.currentTimeMillis() - startTime;
        totalProcessTime.addAndGet(processTime);
        if (results.size() > 0)

            log.info("onBatchResult() handled "
                    + results.size() + " item(s) in "
                    + processTime + " "
                    + "ms");

    }
}
