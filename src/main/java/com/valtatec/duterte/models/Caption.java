/*
 * Immutable caption record holding every value as a string. The adapters pass upvotes straight to
 * setText and read alreadyVoted and votingClosed with Boolean.parseBoolean, so only "true" in any
 * case counts as set.
 */
package com.valtatec.duterte.models;

public class Caption {
    private String id;
    private String caption;
    private String upvotes;
    private String alreadyVoted;
    private String votingClosed;

    public Caption(String id, String caption, String upvotes, String alreadyVoted, String votingClosed) {
        this.id = id;
        this.caption = caption;
        this.upvotes = upvotes;
        this.alreadyVoted = alreadyVoted;
        this.votingClosed = votingClosed;
    }

    public String getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public String getUpvotes() {
        return upvotes;
    }

    public String getAlreadyVoted() {
        return alreadyVoted;
    }

    public String getVotingClosed() {
        return votingClosed;
    }
}
