// Stand-in for the RetailPay backend: the routes of the reports computed from the stored sales (see BackendServer).
package com.mivivik.retailpay.stub;

final class ReportRoutes {
	private final BackendServer mServer;
	private final Store store;

	ReportRoutes(BackendServer server) {
		mServer = server;
		store = server.store;
	}
}
