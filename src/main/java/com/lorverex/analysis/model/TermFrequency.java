package com.lorverex.analysis.model;

/**
 * A term and the number of documents it occurs in, ordered by that number.
 */
public class TermFrequency implements Comparable<TermFrequency> {

    private String value;
    private long count;

    public TermFrequency(String value, long count) {
        this.value = value;
        this.count = count;
    }

    public String getValue() {
        return value;
    }

    public long getCount() {
        return count;
    }

    @Override
    public int compareTo(TermFrequency other) {
        return Long.compare(count, other.count);
    }
}
