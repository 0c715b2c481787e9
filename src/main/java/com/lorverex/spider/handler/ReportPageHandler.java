/*
 * Turns crawled pages about inspection results into report records and stores them in Solr in
 * batches. onHandle keeps a page only if its title or body text fits the inspection-report title
 * pattern. For a kept page it picks a source name from the inherited `patterns` map, the first
 * date found in the text and the text of any linked Word or Excel attachments, and stores the
 * record in the page's "list" field. onBatchResult reads that field from every result, stamps each
 * record with the current time and sends all of them to Solr in one call.
 */
package com.lorverex.spider.handler;

import com.lorverex.analysis.ReportIndexWriter;
import com.lorverex.analysis.http.SolrClient;
import com.lorverex.analysis.model.ReportInfo;
import com.lorverex.spider.PatternHandler;
import com.obrotia.string.AnalysisPoiSer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.ResultItems;
import us.codecraft.webmagic.Task;

public class ReportPageHandler extends PatternHandler {
	private Logger log = LoggerFactory.getLogger(ReportPageHandler.class);
	/**
	 * Matches a 2–4 digit year, a 1–2 digit month and a 1–2 digit day in Arabic or Chinese
	 * numerals, for example "2015年3月12日", "2015-03-12" or "二〇一五年三月十二日".
	 */
	Pattern datePattern = Pattern.compile("[0-9一二三四五六七八九十零〇]{2,4}[年|/|-][0-9一二三四五六七八九十零〇]{1,2}(月|-|/)[0-9一二三四五六七八九十零〇]{1,2}[日号]?");
	/**
	 * Needs 抽查 or 检查 followed later by 结果, 情况, 分析 or 公告; because matches() is used, the whole
	 * string must fit, so "2015年电热水壶产品质量抽查结果公告" passes.
	 */
	Pattern reportTitlePattern = Pattern.compile(".*(抽查|检查).*(结果|情况|分析|公告).*(公告|通告|通报|发布)?.*");

	public ReportPageHandler() {
		this("http://.*");
	}

	protected ReportPageHandler(String pattern) {
		super(pattern);
		// Tags records from this handler as "report".
		category = "report";
	}

	@Override
	public boolean onHandle(Page page) {
		log.debug(this + " handling " + page.getUrl());
		
		List<ReportInfo> list = new ArrayList<ReportInfo>();
		String url = page.getUrl().toString();
		// Takes the raw <title> element and reduces it to plain text; a page without a title gives
		// "".
		String title = Jsoup.parse(StringUtils.defaultString(page.getHtml().xpath("/html/head/title").toString())).text();

		String content = Jsoup.parse(StringUtils.defaultString(page.getHtml().getText())).text();

		// A page fails this test when neither its title nor its body text fits the pattern; it
		// then returns false and puts no "list" field.
		if(!reportTitlePattern.matcher(title).matches()&&!reportTitlePattern.matcher(content).matches())
			return false;
		// If the URL, title or text is blank, no record is built, but an empty list is still
		// stored and true is returned.
		if(StringUtils.isNotBlank(url)&&StringUtils.isNotBlank(title)&&StringUtils.isNotBlank(content))
		{
			
			String resource = "";
			String brand = "";
			String type = "";
			String quality = "";
			String time = "";
			if(patterns!=null)
			{
				// Each entry that does not match sets "未知地址", so the result is the value of the
				// first matching key, or "未知地址" if no key matches; an empty map leaves resource as
				// "".
				for (Map.Entry<String, String> entry : patterns.entrySet()) {
					if(url.matches(entry.getKey()))
					{
						resource = entry.getValue();
						break;
					}
					resource = "未知地址";
				}
			}
			else{
				// A null map gives this fixed source name.
				resource = "浙江省质量技术监督局";
			}
			// Only the first date in the page text is kept; if none is found, time stays "".
			Matcher m = datePattern.matcher(content);
			if(m.find())
			{
				time = m.group(0);
			}
			
			
			//网页是否有附件
			List<String> attachments = new ArrayList<String>();
			// Only http links ending exactly in .doc, .docx, .xls or .xlsx are gathered; the $
			// anchor keeps ".doc" from also matching ".docx" links.
			attachments.addAll(page.getHtml().links().regex("^http://.*\\.doc$").all());
			attachments.addAll(page.getHtml().links().regex("^http://.*\\.docx$").all());
			attachments.addAll(page.getHtml().links().regex("^http://.*\\.xls$").all());
			attachments.addAll(page.getHtml().links().regex("^http://.*\\.xlsx$").all());
			
			AnalysisPoiSer analysisPoiSer = new AnalysisPoiSer();
			for (String attachment : attachments) {
				// Each attachment's text goes after the page text, separated by three line breaks.
				String docContent = analysisPoiSer.analysisText(attachment);
				content = content + "\n\n\n" + docContent;
			}
			
			
			
			ReportInfo reportInfo = new ReportInfo();
			reportInfo.setUrl(url);
			reportInfo.setTitle(title);
			reportInfo.setContent(content);
			
			reportInfo.setResource(resource);
			reportInfo.setType(type);
			reportInfo.setBrand(brand);
			reportInfo.setTime(time);
			// Quality is judged on the combined text, so wording inside an attachment affects the
			// result.
			reportInfo.setQuality(ReportIndexWriter.addQuality(content));
			
		
			list.add(reportInfo);
		}
		
		page.putField("list", list);

		return true;
	}

	@Override
	public void onResult(ResultItems result, Task task) {
		
	}

	@Override
	public void onBatchResult(List<ResultItems> results, Task task) {
		long startTime = System.currentTimeMillis();
		List<ReportInfo> reportInfos = new ArrayList<>();
		for (ResultItems item : results) {
			// Results without a "list" field are skipped by the null check below.
			ArrayList<ReportInfo> list = item.get("list");
			if(list!=null){
				for(ReportInfo model: list) {
					ReportInfo reportInfo =new ReportInfo();			
					reportInfo.setUrl(model.getUrl());						
					reportInfo.setTitle(model.getTitle());
					reportInfo.setContent(model.getContent());
					// The update time is the time of this batch, not the time the page was
					// crawled.
					reportInfo.setUpdateTime(System.currentTimeMillis());
					reportInfo.setQuality(model.getQuality());
					reportInfo.setBrand(model.getBrand());
					reportInfo.setResource(model.getResource());
					reportInfo.setType(model.getType());
					reportInfo.setTime(model.getTime());
					reportInfos.add(reportInfo);
				}
			}
		}
		// All records from the batch go to Solr in one call, even when the list is empty.
		SolrClient.getInstance().updateReports(reportInfos);
		long elapsed = System.currentTimeMillis() - startTime;
		totalProcessTime.addAndGet(elapsed);
		log.info("onBatchResult() handled " + results.size() + " item(s) in " + elapsed + " ms");
	}
	/**
	 * Text containing 不合格, 不符合 or 违反 yields 不合格; else text containing 合格 or 符合 yields 合格. Text
	 * with neither yields 未知.
	 */
	public static String addQuality(String content){
		// The negative words are checked first because "不合格" contains "合格" and "不符合" contains
		// "符合". For example, "产品不合格" returns 不合格 here rather than 合格 below.
		if (content.contains("不合格") || content.contains("不符合") || content.contains("违反"))
			return "不合格";
		if (!content.contains("合格") && !content.contains("符合")){
			return "未知";
		}
		return "合格";
	}
	
}
