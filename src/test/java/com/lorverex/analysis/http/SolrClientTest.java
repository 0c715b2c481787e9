/*
 * Runs SolrClient against a live Solr server on localhost with its reviews, reports and trend
 * cores. Every document written carries a per-instance run string. Each test records a delete
 * query for its data through written, and cleanUp deletes and commits those after every test. The
 * tests cover paging and newest-first order of reviews, duplicate checks, report search by
 * keyword, brand and type, report deletion, and trend and frequent-term queries over a time
 * window.
 */
package com.lorverex.analysis.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorverex.analysis.ReviewSearchResult;
import com.lorverex.analysis.model.ReportInfo;
import com.lorverex.analysis.model.Review;
import com.lorverex.analysis.model.TermFrequency;
import com.lorverex.analysis.model.WebpageSnapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.junit.After;
import org.junit.Test;

/**
 * Reviews, reports and trends against the running Solr server.
 */
public class SolrClientTest {

    static final String SOLR = "http://localhost:8983/solr/";
    /**
     * A nanosecond string in product names and URLs keeps one run's documents apart from another's
     * and lets cleanup delete only them.
     */
    final String run = String.valueOf(System.nanoTime());
    final long now = System.currentTimeMillis();
    final SolrClient client = SolrClient.getInstance();

    /** The core and the query of what each test wrote. */
    final List<String[]> written = new ArrayList<String[]>();

    /**
     * The value is escaped, so spaces or colons in it stay part of the term; the suffix is
     * appended unescaped, and "*" turns the query into a prefix match, as the URL cleanups use.
     */
    void written(String core, String field, String value, String suffix) {
        written.add(new String[] {core, field + ":" + ClientUtils.escapeQueryChars(value) + suffix});
    }

    @After
    public void cleanUp() throws Exception {
        for (String[] w : written) {
            // A separate plain SolrJ server for each entry does the deleting, and the commit makes
            // the deletions take effect.
            HttpSolrServer server = new HttpSolrServer(SOLR + w[0]);
            server.deleteByQuery(w[1]);
            server.commit();
            server.shutdown();
        }
    }

    Review review(String product, String content, long time) {
        Review review = new Review();
        review.setId(product + time);
        review.setProductName(product);
        review.setSource("京东商城");
        review.setPublisher("用户" + time);
        review.setPublishTime(time);
        review.setContent(content);
        return review;
    }

    @Test
    public void reviewsArePagedNewestFirstCountedAndFound() {
        // The name contains a space, so the cleanup query matches it as one value only because
        // written escapes it.
        String product = "质检测试机 " + run;
        written("reviews", "productName", product, "");
        List<Review> reviews = Arrays.asList(review(product, "屏幕很清晰", now - 3000),
                review(product, "电池不耐用，屏幕清晰", now - 2000), review(product, "外观漂亮", now - 1000));
        assertTrue(client.updateReviews(reviews));

        // Newest first: of the times now-3000, now-2000 and now-1000 the first page starts at
        // now-1000, and start 2 gives now-3000.
        ReviewSearchResult first = client.queryReviewIndex(product, null, null, 0, 2);
        assertEquals(3, first.getTotalCount());
        assertEquals(2, first.getReviews().size());
        assertEquals("外观漂亮", first.getReviews().get(0).getContent());
        assertEquals("屏幕很清晰", client.queryReviewIndex(product, null, null, 2, 2).getReviews().get(0).getContent());
        assertEquals(3, client.queryReviewCount(product));
        // Only two of the three contents hold both 屏幕 and 清晰.
        assertEquals(2, client.queryReviewCount(product, new String[] {"屏幕"}, new String[] {"清晰"}));

        // The stored review counts as existing; the same product and text with another time, and
        // so another id and publisher, does not.
        assertEquals(1, client.isReviewExist(reviews.get(1)));
        assertEquals(0, client.isReviewExist(review(product, "电池不耐用，屏幕清晰", now)));
        // An empty product name is a separate case: the review must still be found by
        // isReviewExist, and its id is set so that cleanup can remove it.
        Review nameless = review("", "没有商品名的评论", now);
        nameless.setId("nameless" + run);
        written("reviews", "id", nameless.getId(), "");
        assertTrue(client.updateReviews(Arrays.asList(nameless)));
        assertEquals(1, client.isReviewExist(nameless));
        assertEquals(0, client.isReviewExist(review("", "没有商品名的评论", now + 1)));
        // The shortened source and product names are expected to match the stored 京东商城 and the
        // full test product name, while a word found in no review content gives false.
        assertTrue(client.isExistReview("京东", "质检测试机", "电池"));
        assertFalse(client.isExistReview("京东", "质检测试机", "发热"));
    }

    ReportInfo report(String id, String brand, String type, String content) {
        ReportInfo report = new ReportInfo();
        report.setUrl("http://reports.test/" + run + "/" + id + ".html");
        report.setTitle("抽查结果公告 " + id);
        report.setBrand(brand);
        report.setType(type);
        report.setTime("2015年3月8日");
        report.setResource("测试");
        report.setContent(content);
        report.setQuality("合格");
        report.setUpdateTime(now);
        return report;
    }

    /**
     * The number of all matches, not only of the ten rows returned.
     */
    long found(String keyword, String[] brands, String[] types) {
        return client.searchReport(keyword, brands, types, 0, 10).getResults().getNumFound();
    }

    @Test
    public void reportsAreSearchedByKeywordBrandAndTypeAndDeleted() throws Exception {
        // One prefix query on the run's URL folder removes all three reports.
        written("reports", "url", "http://reports.test/" + run + "/", "*");
        ReportInfo tv = report("1", "海信", "电视", "液晶电视抽查合格");
        assertTrue(client.updateReports(Arrays.asList(tv, report("2", "海尔", "冰箱", "冰箱抽查不合格，液晶面板"),
                report("3", "海信", "冰箱", "冰箱噪音检测"))));

        // 液晶 is in reports 1 and 2, the brand 海信 is on reports 1 and 3, and the type 冰箱 is on
        // reports 2 and 3.
        assertEquals(2, found("液晶", null, null));
        assertEquals(2, found(null, new String[] {"海信"}, null));
        assertEquals(2, found(null, null, new String[] {"冰箱"}));
        // Keyword, brands and types narrow each other: 液晶 with 海信 leaves only report 1.
        assertEquals(1, found("液晶", new String[] {"海信"}, null));
        assertEquals(1, found("液晶", null, new String[] {"冰箱"}));
        assertEquals(1, found(null, new String[] {"海信"}, new String[] {"冰箱"}));
        // Several values in one array widen the search: both brands and both types admit every
        // report, so 液晶 again gives 2.
        assertEquals(2, found("液晶", new String[] {"海尔", "海信"}, new String[] {"电视", "冰箱"}));
        assertEquals(1, found("噪音", new String[] {"海尔", "海信"}, new String[] {"冰箱"}));
        // With no criteria every report counts, so 3 holds only while the reports core holds
        // nothing but these three.
        assertEquals(3, found(null, null, null));
        assertEquals(3, client.queryAllReport().getResults().getNumFound());

        assertEquals(1, client.queryByURL(tv.getUrl()).getResults().getNumFound());
        client.deleteReport(tv.getUrl());
        long left = 1;
        // The deletion may not show in queries at once, so the loop polls up to 50 times at 200
        // ms, about 10 seconds, before asserting.
        for (int i = 0; i < 50 && left > 0; i++) {
            Thread.sleep(200);
            left = client.queryByURL(tv.getUrl()).getResults().getNumFound();
        }
        assertEquals(0, left);
    }

    WebpageSnapshot snapshot(String id, String content, long time) {
        WebpageSnapshot snapshot = new WebpageSnapshot();
        snapshot.setUrl("http://news.test/" + run + "/" + id);
        snapshot.setTitle("新闻" + id);
        snapshot.setContent(content);
        snapshot.setUpdateTime(time);
        return snapshot;
    }

    List<String> values(List<TermFrequency> terms) {
        List<String> values = new ArrayList<String>();
        for (TermFrequency term : terms) {
            values.add(term.getValue());
        }
        return values;
    }

    @Test
    public void trendsAreFoundAndTheirFrequentWordsFiltered() {
        written("trend", "url", "http://news.test/" + run + "/", "*");
        // The fourth page is nine days old: 9 × 24 × 3600 × 1000 = 777,600,000 ms before now.
        assertTrue(client.updateTrend(Arrays.asList(snapshot("1", "abc 手机电池质量好", now - 2000),
                snapshot("2", "abc 手机电池发热好", now - 1000), snapshot("3", "abc 手机屏幕好", now),
                snapshot("4", "abc 手机电池好", now - 9L * 24 * 3600 * 1000))));

        // Pages 1 and 2 hold 电池 and are recent; page 3 lacks the word and page 4 is too old, and
        // the newer page 2 comes first.
        List<WebpageSnapshot> trend = client.getTrend("电池", 7, 0, 10);
        assertEquals(2, trend.size());
        assertEquals(snapshot("2", "", 0).getUrl(), trend.get(0).getUrl());

        // "abc" and "好" are in every page, but not multi-character Chinese words.
        assertEquals(Arrays.asList("手机", "电池"), values(client.discoverHighFrequencyTerms(7, 2, null)));
        // 手机 is in the three recent pages; the nine-day-old page 4 does not add a fourth.
        assertEquals(3, client.discoverHighFrequencyTerms(7, 2, null).get(0).getCount());
        // The filter list is comma-separated; with 手机 and 屏幕 removed, 电池 leads the three terms
        // left.
        List<String> filtered = values(client.discoverHighFrequencyTerms(7, 0, 3, "手机,屏幕"));
        assertEquals("电池", filtered.get(0));
        assertEquals(3, filtered.size());
        assertFalse(filtered.contains("屏幕"));
    }
}
