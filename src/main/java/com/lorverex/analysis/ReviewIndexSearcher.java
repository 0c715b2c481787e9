/*
 * Searches the review index by product name and, optionally, by noun-adjective pairs in the review
 * text, giving paged results, counts or term frequencies. Each query method first opens a fresh
 * searcher, so it sees the latest commit. It then requires a RegexpQuery on the untokenized name
 * field, plus any other clauses. Name and content are indexed as whole strings, so every pattern
 * must match the entire stored value, which is why ".*" pads both ends. The public paging search
 * reads stored fields from the searcher that the protected search has just replaced.
 */
package com.lorverex.analysis;

import com.lorverex.analysis.http.SolrClient;
import com.lorverex.analysis.model.Review;
import com.lorverex.analysis.model.TermFrequency;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.RegexpQuery;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 评论索引 searcher
 */
public class ReviewIndexSearcher extends AbstractIndexer{
    
    public static Logger log = LoggerFactory.getLogger(ReviewIndexSearcher.class);
    /**
     * buildRegex forbids these between the noun and the adjective, so a matching pair must sit in
     * one clause.
     */
    public final static String DEFAULT_SEPARATORS = ",.?!，。？！";

    public ReviewIndexSearcher() throws IOException {
        super(IndexManager.getInstance().getIndexDirectoryReview());
        // Opened here too, so construction throws when the directory has no commit yet.
        this.searcher =getSearcher();
        
    }
    
protected TopDocs search(String product, String[] nouns, String[] adjectives, boolean sortByTime) {
    try {
        this.searcher =getSearcher();
        
        // 只保留单字节字符组成的产品名称片段
        String[] list=StringUtils.split(product);
        // StringUtils.split breaks on whitespace. Example: "ab 12 手机" keeps "ab" and "12" and
        // drops the Chinese piece.
        ArrayList<String> terms = new ArrayList<String>();
        for(String s:list){
        	if(s.length()==s.getBytes("UTF-8").length){	
        		terms.add(SolrClient.escapeRegex(s));
        	}
        }
        
        // The kept pieces must appear in order with anything between them. If every piece was
        // dropped, the pattern becomes ".*.*", which matches every name.
        RegexpQuery nameQuery = new RegexpQuery(new Term(ReviewIndexWriter.FIELD_NAME_PRODUCT_NAME, ".*"+StringUtils.join(terms,".*")+".*"));//产品名称
        RegexpQuery query = new RegexpQuery(new Term(ReviewIndexWriter.FIELD_NAME_CONTENT, buildRegex(nouns, adjectives,DEFAULT_SEPARATORS)));
        
        BooleanQuery contentQuery = new BooleanQuery();
        
        contentQuery.add(nameQuery, BooleanClause.Occur.MUST);
        contentQuery.add(query, BooleanClause.Occur.MUST);
        
        if (sortByTime) {
            Sort sort = new Sort(new SortField(IndexManager.DOCUMENT_FIELD_REVIEW_TIME, SortField.Type.LONG, true));
            // Integer.MAX_VALUE asks for every hit, and the reversed long sort puts the newest
            // reviews first.
            return searcher.search(contentQuery, Integer.MAX_VALUE, sort);
        } else {
            return searcher.search(contentQuery, Integer.MAX_VALUE);
        }
    } catch (IOException e) {
        log.error(e.getMessage(), e);
        return null;
    }
}

/*
 * 对评论进行搜索
 * */
public ReviewSearchResult search(String product, String[] nouns, String[] adjectives, Integer startRow, Integer maxRow) {
    try {
        TopDocs topDocs = search(product, nouns, adjectives, true);
        if (topDocs == null) {
            return null;
        }
        
        // 获取评论对象返回
        List<Review> reviewList = new ArrayList<Review>();
        // 分页查询
        if (startRow == null){
            // Paging defaults: start at row 0 and take 30 rows.
            startRow = 0;
        }
        if (maxRow == null){
            maxRow = 30;
        }
        
        // Rows past the last hit are skipped. Example: with 45 hits, startRow 30 and maxRow 30
        // give rows 30 to 44, which is 15 reviews.
        for (int i = startRow; i < startRow + maxRow; i++) {
            if (i < topDocs.scoreDocs.length) {
                int doc = topDocs.scoreDocs[i].doc;
                Document document = searcher.doc(doc);
                Review review = new Review();
                review.setContent(document.get("content"));
                review.setSource(document.get("source"));
                // Parses back the epoch value that ReviewIndexWriter stored as a LongField.
                review.setPublishTime(Long.parseLong(document.get("time")));
                review.setProductName(document.get("name"));
                reviewList.add(review);
            }
        }
        
        // 作为结果返回
        ReviewSearchResult result = new ReviewSearchResult();
        result.setReviews(reviewList);
        // The total covers all matches, not just this page.
        result.setTotalCount(topDocs.totalHits);
        return result;
    } catch (IOException e) {
        log.error(e.getMessage(), e);
        return null;
    }
}

/*
 * 获取产品评论所有数量
 */
public int searchCount(String product) {
    try {
        this.searcher =getSearcher();
        // The product is matched literally: its regex metacharacters are escaped.
        RegexpQuery nameQuery = new RegexpQuery(new Term(ReviewIndexWriter.FIELD_NAME_PRODUCT_NAME, ".*" + SolrClient.escapeRegex(product) + ".*"));
        // Only the total is needed, so one hit is requested; totalHits still counts all matches.
        TopDocs topdocAll = searcher.search(nameQuery, 1);
        return topdocAll.totalHits;
    } catch (IOException e) {
        log.error(e.getMessage(), e);
        return 0;
    }
}

public int searchCount(String product, String[] nouns, String[] adjectives) {
    TopDocs result = search(product, nouns, adjectives, false);
    // A search that failed and returned null counts as 0.
    return result == null ? 0 : result.totalHits;
}

/* 统计产品最近 period 天内评论的词频 */
public  List<TermFrequency> discoverTermFrequency( String product,int period, int maxTermNumber, String filterTerms) throws IOException {
    this.searcher =getSearcher();
    RegexpQuery nameQuery = new RegexpQuery(new Term(ReviewIndexWriter.FIELD_NAME_PRODUCT_NAME, ".*" + SolrClient.escapeRegex(product) + ".*"));
    // The window starts period days before now. The 24L makes the product long, so 30 days gives
    // 2,592,000,000 ms without int overflow.
    long startTime = System.currentTimeMillis() - period * 24L * 3600 * 1000;
    // Both ends of the range are inclusive.
    NumericRangeQuery timeQuery = NumericRangeQuery.newLongRange(IndexManager.DOCUMENT_FIELD_REVIEW_TIME, startTime, System
            .currentTimeMillis(), true, true);
            BooleanQuery query = new BooleanQuery();
            query.add(nameQuery, BooleanClause.Occur.MUST);
            query.add(timeQuery, BooleanClause.Occur.MUST);
            TopDocs topDocs = searcher.search(query, Integer.MAX_VALUE);
            System.out.println(topDocs.totalHits + " found.");
            ArrayList<Document> documents = new ArrayList<Document>();
            for (ScoreDoc doc : topDocs.scoreDocs) {
                Document d = searcher.doc(doc.doc);
                documents.add(d);
            }
            // Counts term frequencies over every matching review. Unlike the other methods, this
            // one lets an IOException from the search reach the caller.
            return IndexManager.countTermFrequency(documents, maxTermNumber, filterTerms);
}
}
