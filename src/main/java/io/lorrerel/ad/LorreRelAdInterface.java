package io.lorrerel.ad;

/**
 * LorreRelAd calls these on every registered ad, in order of addition.
 */
public interface LorreRelAdInterface {

	/**
	 * Tracking for specific action
	 * @param action
	 */
	void update(LorreRelAdActions action);

	/**
	 * Tracking for spec action
	 * @param action
	 * @param object
	 */
	void update(LorreRelAdActions action, Object object);
}
