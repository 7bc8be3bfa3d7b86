// Stand-in for com.github.mikephil.charting.formatter.IAxisValueFormatter of the MPAndroidChart
// library (not served by any registry). Written from this project's calls only; it is not the
// library's code.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Turns an axis value into its label.
 */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
