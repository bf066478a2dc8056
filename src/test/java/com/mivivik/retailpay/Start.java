package com.mivivik.retailpay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The program's start (README): the backend stand-in on a free loopback port, the app created from
 * its manifest under Robolectric, the splash delay passed, then the screen reached is printed and
 * drawn to target/screen.png. Optional steps, given as -Dsteps="step; step; ...", act as a user:
 * type:ID=TEXT, click:ID, tap:TEXT (the view showing it), select:ID=POSITION, back, wait:MS,
 * mail (prints the newest mail of the stand-in's outbox), link (opens the first link in it),
 * restart (closes the app and starts it again, keeping its data), shot:NAME (prints the screen and
 * draws target/screen-NAME.png), pick:PATH (the gallery answers the app's photo pick with that image file),
 * contacts:NAME=PHONE[/EMAIL],... (the device's contacts), tick:TEXT (the check box of the list row showing it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		App app = new App().launch();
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
				case "pick": app.pick(arg); break;
				case "contacts": Contacts.register(arg); break;
				case "tick": app.tick(arg); break;
				default: throw new IllegalArgumentException("unknown step " + step);
			}
		}
		show(app, "target/screen.png");
	}

	private static void open(App app) throws Exception {
		Matcher m = Pattern.compile("https?://\\S+").matcher(app.server.outbox.get(app.server.outbox.size() - 1).toString());
		if (!m.find())
			throw new IllegalStateException("no link in the newest mail");
		try (InputStream in = new URL(m.group()).openStream()) {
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
