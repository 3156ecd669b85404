// Stand-in for AChartEngine's chart view: draws plain filled bars for each series value.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint();

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] m = renderer.getMargins(); // top, left, bottom, right
        float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getMarginsColor());
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }
        // Stops here when the margins leave no room or no series renderer exists; unlike the
        // library, this view never draws axes, labels, a grid or a legend, only the clipped bars.
        if (right <= left || bottom <= top || renderer.getSeriesRendererCount() == 0) return;

        double xMin = renderer.getXAxisMin(), xMax = renderer.getXAxisMax();
        double yMin = renderer.getYAxisMin(), yMax = renderer.getYAxisMax();
        double unit = (right - left) / (xMax - xMin);
        double half = unit / (1 + Math.max(0, renderer.getBarSpacing())) / 2;
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            paint.setColor(renderer.getSeriesRendererAt(s % renderer.getSeriesRendererCount()).getColor());
            for (int i = 0; i < series.getItemCount(); i++) {
                double y = Math.min(Math.max(series.getY(i), yMin), yMax);
                double cx = left + (series.getX(i) - xMin) * unit;
                float barTop = (float) (bottom - (y - yMin) / (yMax - yMin) * (bottom - top));
                if (barTop < bottom) canvas.drawRect((float) (cx - half), barTop, (float) (cx + half), bottom, paint);
            }
        }
        canvas.restore();
    }
}
