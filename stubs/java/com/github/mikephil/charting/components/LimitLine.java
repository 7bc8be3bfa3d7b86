// Stand-in for com.github.mikephil.charting.components.LimitLine of the MPAndroidChart library (not
// served by any registry). Written from this project's calls only; it is not the library's code.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;

/**
 * A line across the chart at one axis value, with a label.
 */
public class LimitLine {
    private final float limit;
    private String label;
    private float lineWidth = 2.0f;
    private int lineColor = Color.RED;
    private int textColor = Color.BLACK;
    private float textSize = 10.0f;
    private Typeface typeface;
    private DashPathEffect dashPathEffect;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * MPAndroidChart clamps the width to 0.2–12 dp; this stub keeps any value.
     */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * In dp.
     */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    /**
     * The dash of the line, or null for a solid one.
     */
    public DashPathEffect getDashPathEffect() {
        return dashPathEffect;
    }
}
