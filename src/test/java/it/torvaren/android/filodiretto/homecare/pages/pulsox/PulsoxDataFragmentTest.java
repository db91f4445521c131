/*
 * Exercises the manual oximetry page, and setUp starts a fresh rig opened on it for each test. One
 * test types both values and sends them, then follows the measure into storage, the received JSON,
 * the list and the chart. The other types an out-of-range saturation and checks that it is refused
 * and that nothing is stored or sent.
 */
package it.torvaren.android.filodiretto.homecare.pages.pulsox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import it.torvaren.android.filodiretto.homecare.MeasuresRig;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.db.Pulsox;
import it.torvaren.android.hkhealth.db.PulsoxDataSource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PulsoxDataFragmentTest {

	private MeasuresRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new MeasuresRig().start();
		rig.open(PulsoxDataFragment.ID());
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	/**
	 * Reads the user's records on each call, so await can poll it.
	 */
	private List<Pulsox> stored() {
		return new PulsoxDataSource(rig.activity).getAllRecords(MeasuresRig.EMAIL);
	}

	@Test
	public void oximetryEnteredByHandIsSavedSentAndListed() throws Exception {
		rig.type(R.id.TV_pulsox_sat, "97");
		rig.type(R.id.TV_pulsox_frequency, "66");
		rig.click(R.id.B_pulsox_send);
		// The send is awaited through the stored row, and the received JSON is read afterwards
		// without a wait of its own.
		rig.await(() -> !stored().isEmpty());

		JSONObject oss = rig.received.get(0).getJSONObject("dett").getJSONObject("oss");
		assertEquals("97", oss.getString("spo2"));
		assertEquals("66", oss.getString("pr"));
		// A non-null send date marks the record as delivered.
		assertNotNull(stored().get(0).getDateSend());
		// the list row opens the measure and selects the row for Send and Delete
		ListView list = (ListView) rig.view(R.id.LV_pulsox_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(rig.view(R.id.B_pulsox_list_send).isEnabled());
		assertTrue(rig.dialogText().startsWith(rig.activity.getString(R.string.pulsox_measure_name)));
		// The chart page shows the same stored record. The tap on point zero of series zero
		// reports the saturation as a float.
		rig.open(PulsoxChartFragment.ID());
		assertEquals("Saturimetria 97.0", rig.tapChart(0, 0));
	}

	@Test
	public void saturationAboveHundredIsRefused() throws Exception {
		rig.type(R.id.TV_pulsox_sat, "101");
		// The refusal dialog appears as soon as 101 is typed and the field is cleared, so the send
		// below has only the frequency.
		assertEquals("Saturimetria\nIl valore impostato per la Saturimetria (%) non può essere maggiore di 100\n", rig.dialogText());
		assertEquals("", rig.text(R.id.TV_pulsox_sat));
		rig.type(R.id.TV_pulsox_frequency, "66");
		rig.click(R.id.B_pulsox_send);
		// With saturation empty, the send stops at the missing-values toast: nothing is stored and
		// nothing is received.
		assertEquals("Occorre inserire tutti i valori", ShadowToast.getTextOfLatestToast());
		assertTrue(stored().isEmpty());
		assertFalse(rig.received.size() > 0);
	}
}
