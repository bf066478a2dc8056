package com.mivivik.retailpay;

import android.content.Intent;

import com.mivivik.retailpay.stub.TwitterServer;
import com.uservoice.uservoicesdk.model.Suggestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;

/**
 * The program's start (README): the backend stand-in on a free loopback port, the app created from
 * its manifest under Robolectric, the splash delay passed, then the screen reached is printed and
 * drawn to target/screen.png. Optional steps, given as -Dsteps="step; step; ...", act as a user:
 * type:ID=TEXT, click:ID, tap:TEXT (the view showing it), select:ID=POSITION, back, wait:MS,
 * mail (prints the newest mail of the stand-in's outbox), link (opens the first link in it),
 * restart (closes the app and starts it again, keeping its data), shot:NAME (prints the screen and
 * draws target/screen-NAME.png), pick:PATH (the gallery answers the app's photo pick with that image file),
 * contacts:NAME=PHONE[/EMAIL],... (the device's contacts),
 * code:ID (types the six-digit code of the newest mail, as its reader would), tick:TEXT (the check box
 * in the row showing it), open:ACTIVITY (the host starts that screen), install:PACKAGE (a host app),
 * twitter (starts the Twitter stand-in and points twitter4j at it), authorize:ACCOUNT (approves the app
 * on the Twitter page shown), tweets (prints the statuses posted), suggestions (the feedback kept),
 * date:ID=DD/MM/YYYY (sets a date box through its date picker),
 * row:N (clicks the action icon of the table's row N, from 0).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		App app = new App().launch();
		TwitterServer twitter = null;
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.isEmpty())
				continue;
			System.out.println("> " + step);
			String[] p = step.split(":", 2);
			String arg = p.length > 1 ? p[1] : "";
			String[] kv = arg.split("=", 2);
			switch (p[0]) {
				case "type": app.type(kv[0], kv[1]); break;
				case "click": app.click(arg); break;
				case "tap": app.clickText(arg); break;
				case "select": app.select(kv[0], Integer.parseInt(kv[1])); break;
				case "back": app.back(); break;
				case "wait": app.settle(Long.parseLong(arg)); break;
				case "mail": System.out.println(app.server.outbox.get(app.server.outbox.size() - 1)); break;
				case "link": open(app); break;
				case "restart": app.restart(); break;
				case "shot": show(app, "target/screen-" + arg + ".png"); break;
				case "open": app.start(new Intent(RuntimeEnvironment.getApplication(), Class.forName("com.mivivik.retailpay.activities." + arg))).settle(); break;
				case "install": app.install(arg); break;
				case "tick": app.tick(arg); break;
				case "twitter": twitter = TwitterServer.start().pointTwitter4j(); break;
				case "authorize": app.authorize(arg); break;
				case "tweets": System.out.println(twitter.statuses); break;
				case "suggestions": for (Suggestion s : Suggestion.getSuggestions()) System.out.println(s); break;
				case "pick": app.pick(arg); break;
				case "contacts": Contacts.register(arg); break;
				case "code": app.type(arg, app.lastMail("\\b(\\d{6})\\b")); break;
				case "date": app.date(kv[0], kv[1]); break;
				case "row": app.rowAction(Integer.parseInt(arg)); break;
				default: throw new IllegalArgumentException("unknown step " + step);
			}
		}
		show(app, "target/screen.png");
	}

	private static void open(App app) throws Exception {
		try (InputStream in = new URL(app.lastMail("(https?://\\S+)")).openStream()) {
			System.out.println(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	private static void show(App app, String png) throws Exception {
		System.out.println("Screen: " + app.activity().getClass().getSimpleName());
		for (String text : app.texts())
			System.out.println("  " + text);
		System.out.println("Screenshot: " + app.screenshot(png).getAbsolutePath());
	}
}
