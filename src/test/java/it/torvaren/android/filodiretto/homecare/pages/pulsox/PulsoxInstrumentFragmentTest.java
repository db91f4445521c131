/*
 * Opens the oximetry hub page for the rig's default user and checks its header texts and its two
 * entry buttons. The device button is disabled for this user, and the manual button opens the
 * entry page.
 */
package it.torvaren.android.filodiretto.homecare.pages.pulsox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import it.torvaren.android.filodiretto.homecare.MeasuresRig;
import it.torvaren.android.filodiretto.homecare.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PulsoxInstrumentFragmentTest {

	private MeasuresRig rig;

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void theHubShowsTheSubscriptionAndLeadsToManualEntry() throws Exception {
		rig = new MeasuresRig().start();
		rig.open(PulsoxInstrumentFragment.ID());

		assertEquals("OSSIMETRIA", rig.text(R.id.TV_instrument_name));
		assertEquals("Scadenza abbonamento: 31/12/2099", rig.text(R.id.TV_instrument_validtime));
		assertEquals("ULTIMA MISURA:\nnon disponibile", rig.text(R.id.TV_instrument_last));
		// this user measures the oximetry by hand only: no device
		assertFalse(rig.view(R.id.B_instrument_new).isEnabled());
		rig.click(R.id.B_instrument_newmanual);
		// The saturation field exists only on the manual page, so finding it proves the navigation
		// happened.
		assertNotNull(rig.view(R.id.TV_pulsox_sat));
	}
}
