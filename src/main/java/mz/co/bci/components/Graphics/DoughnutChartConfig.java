/*
 * Turns a list of integrated positions into an achartengine doughnut chart view. getNewInstance
 * stores the context and colour array in static fields, builds a renderer from those colours,
 * packs the entries into a one-category series, and wraps a DoughnutChartView built from both,
 * plus the total, in a GraphicalView.
 */
package mz.co.bci.components.Graphics;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.jsonparser.Objects.IntegratedPosition;

import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class DoughnutChartConfig extends GraphicalView {

    protected final String TAG = "DoughnutChartView";
    private static Context context;
    /**
     * Must be set before buildCategoryRenderer runs, which getNewInstance does before building the
     * renderer.
     */
    private static String[] allColors;

    private DoughnutChartConfig(Context context, AbstractChart chart) {
        super(context, chart);
        DoughnutChartConfig.context = context;
    }

    public static GraphicalView getNewInstance(Context context, List<IntegratedPosition> values, IntegratedPosition total,
                                               String title, String[] colorsArray) {
        DoughnutChartConfig.context = context;
        DoughnutChartConfig.allColors = colorsArray;

        DefaultRenderer renderer = buildCategoryRenderer();
        // A transparent background lets the views behind the chart show through.
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.TRANSPARENT);
        renderer.setLabelsColor(Color.BLACK);

        DoughnutChartView chart = new DoughnutChartView(DoughnutChartConfig.context, getChartData(title, values), renderer, true, total);

        return new GraphicalView(DoughnutChartConfig.context, chart);
    }

    /**
     * Each entry's value is its local-currency amount as a double and its label is its name,
     * paired by index; for entries of 300 and 700 the array holds 300.0 and 700.0, not shares of
     * the total.
     */
    protected static MultipleCategorySeries getChartData(String title, List<IntegratedPosition> values) {

        List<double[]> allPercentages = new ArrayList<>();
        List<String[]> allLabels = new ArrayList<>();
        String[] labels;
        double[] percentages;

        percentages = new double[values.size()];
        labels = new String[values.size()];

        for (int i = 0; i < values.size(); ++i) {
            percentages[i] = values.get(i).getAmountValueLocalCurrency().doubleValue();
            labels[i] = values.get(i).getName();
        }

        allPercentages.add(percentages);
        allLabels.add(labels);

        MultipleCategorySeries series = new MultipleCategorySeries(title);

        // allPercentages and allLabels each hold exactly one array here, so the series gets a
        // single category.
        for (int k = 0; k < allPercentages.size(); k++) {
            series.add(allLabels.get(k).toString(), allLabels.get(k), allPercentages.get(k));
        }

        return series;
    }

    protected static DefaultRenderer buildCategoryRenderer() {
        // achartengine reads these margins in the order top, left, bottom, right.
        final int[] margins = { 20, 30, 15, 0 };
        final float LEGEND_TEXT_SIZE = 15;
        final float CHART_VALUES_TEXT_SIZE = 15;
        DefaultRenderer renderer = new DefaultRenderer();
        renderer.setLabelsTextSize(CHART_VALUES_TEXT_SIZE);
        renderer.setLegendTextSize(LEGEND_TEXT_SIZE);
        renderer.setPanEnabled(false);
        renderer.setZoomEnabled(false);
        // Labels, legend, panning, zooming and clicks are all off, so the chart only draws;
        // DoughnutChartCall builds the legend separately as views.
        renderer.setShowLabels(false);
        renderer.setShowLegend(false);
        renderer.setClickEnabled(false);
        renderer.setInScroll(true);
        renderer.setMargins(margins);
        // One series renderer is added per colour, in array order.
        for (String color : allColors) {
            SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
            seriesRenderer.setColor(Color.parseColor(color));
            renderer.addSeriesRenderer(seriesRenderer);
        }
        return renderer;
    }
}
