/*
 * Wraps an Android Context given to the constructor, next to a package-visible label that stays
 * null until assigned.
 */
package brivaza.android.sdk.BP.sync;

import android.content.Context;

public final class ContextHolder {
    String  label;
    Context context;
    
    public ContextHolder(Context context) {
        this.context = context;
    }
}
