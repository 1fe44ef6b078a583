/*
 * Builds the assets view: a doughnut chart plus a legend with one row per position, or a
 * no-liabilities panel when there is nothing to draw. setIntPositionView stores the context, list,
 * total and three containers in fields and draws at once; recreateComponent redraws from those
 * same fields, so setIntPositionView must have run first. The chart itself comes from
 * DoughnutChartConfig, and chart and legend both take their colours from the int_position_colors
 * array. Legend amounts are masked when the privacy switch saved in shared preferences is on.
 */
package mz.co.bci.components.Graphics;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.jsonparser.Objects.IntegratedPosition;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.UnitConverterClass;

import org.achartengine.GraphicalView;

public class DoughnutChartCall {

    private Context cont;
    private View fragmentView;
    private List<IntegratedPosition> mResponseList;
    private IntegratedPosition responseTotal;
    private LinearLayout chartContainer;
    private LinearLayout linearLayoutSubtitle;
    private LinearLayout linearLayoutNoLiabilities;

    /**
     * Replaces the state of any earlier call; none of the views passed in may be null, since
     * create uses each of them on either path.
     */
    public void setIntPositionView(Context context, View view, List<IntegratedPosition> response, IntegratedPosition totalResponse,
                                   LinearLayout chartcon, LinearLayout linearsubtitle, LinearLayout linearZeroLiabilities) {
        cont = context;
        fragmentView = view;
        mResponseList = response;
        responseTotal = totalResponse;
        chartContainer = chartcon;
        linearLayoutSubtitle = linearsubtitle;
        linearLayoutNoLiabilities = linearZeroLiabilities;
        create();
    }

    /**
     * Rebuilds from the stored fields; the privacy switch is read again for every legend row, so a
     * changed switch value shows up in the redraw.
     */
    public void recreateComponent() {
        create();
    }

    private void create() {

        // Checks whether the list has objects. If it hasn't, the chart is hidden and the no-liabilities layout is shown.
        if (mResponseList == null || mResponseList.isEmpty()) {

            // Both containers are emptied here too so no chart or legend from an earlier draw
            // stays behind.
            chartContainer.removeAllViews();
            linearLayoutSubtitle.removeAllViews();
            chartContainer.setVisibility(GONE);
            linearLayoutSubtitle.setVisibility(GONE);
            linearLayoutNoLiabilities.setVisibility(VISIBLE);
            // White backgrounds on the legend and fragment replace the transparent ones set when a
            // chart is drawn.
            linearLayoutSubtitle.setBackground(ContextCompat.getDrawable(cont, R.color.white));
            fragmentView.setBackground(ContextCompat.getDrawable(cont, R.color.white));

        } else { // The list has entries. Start the doughnut chart building procedure.

            fragmentView.setBackground(ContextCompat.getDrawable(cont, R.color.transparent));
            linearLayoutSubtitle.setBackground(ContextCompat.getDrawable(cont, R.color.transparent));
            linearLayoutSubtitle.setVisibility(VISIBLE);
            linearLayoutNoLiabilities.setVisibility(GONE);
            // Clearing before adding keeps repeated calls from stacking a second chart or
            // duplicate legend rows.
            chartContainer.removeAllViews();
            linearLayoutSubtitle.removeAllViews();

            //Creates the array with the colors of the chart
            Resources res = cont.getResources();
            String[] colorsArray = res.getStringArray(R.array.int_position_colors);

            // The chart gets the same colour array that the legend markers below use.
            GraphicalView chartView = DoughnutChartConfig.getNewInstance(cont, mResponseList, responseTotal, cont.getResources().getString(R.string.assets_title_label), colorsArray);

            chartContainer.addView(chartView);

            //Loop to create and fully customize the layout for the doughnut chart legend depending on the response
            for (int i = 0; i < mResponseList.size(); i++) {

                //Container definition
                LinearLayout row = new LinearLayout(cont);
                row.setOrientation(LinearLayout.HORIZONTAL);
                // Weight sum 10 with the label and the amount at weight 5 each splits the width
                // left after the fixed 15 dp marker evenly between the two texts.
                row.setWeightSum(10);
                row.setGravity(Gravity.CENTER_VERTICAL);

                // Read on each pass although it does not change between rows; tablets get a flat
                // colour behind the legend, phones a drawable.
                boolean isTablet = cont.getResources().getBoolean(R.bool.isTablet);
                if(isTablet){
                    linearLayoutSubtitle.setBackground(ContextCompat.getDrawable(cont, R.color.login_background));
                } else {
                    linearLayoutSubtitle.setBackground(ContextCompat.getDrawable(cont, R.drawable.sub_title_background));
                }

                //Assigns the response values to the variables
                String assetLabel = mResponseList.get(i).getName();
                // This amount is only formatted for the legend; the chart slices use each entry's
                // local-currency amount instead.
                BigDecimal assetAmount = mResponseList.get(i).getAmountValue();

                //Legend marker
                ImageView color = new ImageView(cont);
                //Assigns the color to the marker depending on its position in the chart
                color.setBackgroundColor(Color.parseColor(colorsArray[i]));
                //Legend marker layout parameters
                LinearLayout.LayoutParams colorLayoutParameter = new LinearLayout.LayoutParams(UnitConverterClass.convertDpToPx(15, cont), UnitConverterClass.convertDpToPx(20, cont));
                colorLayoutParameter.setMargins(UnitConverterClass.convertDpToPx(5, cont), UnitConverterClass.convertDpToPx(5, cont), UnitConverterClass.convertDpToPx(5, cont), UnitConverterClass.convertDpToPx(5, cont));
                colorLayoutParameter.gravity = Gravity.CENTER_VERTICAL;
                color.setLayoutParams(colorLayoutParameter);

                TextView label = new TextView(cont);
                label.setText(assetLabel);
                label.setTextColor(cont.getResources().getColor(R.color.integrated_position_table_main));
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                //Label weight
                TableRow.LayoutParams tableLabelLayoutparameter = new TableRow.LayoutParams(0, WRAP_CONTENT);
                tableLabelLayoutparameter.weight = 5;
                tableLabelLayoutparameter.setMargins(UnitConverterClass.convertDpToPx(5, cont), UnitConverterClass.convertDpToPx(5, cont), UnitConverterClass.convertDpToPx(5, cont), UnitConverterClass.convertDpToPx(5, cont));
                label.setLayoutParams(tableLabelLayoutparameter);
                //Label gravity
                label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                //Amount label
                TextView amount = new TextView(cont);
                if(isTablet){
                    amount.setTextColor(cont.getResources().getColor(R.color.legend_values_tablet));
                } else {
                    amount.setTextColor(cont.getResources().getColor(R.color.integrated_position_table_value));
                }
                amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                String valueSign = mResponseList.get(i).getAmountValueSign();
                boolean privacySwitchState = getPrivacySwitchState(fragmentView.getContext());

                // A "-" sign is written in front of the formatted amount and "+" gets no sign,
                // each followed by a space and the currency; for sign "-" and currency "USD" the
                // text is "- ", the formatted number, then " USD". Any other sign leaves the
                // amount text empty, and the sign must not be null.
                if (valueSign.equals("-")) {
                    String customValue = valueSign + " " + FormatterClass.formatNumberToDisplay(assetAmount) + " " + mResponseList.get(i).getAmountValueCur();
                    // Masks the amount if the privacy switch is active.
                    if (privacySwitchState) {
                        amount.setText("****");
                    } else {
                        amount.setText(customValue);
                    }
                } else if (valueSign.equals("+")) {
                    String customValue = FormatterClass.formatNumberToDisplay(assetAmount) + " " + mResponseList.get(i).getAmountValueCur();
                    // Masks the amount if the privacy switch is active.
                    if (privacySwitchState) {
                        amount.setText("****");
                    } else {
                        amount.setText(customValue);
                    }
                }

                //Amount label weight
                TableRow.LayoutParams tableValueLayoutparameter = new TableRow.LayoutParams(0, WRAP_CONTENT);
                tableValueLayoutparameter.weight = 5;
                tableValueLayoutparameter.setMargins(UnitConverterClass.convertDpToPx(5, cont), UnitConverterClass.convertDpToPx(5, cont), UnitConverterClass.convertDpToPx(5, cont), UnitConverterClass.convertDpToPx(5, cont));
                // Layout gravity places the amount view at the right of its half, and setGravity
                // then right-aligns the text inside it.
                tableValueLayoutparameter.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                amount.setLayoutParams(tableValueLayoutparameter);
                //Amount gravity
                amount.setGravity(Gravity.RIGHT);
                //Assigns the legend marker and the labels to the current row
                row.addView(color);
                row.addView(label);
                row.addView(amount);
                //Assigns the newly created row to the layout
                linearLayoutSubtitle.addView(row);
                // Setting this inside the loop still shows the chart, because this branch only
                // runs with at least one entry.
                chartContainer.setVisibility(VISIBLE);
            }

        }
    }

    /**
     * Reads the saved switch from the PRIVACY_SETTINGS preferences file under the SWITCH_STATE
     * key.
     */
    private static boolean getPrivacySwitchState(Context cont) {
        // When the switch was never saved, it reads as false and
        // amounts are shown.
        SharedPreferences settings = cont.getSharedPreferences(ActivitiesWorkFlow.PRIVACY_SETTINGS, Context.MODE_PRIVATE);
        return settings.getBoolean(ActivitiesWorkFlow.SWITCH_STATE, false);
    }

}
