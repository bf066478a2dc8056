/*
 * Shows a bar chart of the merchant's sales over the last day, 7 days or 14 days, chosen through
 * the three buttons from AbstractChartActivity. Each button calls loadChartData, which shows a
 * wait state and requests statistics with GetSalesStatisticsCommand. On success, loadChart turns
 * each returned point into a bar value and label, sets the heading range and fills the chart view.
 * One-day data is labelled by hour, longer ranges by month and day.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.achart.BarChartView;
import com.mivivik.retailpay.data.entities.SalesStatPoint;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetSalesStatisticsCommand;
import com.mivivik.retailpay.singletons.Globals;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SalesChartActivity extends AbstractChartActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getChartContainer().addView(getLayoutInflater().inflate(R.layout.report_charts_content, null));
        hideTopContainer();

        setButtonsLabels(R.string.twenty_four_hours, R.string.seven_days, R.string.fourteen_days);
        // The chart opens on the one-day view.
        loadChartData(1);
    }

    @Override
    protected void button1Pressed() {
        loadChartData(1);
    }

    @Override
    protected void button2Pressed() {
        loadChartData(7);
    }

    @Override
    protected void button3Pressed() {
        loadChartData(14);
    }

    /**
     * Example: 1 becomes dateDiff 0, doDayAnalysis 0 and oneDay true. 7 becomes dateDiff 7,
     * doDayAnalysis 1 and oneDay false.
     */
    private void loadChartData(int dateDiff) {
        // A one-day request is sent as a zero day difference without day analysis
        final int doDayAnalysis = dateDiff == 1 ? 0 : 1;
        dateDiff = dateDiff == 1 ? 0 : dateDiff;
        final boolean oneDay = dateDiff == 0;

        // A final copy is needed so the anonymous listener can use the adjusted difference.
        final int dateDifference = dateDiff;
        showWait();

        new GetSalesStatisticsCommand(this, h, Globals.getMerchant().getMerchantId(), dateDiff, doDayAnalysis, new CommandListener<Object>() {

            @Override
            public void onSuccess(Object object) {
                hideWait();

                // The command's success object is cast unchecked to a list of points.
                @SuppressWarnings("unchecked")
                List<SalesStatPoint> points = (List<SalesStatPoint>) object;
                loadChart(points, oneDay, dateDifference);
            }

            @Override
            public void onError(String message, Object object) {
                hideWait();
                showErrorMessage(message);
            }

            @Override
            public void cancelled() {
                hideWait();

            }
        }).execute();
    }

    private void loadChart(List<SalesStatPoint> points, boolean isOneDay, int dateDiff) {
        // Both arrays match the point count, so an empty list gives an empty chart.
        String[] labels = new String[points.size()];
        double[] values = new double[points.size()];

        for (int i = 0; i < values.length; i++) {
            values[i] = points.get(i).getTotalCash();
            Date date = new Date(points.get(i).getPurchaseDate());
            labels[i] = isOneDay ? getStringFromDateHour(date) : getStringFromDateMonthDay(date);
        }

        // The start is today minus dateDiff days. In the one-day case dateDiff is 0, so the
        // heading reads from today to today.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_YEAR, -dateDiff);

        setBlueLabel(String.format(getString(R.string.sales_from_to), getStringFromDate(from), getStringFromDate(new Date())));

        BarChartView barChart = (BarChartView) findViewById(R.id.achartView);
        // Bar heights come from getTotalCash, with a naira-labelled value axis.
        barChart.setLineData(null, getString(R.string.period), "Value (\u20a6)", values, labels, false);
    }


}
