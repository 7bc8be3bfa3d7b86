// Stand-in for com.github.mikephil.charting.data.CombinedData of the MPAndroidChart library (not
// served by any registry). Written from this project's calls only; it is not the library's code.
package com.github.mikephil.charting.data;

/**
 * The data of a combined chart; only lines are used.
 */
public class CombinedData {
    private LineData lineData;

    public void setData(LineData data) {
        this.lineData = data;
    }

    public LineData getLineData() {
        return lineData;
    }
}
