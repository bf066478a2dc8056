/*
 * Signs in by POSTing the serialized sign-in form to sessions. parse converts the answer into a
 * UserSession, hands it to Globals.setUserSession, and returns that session as the command's
 * result.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.CreateUserSession;
import com.mivivik.retailpay.data.entities.UserSession;
import com.mivivik.retailpay.singletons.Globals;

/**
 * POST sessions: signs in and stores the session (which opens the user's database).
 */
public class UserSessionCommand extends ConnectionWorker {

	public UserSessionCommand(Context context, Handler handler, CreateUserSession session, CommandListener<Object> listener) {
		super(context, handler, listener, "POST", "sessions", CreateUserSession.json().toJSON(session));
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		UserSession userSession = (UserSession) entity(resource, UserSession.json());
		Globals.setUserSession(userSession);
		return userSession;
	}
}
