// Stand-in for com.github.mikephil.charting.components.XAxis of the MPAndroidChart library (not
// served by any registry). Written from this project's calls only; it is not the library's code.
package com.github.mikephil.charting.components;

/**
 * The horizontal axis; its labels go at the top or the bottom.
 */
public class XAxis extends AxisBase {

    /**
     * Lacks MPAndroidChart's BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE.
     */
    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
