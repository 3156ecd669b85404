// Stand-in for AChartEngine's bar chart: only the bar layout type constant.
package org.achartengine.chart;

public class BarChart {
    /**
     * AChartEngine's BarChart.Type also has DEFAULT; only STACKED is here.
     */
    public enum Type { STACKED }

    private BarChart() {}
}
