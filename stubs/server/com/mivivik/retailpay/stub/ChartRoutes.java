// Stand-in for the RetailPay backend: the routes of the dashboard charts computed from the stored sales (see BackendServer).
package com.mivivik.retailpay.stub;

final class ChartRoutes {
	private final BackendServer mServer;
	private final Store store;

	ChartRoutes(BackendServer server) {
		mServer = server;
		store = server.store;
	}
}
