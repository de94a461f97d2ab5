package io.lorrerel.ad;

/**
 * Actions that LorreRelAd hands to every ad.
 */
public enum LorreRelAdActions {
    APPLICATION_START, RESUME, PAUSE, LEVEL, BILLING, EVENT, TUTORIAL_COMPLETE
}
