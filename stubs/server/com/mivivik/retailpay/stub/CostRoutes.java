// Stand-in for the RetailPay backend: the routes of cost analyses: grade title types, grade titles and cost grades (see BackendServer).
package com.mivivik.retailpay.stub;

final class CostRoutes {
	private final BackendServer mServer;
	private final Store store;

	CostRoutes(BackendServer server) {
		mServer = server;
		store = server.store;
	}
}
