// Stand-in for AChartEngine's chart renderer settings: keeps what the bar drawing uses, accepts the rest.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    private int[] margins = { 20, 30, 10, 20 }; // top, left, bottom, right
    private double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
    private double barSpacing;
    private boolean applyBackgroundColor;
    private int backgroundColor = Color.BLACK, marginsColor = Color.TRANSPARENT;

    public void addSeriesRenderer(SimpleSeriesRenderer r) { renderers.add(r); }
    public int getSeriesRendererCount() { return renderers.size(); }
    public SimpleSeriesRenderer getSeriesRendererAt(int i) { return renderers.get(i); }

    public void setMargins(int[] m) { margins = m.clone(); }
    public int[] getMargins() { return margins; }
    public void setXAxisMin(double v) { xMin = v; }
    public void setXAxisMax(double v) { xMax = v; }
    public void setYAxisMin(double v) { yMin = v; }
    public void setYAxisMax(double v) { yMax = v; }
    public double getXAxisMin() { return xMin; }
    public double getXAxisMax() { return xMax; }
    public double getYAxisMin() { return yMin; }
    public double getYAxisMax() { return yMax; }
    public void setBarSpacing(double v) { barSpacing = v; }
    public double getBarSpacing() { return barSpacing; }
    public void setApplyBackgroundColor(boolean b) { applyBackgroundColor = b; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
    public void setBackgroundColor(int c) { backgroundColor = c; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setMarginsColor(int c) { marginsColor = c; }
    public int getMarginsColor() { return marginsColor; }

    // Labels, legend, axes, grid and touch handling are not drawn by this stand-in.
    public void setLegendTextSize(float size) {}
    /**
     * These setters keep nothing, so no setting can be read back, unlike AChartEngine's renderer,
     * which stores each one for the chart to use.
     */
    public void setLabelsTextSize(float size) {}
    public void setTextTypeface(Typeface typeface) {}
    public void addTextLabel(double x, String text) {}
    public void setAxesColor(int color) {}
    public void setXLabelsColor(int color) {}
    public void setYLabelsColor(int scale, int color) {}
    public void setXLabels(int count) {}
    public void setYLabels(int count) {}
    public void setXLabelsAlign(Paint.Align align) {}
    public void setYLabelsAlign(Paint.Align align) {}
    public void setShowLegend(boolean show) {}
    public void setPanEnabled(boolean x, boolean y) {}
    public void setZoomEnabled(boolean x, boolean y) {}
    public void setZoomRate(float rate) {}
    public void setShowGridX(boolean show) {}
}
