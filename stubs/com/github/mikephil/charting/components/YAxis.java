// Stand-in for MPAndroidChart 2.1.x (not served): a value axis, left or right, with its label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class YAxis extends ComponentBase {

    private YAxisValueFormatter mFormatter;

    public void setValueFormatter(YAxisValueFormatter f) {
        mFormatter = f;
    }

    /** The label of one value: the formatter's, or one decimal without one. */
    public String getFormattedLabel(float value) {
        if (mFormatter == null)
            return new DecimalFormat("###0.0").format(value);
        return mFormatter.getFormattedValue(value, this);
    }
}
