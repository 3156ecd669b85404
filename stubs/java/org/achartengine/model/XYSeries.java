// Stand-in for AChartEngine's XY series: a list of (x, y) points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final List<double[]> points = new ArrayList<double[]>();

    /** The title is accepted but not kept: nothing draws it. */
    public XYSeries(String title) {}

    /**
     * Kept as added; AChartEngine's XYSeries sorts points by x.
     */
    public void add(double x, double y) { points.add(new double[] { x, y }); }

    public int getItemCount() { return points.size(); }
    public double getX(int i) { return points.get(i)[0]; }
    public double getY(int i) { return points.get(i)[1]; }
}
