package com.dalsadex.pki.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads and writes dates; the server date format is "dd/MM/yyyy HH:mm Z".
 */
public class DateUtility {

	/**
	 * The pattern's minutes and "Z" offset are required, so a value without a numeric zone offset
	 * such as "+0530" fails to parse.
	 */
	public static final String SERVER_DATE_FORMAT = "dd/MM/yyyy HH:mm Z";

	private DateUtility() {
	}

	/** Reads a server date ("dd/MM/yyyy HH:mm Z", e.g. "12/12/2016 10:00 +0530"). */
	public static Date getDateFromString(String date) throws ParseException {
		if (date == null) {
			throw new ParseException("Date is null", 0);
		}
		SimpleDateFormat sdf = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
		// Strict parsing rejects a day 32 or a month 13 instead of rolling it into the next month.
		sdf.setLenient(false);
		return sdf.parse(date.trim());
	}

	/** Formats the date with the given SimpleDateFormat pattern. */
	public static String getDateStringFromDate(Date date, String pattern) {
		// A new formatter each call, because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
