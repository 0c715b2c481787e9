/*
 * Turns review listing pages into Product_evaluation lists and stores them in Solr as Review
 * documents. onHandle queues the same URL with the next page number, reads up to 30 comment
 * blocks, and drops that queued request when it finds none, so paging ends at the first empty
 * page. onBatchResult converts each evaluation, skips those with an unparseable time, blank
 * content or an existing match in Solr, and sends the rest in one update.
 */
package com.lorverex.spider.handler.jd;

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
import org.jsoup.Jsoup;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.Request;
import us.codecraft.webmagic.ResultItems;
import us.codecraft.webmagic.Task;

public class JdReviewHandler extends PatternHandler {
	private static Logger log = Logger.getLogger(JdReviewHandler.class);
	/**
	 * Review times must fit this minute-precision pattern, or onBatchResult drops the review.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	Pattern idPattern = Pattern.compile("[0-9].*\\.html");
	/**
	 * Takes the page number in the URL that JdProductHandler builds, "<id>-0-<page>-0.html".
	 */
	Pattern pagePattern = Pattern.compile("[0-9]+-0\\.html");
	public JdReviewHandler() {
		super("http://club.jd.com/review/.*");
		this.category = "review";
	}

	@Override
	public boolean onHandle(us.codecraft.webmagic.Page page) {
		//对抓取的page进行解析和封装 
		log.debug(this + " handling " + page.getUrl());
		
		
		//discover the next review page
		Matcher matcher = pagePattern.matcher(page.getUrl().toString());
		if(matcher.find()){
			String rawPageNumber = matcher.group(0);
			// With "12-0.html" the suffix is cut off, leaving page 12, and the next request uses
			// "13-0.html".
			int pageNumber = Integer.parseInt(rawPageNumber.substring(0,rawPageNumber.length()-7));
			// String.replace swaps every occurrence of the matched text in the URL, not only the
			// last one.
			page.addTargetRequest(new Request(page.getUrl().toString().replace(rawPageNumber, pageNumber+1+"-0.html")).setPriority(5));
		}
		
		String nickname = "";
		String time = "";
		//得到一页的信息
		
		List<Product_evaluation> list = new ArrayList<Product_evaluation>();
		// Probes element ids comment-0 to comment-29; a slot counts only when both nickname and
		// time text are non-blank, so missing ids are skipped.
		for(int i = 0;i<30;i++){
			nickname = Jsoup.parse(StringUtils.defaultString(page.getHtml().xpath("//*[@id=\"comment-"+i+"\"]/div/div[1]/div[2]").toString())).text();
			time = Jsoup.parse(StringUtils.defaultString(page.getHtml().xpath("//*[@id=\"comment-"+i+"\"]/div/div[2]/div[1]/span[2]/a").toString())).text();
			if((nickname!=null&&!"".equals(nickname.trim()))&&(time!=null&&!"".equals(time.trim()))){
				Product_evaluation p = new Product_evaluation();
				// Read from the product box shared by the page, so every review on the page gets
				// the same value, which onBatchResult stores as the product name.
				p.setProduct_type(Jsoup.parse(StringUtils.defaultString(page.getHtml().xpath("//*[@id=\"product-info\"]/div[2]/ul/li[2]/a").toString())).text());//产品类型
				p.setEvaluation_content(Jsoup.parse(StringUtils.defaultString(page.getHtml().xpath("//*[@id=\"comment-"+i+"\"]/div/div[2]/div[2]/dl[2]/dd").toString())).text());// 评价内容
				p.setNickname(Jsoup.parse(StringUtils.defaultString(page.getHtml().xpath("//*[@id=\"comment-"+i+"\"]/div/div[1]/div[2]").toString())).text());//用户名字
				p.setEvaluation_time(Jsoup.parse(StringUtils.defaultString(page.getHtml().xpath("//*[@id=\"comment-"+i+"\"]/div/div[2]/div[1]/span[2]/a").toString())).text());//评论时间
				
				list.add(p);
			}
		}
		
		// The list is stored even when empty, so onBatchResult still finds it under "list".
		page.putField("list", list);
		if(list.isEmpty()){
			signalExtractionFailure();
			// A page without reviews is past the last one, so its next page is not queued.
			page.getTargetRequests().clear();
		}
		log.debug("stop spider page url:"+page.getUrl());
		return true;
	}
	
	@Override
	public void onResult(ResultItems result, Task task) {
	}
	@Override
	public void onBatchResult(List<ResultItems> results,Task task){
		long startTime = System.currentTimeMillis();
		// A null batch returns before any timing is recorded.
		if(results==null){
			return;
		}
		List<Review> reviews = new ArrayList<Review>();
		for (ResultItems item : results) {
			ArrayList<Product_evaluation> list = item.get("list");		
			if(list!=null){
				for(Product_evaluation model:list){
					Review review = new Review();
					review.setId(UUID.randomUUID().toString());
					review.setProductName(model.getProduct_type());
					review.setSource("京东商城");
					try {
						// A time that does not fit the formatter's pattern throws ParseException
						// here.
						review.setPublishTime(formatter.parse(model.getEvaluation_time()).getTime());
					} catch (ParseException e) {
						// A review whose time does not parse is skipped; the rest of the batch is kept.
						log.error(e.getMessage(), e);
						continue;
					}
					review.setContent(model.getEvaluation_content());
					review.setPublisher(model.getNickname());
					// One Solr lookup per review; the review is kept only when the count is 0 and
					// its content is not blank.
					long exist = SolrClient.getInstance().isReviewExist(review);
					if(StringUtils.isNotBlank(review.getContent()) && (exist==0)){					
						reviews.add(review);	
					}				
				}
			}
		}	
		if (reviews.size()>0) {
			// All kept reviews are sent in one update, and none is sent when the list is empty.
			SolrClient.getInstance().updateReviews(reviews);
		}
		long elapsed = System.currentTimeMillis() - startTime;
		// Adds this batch's time to the counter inherited from PatternHandler.
		totalProcessTime.addAndGet(elapsed);
		log.info("onBatchResult() handled " + results.size() + " item(s) in "
				+ elapsed + " ms");
		log.info(reviews.size()+" reviews added.");
	}

}
