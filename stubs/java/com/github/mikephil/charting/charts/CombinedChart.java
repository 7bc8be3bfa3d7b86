// Stand-in for com.github.mikephil.charting.charts.CombinedChart of the MPAndroidChart library (not
// served by any registry). Written from this project's calls only; it is not the library's code.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * A plain chart view that keeps its data and draws each line in its colour: x scaled to the x axis
 * range (the data's range unless set), y from 0 to the data's maximum rounded up to tens. The x
 * axis labels come from its formatter; limit lines are drawn across at their x value.
 */
public class CombinedChart extends View {
    private final XAxis xAxis = new XAxis();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Description description = new Description();
    private CombinedData data;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setData(CombinedData data) {
        this.data = data;
        invalidate();
    }

    public CombinedData getData() {
        return data;
    }

    /**
     * Removes the data.
     */
    public void clear() {
        data = null;
        invalidate();
    }

    /**
     * Draws again at once; nothing is animated.
     */
    public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingOption easingX, Easing.EasingOption easingY) {
        // Unlike MPAndroidChart, which animates the chart over the given durations with the easing
        // curves, this stub ignores all four arguments and only redraws.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(10 * d);
        textPaint.setTypeface(null);
        // Only the line data is drawn. MPAndroidChart's CombinedChart also draws the bar, scatter,
        // candle and bubble data of a CombinedData, and by default it draws circles and value
        // labels at line points; this stub leaves all of these out.
        List<LineDataSet> sets = data == null || data.getLineData() == null ? null : data.getLineData().getDataSets();
        if (sets == null) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        // Ranges: x from the axis when set, else from the data; y from 0 up to the data maximum.
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMax = 0;
        for (LineDataSet set : sets) {
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xAxis.isAxisMinCustom()) {
            xMin = xAxis.getAxisMinimum();
        }
        if (xAxis.isAxisMaxCustom()) {
            xMax = xAxis.getAxisMaximum();
        }
        if (xMin == Float.MAX_VALUE) {
            xMin = 0;
        }
        if (xMax <= xMin) {
            xMax = xMin + 1;
        }
        yMax = Math.max(10, (float) Math.ceil(yMax / 10) * 10);

        boolean labelsTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float left = 36 * d;
        float right = getWidth() - 16 * d;
        float top = (labelsTop ? 28 : 16) * d;
        float bottom = getHeight() - (labelsTop ? 8 : 20) * d;
        if (right <= left || bottom <= top) {
            return;
        }

        // Horizontal grid and y labels
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setPathEffect(null);
        linePaint.setStrokeWidth(1);
        linePaint.setColor(Color.LTGRAY);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= 2; i++) {
            float y = bottom - (bottom - top) * i / 2;
            canvas.drawLine(left, y, right, y, linePaint);
            canvas.drawText(String.valueOf(Math.round(yMax * i / 2)), left - 4 * d, y + 4 * d, textPaint);
        }
        // x labels
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i <= 4; i++) {
            float value = xMin + (xMax - xMin) * i / 4;
            float x = left + (right - left) * i / 4;
            canvas.drawText(xAxis.getFormattedLabel(value), x, labelsTop ? top - 16 * d : bottom + 14 * d, textPaint);
        }

        canvas.save();
        canvas.clipRect(left, 0, right, getHeight());
        // Limit lines with their labels
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (LimitLine line : xAxis.getLimitLines()) {
            float x = left + (line.getLimit() - xMin) / (xMax - xMin) * (right - left);
            linePaint.setColor(line.getLineColor());
            linePaint.setStrokeWidth(line.getLineWidth() * d);
            linePaint.setPathEffect(line.getDashPathEffect());
            canvas.drawLine(x, top, x, bottom, linePaint);
            if (line.getLabel() != null && line.getLabel().length() > 0) {
                textPaint.setColor(line.getTextColor());
                textPaint.setTextSize(line.getTextSize() * d);
                textPaint.setTypeface(line.getTypeface());
                canvas.drawText(line.getLabel(), x + 2 * d, top - 2 * d, textPaint);
            }
        }
        linePaint.setPathEffect(null);

        // The lines
        canvas.clipRect(left, top, right, bottom);
        for (LineDataSet set : sets) {
            path.reset();
            float px = 0, py = 0;
            for (int i = 0; i < set.getValues().size(); i++) {
                Entry e = set.getValues().get(i);
                float x = left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
                float y = bottom - e.getY() / yMax * (bottom - top);
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    path.cubicTo((px + x) / 2, py, (px + x) / 2, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                px = x;
                py = y;
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * d);
            canvas.drawPath(path, linePaint);
        }
        canvas.restore();

        if (description != null && description.getText() != null && description.getText().length() > 0) {
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextSize(10 * d);
            textPaint.setTypeface(null);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - 4 * d, getHeight() - 4 * d, textPaint);
        }
    }
}
