package com.mivivik.retailpay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivik.retailpay.activities.SplashActivity;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.stub.BackendServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		Globals.getSettings().setQuickTellerUrl(server.url() + "QuickTeller.svc");
		Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
		// granted on install, as the manifest asks
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
	}

	/** The device's media store, where apps put the pictures they share: kept in files. */
	public static class MediaStoreHost extends ContentProvider {
		private final List<File> mFiles = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			mFiles.add(new File(getContext().getCacheDir(), "media-" + mFiles.size() + ".jpg"));
			return ContentUris.withAppendedId(uri, mFiles.size());
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(mFiles.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}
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

	/** From the sign-in screen, sends the sign-up form of this business (last name Obi, 08031234567, secret1), leaving its answer open. */
	public App signUp(String business, String first, String email, String referralCode, int packagePosition) {
		return click("createAccountLink").type("businessNameEditText", business).type("firstNameEditText", first)
				.type("lastNameEditText", "Obi").type("emailEditText", email).type("telephoneEditText", "08031234567")
				.type("passwordEditText", "secret1").type("confirmPasswordEditText", "secret1")
				.type("referralCodeEditText", referralCode).select("selectSubscriptionDropdown", packagePosition)
				.click("sign_up");
	}

	/** From the sign-in screen, signs up Ada Stores (Ada Obi, ada@example.com, secret1) on the package at this position. */
	public App signUp(int packagePosition) {
		return signUp("Ada Stores", "Ada", "ada@example.com", "", packagePosition).click("button_positive");
	}

	/** Marks every subscription in the stand-in's store paid, as the payment service would: test code only. */
	public App markSubscriptionsPaid() throws JSONException {
		synchronized (server.store) {
			for (JSONObject subscription : server.store.subscriptions.values())
				subscription.put("subscriptionStatus", true);
		}
		return this;
	}

	/** Closes the message of a successful first synchronization, when it shows. */
	public App closeSyncMessage() {
		return shows(activity().getString(R.string.sync_successful)) ? clickText("OK") : this;
	}

	/** The first group of the pattern's first match in the newest mail's body, as its reader would see it. */
	public String lastMail(String pattern) {
		String body = server.outbox.get(server.outbox.size() - 1).body();
		Matcher m = Pattern.compile(pattern).matcher(body);
		if (!m.find())
			throw new AssertionError("no " + pattern + " in the newest mail: " + body);
		return m.group(1);
	}

	/** Opens the first link of the newest mail, as its reader would. */
	public App openLink() throws IOException {
		try (InputStream in = new URL(lastMail("(http\\S+)")).openStream()) {
			in.readAllBytes();
		}
		return this;
	}

	/** Signs in as ada@example.com with secret1. */
	public App signIn() {
		return signIn("secret1");
	}

	/** Signs in as ada@example.com with this password. */
	public App signIn(String password) {
		return type("usernameEditText", "ada@example.com").type("passwordEditText", password).click("sign_in");
	}

	public App start(Intent intent) {
		return start(intent, false);
	}

	/** A screen started for a result knows its caller's package, as on a device. */
	@SuppressWarnings("unchecked")
	private App start(Intent intent, boolean forResult) {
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
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			if (forResult)
				shadowOf(c.get()).setCallingPackage(RuntimeEnvironment.getApplication().getPackageName());
			mStack.add(c.setup());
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
			// The same start in the log of requests: its request code is -1 when no result was asked for.
			ShadowActivity.IntentForResult request = activity() == null ? null : shadowOf(activity()).getNextStartedActivityForResult();
			if (next.getComponent() != null)
				start(next, request != null && request.requestCode >= 0);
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
				if (wasTop && top() != null) {
					top().restart();
					deliverResult(c.get(), top().get());
					top().resume();
				}
				changed = true;
			}
		}
		return changed;
	}

	/** Hands a finished screen's result to the one below when that one started it for a result. */
	private static void deliverResult(Activity finished, Activity below) {
		try {
			shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		} catch (NullPointerException e) {
			if (!String.valueOf(e.getMessage()).startsWith("No intent matches"))
				throw e;
		}
	}

	private static boolean commandRunning() {
		for (StackTraceElement[] trace : Thread.getAllStackTraces().values())
			for (StackTraceElement e : trace)
				if (e.getClassName().startsWith("com.mivivik.retailpay.service.")
						|| e.getClassName().startsWith("com.mivivik.retailpay.activities.BaseShareActivity$"))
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
				s.append(' ').append(key).append('=').append(intent.getExtras().get(key) instanceof Intent
						? "[" + describe((Intent) intent.getExtras().get(key)) + "]" : intent.getExtras().get(key));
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

	/** Installs a host app with a launcher screen (e.g. Instagram, Play services), as the device's owner would. */
	public App install(String pkg) {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
		return this;
	}

	/**
	 * The user approves the app on the authorization page shown in the screen's web view: the page's form
	 * posts the account name, and the page it leads to goes to the web view's client.
	 */
	public App authorize(String account) throws Exception {
		WebView web = webView(activity().getWindow().getDecorView());
		URL page = new URL(shadowOf(web).getLastLoadedUrl());
		HttpURLConnection c = (HttpURLConnection) new URL(page, "authorize").openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().write(("oauth_token=" + Uri.parse(page.toString()).getQueryParameter("oauth_token")
				+ "&screen_name=" + URLEncoder.encode(account, "UTF-8")).getBytes("UTF-8"));
		String next = c.getHeaderField("Location");
		if (next == null)
			throw new AssertionError("the authorization page answered " + c.getResponseCode());
		if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next))
			web.loadUrl(next);
		return settle();
	}

	private static WebView webView(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null)
				return w;
		}
		return null;
	}

	/** Ticks the check box in the list row that shows this text; a row without one has its box drawn in its first cell. */
	public App tick(String text) {
		View row = find(root(), text, true);
		if (row == null)
			throw new AssertionError("no \"" + text + "\" on " + describe());
		for (; row.getParent() instanceof ViewGroup && !(row.getParent() instanceof AdapterView); row = (View) row.getParent())
			for (int i = 0; i < ((ViewGroup) row.getParent()).getChildCount(); i++)
				if (((ViewGroup) row.getParent()).getChildAt(i) instanceof CheckBox) {
					((ViewGroup) row.getParent()).getChildAt(i).performClick();
					return settle();
				}
		if (!(row.getParent() instanceof AdapterView))
			throw new AssertionError("no check box by \"" + text + "\"");
		((ViewGroup) row).getChildAt(0).performClick();
		return settle();
	}

	/** Clicks the last cell (the action icon) of the row at this position of the table shown. */
	public App rowAction(int position) {
		ViewGroup row = (ViewGroup) ((ViewGroup) view("rows")).getChildAt(position);
		row.getChildAt(row.getChildCount() - 1).performClick();
		return settle();
	}

	/** Opens the date picker of the date box and sets the date given as dd/MM/yyyy. */
	public App date(String idName, String date) {
		click(idName);
		String[] d = date.split("/");
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) dialog();
		picker.updateDate(Integer.parseInt(d[2]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]));
		picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		return settle();
	}
}
