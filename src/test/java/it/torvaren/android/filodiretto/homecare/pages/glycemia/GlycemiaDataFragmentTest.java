/*
 * Checks manual glycemia entry on GlycemiaDataFragment through MeasuresRig. A typed value with
 * both spinners chosen is stored, sent and listed, and its chart point answers a tap. Leaving the
 * meal spinner unchosen shows a toast and stores nothing. Each test starts a fresh rig already on
 * the data page.
 */
package it.torvaren.android.filodiretto.homecare.pages.glycemia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import it.torvaren.android.filodiretto.homecare.MeasuresRig;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.db.Glycemia;
import it.torvaren.android.hkhealth.db.GlycemiaDataSource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlycemiaDataFragmentTest {

	private MeasuresRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new MeasuresRig().start();
		rig.open(GlycemiaDataFragment.ID());
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	/**
	 * Reads back every glycemia record of the rig's user from the local database.
	 */
	private List<Glycemia> stored() {
		return new GlycemiaDataSource(rig.activity).getAllRecords(MeasuresRig.EMAIL);
	}

	@Test
	public void glycaemiaEnteredByHandIsSavedSentAndListed() throws Exception {
		rig.type(R.id.TV_glyc_value, "110");
		((Spinner) rig.view(R.id.S_glyc_med)).setSelection(2);
		((Spinner) rig.view(R.id.S_glyc_meal)).setSelection(1);
		rig.click(R.id.B_glyc_send);
		// Waits until the record is in the database; the first request the rig received is read
		// right after.
		rig.await(() -> !stored().isEmpty());

		JSONObject gli = rig.received.get(0).getJSONObject("dett").getJSONObject("gli");
		assertEquals("110", gli.getString("glicemia"));
		// Spinner position 2 of the medicine list gives Insulina, and position 1 of the meal list
		// gives "A digiuno".
		assertEquals("Insulina", gli.getString("medicina"));
		assertEquals("A digiuno", stored().get(0).getMeal());
		assertNotNull(stored().get(0).getDateSend());
		assertEquals(1, ((ListView) rig.view(R.id.LV_glyc_list)).getAdapter().getCount());
		rig.open(GlycemiaChartFragment.ID());
		// Tapping the chart's top left corner hits the single point, and its label carries the
		// value as a float.
		assertEquals("Glicemia 110.0", rig.tapChart(0, 0));
	}

	@Test
	public void bothChoicesAreNeeded() throws Exception {
		rig.type(R.id.TV_glyc_value, "110");
		((Spinner) rig.view(R.id.S_glyc_med)).setSelection(1);
		// Only the medicine spinner is set; with the meal left at its default, sending is refused
		// with a toast.
		rig.click(R.id.B_glyc_send);
		assertEquals("Occorre inserire tutti i valori", ShadowToast.getTextOfLatestToast());
		assertTrue(stored().isEmpty());
	}
}
