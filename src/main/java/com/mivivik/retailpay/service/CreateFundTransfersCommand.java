/*
 * Serializes the transfer with CreateFundTransfers' handler and posts it under the merchant id
 * taken from that same object; the answered Transfer is returned, not stored.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.CreateFundTransfers;
import com.mivivik.retailpay.data.entities.Transfer;

/**
 * POST merchants/{merchantId}/transfers: the result is the new Transfer.
 */
public class CreateFundTransfersCommand extends ConnectionWorker {

	public CreateFundTransfersCommand(Context context, Handler handler, CreateFundTransfers transfer, CommandListener<Object> listener) {
		super(context, handler, listener, "POST", "merchants/" + transfer.getMerchantId() + "/transfers", CreateFundTransfers.json().toJSON(transfer));
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		// A null or JSON-null resource gives onSuccess a null Transfer.
		return entity(resource, Transfer.json());
	}
}
