// Stand-in for AChartEngine's category series: values numbered 1, 2, 3... on the X axis.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
    private final String title;
    private final List<Double> values = new ArrayList<Double>();

    public CategorySeries(String title) { this.title = title; }

    /**
     * Stores no category label; AChartEngine's add(double) also records one.
     */
    public void add(double value) { values.add(value); }

    public XYSeries toXYSeries() {
        XYSeries s = new XYSeries(title);
        for (int i = 0; i < values.size(); i++) s.add(i + 1, values.get(i));
        return s;
    }
}
