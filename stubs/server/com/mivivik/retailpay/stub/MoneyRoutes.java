// Stand-in for the RetailPay backend: the routes of the wallet, its journal, banks and accounts, OTPs, transfers and referrals (see BackendServer).
package com.mivivik.retailpay.stub;

final class MoneyRoutes {
	private final BackendServer mServer;
	private final Store store;

	MoneyRoutes(BackendServer server) {
		mServer = server;
		store = server.store;
	}
}
