package it.torvaren.android.filodiretto.homecare;

/**
 * The first device list of the measure pages: only its button callback is still in use, and
 * DeviceListAdapter2's is the same one.
 */
public class DeviceListAdapter {

	public interface OnDeviceButtonClickListener {
		void onDeviceButtonClick(int position);
	}
}
