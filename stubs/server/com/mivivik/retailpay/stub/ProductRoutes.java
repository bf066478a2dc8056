// Stand-in for the RetailPay backend: the routes of products with their variants, categories, images and the popularity ranking (see BackendServer).
package com.mivivik.retailpay.stub;

final class ProductRoutes {
	private final BackendServer mServer;
	private final Store store;

	ProductRoutes(BackendServer server) {
		mServer = server;
		store = server.store;
	}
}
