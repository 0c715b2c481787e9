/*
 * Keyword search over the report index. The constructor opens one reader on IndexManager's report
 * directory. search parses a classic query with SmartChineseAnalyzer against the content field and
 * returns the top hits. printResult writes each hit's stored url and quality to standard output.
 * Since the reader is opened only once, reports committed later are not seen by this instance. If
 * opening fails, searcher stays null and search returns null, because the resulting exception is
 * caught.
 */
package com.lorverex.analysis;

import java.io.File;
import java.util.Date;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.apache.solr.client.solrj.SolrServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportIndexSearcher {
	SolrServer solrService;
	private Logger log = LoggerFactory.getLogger(ReportIndexSearcher.class);
	
	private static final String[] QUALITY_POSITIVE = { "合格", "不合格","未知"};
	private IndexSearcher searcher = null;
	/**
	 * Holds the query from the most recent search call; each call overwrites it.
	 */
	private Query query = null;
	private String defaultField="content";
	
	public ReportIndexSearcher(){
		try {
			// 指定索引文件目录
			IndexReader reader = DirectoryReader.open(FSDirectory.open(new File(IndexManager.getInstance().getIndexDirectoryReport())));
			searcher = new IndexSearcher(reader);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

		
	/** 查询方法 */
	public final TopDocs search(String keyword) {
		// The keyword uses classic QueryParser syntax. It is parsed against the field named by
		// defaultField, "content". Returns at most 1000 hits, or null on a parse or search error.
		TopDocs results = null;
		System.out.println("正在检索关键字 : " + keyword);
		try {
			Analyzer analyzer = new SmartChineseAnalyzer(Version.LUCENE_47);
			QueryParser parser = new QueryParser(Version.LUCENE_47, defaultField, analyzer);
			
			query = parser.parse(keyword);
			System.out.println("QueryParser         "+query);

			// 开始查询时间
			Date start = new Date();
			// 查询方法，参数是query查询对象和int类型的N
			results = searcher.search(query, 1000);
			// 结束查询时间
			Date end = new Date();
			System.out.println("检索完成，用时" + (end.getTime() - start.getTime()) + "毫秒");

			return results;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * results must not be null, so check search's return value before passing it in.
	 */
	public void printResult(TopDocs results) { // 打印结果
		// TopDocs是查询结果集合类 ，里面有一个scoreDocs属性的定义是 ScoreDoc[] scoreDocs，是一个结果数组
		ScoreDoc[] hits = results.scoreDocs;
		if (hits.length == 0) {
			System.out.println("对不起，没有找到您要的结果。");
		} 
		else {
			System.out.print("h.length:" + hits.length);
			// 循环输出 结果声明  
			for (int i = 0; i < hits.length; i++) {
				try {
					// Loads the stored fields. url and quality are stored by both the report and
					// attachment writers.
					Document doc = searcher.doc(hits[i].doc);// 获取文档
					System.out.println("这是第" + (i + 1) + "个检索到的结果，地址为：");
					System.out.println(doc.get("url") + "     监测结果：  " + doc.get("quality")+"");
				} catch (Exception e) {
					// A document that fails to load is reported, and the loop goes on to the next
					// hit.
					e.printStackTrace();
				}
			}
		}
		System.out.println("--------------------------");
	}
	
    public IndexSearcher getIndexSearcher(){
        return searcher;  
    }
}
