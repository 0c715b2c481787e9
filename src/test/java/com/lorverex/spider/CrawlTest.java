/*
 * Runs the shop and report crawls end to end against saved pages. The class setup starts the
 * SiteStub program as a child process on a free port, routes the JVM's HTTP proxy settings to it
 * and loads sample rows into the database. Each test builds webmagic Pages from files under SITES,
 * runs them through a processor and pipeline with crawl(), then reads MariaDB rows and Solr
 * documents. Cleanup happens only once, after all tests, so rows and index entries written by one
 * test stay visible to the tests that run after it.
 */
package com.lorverex.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorverex.analysis.http.SolrClient;
import com.lorverex.analysis.model.Review;
import com.lorverex.analysis.model.WebpageSnapshot;
import com.lorverex.spider.handler.ReportPageHandler;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.common.SolrDocument;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.Request;
import us.codecraft.webmagic.Spider;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.PlainText;
import us.codecraft.webmagic.utils.UrlUtils;

/**
 * The shop and report crawls: the sample pages of stubs/ go through the processors, the handlers
 * and the pipelines as CrawlerMain joins them. The stand-in of stubs/ answers the price, review
 * and attachment requests through the proxy settings.
 */
public class CrawlTest {

	/**
	 * Root folder of the saved pages. The stub gets it as its folder, and saved() maps a URL to a
	 * file beneath it.
	 */
	static final String SITES = "stubs/sites/";
	/**
	 * The report page and a page it links to; the report test crawls both in one run.
	 */
	static final String REPORT = "http://reports.example.org/2015/0308.html";
	static final String NOTICE = "http://reports.example.org/2015/notice.html";
	/**
	 * Kept so that cleanUp can destroy the child process.
	 */
	static Process stub;

	@BeforeClass
	public static void startStubAndLoadRows() throws Exception {
		int port;
		// Binding port 0 makes the OS pick a free port. The socket is closed at once so that the
		// child process can bind that number.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Launches SiteStub.java as a single-file source program with this JVM's own java
		// launcher, passing the port and the folder. inheritIO puts the stub's output in the test
		// log.
		stub = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/SiteStub.java", String.valueOf(port), SITES).inheritIO().start();
		// Polls until the stub accepts a connection: at most 151 attempts, 200 ms apart. That is
		// 150 sleeps, about 30 s, before the last failure's IOException is rethrown.
		for (int i = 0;; i++) {
			try (Socket socket = new Socket("localhost", port)) {
				break;
			} catch (IOException e) {
				if (i == 150) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		// The proxy properties send the crawler's plain HTTP fetches (prices, reviews,
		// attachments) to the stub, which answers from saved files by host and path. They must be
		// set before any crawl runs.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
		try (Connection c = DB.DBConnection(); Statement s = c.createStatement()) {
			// The SQL file is split on every semicolon, so a semicolon may appear in it only as a
			// statement end.
			for (String sql : new String(Files.readAllBytes(Paths.get("stubs/sample-rows.sql")), StandardCharsets.UTF_8).split(";")) {
				// Skips blank pieces, such as the text after the last semicolon.
				if (!sql.trim().isEmpty()) {
					s.execute(sql);
				}
			}
		}
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		stub.destroy();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// Brand and price rows are found through subqueries on product_info, so those deletes must
		// run before the product_info rows are gone. Each statement binds "sample-%" to its single
		// parameter.
		String[] deletes = {
				"delete from product_info_brand where puid in (select brand from product_info where product_type_id like ?)",
				"delete from product_price where product_puid in (select puid from product_info where product_type_id like ?)",
				"delete from product_info where product_type_id like ?", "delete from product_type where puid like ?",
				"delete from enterprise_info where puid like ?"};
		try (Connection c = DB.DBConnection()) {
			for (String sql : deletes) {
				try (PreparedStatement ps = c.prepareStatement(sql)) {
					ps.setString(1, "sample-%");
					ps.executeUpdate();
				}
			}
		}
		// Pairs of Solr core and delete query. Reviews are matched by a regex on productName
		// containing either sample word; reports and trend entries are matched by URL on the
		// report host.
		String[][] written = {{"reviews", "productName:/.*(样品|试样).*/"}, {"reports", "url:http\\://reports.example.org/*"},
				{"trend", "url:http\\://reports.example.org/*"}};
		for (String[] w : written) {
			// A client is opened per core, committed so the deletes take effect, and shut down.
			HttpSolrServer server = new HttpSolrServer("http://localhost:8983/solr/" + w[0]);
			server.deleteByQuery(w[1]);
			server.commit();
			server.shutdown();
		}
	}

	static Page page(String url, String html) {
		// Builds a Page the way a download would fill it. The Html has relative hrefs made
		// absolute against url, so links the processor extracts come out as full URLs and can
		// equal the Requests the tests compare.
		Page page = new Page();
		page.setRequest(new Request(url));
		page.setUrl(new PlainText(url));
		page.setHtml(new Html(UrlUtils.fixAllRelativeHrefs(html, url)));
		page.setRawText(html);
		return page;
	}

	static String saved(String url) throws IOException {
		return new String(Files.readAllBytes(Paths.get(SITES + url.substring("http://".length()))), StandardCharsets.UTF_8);
	}

	/** Processes the pages and hands their results on as the start does. */
	static void crawl(Spider spider, PatternPageProcessor processor, Page... pages) {
		// Wraps the pipeline that CrawlerMain builds for this processor, with its batch size. The
		// assertions read the database and Solr only after close() has returned.
		BatchCollectorPipeline pipeline = new BatchCollectorPipeline(CrawlerMain.pipeline(processor), CrawlerMain.BATCH_SIZE);
		for (Page page : pages) {
			processor.process(page);
			pipeline.process(page.getResultItems(), spider);
		}
		pipeline.close();
	}

	static String[] productRow(String model, String shop) throws Exception {
		// Joins the product, price and brand rows of one model and shop. Returns the type id,
		// brand name, shop price and enterprise id of the first match, or null when nothing
		// matches.
		String sql = "select p.product_type_id, b.brand_name, pr.shop_price, p.enterprise_qualification_id from product_info p"
				+ " join product_price pr on pr.product_puid = p.puid join product_info_brand b on b.puid = p.brand"
				+ " where p.product_type = ? and pr.shop_name = ?";
		try (Connection c = DB.DBConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setString(1, model);
			ps.setString(2, shop);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? new String[] {rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)} : null;
		}
	}

	@Test
	public void shopCrawlStoresProductsPricesBrandsAndReviews() throws Exception {
		PatternPageProcessor processor = CrawlerMain.eBusinessProcessor();
		EBusinessSpider spider = EBusinessSpider.create(processor);
		String[] urls = {"http://item.jd.com/100.html", "http://club.jd.com/review/100-0-1-0.html",
				"http://detail.tmall.com/item.htm?id=200", "http://product.suning.com/300.html",
				"http://zone.suning.com/review/product_review/300-1--.html", "http://www.gome.com.cn/product/400.html",
				"http://www.gome.com.cn/reviews/400-0-1.html", "http://item.yhd.com/item/500.html",
				"http://club.yhd.com/review/500-1--.html"};
		Page[] pages = new Page[urls.length];
		for (int i = 0; i < urls.length; i++) {
			pages[i] = page(urls[i], saved(urls[i]));
		}
		crawl(spider, processor, pages);

		// The nine pages are five product pages and four review pages; every page must extract
		// without a recorded failure.
		assertEquals(5, spider.getProductCount());
		assertEquals(4, spider.getReviewCount());
		assertTrue(spider.getExtractionFailures().isEmpty());
		// The product page at index 3 must queue its review page (index 4), showing that paging
		// goes from product to reviews.
		assertTrue(pages[3].getTargetRequests().contains(new Request(urls[4])));
		// Each row holds the model and shop name, then the expected type id, brand, price and
		// enterprise id. The first product expects no enterprise id.
		String[][] expected = {{"SAMPLE-J1", "京东商城", "sample-type-phone", "华为", "1999.00", null},
				{"SAMPLE-T1", "天猫商城", "sample-type-ac", "格力", "2999.00", "sample-enterprise-gree"},
				{"SAMPLE-S1", "苏宁易购", "sample-type-tv", "海信", "3999.00", "sample-enterprise-hisense"},
				{"SAMPLE-G1", "国美在线", "sample-type-fridge", "海尔", "2599.00", "sample-enterprise-haier"},
				{"SAMPLE-Y1", "1号店", "sample-type-washer", "小天鹅", "1899.00", "sample-enterprise-littleswan"}};
		for (String[] e : expected) {
			String[] row = productRow(e[0], e[1]);
			assertTrue(e[0], row != null);
			assertEquals(e[2], row[0]);
			assertEquals(e[3], row[1]);
			assertEquals(e[4], row[2]);
			assertEquals(e[5], row[3]);
		}

		// Reviews are compared as source:content strings in a set, so the order of hits does not
		// matter. The fifth review's source is spelled differently from that shop's shop_name in
		// the price rows.
		List<Review> reviews = SolrClient.getInstance().queryReviewIndex("样品", null, null, 0, 10).getReviews();
		Set<String> sources = new HashSet<String>();
		for (Review review : reviews) {
			sources.add(review.getSource() + ":" + review.getContent());
		}
		assertEquals(Set.of("京东商城:屏幕清晰，电池耐用", "苏宁易购:画面清晰，色彩鲜艳", "国美在线:制冷效果好，噪音小",
				"一号店:洗得干净，声音小"), sources);
	}

	@Test
	public void aModelStoredByOneShopGetsEachShopsPriceOnce() throws Exception {
		PatternPageProcessor processor = CrawlerMain.eBusinessProcessor();
		// All five product pages get the same model SAMPLE-M1, and the set is crawled twice, each
		// time with a fresh spider.
		String[][] models = {{"http://item.jd.com/100.html", "SAMPLE-J1"}, {"http://detail.tmall.com/item.htm?id=200", "SAMPLE-T1"},
				{"http://product.suning.com/300.html", "SAMPLE-S1"}, {"http://www.gome.com.cn/product/400.html", "SAMPLE-G1"},
				{"http://item.yhd.com/item/500.html", "SAMPLE-Y1"}};
		for (int crawl = 0; crawl < 2; crawl++) {
			Page[] pages = new Page[models.length];
			for (int i = 0; i < models.length; i++) {
				pages[i] = page(models[i][0], saved(models[i][0]).replace(models[i][1], "SAMPLE-M1"));
			}
			crawl(EBusinessSpider.create(processor), processor, pages);
		}
		// One result line per price row of SAMPLE-M1. Each line also carries the number of
		// product_info rows for that model and the number of price rows whose product no longer
		// exists.
		String sql = "select pr.shop_name, (select count(*) from product_info where product_type = ?),"
				+ " (select count(*) from product_price where product_puid not in (select puid from product_info))"
				+ " from product_price pr join product_info p on pr.product_puid = p.puid where p.product_type = ?";
		Set<String> shops = new HashSet<String>();
		try (Connection c = DB.DBConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setString(1, "SAMPLE-M1");
			ps.setString(2, "SAMPLE-M1");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// add() returns false for a shop already seen, so a second price row for one shop
				// fails with that shop's name as the message.
				assertTrue(rs.getString(1), shops.add(rs.getString(1)));
				assertEquals(1, rs.getInt(2));
				assertEquals(0, rs.getInt(3));
			}
		}
		// Each of the five shops keeps its own price on the one product row.
		assertEquals(Set.of("京东商城", "天猫商城", "苏宁易购", "国美在线", "1号店"), shops);
	}

	@Test
	public void productOfAnUnknownCategoryIsNotStored() throws Exception {
		// Renames the category link text to one that matches no product type and changes the
		// model, so that the count below can only come from this page.
		String html = saved("http://item.jd.com/100.html").replace(">手机</a></span>", ">未知品类</a></span>")
				.replace("SAMPLE-J1", "SAMPLE-J9");
		PatternPageProcessor processor = CrawlerMain.eBusinessProcessor();
		crawl(EBusinessSpider.create(processor), processor, page("http://item.jd.com/109.html", html));
		try (Connection c = DB.DBConnection();
				PreparedStatement ps = c.prepareStatement("select count(*) from product_info where product_type = ?")) {
			ps.setString(1, "SAMPLE-J9");
			ResultSet rs = ps.executeQuery();
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	@Test
	public void reviewPageWithEmptySlotsCountsAnExtractionFailureAndEndsThePaging() {
		PatternPageProcessor processor = CrawlerMain.eBusinessProcessor();
		// With an empty body, each review handler finds nothing to extract, so none of the four
		// pages may queue a next review page.
		String empty = "<html><head><title>评价</title></head><body></body></html>";
		for (String url : new String[] {"http://club.jd.com/review/109-0-1-0.html", "http://club.yhd.com/review/509-1--.html",
				"http://zone.suning.com/review/product_review/309-1--.html", "http://www.gome.com.cn/reviews/409-0-1.html"}) {
			Page page = page(url, empty);
			processor.process(page);
			assertTrue(url, page.getTargetRequests().isEmpty());
		}
		// Each review handler saw exactly one of the four pages, so each must count exactly one
		// extraction failure.
		for (PatternHandler handler : processor.getHandlers()) {
			if (EBusinessSpider.HANDLER_REVIEW.equals(handler.getCategory())) {
				assertEquals(handler.getClass().getSimpleName(), 1, handler.getExtractionFailureCount());
			}
		}
	}

	@Test
	public void reviewWithAnOddTimeIsSkippedAndTheNextPageQueued() throws Exception {
		PatternPageProcessor processor = CrawlerMain.eBusinessProcessor();
		String jd = saved("http://club.jd.com/review/100-0-1-0.html");
		// Copies the first comment block into a second one with a valid time and new content. The
		// first review's time then becomes a word that is not a date, so only the copy can be
		// stored.
		String jdSecond = jd.substring(jd.indexOf("<div id=\"comment-0\">"), jd.indexOf("</body>")).replace("comment-0", "comment-1")
				.replace("2015-03-05 10:20", "2015-03-06 09:00").replace("屏幕清晰，电池耐用", "样品京东第二条");
		// Named 试样, not 样品, to stay out of the shop crawl's reviews.
		jd = jd.replace("2015-03-05 10:20", "昨天").replace("</body>", jdSecond + "</body>").replace("样品", "试样");
		String yhd = saved("http://club.yhd.com/review/500-1--.html");
		// Same idea for the table layout: the first row gets a time that is not a date, and a copy
		// with a valid date and new content is appended after it.
		String yhdRow = yhd.substring(yhd.indexOf("<tr>"), yhd.indexOf("</tbody>"));
		yhd = yhd.replace(yhdRow, yhdRow.replace("2015-03-08", "三月八日")
				+ yhdRow.replace("2015-03-08", "2015-03-09").replace("洗得干净，声音小", "样品一号店第二条")).replace("样品", "试样");
		Page jdPage = page("http://club.jd.com/review/100-0-1-0.html", jd);
		crawl(EBusinessSpider.create(processor), processor, jdPage, page("http://club.yhd.com/review/500-1--.html", yhd));

		// Skipping a review must not stop the paging: page 1 (100-0-1-0) still queues page 2
		// (100-0-2-0).
		assertTrue(jdPage.getTargetRequests().contains(new Request("http://club.jd.com/review/100-0-2-0.html")));
		Set<String> contents = new HashSet<String>();
		for (Review review : SolrClient.getInstance().queryReviewIndex("试样", null, null, 0, 20).getReviews()) {
			contents.add(review.getContent());
		}
		assertTrue(contents.toString(), contents.containsAll(Set.of("试样京东第二条", "试样一号店第二条")));
	}

	@Test
	public void reportCrawlStoresTheReportWithItsAttachmentAndTheSnapshots() throws Exception {
		PatternPageProcessor processor = CrawlerMain.reportProcessor();
		ReportSpider spider = ReportSpider.create(processor);
		Page report = page(REPORT, saved(REPORT));
		crawl(spider, processor, report, page(NOTICE, saved(NOTICE)));

		// The report count includes the notice page, even though only the report is stored in the
		// report index.
		assertEquals(2, spider.getReportCount());
		// The report crawl follows the links of a report page.
		assertTrue(report.getTargetRequests().contains(new Request(NOTICE)));
		SolrDocument stored = SolrClient.getInstance().queryByURL(REPORT).getResults().get(0);
		assertEquals("2015年电冰箱产品质量监督抽查结果公告", stored.get("title"));
		assertEquals("2015年3月8日", stored.get("time"));
		assertTrue(stored.get("content").toString().contains("BCD-215"));
		// The attachment says 不合格 of one batch.
		assertEquals("不合格", stored.get("quality"));
		// addQuality traced directly: text containing the failing phrase gives that phrase, and
		// text without it gives the unknown value.
		assertEquals("不合格", ReportPageHandler.addQuality("抽查产品不合格"));
		assertEquals("未知", ReportPageHandler.addQuality("抽查结果公告"));
		// A page that names no check with a result is no report, but still a snapshot.
		assertEquals(0, SolrClient.getInstance().queryByURL(NOTICE).getResults().getNumFound());
		Set<String> snapshots = new HashSet<String>();
		// Both crawled pages must appear among the snapshots for the keyword.
		for (WebpageSnapshot snapshot : SolrClient.getInstance().getTrend("冰箱", 1, 0, 10)) {
			snapshots.add(snapshot.getUrl());
		}
		assertEquals(Set.of(REPORT, NOTICE), snapshots);
	}
}
