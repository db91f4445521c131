/*
 * Checks that each per-measure range page shows the limits of the user that MeasuresRig sets up,
 * opening the pressure, pulse oximetry, weight and glycemia range pages in turn on one running
 * rig. A single stored pressure reading gives the pressure page a last-measure line. The pulse
 * oximetry page, with nothing stored, shows its not-available text instead.
 */
package it.torvaren.android.filodiretto.homecare.pages;

import static org.junit.Assert.assertEquals;

import it.torvaren.android.filodiretto.homecare.MeasuresRig;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.pages.glycemia.GlycemiaRangeFragment;
import it.torvaren.android.filodiretto.homecare.pages.pressure.PressureRangeFragment;
import it.torvaren.android.filodiretto.homecare.pages.pulsox.PulsoxRangeFragment;
import it.torvaren.android.filodiretto.homecare.pages.weight.WeightRangeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RangePagesTest {

	private MeasuresRig rig;

	@After
	public void tearDown() {
		// Stops the rig the test started, since rig is assigned in the test body rather than in a
		// @Before method.
		rig.stop();
	}

	@Test
	public void theRangePagesShowTheUsersRanges() throws Exception {
		rig = new MeasuresRig().start();
		// The fifth argument is left null. The stored date, written year first, appears day first
		// on the page's last-measure line checked below.
		rig.storePressure("2026/01/10 08:00", "125", "82", "70", null);

		rig.open(PressureRangeFragment.ID());
		assertEquals("90 - 140", rig.text(R.id.TV_range_pressure_sist));
		assertEquals("60 - 90", rig.text(R.id.TV_range_pressure_diast));
		assertEquals("50 - 100", rig.text(R.id.TV_range_pressure_freq));
		assertEquals("ULTIMA MISURA: 10/01/2026 08:00\nSist: 125, Diast: 82, Freq. card.: 70 bpm", rig.text(R.id.TV_range_pressure_last));

		rig.open(PulsoxRangeFragment.ID());
		assertEquals("94 - 100", rig.text(R.id.TV_range_pulsox_sat));
		assertEquals("50 - 100", rig.text(R.id.TV_range_pulsox_frequency));
		assertEquals("ULTIMA MISURA:\nnon disponibile", rig.text(R.id.TV_range_pulsox_last));

		rig.open(WeightRangeFragment.ID());
		// The weight limits are shown with two decimals, unlike the integer limits on the other
		// pages.
		assertEquals("50.00 - 90.00", rig.text(R.id.TV_range_weight));

		rig.open(GlycemiaRangeFragment.ID());
		assertEquals("70 - 140", rig.text(R.id.TV_range_glyc));
	}
}
