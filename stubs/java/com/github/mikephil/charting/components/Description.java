// Stand-in for com.github.mikephil.charting.components.Description of the MPAndroidChart library
// (not served by any registry). Written from this project's calls only; it is not the library's
// code.
package com.github.mikephil.charting.components;

/**
 * The chart's description text, drawn at its bottom right when not empty.
 */
public class Description {
    /**
     * MPAndroidChart starts this at "Description Label", not empty.
     */
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
