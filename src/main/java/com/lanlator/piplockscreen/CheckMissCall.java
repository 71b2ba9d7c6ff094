package com.lanlator.piplockscreen;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;

/**
 * Reads the new missed calls (call log) and the unread inbox SMS for the lock screen's rows.
 * getMissedCall() and getUnreadSms() query the providers and keep the newest caller / sender.
 */
public class CheckMissCall {
	/** Text of the newest unread SMS. */
	public static String body;
	/** True while the lock shows the passcode page (a row dragged across asks the passcode first). */
	public static boolean view_id;

	Context context;
	String name, caller_number, senderName, number;

	public CheckMissCall(Context context) {
		this.context = context;
	}

	/**
	 * @return number of new missed calls; keeps the newest caller's name and number
	 */
	public int getMissedCall() {
		name = null;
		caller_number = null;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
					new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME},
					CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
					new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"},
					CallLog.Calls.DATE + " DESC");
			if (c == null) {
				return 0;
			}
			if (c.moveToFirst()) {
				caller_number = c.getString(0);
				name = c.getString(1);
				if (name == null || name.trim().length() == 0) {
					name = caller_number;
				}
			}
			return c.getCount();
		} catch (Exception ex) {
			Log.d("main", "Missed calls not readable " + ex);
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * @return number of unread inbox SMS; keeps the newest one's sender and text
	 */
	public int getUnreadSms() {
		body = null;
		senderName = null;
		number = null;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[]{"address", "body"}, "read = ?", new String[]{"0"}, "date DESC");
			if (c == null) {
				return 0;
			}
			if (c.moveToFirst()) {
				number = c.getString(0);
				body = c.getString(1);
				senderName = getContactName(number);
				if (senderName == null) {
					senderName = number;
				}
			}
			return c.getCount();
		} catch (Exception ex) {
			Log.d("main", "Unread sms not readable " + ex);
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * @return display name of the contact holding this number, or null
	 */
	String getContactName(String address) {
		if (address == null || address.length() == 0) {
			return null;
		}
		Cursor c = null;
		try {
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(address));
			c = context.getContentResolver().query(uri,
					new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Exception ex) {
			Log.d("main", "Contacts not readable " + ex);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/** Newest unread SMS sender: contact name, else its address. */
	public String getSenderName() {
		return senderName;
	}

	/** Newest unread SMS sender's address. */
	public String getNumber() {
		return number;
	}

	/** Newest missed caller: cached name, else the number. */
	public String getName() {
		return name;
	}

	/** Newest missed caller's number. */
	public String getCaller_number() {
		return caller_number;
	}
}
