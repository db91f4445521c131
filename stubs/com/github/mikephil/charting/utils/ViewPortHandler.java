// Stand-in for MPAndroidChart 2.1.x (not served): the chart's drawing area, named by XAxisValueFormatter.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
