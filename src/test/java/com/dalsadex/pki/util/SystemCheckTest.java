package com.dalsadex.pki.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.Date;

import org.junit.jupiter.api.Test;

class SystemCheckTest {

	@Test
	void expiresAfterTheExpiryDateOrWhenTheDateIsUnreadable() {
		assertTrue(SystemCheck.isComponentExpired("12/12/2026 10:00 +0530"));
		assertFalse(SystemCheck.isComponentExpired("09/01/2017 10:00 +0530"));
		assertTrue(SystemCheck.isComponentExpired("2016-12-12"));
		assertTrue(SystemCheck.isComponentExpired(null));
	}

	@Test
	void licensesNoHost() throws Exception {
		assertEquals(0, SystemCheck.getUrls().length);
		assertFalse(new SystemCheck().validateURL(new URL("http://localhost/page.html")));
	}

	@Test
	void acceptsOnlyAServerDateCloseToThisClock() {
		String pattern = DateUtility.SERVER_DATE_FORMAT;
		long now = System.currentTimeMillis();
		assertTrue(SystemCheck.validateTimeDifference(DateUtility.getDateStringFromDate(new Date(now), pattern)));
		assertFalse(SystemCheck.validateTimeDifference(
				DateUtility.getDateStringFromDate(new Date(now + 3600000L), pattern)));
		assertFalse(SystemCheck.validateTimeDifference("not a date"));
	}
}
