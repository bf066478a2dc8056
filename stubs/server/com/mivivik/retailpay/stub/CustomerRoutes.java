// Stand-in for the RetailPay backend: the routes of customers and their last orders (see BackendServer).
package com.mivivik.retailpay.stub;

final class CustomerRoutes {
	private final BackendServer mServer;
	private final Store store;

	CustomerRoutes(BackendServer server) {
		mServer = server;
		store = server.store;
	}
}
