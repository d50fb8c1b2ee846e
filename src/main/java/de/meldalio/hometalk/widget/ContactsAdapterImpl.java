/*
 * Resolves a number against the device contacts provider and returns the first match as a
 * PhoneNumberInfo, or null if nothing matches. It compares the normalized E.164 form when the
 * number can be formatted for Germany, and the raw stored number otherwise.
 */
package de.meldalio.hometalk.widget;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

/**
 * Tries to resolve a contact for a given pbx number
 */
public class ContactsAdapterImpl implements ContactsAdapter {

	private static final String LOG_TAG = "HomeTalk_Widget";

	public ContactsAdapterImpl() {}

	@Override
	public PhoneNumberInfo resolveNumber(Context context, String pbxNumber) {
		PhoneNumberInfo phoneNumberInfo = null;
		Log.d(LOG_TAG, "Searching contact for phone number '" + pbxNumber + "'.");

		//filter special characters, i.e *777 or #720
		if (pbxNumber.indexOf('*') == -1 && pbxNumber.indexOf('#') == -1) {
			String phoneNumberE164 = PhoneNumberUtils.formatNumberToE164(pbxNumber, "DE");

			String searchField = ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER;
			String searchValue = phoneNumberE164;
			Log.d(LOG_TAG, "Using E.164 format '" + phoneNumberE164 + "'.");
			// formatNumberToE164 returns null for input it cannot format, and then the query
			// compares the NUMBER column with the input text exactly.
			if (phoneNumberE164 == null) {
				searchField = ContactsContract.CommonDataKinds.Phone.NUMBER;
				searchValue = pbxNumber;
				Log.d(LOG_TAG, "Using plain number '" + pbxNumber + "' as fallback.");
			}

			Cursor cursor = context.getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.TYPE} ,
						searchField + " = ?",
						new String[]{searchValue},
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " " + "ASC"
			);

			try {
				// Rows are ordered by contact id, so when several contacts share the number the
				// lowest id wins.
				if (cursor.moveToFirst()) {
					Log.d(LOG_TAG, "Found matching contact.");
					phoneNumberInfo = new PhoneNumberInfo(pbxNumber, cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)),
							cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
				}
			} finally {
				cursor.close();
			}
		}
		return phoneNumberInfo;
	}
}
