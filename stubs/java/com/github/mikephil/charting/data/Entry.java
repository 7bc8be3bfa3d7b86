// Stand-in for com.github.mikephil.charting.data.Entry of the MPAndroidChart library (not served by
// any registry). Written from this project's calls only; it is not the library's code.
package com.github.mikephil.charting.data;

/**
 * One point of a line.
 */
public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
