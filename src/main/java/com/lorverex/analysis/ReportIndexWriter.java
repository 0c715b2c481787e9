/*
 * Indexes report records into the report directory, one document per report keyed by URL. Before
 * each report is stored, its quality label is derived from its text. The IndexWriter opened in the
 * constructor is kept for the object's lifetime and holds the directory's write lock. IndexManager
 * lends it to AttachmentIndexWriter, so both write through it. addQuality is also used by
 * AttachmentIndexWriter for crawled pages.
 */
package com.lorverex.analysis;

import com.lorverex.analysis.model.ReportInfo;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.Term;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportIndexWriter extends AbstractIndexer {

	private static Logger log = LoggerFactory.getLogger(ReportIndexWriter.class);

	public static final String REPORT_URL = "url";
	public static final String REPORT_TITLE = "title";
	public static final String REPORT_BRAND ="brand";
	public static final String REPORT_UPDATETIME = "updateTime";
	public static final String REPORT_RESOURCE = "resource";
	public static final String REPORT_CONTENT = "content";
	public static final String REPORT_QUALITY = "quality";
	public static final String REPORT_TYPE = "type";
	public static final String REPORT_TIME = "time";
		
	public ReportIndexWriter(String path) throws IOException{
		super(path);	
		this.writer=getWriter();
	}

	public void index(List<ReportInfo> results) throws IOException{
		for (ReportInfo reportInfo : results) {
		Document doc = new Document();
		
			// The label is written back into the caller's ReportInfo as well as into the document.
			reportInfo.setQuality(addQuality(reportInfo.getContent()));
			
		    // Untokenized fields, which match only their whole value.
		    doc.add(new StringField(REPORT_URL, reportInfo.getUrl(), Field.Store.YES));      
		    doc.add(new StringField(REPORT_TITLE,reportInfo.getTitle(), Field.Store.YES));
		    doc.add(new StringField(REPORT_BRAND, reportInfo.getBrand(), Field.Store.YES));		    
		    // Numeric field, so it supports range queries and sorting.
		    doc.add(new LongField(REPORT_UPDATETIME, reportInfo.getUpdateTime(), Field.Store.YES));
		    doc.add(new StringField(REPORT_TIME, reportInfo.getTime(), Field.Store.YES));
		    doc.add(new StringField(REPORT_RESOURCE, reportInfo.getResource(), Field.Store.YES));
		    // Tokenized, so that ReportIndexSearcher finds the report by a word of its text.
		    doc.add(new TextField(REPORT_CONTENT, reportInfo.getContent(), Field.Store.YES));
		    doc.add(new StringField(REPORT_QUALITY, reportInfo.getQuality(), Field.Store.YES));
		    doc.add(new StringField(REPORT_TYPE, reportInfo.getType(), Field.Store.YES));

		    // Replaces any document with the same url instead of adding a duplicate. An
		    // IOException here ends the loop, and this call then commits nothing.
		    writer.updateDocument(new Term(REPORT_URL, reportInfo.getUrl()), doc);
		}
        
		 try {
			 // One commit for the whole batch; a failure is only logged.
			 writer.commit();
		} catch (IOException e) {
			log.error(e.getMessage());
		}
	
	
	}
	
	/**
	 * Any of "不合格", "不符合" or "违反" gives "不合格". Else either "合格" or "符合" gives "合格". Anything
	 * else gives "未知". Example: "检验合格，符合标准" and "合格" alone give "合格". Null content throws.
	 */
	public static String addQuality(String content) {
		//质检结果
		String quality="";
		// The negative words are checked first because "不合格" contains "合格" and "不符合" contains
		// "符合". Checking in the other order would label failing reports "合格".
		if (content.contains("不合格")||content.contains("不符合")||content.contains("违反")) {
			quality="不合格";
		} else if (content.contains("合格")||content.contains("符合")) {
			if (!content.contains("合格")&&!content.contains("符合")) {
				quality="未知";
			} else {
				quality="合格";
			}
		} else {
			quality = "未知";
		}
	  return quality; 
	}
}
