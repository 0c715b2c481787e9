/*
 * Builds a page processor from a fixed set of pattern handlers, runs a blocking webmagic crawl
 * over the seed URLs and prints the spider's counters. The same handler instances go to the
 * processor, which extracts, and to the batch pipeline, which stores. BatchCollectorPipeline sits
 * between the spider and that pipeline and passes results on ten at a time. The shared SolrClient
 * is closed only after a crawl has returned.
 */
package com.lorverex.spider;

import com.lorverex.analysis.http.SolrClient;
import com.lorverex.spider.handler.ReportPageHandler;
import com.lorverex.spider.handler.WebpageSnapshotHandler;
import com.lorverex.spider.handler.gome.GomeProductHandler;
import com.lorverex.spider.handler.gome.GomeReviewHandler;
import com.lorverex.spider.handler.jd.JdProductHandler;
import com.lorverex.spider.handler.jd.JdReviewHandler;
import com.lorverex.spider.handler.suning.SuningProductHandler;
import com.lorverex.spider.handler.suning.SuningReviewHandler;
import com.lorverex.spider.handler.tmail.TMailProductHandler;
import com.lorverex.spider.handler.yhd.YhdProductHandler;
import com.lorverex.spider.handler.yhd.YhdReviewHandler;

import java.io.IOException;
import java.util.Arrays;

import us.codecraft.webmagic.Spider;

/**
 * Starts a crawl: "ebusiness <seed url>..." crawls shop pages, "report <seed url>..." crawls
 * inspection-report pages. The standard http.proxyHost and http.proxyPort settings apply.
 */
public class CrawlerMain {

	/** Results are handed to the handlers' onBatchResult this many at a time. */
	static final int BATCH_SIZE = 10;

	public static void main(String[] args) throws IOException {
		// A mode needs at least one seed: for args {"report"} the length is 1, so mode is "" and
		// only the usage line is printed.
		String mode = args.length > 1 ? args[0] : "";
		// Math.min keeps the start index at 0 for an empty args array, where a start of 1 would
		// make copyOfRange throw.
		String[] seeds = Arrays.copyOfRange(args, Math.min(1, args.length), args.length);
		if ("ebusiness".equals(mode)) {
			PatternPageProcessor processor = eBusinessProcessor();
			EBusinessSpider spider = EBusinessSpider.create(processor);
			crawl(spider, processor, seeds);
			System.out.println("products: " + spider.getProductCount());
			System.out.println("reviews: " + spider.getReviewCount());
			System.out.println("extraction failures: " + spider.getExtractionFailures());
		} else if ("report".equals(mode)) {
			PatternPageProcessor processor = reportProcessor();
			ReportSpider spider = ReportSpider.create(processor);
			crawl(spider, processor, seeds);
			System.out.println("reports: " + spider.getReportCount());
		} else {
			System.out.println("usage: java -jar quality-crawler.jar (ebusiness | report) <seed url>...");
			// Returning here also skips closing the SolrClient instance.
			return;
		}
		SolrClient.getInstance().close();
	}

	static PatternPageProcessor eBusinessProcessor() {
		PatternPageProcessor processor = new PatternPageProcessor();
		PatternHandler[] handlers = {new JdProductHandler(), new JdReviewHandler(), new TMailProductHandler(),
				new SuningProductHandler(), new SuningReviewHandler(), new GomeProductHandler(),
				new GomeReviewHandler(), new YhdProductHandler(), new YhdReviewHandler()};
		for (PatternHandler handler : handlers) {
			processor.addHandler(handler);
			// Review pages at priority 5, as the product handlers queue them.
			processor.addTargetPattern(handler.pattern,
					EBusinessSpider.HANDLER_REVIEW.equals(handler.getCategory()) ? 5 : 0);
		}
		return processor;
	}

	static PatternPageProcessor reportProcessor() {
		PatternPageProcessor processor = new PatternPageProcessor();
		processor.addHandler(new ReportPageHandler());
		processor.addHandler(new WebpageSnapshotHandler());
		// Report mode registers one catch-all target pattern instead of one per handler, and gives
		// it no priority.
		processor.addTargetPattern(PatternPageProcessor.TARGET_PATTERN_ALL);
		return processor;
	}

	/**
	 * The pipeline that stores what the processor's handlers extracted.
	 */
	static BatchPatternPipeline pipeline(PatternPageProcessor processor) {
		BatchPatternPipeline pipeline = new BatchPatternPipeline();
		for (PatternHandler handler : processor.getHandlers()) {
			pipeline.addHandler(handler);
		}
		return pipeline;
	}

	static void crawl(Spider spider, PatternPageProcessor processor, String[] seeds) {
		// run() blocks until the crawl ends, so main prints the counters only afterwards; a last
		// batch of fewer than ten results is passed on when the spider closes
		// BatchCollectorPipeline.
		spider.addUrl(seeds).addPipeline(new BatchCollectorPipeline(pipeline(processor), BATCH_SIZE)).run();
	}
}
