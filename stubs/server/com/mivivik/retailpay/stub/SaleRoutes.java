// Stand-in for the RetailPay backend: the routes of sales with their payments, credit invoices and cancellations (see BackendServer).
package com.mivivik.retailpay.stub;

final class SaleRoutes {
	private final BackendServer mServer;
	private final Store store;

	SaleRoutes(BackendServer server) {
		mServer = server;
		store = server.store;
	}
}
