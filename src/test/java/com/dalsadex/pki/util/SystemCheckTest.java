/*
 * Checks SystemCheck's date rules. A server date it cannot parse counts as expired.
 * validateTimeDifference accepts the current time written in DateUtility.SERVER_DATE_FORMAT but
 * rejects a time one hour ahead and rejects text that is not a date.
 */
package com.dalsadex.pki.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

class SystemCheckTest {

	@Test
	void anUnreadableServerDateCountsAsExpired() {
		assertTrue(SystemCheck.isComponentExpired("2016-12-12"));
	}

	@Test
	void acceptsOnlyAServerDateCloseToThisClock() {
		String pattern = DateUtility.SERVER_DATE_FORMAT;
		long now = System.currentTimeMillis();
		assertTrue(SystemCheck.validateTimeDifference(DateUtility.getDateStringFromDate(new Date(now), pattern)));
		// One hour ahead is past the allowed gap. The exact limit is not pinned down by this test.
		assertFalse(SystemCheck.validateTimeDifference(
				DateUtility.getDateStringFromDate(new Date(now + 3600000L), pattern)));
		assertFalse(SystemCheck.validateTimeDifference("not a date"));
	}
}
