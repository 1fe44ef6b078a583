package org.achartengine.model;

// Stand-in for AChartEngine's org.achartengine.model.MultipleCategorySeries (not served by Maven
// Central). Holds only what mz.co.bci.components.Graphics.DoughnutChartConfig/DoughnutChartView use.

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of categories. Each category holds item titles and their values, one ring of a
 * doughnut chart.
 */
public class MultipleCategorySeries {

    private final String mTitle;
    private final List<String> mCategories = new ArrayList<>();
    private final List<String[]> mTitles = new ArrayList<>();
    private final List<double[]> mValues = new ArrayList<>();

    public MultipleCategorySeries(String title) {
        mTitle = title;
    }

    /** Adds a category; titles[i] names values[i]. */
    public void add(String category, String[] titles, double[] values) {
        mCategories.add(category);
        mTitles.add(titles);
        mValues.add(values);
    }

    public String getTitle() {
        return mTitle;
    }

    public int getCategoriesCount() {
        return mCategories.size();
    }

    public String getCategory(int index) {
        return mCategories.get(index);
    }

    public int getItemCount(int index) {
        return mValues.get(index).length;
    }

    public String[] getTitles(int index) {
        return mTitles.get(index);
    }

    public double[] getValues(int index) {
        return mValues.get(index);
    }
}
