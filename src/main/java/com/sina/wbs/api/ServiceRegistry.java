package com.sina.wbs.api;

/**
 * Finds a service implementation by its interface; StatisticReporter gets StorageManager this way.
 */
public interface ServiceRegistry {
    /**
     * Get a service.
     *
     * @param serviceClass Service interface we expect to get implementation for
     * @param <T> Service interface
     * @return Instance that implements the service interface
     */
    <T> T getService(Class<T> serviceClass);

	/**
	 * Add registrar.
	 *
	 * @param reg Registrar to use
	 */
	void addListener(Registrar reg);

    interface Registrar { }
}
