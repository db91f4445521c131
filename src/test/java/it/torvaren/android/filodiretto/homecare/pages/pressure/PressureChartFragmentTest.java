package it.torvaren.android.filodiretto.homecare.pages.pressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.MeasureResult;
import it.torvaren.android.filodiretto.homecare.MeasuresRig;
import it.torvaren.android.filodiretto.homecare.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PressureChartFragmentTest {

	private MeasuresRig rig;

	@After
	public void tearDown() {
		rig.stop();
	}

	/** Taps the chart and reads the title and value of the measure dialog it opens. */
	private String tap(View chart, float x, float y) {
		long t = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Dialog d = ShadowDialog.getLatestDialog();
		MeasureResult r = (MeasureResult) ((ListView) d.findViewById(R.id.LV_dialogresults_list)).getAdapter().getItem(0);
		return ((TextView) d.findViewById(R.id.TV_dialog_title)).getText() + " " + r.getValue();
	}

	@Test
	public void theChartDrawsTheStoredMeasures() throws Exception {
		rig = new MeasuresRig().start();
		rig.storePressure("2026/01/10 08:00", "150", "95", "80", null);
		rig.storePressure("2026/01/11 08:00", "120", "78", "60", null);
		rig.open(PressureChartFragment.ID());

		View chart = rig.view(R.id.LC_chart);
		assertTrue(chart.getWidth() > 0 && chart.getHeight() > 0);
		// the first day is drawn on the left: its systolic highest, its heart rate lowest
		assertEquals("Sistolica (max) 150.0", tap(chart, 0, 0));
		assertEquals("Freq. cardiaca 80.0", tap(chart, 0, chart.getHeight()));
		// the second day on the right
		assertEquals("Sistolica (max) 120.0", tap(chart, chart.getWidth(), 0));
	}
}
