// Stand-in for MPAndroidChart 2.1.x (not served): the legend under the chart, one entry per data set.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        CIRCLE
    }

    private float mFormSize = 8f;
    private LegendForm mForm = LegendForm.CIRCLE;

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public float getFormSize() {
        return mFormSize;
    }

    public void setForm(LegendForm form) {
        mForm = form;
    }
}
