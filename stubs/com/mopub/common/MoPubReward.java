/*
 * Stand-in for the outside MoPub SDK, written for this project. Only the members the project
 * calls.
 */
package com.mopub.common;

/** A reward: a currency label and an amount. */
public final class MoPubReward {
    private final String label;
    private final int amount;

    private MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(label, amount);
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return amount + " " + label;
    }
}
