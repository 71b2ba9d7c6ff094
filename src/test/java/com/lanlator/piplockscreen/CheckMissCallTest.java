package com.lanlator.piplockscreen;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests CheckMissCall against the fake call log and SMS providers declared here. Rows is one
 * in-memory table holding both kinds of row, and its queries go straight to SQLite, so
 * CheckMissCall's own selection and sort order decide what counts. call and sms insert rows
 * through the ContentResolver, and MainLockPatternActivityTest reuses sms and Rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckMissCallTest {

	/** A call log / SMS provider holding the rows the test inserts (one table, the columns of both). */
	public static class Rows extends ContentProvider {
		SQLiteDatabase db;

		public boolean onCreate() {
			// A null path gives an in-memory database, so each registered provider, call log or
			// SMS, has its own separate table.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE t (number TEXT, name TEXT, type INTEGER, new INTEGER,"
					+ " address TEXT, body TEXT, read INTEGER, date INTEGER)");
			return true;
		}

		public Cursor query(Uri u, String[] projection, String sel, String[] args, String order) {
			// The URI is ignored; projection, selection and sort order go to SQLite unchanged.
			return db.query("t", projection, sel, args, null, null, order);
		}

		public Uri insert(Uri u, ContentValues v) {
			db.insert("t", null, v);
			// Returns the URI it was given, not a URI for the new row.
			return u;
		}

		public String getType(Uri u) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	static void call(ContentResolver cr, String number, String name, int type, int isNew, long date) {
		ContentValues v = new ContentValues();
		v.put("number", number); v.put("name", name); v.put("type", type); v.put("new", isNew); v.put("date", date);
		// CallLog.Calls.CONTENT_URI has the "call_log" authority, so the row lands in the provider
		// registered under that name.
		cr.insert(CallLog.Calls.CONTENT_URI, v);
	}

	public static void sms(ContentResolver cr, String address, String body, int read, long date) {
		ContentValues v = new ContentValues();
		v.put("address", address); v.put("body", body); v.put("read", read); v.put("date", date);
		// This URI has the "sms" authority and reaches the provider registered under it.
		cr.insert(Uri.parse("content://sms/inbox"), v);
	}

	@Test
	public void countsNewMissedCallsAndUnreadSmsAndKeepsTheNewest() {
		Rows calls = Robolectric.setupContentProvider(Rows.class, "call_log");
		Rows inbox = Robolectric.setupContentProvider(Rows.class, "sms");
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// Only 111 and 222 are both missed and new, so the count is 2, and 222 is the newer (date
		// 300). 333 was already seen, and 444 is outgoing despite being new.
		call(cr, "111", "Ann", CallLog.Calls.MISSED_TYPE, 1, 100);
		call(cr, "222", null, CallLog.Calls.MISSED_TYPE, 1, 300);
		call(cr, "333", "Seen", CallLog.Calls.MISSED_TYPE, 0, 400);
		call(cr, "444", "Out", CallLog.Calls.OUTGOING_TYPE, 1, 500);
		// 555 and +4917 are unread, giving 2, and +4917 is the newer (200). 666 is newest by date
		// but read, so it is left out.
		sms(cr, "555", "older", 0, 100);
		sms(cr, "+4917", "newest unread", 0, 200);
		sms(cr, "666", "already read", 1, 900);

		CheckMissCall cmc = new CheckMissCall(RuntimeEnvironment.getApplication());
		assertEquals(2, cmc.getMissedCall());
		assertEquals("222", cmc.getCaller_number());
		// With no cached name, the caller's number stands in for the name.
		assertEquals("222", cmc.getName()); // no cached name: the number
		assertEquals(2, cmc.getUnreadSms());
		assertEquals("+4917", cmc.getNumber());
		assertEquals("+4917", cmc.getSenderName()); // not a contact: the address
		assertEquals("newest unread", CheckMissCall.body);
		// Each test provider's in-memory database is closed once the test is done.
		calls.db.close();
		inbox.db.close();
	}
}
