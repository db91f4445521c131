/*
 * Holds one custom permission name as a constant in a nested permission class.
 */
package it.torvaren.android.filodiretto.homecare;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "it.torvaren.android.filodiretto.homecare.googleservices.push.permission.C2D_MESSAGE";
	}
}
