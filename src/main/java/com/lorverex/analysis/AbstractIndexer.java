/*
 * Base class for the Lucene index classes. The constructor opens a file-system directory at the
 * given path, and subclasses keep the writer and searcher built on it in the shared protected
 * fields. getWriter and getSearcher build a new object on every call, so subclasses store the
 * result. The static builders produce regexp patterns padded with ".*" on both sides, which
 * ReviewIndexSearcher uses in RegexpQuery on untokenized fields.
 */
package com.lorverex.analysis;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public abstract class AbstractIndexer {
    
    protected Directory indexDirectory;
    protected IndexWriter writer;
    protected IndexSearcher searcher;
    
    public AbstractIndexer(String path) throws IOException{
        indexDirectory = FSDirectory.open(new File(path));
    }
    
    /**
     * 返回index 的indexWriter
     * @return
     * @throws IOException 
     */
    public IndexWriter getWriter() throws IOException {
        Analyzer analyzer = new SmartChineseAnalyzer(Version.LUCENE_47);
        IndexWriterConfig iwc = new IndexWriterConfig(Version.LUCENE_47, analyzer);
        IndexWriter writer = new IndexWriter(indexDirectory, iwc);
        // Committing at once writes index files even when nothing has been added, so a
        // DirectoryReader can open the directory before the first document arrives.
        writer.commit();
        return writer;
    }

    /**
     * 返回index 的indexSearcher
     * @return
     * @throws IOException 
     */
    public IndexSearcher getSearcher() throws IOException {
        // The reader sees only the last commit, so later writes need a new searcher.
        IndexReader reader = DirectoryReader.open(indexDirectory);
        return new IndexSearcher(reader); 
    }

    public static String buildRegex(String[] nouns, String[] adjectives, String separators) {

        // When both arrays are null, every value matches.
        if (nouns ==null && adjectives == null)
            return ".*";

        ArrayList<String> propertiesList = new ArrayList<String>();
        if (nouns != null) {
            for (String word : nouns)
                propertiesList.add(String.format("(%s)", word));
        }
        ArrayList<String> qualityList = new ArrayList<String>();
        if (adjectives != null) {
            for (String word : adjectives)
                qualityList.add(String.format("(%s)", word));
        }
        // Example: nouns {"A","B"}, adjectives {"x"} and separators ",." give
        // .*((A)|(B))[^,.]*((x)).*. A noun must come before an adjective, and no separator may lie
        // between them. Words are inserted as given, so any regex characters in them act as
        // syntax.
        return String.format(".*(%s)[^%s]*(%s).*", StringUtils.join(propertiesList, "|"), separators,
                StringUtils.join(qualityList, "|"));
    }
    
    public static String buildRegex(String[] tagKeywords) {
        
        ArrayList<String> propertiesList = new ArrayList<String>();
    
            for (String word : tagKeywords)
                propertiesList.add(String.format("(%s)", word));
        
        // Example: {"A","B"} gives .*((A)|(B)).*, which matches any value that contains either
        // word.
        return String.format(".*(%s).*", StringUtils.join(propertiesList, "|"));
    }
    
    public static String buildReportRegex(String[] qualities) {
        
        ArrayList<String> qualityList = new ArrayList<String>();
    
            for (String word : qualities)
            	qualityList.add(String.format("(%s)", word));
        
        // Same shape as the single-array buildRegex, and the pattern is also printed to standard
        // output.
        String regex=String.format(".*(%s).*", StringUtils.join(qualityList, "|")); 
        System.out.println("regex = "+regex);
        return regex;
    }
}
