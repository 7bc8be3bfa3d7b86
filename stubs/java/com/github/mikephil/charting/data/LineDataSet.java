// Stand-in for com.github.mikephil.charting.data.LineDataSet of the MPAndroidChart library (not
// served by any registry). Written from this project's calls only; it is not the library's code.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * One line: its points, label, colour, width and drawing mode.
 */
public class LineDataSet {

    /**
     * Lacks MPAndroidChart's STEPPED and HORIZONTAL_BEZIER.
     */
    public enum Mode {
        LINEAR,
        CUBIC_BEZIER
    }

    private final List<Entry> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 1.0f;
    private Mode mode = Mode.LINEAR;
    private boolean drawValues = true;
    private boolean drawCircles = true;
    private boolean drawFilled;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<Entry> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /**
     * In dp.
     */
    public void setLineWidth(float width) {
        // MPAndroidChart clamps the width to 0–10 dp; this stub keeps any value.
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Kept only; values are never drawn.
     */
    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    /**
     * Kept only; circles are never drawn.
     */
    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    /**
     * Kept only; lines are never filled.
     */
    public void setDrawFilled(boolean enabled) {
        this.drawFilled = enabled;
    }
}
