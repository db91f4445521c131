/*
 * Checks that formatDateForChart writes the weekday in Italian even under an English default
 * locale, with the weekday, day/month and time on separate lines.
 */
package it.torvaren.android.filodiretto.homecare;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ChartDateLabelTest {

	@Test
	public void theChartsDayLabelIsItalianFromTheFirstOne() {
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.ENGLISH);
			assertEquals("Sab\n10/01\n08:00", Functions.formatDateForChart("2026/01/10 08:00"));
		} finally {
			// The default locale is restored so later tests keep theirs.
			Locale.setDefault(before);
		}
	}
}
