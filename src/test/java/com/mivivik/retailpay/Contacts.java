package com.mivivik.retailpay;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: the device's contacts, given as "Name=Phone[/Email],Name=Phone..." (an empty
 * phone is a contact without a number), served under the Contacts provider's authority for the
 * contacts, phones and e-mail addresses that the app reads through ContactsContract.
 */
public class Contacts extends ContentProvider {
	private String[][] mRows = new String[0][];
	/** The cursors handed to the app since the last register, which it has to close. */
	public static final List<Cursor> CURSORS = new ArrayList<Cursor>();

	public static void register(String list) {
		CURSORS.clear();
		Contacts c = Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY).get();
		String[] items = list.split(",");
		c.mRows = new String[items.length][];
		for (int i = 0; i < items.length; i++) {
			String[] kv = items[i].split("=", 2), pe = kv[1].split("/", 2);
			c.mRows[i] = new String[] { kv[0].trim(), pe[0].trim(), pe.length > 1 ? pe[1].trim() : null };
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
			for (int i = 0; i < mRows.length; i++)
				c.addRow(new Object[] { i + 1, mRows[i][0], mRows[i][1].isEmpty() ? 0 : 1 });
			CURSORS.add(c);
			return c;
		}
		// Phone.NUMBER and Email.DATA are the same data column; selection is "contact_id = ?".
		String value = mRows[Integer.parseInt(args[0]) - 1][uri.getPath().endsWith("phones") ? 1 : 2];
		MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Data.DATA1 });
		if (value != null && !value.isEmpty())
			c.addRow(new Object[] { value });
		CURSORS.add(c);
		return c;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
