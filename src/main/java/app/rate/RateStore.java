/*
 * Selects which store link RateDialog opens when the user chooses to rate.
 */
package app.rate;

/**
 * The store the rating dialog sends the user to.
 */
public enum RateStore {
    GOOGLEPLAY, AMAZON
}
