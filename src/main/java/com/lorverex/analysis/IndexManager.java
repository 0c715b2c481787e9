/*
 * Lazily created singleton that builds each writer and searcher on first request and returns that
 * same instance afterwards, under the instance lock. Index paths are the root plus a subdirectory
 * name, so setIndexPath must run before the first getter that opens a directory; objects built
 * earlier keep the old path. The report and attachment writers share one directory and one
 * IndexWriter. countTermFrequency indexes the given documents in memory and ranks their
 * multi-character Chinese terms by document frequency.
 */
package com.lorverex.analysis;

import com.lorverex.analysis.model.TermFrequency;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Fields;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexManager {

	/**
	 * Field that ReviewIndexSearcher sorts and range-filters on; it has the same value as
	 * ReviewIndexWriter.FIELD_NAME_EVALUATION_TIME.
	 */
	public final static String DOCUMENT_FIELD_REVIEW_TIME = "time";


	// is a singleton
	protected static IndexManager self;

	protected static Logger log = LoggerFactory.getLogger(IndexManager.class);



	private ReviewIndexWriter reviewIndexWriter;
	private ReviewIndexSearcher reviewIndexSearcher;
	private ReportIndexWriter reportIndexWriter;
	private AttachmentIndexWriter attachmentIndexWriter;
	

	// Index directories
	protected String DIR_INDEX_ROOT="/var/qdqts/index/";
	protected String DIR_INDEX_REVIEW="review";
	protected String DIR_INDEX_REPORT="report";
	

	public String getIndexDirectoryReview(){
		// Joined by plain concatenation, so a root given to setIndexPath must end with a path
		// separator.
		return DIR_INDEX_ROOT + DIR_INDEX_REVIEW;
	}
	
	public String getIndexDirectoryReport(){
		return DIR_INDEX_ROOT + DIR_INDEX_REPORT;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized IndexManager getInstance() {
		if (self == null) {
			self = new IndexManager();
		}
		return self;
	}
	public void setIndexPath(String path) {
		this.DIR_INDEX_ROOT = path;
	}
	

	public synchronized ReviewIndexWriter getReviewIndexWriter(){
		if (reviewIndexWriter==null){
			try {
				reviewIndexWriter = new ReviewIndexWriter();
			} catch (IOException e) {
				log.error("Could not instantiate ReviewIndexWriter", e);
				// The field stays null after a failure, so the next call tries to open the
				// directory again.
				return null;
			}
		}
		
		return reviewIndexWriter;
	}
	
	public synchronized ReviewIndexSearcher getReviewIndexSearcher(){
		
		if (reviewIndexSearcher==null){
			try {
				reviewIndexSearcher= new ReviewIndexSearcher();
			} catch (IOException e) {
				log.error("Could not instantiate ReviewIndexSearcher", e);
			}
		}
		
		// Null if the review directory could not be opened, for example when it holds no commit
		// yet.
		return reviewIndexSearcher;
	}
	public synchronized ReportIndexWriter getReportIndexWriter(){
		if (reportIndexWriter==null){
			try {
				// The same directory under the index root that ReportIndexSearcher opens.
				reportIndexWriter = new ReportIndexWriter(getIndexDirectoryReport());
			} catch (IOException e) {
				log.error("Could not instantiate ReviewIndexSearcher", e);
			}
		}
		
		return reportIndexWriter;
	}
	
	public synchronized AttachmentIndexWriter getAttachmentIndexWriter(){
		if (attachmentIndexWriter==null){
			try {
				// The report writer is created first, so its IndexWriter holds the directory's
				// write lock.
				ReportIndexWriter reportWriter = getReportIndexWriter();
				// This constructor only opens the directory and takes no second lock.
				attachmentIndexWriter = new AttachmentIndexWriter(getIndexDirectoryReport());
				// The directory takes one IndexWriter at a time, so pages go through the report writer's.
				if (reportWriter != null) attachmentIndexWriter.writer = reportWriter.writer;
			} catch (IOException e) {
				log.error("Could not instantiate AttachmentIndexSearcher", e);
			}
		}
		
		return attachmentIndexWriter;
	}

	/**
	 * Counts document frequency, not occurrences: a term appearing three times in one document and
	 * once in another scores 2. Only the given documents are counted, since they go into a fresh
	 * in-memory index analysed by SmartChineseAnalyzer.
	 */
	public static List<TermFrequency> countTermFrequency(List<Document> documents,
			int maxTermNumber, String filterTerms) {

		// 准备原始数据
		try {

			RAMDirectory ramDirectory = new RAMDirectory();
			Analyzer analyzer = new SmartChineseAnalyzer(Version.LUCENE_47);
			IndexWriterConfig writerConfig = new IndexWriterConfig(Version.LUCENE_47, analyzer);
			IndexWriter writer = new IndexWriter(ramDirectory, writerConfig);

			for (Document d : documents)
				writer.addDocument(d);
			// Closing commits the documents, so the reader opened next sees all of them.
			writer.close();

			IndexReader reader = DirectoryReader.open(ramDirectory);

			ArrayList<TermFrequency> result = new ArrayList<TermFrequency>();

			Fields fields = MultiFields.getFields(reader);
			if (fields != null) {
				for (String field : fields) {
					// Only the content field is counted; terms of other fields are skipped.
					if(field.equals(ReviewIndexWriter.FIELD_NAME_CONTENT)){
						TermsEnum termEnum = MultiFields.getTerms(reader, field).iterator(null);
						BytesRef bytesRef;
						while ((bytesRef = termEnum.next()) != null) {
							int frequency = reader.docFreq(new Term(field, bytesRef));
							String term = bytesRef.utf8ToString();
							// keep only multi-character terms made of 3-byte (CJK) characters
							if(term.length()>1 && term.length()*3==term.getBytes("UTF-8").length){
								// Example: a two-character Chinese word has length 2 and 6 UTF-8
								// bytes, so it is kept. "ab" has 2 bytes and is dropped, as is any
								// single character.
								result.add(new TermFrequency(term, frequency));
							}
						}
					}
				}
			}
			ramDirectory.close();
			
			// filter
			if (StringUtils.isNotBlank(filterTerms)){
				ArrayList<TermFrequency> toRemove = new ArrayList<TermFrequency>();
				for (TermFrequency tf: result){
					// filterTerms is searched as one string, so a term is dropped when it occurs
					// anywhere in it. For example, "AB" is dropped by the filter "AB,CD".
					if (filterTerms.contains(tf.getValue()))
						toRemove.add(tf);
				}
				result.removeAll(toRemove);
			}

			// Ordered by TermFrequency's natural order reversed. The sublist holds at most
			// maxTermNumber entries: 5 terms with maxTermNumber 10 return all 5, and a negative
			// maxTermNumber makes subList throw.
			Collections.sort(result, Collections.reverseOrder());
			return result.subList(0, Math.min(result.size(), maxTermNumber));

		} catch (IOException e) {
			log.error("Could not countTermFrequency", e);
			// On an index error, callers get null, not an empty list.
			return null;
		}
	}
}
