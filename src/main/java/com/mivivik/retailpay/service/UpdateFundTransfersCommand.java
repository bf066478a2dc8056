/*
 * Sends a whole Transfer back with PUT. The transfer's id forms the path and the serialized
 * transfer is the body. The answer is parsed back into a Transfer and returned.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.Transfer;

/**
 * PUT transfers/{transferId}: records the payment service's answer to the transfer.
 */
public class UpdateFundTransfersCommand extends ConnectionWorker {

	public UpdateFundTransfersCommand(Context context, Handler handler, Transfer transfer, CommandListener<Object> listener) {
		super(context, handler, listener, "PUT", "transfers/" + transfer.getTransferId(), Transfer.json().toJSON(transfer));
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		return entity(resource, Transfer.json());
	}
}
