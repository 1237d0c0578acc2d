/*
 * Holds the five strings of one feedback submission. All fields are final and set only by the
 * constructor, so an instance never changes after it is built.
 */
package app.data;

/**
 * Feedback a user submitted for an ad (SubmitFeedbackTask).
 */
public class AdFeedback {
    private final String offerId;
    private final String email;
    private final String category;
    private final String review;
    private final String position;

    /**
     * No argument is checked, so a null or empty value is stored as given and returned unchanged
     * by its getter.
     */
    public AdFeedback(String offerId, String email, String category, String review, String position) {
        this.offerId = offerId;
        this.email = email;
        this.category = category;
        this.review = review;
        this.position = position;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getEmail() {
        return email;
    }

    public String getCategory() {
        return category;
    }

    public String getReview() {
        return review;
    }

    public String getPosition() {
        return position;
    }
}
