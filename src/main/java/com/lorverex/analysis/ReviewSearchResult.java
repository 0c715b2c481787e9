package com.lorverex.analysis;

import com.lorverex.analysis.model.Review;

import java.util.List;

/**
 * One page of reviews and the number of all reviews that matched.
 */
public class ReviewSearchResult {

    private List<Review> reviews;
    private long totalCount;

    public List<Review> getReviews() {
        return reviews;
    }

    public void setReviews(List<Review> reviews) {
        this.reviews = reviews;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }
}
