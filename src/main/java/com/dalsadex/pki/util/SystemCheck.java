package com.dalsadex.pki.util;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The component's licence and expiry check.
 */
public class SystemCheck {

	/** Last day the component may be used, dd-MM-yyyy. */
	private static final String EXPIRY_DATE = "10-01-2017";

	/** Largest allowed difference between the server date and this computer's clock. */
	private static final long MAX_TIME_DIFFERENCE_MILLIS = 5 * 60 * 1000L;

	/** Host names the component is licensed for: no licence ships, so none. */
	private static final String[] LICENSED_HOSTS = {};

	public SystemCheck() {
	}

	public static String getJavaRuntimeVersion() {
		return System.getProperty("java.version");
	}

	public static String getExpiryDate() {
		return EXPIRY_DATE;
	}

	public static String[] getUrls() {
		// A copy, so callers can't alter the licensed list.
		return LICENSED_HOSTS.clone();
	}

	/**
	 * True when the server date lies after the expiry day, or when it can't be
	 * read.
	 */
	public static boolean isComponentExpired(String serverDate) {
		try {
			Date date = DateUtility.getDateFromString(serverDate);
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
			sdf.setLenient(false);
			Calendar endOfExpiryDay = Calendar.getInstance();
			endOfExpiryDay.setTime(sdf.parse(EXPIRY_DATE));
			// The limit is the midnight after the expiry day, in this computer's time zone, so all
			// of that day is still allowed.
			endOfExpiryDay.add(Calendar.DAY_OF_MONTH, 1);
			// The server's instant is compared, whatever offset it was written with.
			return !date.before(endOfExpiryDay.getTime());
		} catch (ParseException e) {
			// An unreadable server date counts as expired.
			return true;
		}
	}

	/** True when the URL's host is one the component is licensed for. */
	public boolean validateURL(URL url) {
		if (url == null || url.getHost() == null) {
			return false;
		}
		// With the list empty, this always returns false.
		String[] urls = getUrls();
		for (int i = 0; i < urls.length; i++) {
			if (urls[i].equalsIgnoreCase(url.getHost())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the server date lies within MAX_TIME_DIFFERENCE_MILLIS of this
	 * computer's clock; false when it can't be read.
	 */
	public static boolean validateTimeDifference(String serverDate) {
		try {
			Date date = DateUtility.getDateFromString(serverDate);
			// abs allows the clock to be ahead or behind by up to 300000 ms.
			long diff = Math.abs(date.getTime() - System.currentTimeMillis());
			return diff <= MAX_TIME_DIFFERENCE_MILLIS;
		} catch (ParseException e) {
			return false;
		}
	}
}
