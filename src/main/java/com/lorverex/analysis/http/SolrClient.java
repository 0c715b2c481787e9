/*
 * Wraps three Solr cores (reviews, reports and trend snapshots) behind one client that builds
 * Lucene query strings, runs searches and pushes bean updates. Each core has its own
 * ConcurrentUpdateSolrServer, and all three are rebuilt together whenever the base URL changes.
 * Public search methods turn product names, keywords, brand and type lists into regex or phrase
 * clauses, escaped through toRegex and escapePhrase, then hand off to private query helpers.
 * Failures are logged and reported as null, false or -1 rather than thrown, so callers must check
 * return values. Trend term discovery facets the snapshot content field over a recent time window
 * and filters the facet terms.
 */
package com.lorverex.analysis.http;

import com.lorverex.analysis.ReviewIndexSearcher;
import com.lorverex.analysis.ReviewSearchResult;
import com.lorverex.analysis.model.ReportInfo;
import com.lorverex.analysis.model.Review;
import com.lorverex.analysis.model.TermFrequency;
import com.lorverex.analysis.model.WebpageSnapshot;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.ConcurrentUpdateSolrServer;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared through getInstance, but the constructor is public, so separately built instances with
 * their own clients can coexist with the singleton.
 */
public class SolrClient implements Closeable {
    private static Logger log = LoggerFactory.getLogger(SolrClient.class);

    /**
     * Review-core client; queries and updates for Review beans go only through this one.
     */
    private ConcurrentUpdateSolrServer reviewSolrClient;
    private ConcurrentUpdateSolrServer reportSolrClient;
    private ConcurrentUpdateSolrServer trendSolrClient;

    /**
     * Base URL that every core name is appended to, so it must end with a slash; setServiceUrl
     * guarantees that before rebuilding the clients.
     */
    String serverUrl = "http://localhost:8983/solr/";

    static final String coreReview = "reviews";
    static final String coreReport = "reports";
    static final String coreTrend = "trend";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly constructed instance.
     */
    private static volatile SolrClient self;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a client set.
     */
    public static SolrClient getInstance() {
        if (self == null) {
            synchronized (SolrClient.class) {
                if (self == null) {
                    self = new SolrClient();
                }
            }
        }
        return self;
    }

    /**
     * A missing trailing slash is added, so a base ending in "solr" still yields
     * ".../solr/reviews" rather than ".../solrreviews"; the old clients are then replaced.
     */
    public void setServiceUrl(String url) {
        if (!url.endsWith("/")) {
            url += "/";
        }
        serverUrl = url;
        this.initClients();
    }

    public SolrClient() {
        this.initClients();
    }

    /**
     * Old clients are shut down before new ones are made; any exception during shutdown is
     * swallowed, so replacement always goes ahead. SolrJ takes 1000000 as the update queue size
     * and 5 as the number of sending threads.
     */
    private void initClients() {
        try {
            if (reviewSolrClient != null) {
                reviewSolrClient.shutdown();
            }
            if (reportSolrClient != null) {
                reportSolrClient.shutdown();
            }
            if (trendSolrClient != null) {
                trendSolrClient.shutdown();
            }
        } catch (Exception ignored) {
            ;
        }
        reviewSolrClient = new ConcurrentUpdateSolrServer(serverUrl + coreReview, 1000000, 5);
        reportSolrClient = new ConcurrentUpdateSolrServer(serverUrl + coreReport, 1000000, 5);
        trendSolrClient = new ConcurrentUpdateSolrServer(serverUrl + coreTrend, 1000000, 5);
    }

    /**
     * Asks for one row starting at 0; only numFound is read, so no documents need to come back.
     */
    public long queryReviewCount(String product, String[] nouns, String[] adjectives) {
        QueryResponse solrResult = this.queryReviews(product, nouns, adjectives, 0, 1);
        // -1 when the query fails, as in isReviewExist.
        return solrResult == null ? -1 : solrResult.getResults().getNumFound();
    }

    /**
     * With nouns and adjectives both null, no content clause is added and the count covers every
     * review matching the product.
     */
    public long queryReviewCount(String product) {
        return this.queryReviewCount(product, null, null);
    }

    /**
     * Returns null when the query failed; otherwise totalCount is the full match count, while
     * reviews holds only the requested page.
     */
    public ReviewSearchResult queryReviewIndex(String product, String[] nouns, String[] adjectives, Integer startRow, Integer maxRow) {
        ReviewSearchResult result = new ReviewSearchResult();
        QueryResponse solrResult = this.queryReviews(product, nouns, adjectives, startRow, maxRow);
        if (solrResult == null) {
            return null;
        }
        result.setTotalCount(solrResult.getResults().getNumFound());
        result.setReviews(solrResult.getBeans(Review.class));
        return result;
    }

    /**
     * An empty list skips the server entirely and still returns true. The reviews are added, then
     * optimize and commit run in order. A null list throws NullPointerException, which neither
     * catch handles.
     */
    public boolean updateReviews(final List<Review> reviews) {
        try {
            if (reviews.size() > 0) {
                reviewSolrClient.addBeans(reviews);
                reviewSolrClient.optimize();
                reviewSolrClient.commit();
            }
            return true;
        } catch (SolrServerException e) {
            log.error("Could not update review index", e);
            return false;
        } catch (IOException e) {
            log.error("Could not update review index, network down?", e);
            return false;
        }
    }

    /**
     * Same add, optimize and commit sequence as updateReviews, aimed at the trend core.
     */
    public boolean updateTrend(final List<WebpageSnapshot> snapshots) {
        try {
            if (snapshots.size() > 0) {
                trendSolrClient.addBeans(snapshots);
                trendSolrClient.optimize();
                trendSolrClient.commit();
            }
            return true;
        } catch (SolrServerException e) {
            log.error("Could not update review index", e);
            return false;
        } catch (IOException e) {
            log.error("Could not update review index, network down?", e);
            return false;
        }
    }

    /**
     * Same sequence again for the report core; a SolrServerException or IOException returns false
     * after logging.
     */
    public boolean updateReports(final List<ReportInfo> reports) {
        try {
            if (reports.size() > 0) {
                reportSolrClient.addBeans(reports);
                reportSolrClient.optimize();
                reportSolrClient.commit();
            }
            return true;
        } catch (SolrServerException e) {
            log.error("Could not update report index", e);
            return false;
        } catch (IOException e) {
            log.error("Could not update report index, network down?", e);
            return false;
        }
    }

    /**
     * The window runs from period days ago until now; for period 7 that is 7*24*3600*1000 =
     * 604800000 ms. The long literals keep the product from overflowing int. Facet values come
     * back sorted by count, so the first qualifying terms are the most frequent ones.
     */
    public List<TermFrequency> discoverHighFrequencyTerms(int period,
                                                          int maxTermNumber,
                                                          String filterTerms) {
        long startTime = System.currentTimeMillis() - period * 24L * 3600L * 1000L;
        long endTime = System.currentTimeMillis();
        List<FacetField.Count> response = this.queryTrendFacet(startTime, endTime);
        List<TermFrequency> result = new ArrayList<TermFrequency>();
        if (response != null) {
            for (FacetField.Count entry : response) {
                try {
                    // keep only multi-character terms made entirely of 3-byte UTF-8 characters
                    if (entry.getName().length() <= 1 || !(entry.getName().getBytes("UTF-8").length == entry.getName().length() * 3))
                        continue;
                    // filterTerms is one string tested with contains, so any term that occurs
                    // inside it is dropped; with "abc", the term "bc" is dropped too.
                    if (filterTerms != null && filterTerms.contains(entry.getName())) {
                        continue;
                    }
                    result.add(new TermFrequency(entry.getName(), entry.getCount()));
                } catch (UnsupportedEncodingException e) {
                    log.warn("discoverHighFrequencyTerms failed. Reason:" + e.getMessage());
                }
                // This check follows each add, and skipped entries never reach it; with
                // maxTermNumber 0 or below, the first qualifying term is still returned before the
                // loop breaks.
                if (result.size() >= maxTermNumber) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Matches every snapshot and, when both bounds are given, restricts updateTime to that range.
     * It returns up to 1000 content facet values ordered by count, or null on failure.
     */
    private List<FacetField.Count> queryTrendFacet(Long startTime, Long endTime) {
        try {
            String qString = "*:*";
            String fqString = "";
            if (startTime != null && endTime != null) {
                fqString += String.format("updateTime:[%s TO %s]", startTime, endTime);
            }

            SolrQuery query = new SolrQuery();
            query.set("q", qString);
            query.set("fq", fqString);
            query.setFacet(true);
            query.setFacetLimit(1000);
            query.setFacetSort("count");
            query.addFacetField("content");
            log.info(query.toString());
            QueryResponse response = trendSolrClient.query(query);
            return response.getFacetField("content").getValues();
        } catch (SolrServerException e) {
            log.error("Could not queryTrend", e);
            return null;
        }
    }

    /**
     * Uses the same day-based window as discoverHighFrequencyTerms and returns matching snapshots
     * newest first, or null if the query failed.
     */
    public List<WebpageSnapshot> getTrend(String keyword, int period, Integer startRow, Integer maxRow) {
        long startTime = System.currentTimeMillis() - period * 24L * 3600L * 1000L;
        long endTime = System.currentTimeMillis();
        QueryResponse response = this.queryTrend(keyword, startTime, endTime, startRow, maxRow);
        return response == null ? null : response.getBeans(WebpageSnapshot.class);
    }

    private QueryResponse queryTrend(String keyword, Long startTime, Long endTime, Integer startRow, Integer maxRow) {
        try {
            String qString = String.format("content:/.*%s.*/", escapeRegex(keyword));
            String fqString = "";
            if (startTime != null && endTime != null) {
                fqString += String.format("updateTime:[%s TO %s]", startTime, endTime);
            }
            SolrQuery parameters = new SolrQuery();
            parameters.set("q", qString);
            parameters.set("fq", fqString);
            parameters.set("sort", "updateTime desc");
            if (startRow != null && maxRow != null) {
                parameters.setStart(startRow);
                parameters.setRows(maxRow);
            }
            return trendSolrClient.query(parameters);
        } catch (SolrServerException e) {
            log.error("Could not queryTrend", e);
            return null;
        }
    }

    /**
     * Counts reviews matching this one on source, publishTime and the exact content phrase, plus
     * the publisher and a loose product match when those are present. It returns -1 when the query
     * fails.
     */
    public long isReviewExist(Review review) {
        try {
            String product = review.getProductName();
            String publisher = review.getPublisher();
            String origin = review.getSource();
            long publishTime = review.getPublishTime();
            String qString = "";
            if (product != null && !product.isEmpty()) {
                String regex = toRegex(product, " /");
                regex = regex.trim();
                qString = qString + String.format("productName:/.*%s.*/", regex);
            }
            // The source clause is always added; " AND " is placed first only if a product clause
            // already exists. A null source passes through String.valueOf and becomes the phrase
            // "null".
            qString = qString + (qString.isEmpty() ? "" : " AND ") + String.format("source:\"%s\"", escapePhrase(origin));
            if (publisher != null && !publisher.isEmpty()) {
                qString = qString + String.format(" AND publisher:\"%s\"", escapePhrase(publisher));
            }
            qString = qString + String.format(" AND publishTime:%d", publishTime);
            qString = qString + String.format(" AND content:\"%s\"", escapePhrase(review.getContent()));
            SolrQuery query = new SolrQuery();
            query.set("q", qString);
            query.set("sort", "publishTime desc");
            return reviewSolrClient.query(query).getResults().getNumFound();
        } catch (SolrServerException e) {

            log.error("Could not queryReviews", e);
            return -1;
        }

    }

    /**
     * Builds the review search: a product regex, an optional content regex and an optional
     * publishTime range filter, sorted newest first. Returns null on failure.
     */
    private QueryResponse queryReviews(String product, String[] nouns, String[] adjectives, Long startTime, Long endTime, Integer startRow, Integer maxRow) {
        try {
            String qString = "";
            if (product != null && !product.isEmpty()) {
                String regex = toRegex(product, " ()-+");
                regex = regex.trim();
                qString = qString + String.format("productName:/.*%s.*/", regex);
            } else {
                qString = qString + String.format("productName:/.*/");
            }
            if (nouns != null || adjectives != null) {
                // The content pattern from ReviewIndexSearcher is inserted as is, with no escaping
                // here; it is added whenever either array is non-null.
                qString = qString + String.format(" AND content:/%s/", ReviewIndexSearcher.buildRegex(nouns, adjectives, ReviewIndexSearcher.DEFAULT_SEPARATORS));
            }
            String fqString = "";
            if (startTime != null && endTime != null) {
                fqString += String.format("publishTime:[%s TO %s]", startTime, endTime);
            }

            SolrQuery query = new SolrQuery();
            query.set("q", qString);
            query.set("fq", fqString);
            query.set("sort", "publishTime desc");
            if (startRow != null && maxRow != null) {
                query.setStart(startRow);
                query.setRows(maxRow);
            }
            log.info("Query param:" + query.toString());
            return reviewSolrClient.query(query);
        } catch (SolrServerException e) {
            log.error("Could not queryReviews", e);
            return null;
        }
    }

    /**
     * Passes null for both time bounds, so this overload never adds a publishTime filter.
     */
    private QueryResponse queryReviews(String product, String[] nouns, String[] adjectives, Integer startRow, Integer maxRow) {
        return this.queryReviews(product, nouns, adjectives, null, null, startRow, maxRow);
    }

    /**
     * Substring regex match on source, product name and content, each escaped. Null arguments
     * become the text "null" inside toRegex. Returns false both when nothing matches and when the
     * query fails.
     */
    public boolean isExistReview(String source, String productName, String content) {
        try {
            String qString = String.format("source:/.*%s.*/ AND productName:/.*%s.*/ AND content:/.*%s.*/",
                    escapeRegex(source), escapeRegex(productName), escapeRegex(content));
            String fqString = "";
            SolrQuery parameters = new SolrQuery();
            parameters.set("q", qString);
            parameters.set("fq", fqString);
            parameters.set("sort", "publishTime desc");
            if (!reviewSolrClient.query(parameters).getBeans(Review.class).isEmpty())
                return true;
            else return false;
        } catch (SolrServerException e) {
            log.error("Could not queryReviews", e);
            return false;
        }

    }

    /**
     * Substring match of the escaped product text against report content, with an optional
     * updateTime range and paging, newest first. Returns null on failure.
     */
    private QueryResponse queryReports(String product, Long startTime, Long endTime, Integer startRow, Integer maxRow) {
        try {
            String qString = String.format("content:/.*%s.*/", escapeRegex(product));
            String fqString = "";
            if (startTime != null && endTime != null) {
                fqString += String.format("updateTime:[%s TO %s]", startTime, endTime);
            }
            SolrQuery parameters = new SolrQuery();
            parameters.set("q", qString);
            parameters.set("fq", fqString);
            parameters.set("sort", "updateTime desc");
            if (startRow != null && maxRow != null) {
                parameters.setStart(startRow);
                parameters.setRows(maxRow);
            }
            return reportSolrClient.query(parameters);
        } catch (SolrServerException e) {
            log.error("Could not queryReports", e);
            return null;
        }
    }

    public QueryResponse searchReport(String keyWord, String[] brand, String[] type, Integer startRow, Integer maxRow) {
        String qString = "";
        String head = "";
        String tail = "";
        try {
            // The array form of escapeRegex turns an empty array into null, so the branches below
            // treat it as no filter and indexing [0] is reached only for non-empty arrays.
            brand = escapeRegex(brand);
            type = escapeRegex(type);
            if (keyWord != null) {
                keyWord = escapeRegex(keyWord);
                if (brand != null && type != null) {
                    head = "content:/.*" + keyWord + ".*/" + " AND (brand:/.*" + brand[0] + ".*/";
                    for (int i = 1; i < brand.length; i++) {
                        tail += " OR brand:/.*" + brand[i] + ".*/";
                    }
                    tail += ") AND (type:/.*" + type[0] + ".*/ ";
                    for (int i = 1; i < type.length; i++) {
                        tail += "OR type:/.*" + type[i] + ".*/";
                    }
                    qString = head + tail + ")";

                } else if (brand != null && type == null) {
                    head = "content:/.*" + keyWord + ".*/" + " AND (brand:/.*" + brand[0] + ".*/";
                    for (int i = 1; i < brand.length; i++) {
                        tail += " OR brand:/.*" + brand[i] + ".*/";
                    }
                    qString = head + tail + ")";
                } else if (brand == null && type != null) {
                    head = "content:/.*" + keyWord + ".*/" + " AND (type:/.*" + type[0] + ".*/";
                    for (int i = 1; i < type.length; i++) {
                        tail += " OR type:/.*" + type[i] + ".*/";
                    }
                    qString = head + tail + ")";
                } else {
                    qString = String.format("content:/.*%s.*/", keyWord);
                }

            } else {
                if (brand != null && type != null) {
                    head = "(brand:/.*" + brand[0] + ".*/";
                    for (int i = 1; i < brand.length; i++) {
                        tail += " OR brand:/.*" + brand[i] + ".*/";
                    }
                    // The trailing space after the first type clause separates it from each "OR
                    // type:" that follows, since those pieces start without a space.
                    tail += ") AND (type:/.*" + type[0] + ".*/ ";
                    for (int i = 1; i < type.length; i++) {
                        tail += "OR type:/.*" + type[i] + ".*/";
                    }
                    qString = head + tail + ")";

                } else if (brand != null && type == null) {
                    head = "(brand:/.*" + brand[0] + ".*/";
                    for (int i = 1; i < brand.length; i++) {
                        tail += " OR brand:/.*" + brand[i] + ".*/";
                    }
                    qString = head + tail + ")";
                } else if (brand == null && type != null) {
                    head = "(type:/.*" + type[0] + ".*/";
                    for (int i = 1; i < type.length; i++) {
                        tail += " OR type:/.*" + type[i] + ".*/";
                    }
                    qString = head + tail + ")";
                } else {
                    // With no keyword, brands or types, every report matches.
                    qString = "*:*";
                }


            }
            // No fq is set here, so report searches have no time restriction.
            SolrQuery parameters = new SolrQuery();

            parameters.set("q", qString);
            parameters.set("sort", "updateTime desc");
            if (startRow != null && maxRow != null) {
                parameters.setStart(startRow);
                parameters.setRows(maxRow);


            }
            log.info(parameters.toString());
            return reportSolrClient.query(parameters);
        } catch (SolrServerException e) {
            log.error("Could not queryReports", e);
            return null;
        }


    }

    /**
     * The URL is matched as an exact phrase; escapePhrase protects quotes and backslashes inside
     * it.
     */
    public QueryResponse queryByURL(String url) {
        try {
            String qString = "url:" + "\"" + escapePhrase(url) + "\"";
            SolrQuery parameters = new SolrQuery();
            parameters.set("q", qString);

            return reportSolrClient.query(parameters);
        } catch (SolrServerException e) {
            log.error("Could not queryReports", e);
            return null;
        }
    }

    /**
     * Rows is 1, so the response carries the total report count in numFound plus at most one
     * document.
     */
    public QueryResponse queryAllReport() {
        try {
            String qString = "*:*";
            SolrQuery parameters = new SolrQuery();
            parameters.setStart(0);
            parameters.setRows(1);
            parameters.set("q", qString);

            return reportSolrClient.query(parameters);
        } catch (SolrServerException e) {
            log.error("Could not queryReports", e);
            return null;
        }
    }

    /**
     * Queues a delete by id on the report core and issues no commit. Any exception is printed and
     * swallowed, so callers get no failure signal.
     */
    public void deleteReport(String id) {

        try {
            reportSolrClient.deleteById(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * String.valueOf turns null into "null". Each input char yields at most two output chars (".*"
     * or a backslash plus the char), so double the length is enough capacity. Characters in
     * wildcardChars become ".*", Lucene regex metacharacters get a backslash, and "a.b" becomes
     * "a\.b".
     */
    private static String toRegex(String value, String wildcardChars) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() * 2);
        for (char c : text.toCharArray()) {
            if (wildcardChars.indexOf(c) >= 0) {
                sb.append(".*");
            } else {
                if ("\\/.?+*|{}[]()\"#@&<>~^$-".indexOf(c) >= 0) {
                    sb.append('\\');
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Passing no wildcard characters means every character is kept and only metacharacters are
     * escaped.
     */
    public static String escapeRegex(String value) {
        return toRegex(value, "");
    }

    private static String[] escapeRegex(String[] values) {
        // Null, or an empty array, gives null so that searchReport can treat it as no filter.
        if (values == null || values.length == 0) {
            return null;
        }
        String[] escaped = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            escaped[i] = escapeRegex(values[i]);
        }
        return escaped;
    }

    /**
     * Backslashes are doubled before quotes are escaped; in the other order, the backslash added
     * for each quote would be doubled as well. a"b becomes a\"b.
     */
    private static String escapePhrase(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Shuts down all three clients; the instance cannot send again until setServiceUrl rebuilds
     * them.
     */
    @Override
    public void close() throws IOException {
        reviewSolrClient.shutdown();
        reportSolrClient.shutdown();
        trendSolrClient.shutdown();
    }


    /**
     * Differs from the three-argument version only in passing startRow and maxTermNumber as row
     * paging. Rows limit the documents returned, not the facet values, which are still counted
     * over every match. maxTermNumber is unboxed in the size check, so it must not be null.
     */
    public List<TermFrequency> discoverHighFrequencyTerms(int period, Integer startRow, Integer maxTermNumber, String filterTerms) {
        long startTime = System.currentTimeMillis() - period * 24L * 3600L * 1000L;
        long endTime = System.currentTimeMillis();
        List<FacetField.Count> response = this.queryTrendFacet(startTime, endTime, startRow, maxTermNumber);
        List<TermFrequency> result = new ArrayList<TermFrequency>();
        if (response != null) {
            for (FacetField.Count entry : response) {
                try {
                    // keep only multi-character terms made entirely of 3-byte UTF-8 characters
                    if (entry.getName().length() <= 1 || !(entry.getName().getBytes("UTF-8").length == entry.getName().length() * 3))
                        continue;
                    if (filterTerms != null && filterTerms.contains(entry.getName())) {
                        continue;
                    }
                    result.add(new TermFrequency(entry.getName(), entry.getCount()));
                } catch (UnsupportedEncodingException e) {
                    log.warn("discoverHighFrequencyTerms failed. Reason:" + e.getMessage());
                }
                if (result.size() >= maxTermNumber) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Same facet query as the two-argument version, with start and rows set when both are given.
     */
    private List<FacetField.Count> queryTrendFacet(Long startTime, Long endTime, Integer startRow, Integer maxRow) {
        try {
            String qString = "*:*";
            String fqString = "";
            if (startTime != null && endTime != null) {
                fqString += String.format("updateTime:[%s TO %s]", startTime, endTime);
            }

            SolrQuery query = new SolrQuery();
            query.set("q", qString);
            query.set("fq", fqString);
            if (startRow != null && maxRow != null) {
                query.setStart(startRow);
                query.setRows(maxRow);
            }

            query.setFacet(true);
            query.setFacetLimit(1000);
            query.setFacetSort("count");
            query.addFacetField("content");
            log.info(query.toString());
            QueryResponse response = trendSolrClient.query(query);
            return response.getFacetField("content").getValues();
        } catch (SolrServerException e) {
            log.error("Could not queryTrend", e);
            return null;
        }
    }

}
