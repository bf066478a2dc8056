package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.AddUser;
import com.mivivik.retailpay.data.entities.User;

/**
 * POST users: registers a user before any sign-in; the result is the User.
 */
public class AddUserCommand extends ConnectionWorker {

	public AddUserCommand(Context context, Handler handler, AddUser user, CommandListener<Object> listener) {
		super(context, handler, listener, "POST", "users", AddUser.json().toJSON(user));
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		return entity(resource, User.json());
	}
}
