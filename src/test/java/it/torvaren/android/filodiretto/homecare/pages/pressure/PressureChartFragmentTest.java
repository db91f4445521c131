/*
 * Checks that PressureChartFragment draws two stored pressure readings and that a tap reports the
 * point under it. The chart is first drawn into a bitmap of its own size. Taps at its corners then
 * pick points: left for the first reading, right for the second, top for systolic, bottom for
 * heart rate.
 */
package it.torvaren.android.filodiretto.homecare.pages.pressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import it.torvaren.android.filodiretto.homecare.MeasuresRig;
import it.torvaren.android.filodiretto.homecare.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PressureChartFragmentTest {

	private MeasuresRig rig;

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void theChartDrawsTheStoredMeasures() throws Exception {
		rig = new MeasuresRig().start();
		rig.storePressure("2026/01/10 08:00", "150", "95", "80", null);
		rig.storePressure("2026/01/11 08:00", "120", "78", "60", null);
		rig.open(PressureChartFragment.ID());

		View chart = rig.view(R.id.LC_chart);
		// A laid-out chart is needed both for the bitmap size and for the corner taps to land on
		// points.
		assertTrue(chart.getWidth() > 0 && chart.getHeight() > 0);
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
		// the first day is drawn on the left: its systolic highest, its heart rate lowest
		assertEquals("Sistolica (max) 150.0", rig.tapChart(0, 0));
		assertEquals("Freq. cardiaca 80.0", rig.tapChart(0, chart.getHeight()));
		// the second day on the right
		assertEquals("Sistolica (max) 120.0", rig.tapChart(chart.getWidth(), 0));
	}
}
