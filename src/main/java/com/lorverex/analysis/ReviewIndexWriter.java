/*
 * Writes reviews to the review index, one document per review keyed by its id, through an
 * IndexWriter that is opened in the constructor and kept for the object's lifetime. Every field is
 * stored. Name and content are untokenized, so ReviewIndexSearcher's whole-value regexps can match
 * them, and time is numeric for range filtering and sorting.
 */
package com.lorverex.analysis;

import com.lorverex.analysis.model.Review;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.Term;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 评论索引writer
 */
public class ReviewIndexWriter extends AbstractIndexer {

	private static Logger log = LoggerFactory.getLogger(ReviewIndexWriter.class);

	public final static String FIELD_NAME_ID="id";
	public final static String FIELD_NAME_EVALUATION_TIME="time";
	public final static String FIELD_NAME_SOURCE="source";
	public final static String FIELD_NAME_PRODUCT_NAME="name";	
	public final static String FIELD_NAME_CONTENT="content";

	SimpleDateFormat timeFormatter=new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	/**
	 * @throws IOException 
	 */
	public ReviewIndexWriter() throws IOException{
		super(IndexManager.getInstance().getIndexDirectoryReview());
		this.writer=getWriter();
	}
	
	/**
	 * 将评论放入到索引中
	 * 
	 * @param reviews
	 */
	public void index(List<Review> reviews){
		for (Review review : reviews) {
		Document doc = new Document();
		
			doc.add(new StringField(FIELD_NAME_ID, review.getId(), Field.Store.YES));
			doc.add(new LongField(FIELD_NAME_EVALUATION_TIME, review.getPublishTime(), Field.Store.YES));
			doc.add(new StringField(FIELD_NAME_SOURCE, review.getSource(), Field.Store.YES));
			doc.add(new StringField(FIELD_NAME_PRODUCT_NAME, review.getProductName(), Field.Store.YES));
			doc.add(new StringField(FIELD_NAME_CONTENT, review.getContent(), Field.Store.YES));
			try {
				// Replaces any review with the same id. A failed update is logged, and the rest of
				// the batch is still processed.
				writer.updateDocument(new Term(FIELD_NAME_ID,review.getId()), doc);
			} catch (IOException e) {
				log.error(e.getMessage());
			}
		}	       
		 try {
			 // One commit after the batch makes all the updates visible to searchers opened
			 // afterwards.
			 writer.commit();
		} catch (IOException e) {
			log.error(e.getMessage());
		}
	}
}
