/*
 * Covers the manual weight page from typing to the chart, on a rig that setUp starts and opens on
 * the page.
 */
package it.torvaren.android.filodiretto.homecare.pages.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import it.torvaren.android.filodiretto.homecare.MeasuresRig;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.db.Weight;
import it.torvaren.android.hkhealth.db.WeightDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeightDataFragmentTest {

	private MeasuresRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new MeasuresRig().start();
		rig.open(WeightDataFragment.ID());
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	private List<Weight> stored() {
		return new WeightDataSource(rig.activity).getAllRecords(MeasuresRig.EMAIL);
	}

	@Test
	public void weightEnteredByHandIsSavedSentAndListed() throws Exception {
		rig.type(R.id.TV_weight_value, "72.5");
		// The field reformats the typed 72.5 to two decimals, and that text is what gets sent.
		assertEquals("72.50", rig.text(R.id.TV_weight_value));
		rig.click(R.id.B_weight_send);
		rig.await(() -> !stored().isEmpty());

		assertEquals("72.50", rig.received.get(0).getJSONObject("dett").getJSONObject("peso").getString("peso"));
		assertNotNull(stored().get(0).getDateSend());
		ListView list = (ListView) rig.view(R.id.LV_weight_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The row's dialog names the parameter and marks the entry as manual.
		assertEquals("Peso\nINSERIMENTO MANUALE\n", rig.dialogText());
		rig.open(WeightChartFragment.ID());
		// The chart shows the value as the number 72.5, not the two-decimal text that was sent.
		assertEquals("Peso 72.5", rig.tapChart(0, 0));
	}
}
