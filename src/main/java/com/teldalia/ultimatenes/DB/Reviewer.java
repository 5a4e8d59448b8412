/*
 * Holds one reviewer's id and two text values in a mutable bean; each field starts at 0 or null
 * and is changed only by its own setter, with no checks.
 */
package com.teldalia.ultimatenes.DB;

public class Reviewer {
    private int reviewerId;
    private String reviewerInitials;
    private String reviewerName;

    public int getReviewerId() {
        return reviewerId;
    }

    public void setReviewerId(int reviewerId) {
        this.reviewerId = reviewerId;
    }

    public String getReviewerInitials() {
        return reviewerInitials;
    }

    public void setReviewerInitials(String reviewerInitials) {
        this.reviewerInitials = reviewerInitials;
    }

    public String getReviewerName() {
        return reviewerName;
    }

    public void setReviewerName(String reviewerName) {
        this.reviewerName = reviewerName;
    }
}
