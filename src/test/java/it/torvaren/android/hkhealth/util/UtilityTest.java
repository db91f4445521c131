/*
 * Pins Utility's date conversions, resource lookup by name and string serialization, including
 * what each gives back for input it cannot use.
 */
package it.torvaren.android.hkhealth.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	@Test
	public void isoDateConversions() {
		// manual entry, storage form, display form and server form
		assertEquals("2016/03/05 14:30", Utility.getDateTimeString("05/03/2016", "14:30", "dd/MM/yyyy"));
		assertEquals("05/03/2016 14:30", Utility.datetimeFromIso("2016/03/05 14:30"));
		assertEquals("2016/03/05 14:30", Utility.datetimeToIso("05/03/2016 14:30"));
		// Input already in the storage form comes back unchanged.
		assertEquals("2016/03/05 14:30", Utility.datetimeToIso("2016/03/05 14:30"));
		assertEquals("2016/03/05", Utility.dateToIso("05/03/2016", null));
		assertEquals("31/12/2026", Utility.dateFromIso("2026-12-31"));
		assertEquals("2016/03/05", Utility.extractDateFromIso("2016/03/05 14:30"));
		assertEquals("14:30", Utility.extractTimeFromIso("2016/03/05 14:30"));
		// the result is compared as text with stored dates, so it keeps the sortable form
		assertEquals("2016/02/28 14:30", Utility.isoDateTimeDaysAdd("2016/03/05 14:30", -6));
		Calendar c = Utility.getCalFromString("05/03/2016", "dd/MM/yyyy");
		assertEquals(2016, c.get(Calendar.YEAR));
		// Calendar months start at zero, so March is 2 and is compared through the constant.
		assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
	}

	@Test
	public void badDatesGiveNullOrInputBack() {
		// Expects an out-of-range day and month to be rejected, not rolled into a later date as a
		// lenient SimpleDateFormat would.
		assertNull(Utility.getCalFromString("32/13/2016", "dd/MM/yyyy"));
		assertNull(Utility.getCalFromString("", "HH:mm"));
		assertNull(Utility.getDateTimeString("05/03/2016", "", "dd/MM/yyyy"));
		assertNull(Utility.getDateFromString("domani"));
		assertEquals("domani", Utility.datetimeFromIso("domani"));
	}

	@Test
	public void resourceStringsByName() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("N", Utility.getResourceString(ctx, "pwd_crypt"));
		assertEquals("Nome utente o password errati", Utility.getResourceString(ctx, "hk_error_13"));
		// callers test the result with equals, so a missing name must not give null
		assertEquals("", Utility.getResourceString(ctx, "no_such_string"));
	}

	@Test
	public void serializeRoundTripAndGarbage() {
		Vector<String> v = new Vector<String>();
		v.add("avviso");
		// Vector.equals compares elements in order, so this checks that the contents survive the
		// round trip.
		assertEquals(v, Utility.deserialize(Utility.serialize(v)));
		assertNull(Utility.deserialize(""));
		// Both empty and non-Base64 input give null rather than an exception.
		assertNull(Utility.deserialize("not base64 data"));
	}
}
