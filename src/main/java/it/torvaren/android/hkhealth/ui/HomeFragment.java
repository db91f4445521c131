package it.torvaren.android.hkhealth.ui;

import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.util.Utility;

/**
 * Base of the app's home page: the page Login and the other pages return to.
 */
public abstract class HomeFragment extends BaseFragment {

	public static long ID() {
		return Utility.hashlong("_HOME");
	}
}
