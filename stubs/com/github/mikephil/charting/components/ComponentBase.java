// Stand-in for MPAndroidChart 2.1.x (not served): the text size the chart's parts share.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    /** In dp, as the library takes it; 10 until set. */
    protected float mTextSize = 10f;

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }
}
