package com.mivivik.retailpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivik.retailpay.activities.SplashActivity;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.stub.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app under Robolectric the way a device would: launches the activities the app starts,
 * lets time pass and the commands' threads finish, and reads or touches the screen on top.
 */
public class App {
	public final BackendServer server;
	/** Intents the app started for other apps (the host's: store, mail, share targets...). */
	public final List<Intent> sent = new ArrayList<>();
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
	/** Drawing a frame is what moves animations driven by computeScroll, such as the side menu. */
	private final Canvas mFrame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

	/** Starts the backend stand-in and points the app at it; nothing is launched yet. */
	public App() throws IOException {
		server = BackendServer.start();
		resetProcess();
		Globals.getSettings().setServerUrl(server.url());
	}

	/**
	 * Robolectric keeps static fields from one test to the next; a real process starts with them
	 * empty. Clears Globals' state as a new process would and initialises it as the application does.
	 */
	private static void resetProcess() {
		if (Globals.getSQLiteHelper() != null)
			Globals.getSQLiteHelper().close();
		try {
			for (Field f : Globals.class.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					Class<?> t = f.getType();
					f.set(null, !t.isPrimitive() ? null : t == boolean.class ? (Object) false : t == double.class ? (Object) 0.0 : (Object) 0);
				}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		Application app = RuntimeEnvironment.getApplication();
		Globals.initialize(app, app.getSharedPreferences("settings", Context.MODE_PRIVATE));
	}

	/** Closes every screen and starts the app again in a new "process"; stored data stays. */
	public App restart() {
		for (boolean resumed = true; !mStack.isEmpty(); resumed = false)
			close(mStack.remove(mStack.size() - 1), resumed);
		resetProcess();
		return launch();
	}

	/** Launches the launcher screen and lets its splash delay pass. */
	public App launch() {
		return start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)).settle(4500);
	}

	@SuppressWarnings("unchecked")
	public App start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> below = top();
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
				for (int i = 0; i < mStack.size(); i++)
					if (mStack.get(i).get().getClass() == cls) {
						// Everything from the old instance up goes; what is left below is stopped already.
						while (mStack.size() > i) {
							ActivityController<? extends Activity> c = mStack.remove(mStack.size() - 1);
							close(c, c == below);
						}
						below = null;
						break;
					}
			if (below != null)
				below.pause();
			mStack.add(Robolectric.buildActivity(cls, intent).setup());
			if (below != null)
				below.stop();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	private ActivityController<? extends Activity> top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
	}

	private static void close(ActivityController<? extends Activity> c, boolean resumed) {
		if (resumed)
			c.pause();
		c.stop().destroy();
	}

	/** Launches what the app started and removes what it finished; true if anything changed. */
	private boolean follow() {
		boolean changed = false;
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null)
				start(next);
			else {
				sent.add(next);
				System.out.println("Intent for another app: " + describe(next));
			}
			changed = true;
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = mStack.get(i);
			if (c.get().isFinishing()) {
				boolean wasTop = c == top();
				close(mStack.remove(i), wasTop);
				if (wasTop && top() != null)
					top().restart().resume();
				changed = true;
			}
		}
		return changed;
	}

	private static boolean commandRunning() {
		for (StackTraceElement[] trace : Thread.getAllStackTraces().values())
			for (StackTraceElement e : trace)
				if (e.getClassName().startsWith("com.mivivik.retailpay.service."))
					return true;
		return false;
	}

	/** Lets at least ms of app time pass, then until no command runs and nothing is launched. */
	public App settle(long ms) {
		long quiet = 0;
		for (long passed = 0; passed < 30000; passed += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (activity() != null)
				activity().getWindow().getDecorView().draw(mFrame);
			boolean busy = follow() | commandRunning();
			quiet = busy ? 0 : quiet + 50;
			if (passed >= ms && quiet >= 200)
				return this;
			// Real time too, so that a command thread just started is seen before quiet is declared.
			sleep(busy ? 10 : 5);
		}
		throw new AssertionError("the app did not settle: " + describe());
	}

	public App settle() {
		return settle(0);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity activity() {
		return top() == null ? null : top().get();
	}

	/** The dialog on top of the screen, or null. */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	private View root() {
		Dialog d = dialog();
		if (d != null)
			return d.getWindow().getDecorView();
		View screen = activity().getWindow().getDecorView(), menu = screen.findViewById(R.id.left_drawer_container);
		// An open side menu covers the screen: a tap lands on it.
		return menu != null && ((DrawerLayout) menu.getParent()).isDrawerVisible(menu) ? menu : screen;
	}

	/** The view with this id name, looked up in the dialog on top, else in the screen. */
	public View view(String idName) {
		Activity a = activity();
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		View v = root().findViewById(id);
		if (v == null)
			v = a.findViewById(id);
		if (v == null)
			throw new AssertionError("no view " + idName + " on " + describe());
		return v;
	}

	public App type(String idName, String text) {
		((EditText) view(idName)).setText(text);
		return this;
	}

	public App click(String idName) {
		View v = view(idName);
		if (!v.performClick())
			throw new AssertionError(idName + " does not react to a click");
		return settle();
	}

	/** Clicks the first shown view whose text is this, else the first whose text holds it. */
	public App clickText(String text) {
		View v = find(root(), text, true);
		if (v == null)
			v = find(root(), text, false);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" on " + describe());
		while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		// A list row with a click listener of its own takes the tap; other rows go to the list.
		if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int p = list.getPositionForView(v);
			list.performItemClick(v, p, list.getItemIdAtPosition(p));
		} else
			v.performClick();
		return settle();
	}

	/** Taps the first cell (a check box) of the list row showing this text. */
	public App tick(String text) {
		View v = find(root(), text, true);
		while (v != null && !(v.getParent() instanceof AdapterView))
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		if (v == null)
			throw new AssertionError("no row \"" + text + "\" on " + describe());
		((ViewGroup) v).getChildAt(0).performClick();
		return settle();
	}

	public App select(String idName, int position) {
		((AdapterView<?>) view(idName)).setSelection(position);
		return settle();
	}

	public App back() {
		Dialog d = dialog();
		if (d != null)
			d.onBackPressed();
		else
			activity().onBackPressed();
		return settle();
	}

	/** Answers the app's last gallery pick with this image file, as the gallery app would. */
	public App pick(String path) {
		for (int i = sent.size() - 1; i >= 0; i--)
			if (Intent.ACTION_PICK.equals(sent.get(i).getAction())) {
				shadowOf(activity()).receiveResult(sent.remove(i), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
				return settle();
			}
		throw new AssertionError("the app asked for no pick: " + describe());
	}

	private static View find(View v, String text, boolean exact) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && (exact ? text.contentEquals(((TextView) v).getText()) : ((TextView) v).getText().toString().contains(text)))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text, exact);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The texts shown on the screen and in the dialog on top, in view order. */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		collect(activity().getWindow().getDecorView(), out);
		if (dialog() != null)
			collect(dialog().getWindow().getDecorView(), out);
		return out;
	}

	public boolean shows(String text) {
		for (String t : texts())
			if (t.contains(text))
				return true;
		return false;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof WebView)
			out.add("[web page " + ((WebView) v).getUrl() + "]");
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (t.getText().length() > 0)
				out.add(t.getText().toString());
			else if (t.getHint() != null && t instanceof EditText)
				out.add("[" + t.getHint() + "]");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Action, data, type and extras of an intent. */
	public static String describe(Intent intent) {
		StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null)
			s.append(" data=").append(intent.getData());
		if (intent.getType() != null)
			s.append(" type=").append(intent.getType());
		if (intent.getExtras() != null)
			for (String key : intent.getExtras().keySet())
				s.append(' ').append(key).append('=').append(intent.getExtras().get(key));
		return s.toString();
	}

	public String describe() {
		return (activity() == null ? "no screen" : activity().getClass().getSimpleName()) + " " + texts();
	}

	/** Draws the screen, and the dialog over it, into a PNG file. */
	public File screenshot(String path) throws Exception {
		View screen = activity().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		screen.draw(c);
		if (dialog() != null) {
			View d = dialog().getWindow().getDecorView();
			c.translate((b.getWidth() - d.getWidth()) / 2f, (b.getHeight() - d.getHeight()) / 2f);
			d.draw(c);
		}
		File f = new File(path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
