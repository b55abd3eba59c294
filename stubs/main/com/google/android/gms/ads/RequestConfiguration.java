// Stand-in for Google Mobile Ads' RequestConfiguration: holds the child-directed tag and the
// maximum content rating that the app sets; no ad is ever requested with it.
package com.google.android.gms.ads;

public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final String MAX_AD_CONTENT_RATING_G = "G";

    private final int tagForChildDirectedTreatment;
    private final String maxAdContentRating;

    private RequestConfiguration(int tagForChildDirectedTreatment, String maxAdContentRating) {
        this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
        this.maxAdContentRating = maxAdContentRating;
    }

    public Builder toBuilder() {
        return new Builder().setTagForChildDirectedTreatment(tagForChildDirectedTreatment)
                .setMaxAdContentRating(maxAdContentRating);
    }

    /**
     * The setters keep any value as given, where the SDK's builder logs and ignores a tag or
     * rating outside its defined constants.
     */
    public static class Builder {
        private int tagForChildDirectedTreatment = -1;
        private String maxAdContentRating = "";

        public Builder setTagForChildDirectedTreatment(int tag) {
            tagForChildDirectedTreatment = tag;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(tagForChildDirectedTreatment, maxAdContentRating);
        }
    }
}
