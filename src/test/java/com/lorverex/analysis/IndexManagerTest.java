/*
 * Checks the local review and report indexes end to end. A class rule supplies a temporary folder,
 * and writeReviews points IndexManager at it and indexes four reviews once. The review tests then
 * search, page, count and mine terms from those reviews. The report test writes through
 * ReportIndexWriter and AttachmentIndexWriter and reads back with ReportIndexSearcher. All tests
 * share the IndexManager singleton and the same review data.
 */
package com.lorverex.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorverex.analysis.model.ReportInfo;
import com.lorverex.analysis.model.Review;
import com.lorverex.analysis.model.TermFrequency;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.search.TopDocs;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import us.codecraft.webmagic.Request;
import us.codecraft.webmagic.ResultItems;

/**
 * The local review and report indexes, under a temporary index root.
 */
public class IndexManagerTest {

    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();
    static final long NOW = System.currentTimeMillis();

    @BeforeClass
    public static void writeReviews() {
        // Set before any writer or searcher is taken, so every index lands under the temporary
        // folder; a slash is appended to the folder path.
        IndexManager.getInstance().setIndexPath(root.getRoot().getPath() + "/");
        // Three reviews of Phone X1, one second apart, and one of Pad Y2 whose text also holds 屏幕
        // and 清晰, so that matching by product can be told apart from matching by content.
        IndexManager.getInstance().getReviewIndexWriter().index(Arrays.asList(
                review("1", "Phone X1", "屏幕很清晰", NOW - 3000),
                review("2", "Phone X1", "电池不耐用，屏幕清晰", NOW - 2000),
                review("3", "Phone X1", "外观漂亮", NOW - 1000),
                review("4", "Pad Y2", "屏幕清晰", NOW)));
    }

    static Review review(String id, String product, String content, long time) {
        Review review = new Review();
        review.setId(id);
        review.setProductName(product);
        review.setSource("京东商城");
        review.setPublishTime(time);
        review.setContent(content);
        return review;
    }

    List<String> contents(ReviewSearchResult result) {
        List<String> contents = new ArrayList<String>();
        for (Review review : result.getReviews()) {
            contents.add(review.getContent());
        }
        return contents;
    }

    @Test
    public void reviewsAreSearchedPagedNewestFirstAndCounted() {
        ReviewIndexSearcher searcher = IndexManager.getInstance().getReviewIndexSearcher();
        // Start 0 and rows 2 on the three Phone X1 reviews: newest first gives NOW-1000 and
        // NOW-2000, while totalCount still counts all 3 matches.
        ReviewSearchResult first = searcher.search("Phone X1", null, null, 0, 2);
        assertEquals(3, first.getTotalCount());
        assertEquals(Arrays.asList("外观漂亮", "电池不耐用，屏幕清晰"), contents(first));
        // Start 2 leaves only the oldest review, the one after the first page.
        assertEquals(Arrays.asList("屏幕很清晰"), contents(searcher.search("Phone X1", null, null, 2, 2)));
        assertEquals("Phone X1", first.getReviews().get(0).getProductName());
        assertEquals(NOW - 1000, first.getReviews().get(0).getPublishTime());

        String[] nouns = {"屏幕"};
        String[] adjectives = {"清晰"};
        // Only reviews 1 and 2 hold both 屏幕 and 清晰; null start and rows return every match, still
        // newest first.
        assertEquals(Arrays.asList("电池不耐用，屏幕清晰", "屏幕很清晰"),
                contents(searcher.search("Phone X1", nouns, adjectives, null, null)));
        // Pad Y2 is not counted although its text matches, so the count follows the product name:
        // "Phone" reaches all three Phone X1 reviews.
        assertEquals(3, searcher.searchCount("Phone"));
        assertEquals(2, searcher.searchCount("Phone X1", nouns, adjectives));
    }

    @Test
    public void termFrequencyKeepsWordsOutsideTheFilter() throws Exception {
        ReviewIndexSearcher searcher = IndexManager.getInstance().getReviewIndexSearcher();
        // 清晰 occurs in reviews 1 and 2 of Phone X1, so it comes first with count 2, while the
        // filter word 屏幕 is left out.
        List<TermFrequency> terms = searcher.discoverTermFrequency("Phone", 7, 10, "屏幕");
        assertEquals("清晰", terms.get(0).getValue());
        assertEquals(2, terms.get(0).getCount());
        for (TermFrequency term : terms) {
            // Each returned term must be neither the filter word nor a single character.
            assertFalse(term.getValue(), term.getValue().equals("屏幕") || term.getValue().length() < 2);
        }
        // With a limit of 2 and no filter, exactly two terms come back.
        assertEquals(2, searcher.discoverTermFrequency("Phone", 7, 2, null).size());
    }

    @Test
    public void reportsAndAttachmentPagesAreFoundByAWordOfTheirText() throws Exception {
        ReportInfo report = new ReportInfo();
        report.setUrl("http://reports.test/1.html");
        report.setTitle("空调抽查结果公告");
        report.setBrand("格力");
        report.setType("空调");
        report.setTime("2015年3月8日");
        report.setResource("测试");
        report.setContent("本次抽查的空调产品不合格");
        ReportIndexWriter reportWriter = IndexManager.getInstance().getReportIndexWriter();
        // Indexing sets the quality on the report object itself, from its content.
        reportWriter.index(Arrays.asList(report));
        assertEquals("不合格", report.getQuality());
        // addQuality is static: text containing 合格 gives 合格, and text with neither 合格 nor 不合格
        // gives 未知.
        assertEquals("合格", ReportIndexWriter.addQuality("检验合格"));
        assertEquals("未知", ReportIndexWriter.addQuality("抽查结果公告"));

        ReportIndexSearcher searcher = new ReportIndexSearcher();
        TopDocs hits = searcher.search("空调");
        assertEquals(1, hits.totalHits);
        // The stored url field of the single hit leads back to the report just written.
        assertEquals(report.getUrl(), searcher.getIndexSearcher().doc(hits.scoreDocs[0].doc).get("url"));
        searcher.printResult(hits);

        ResultItems page = new ResultItems();
        // A bare page with only a request url and a content field is enough for the attachment
        // writer.
        page.setRequest(new Request("http://reports.test/2.html"));
        page.put("content", "冰箱抽查合格，符合标准");
        AttachmentIndexWriter attachmentWriter = IndexManager.getInstance().getAttachmentIndexWriter();
        // The report writer stays open: the attachment writer indexes through it.
        attachmentWriter.index(page);

        // A new searcher is built for the second round, so that the attachment document is part of
        // what it searches.
        searcher = new ReportIndexSearcher();
        hits = searcher.search("冰箱");
        assertEquals(1, hits.totalHits);
        // This quality was derived from "冰箱抽查合格，符合标准" when the page was indexed.
        assertEquals("合格", searcher.getIndexSearcher().doc(hits.scoreDocs[0].doc).get("quality"));
        // 抽查 is in both the report and the attachment page, so both are hits.
        assertTrue(searcher.search("抽查").totalHits == 2);
    }
}
