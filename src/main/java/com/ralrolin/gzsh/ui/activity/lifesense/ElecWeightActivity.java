/*
 * Shows the weight history of the scale passed in the intent. One request fetches the readings,
 * and each reading gets a pager page with its weight, BMI and an arc, while a line chart plots
 * them all. The ten-day and thirty-day tabs point displayedWeights at one list, rebuild the pager
 * adapter and chart from it, and show the first reading. The last and next buttons and page swipes
 * all move the shared pageIndex and show that reading's date and BMI band. Weights, pager views
 * and chart points line up by index, so the lists must be filled together. Leaving by the back key
 * or the toolbar posts a refresh event before finishing, and the settings screen closes this one
 * after an unbind.
 */
package com.ralrolin.gzsh.ui.activity.lifesense;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolin.biz.api.DeviceApi;
import com.ralrolin.biz.model.lifesense.LsDevice;
import com.ralrolin.biz.model.lifesense.LsWeightData;
import com.ralrolin.biz.model.lifesense.WeightDataResult;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.prefs.AppConfig;
import com.ralrolin.gzsh.ui.adapter.WeightPagerAdapter;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.ralrolin.gzsh.ui.commonView.CustomArcView;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class ElecWeightActivity extends BaseFragmentActivity {
    private SwipeRefreshLayout refreshLayout;

    private TextView tenDayTab;
    private TextView thirtyDayTab;

    private LinearLayout dataLayout;
    private View noDataLayout;
    private ImageView bmiDetailIcon;
    private TextView dateText;
    private ImageView lastButton;
    private ImageView nextButton;
    private TextView statusText;

    private LsDevice device;
    private ViewPager viewPager;
    private WeightPagerAdapter weightAdapter;
    /**
     * tenDayWeights holds the first ten received readings, or all of them when there are ten or
     * fewer; thirtyDayWeights is replaced by the server's row list on each load.
     */
    private List<LsWeightData> tenDayWeights;
    private List<LsWeightData> thirtyDayWeights;
    /**
     * Page views kept in the same order as the matching weight lists; tenDayViews holds the same
     * view objects as the start of thirtyDayViews.
     */
    private List<View> tenDayViews;
    private List<View> thirtyDayViews;

    /**
     * Not a copy: it refers to tenDayWeights or thirtyDayWeights, so clearing it clears that list
     * too.
     */
    private List<LsWeightData> displayedWeights;
    private LsWeightData selectedWeight;
    private LineChartView chart;
    private LineChartData chartData;
    /**
     * Y values by x position, of length pointCount; index 0 is never written, so it stays 0.
     */
    private double[] chartValues;
    /**
     * After setupChart this is one more than the number of shown readings, so pointCount - 2 is
     * the last valid page index.
     */
    private int pointCount = 10;
    private int pageIndex = 0;
    private boolean showLines = true;
    private boolean showPoints = true;
    private ValueShape pointShape = ValueShape.CIRCLE;
    private boolean filled = false;
    private boolean hasLabels = false;
    private boolean cubic = false;
    private boolean labelsOnlyForSelected = false;
    /**
     * Heaviest reading of the active tab, set by the tab handlers; updateViewport and buildChart
     * unbox it, so it must be set before the chart is built.
     */
    private Double maxWeight;
    /**
     * Server-reported total, which decides whether the ten-day list gets every row or only the
     * first ten.
     */
    private int totalCount;
    private String bmiText;
    /**
     * Pattern ".0" gives one fraction digit and no required integer digit, so 0.5 formats as ".5".
     * The decimal point is always '.', whatever the device language, as Float.valueOf reads it back.
     */
    private DecimalFormat decimalFormat = new DecimalFormat(".0", DecimalFormatSymbols.getInstance(Locale.US));

    @Override
    protected int getLayoutId() {
        return R.layout.activity_elec_weight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // The lists are created before loadWeightData runs because it clears them first.
        tenDayWeights = new ArrayList<>();
        tenDayViews =new ArrayList<>();
        thirtyDayWeights = new ArrayList<>();
        thirtyDayViews = new ArrayList<>();
        displayedWeights = new ArrayList<>();
        // The device must be present, since loadWeightData reads its id straight away.
        device = (LsDevice) getIntent().getSerializableExtra("BINDLE_DEVICES");
        loadWeightData();
        initListeners();
        toolbar.setOnMenuItemClickListener(menuItemClickListener);
        if(toolbar != null){
            // A toolbar tap behaves like the back key: it posts the refresh event and closes the
            // screen.
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new BaseEvent("event_bus_tag_weilian_fresh"));
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is reported as handled after the base class sees it; only the back key also
        // posts the refresh event and finishes.
        super.onKeyDown(keyCode, event);
        if(keyCode== KeyEvent.KEYCODE_BACK){
            EventBus.getDefault().post(new BaseEvent("event_bus_tag_weilian_fresh"));
            finish();
        }
        return true;
    }

    private void initViews() {
        chart = (LineChartView) findViewById(R.id.chart);
        dataLayout = findView(R.id.ll_char_data);
        noDataLayout = findView(R.id.ll_char_nodata);
        dataLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        chart = (LineChartView) findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());
        tenDayTab = findView(R.id.tv_ten_time);
        thirtyDayTab = findView(R.id.tv_thirty_time);
        bmiDetailIcon = findView(R.id.tv_bmi_detail);
        dateText = findView(R.id.tv_lifesense_date);
        lastButton = findView(R.id.img_last);
        nextButton = findView(R.id.img_next);
        statusText = findView(R.id.tv_char);
        viewPager = findView(R.id.viewPager);

        refreshLayout = findView(R.id.swipe_refresh_widget);
        // A pull to refresh reloads everything; both request callbacks stop the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWeightData();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void initListeners() {
        tenDayTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tenDayTab.setBackgroundResource(R.drawable.btn_white);
                tenDayTab.setTextColor(getResources().getColor(R.color.common_text_pink_color));
                thirtyDayTab.setTextColor(getResources().getColor(R.color.white));
                thirtyDayTab.setBackgroundDrawable(null);
                // Starts again from the first reading. Sorting a copy by weight leaves the page
                // order as received, and the copy's last element gives maxWeight: weights 62.0,
                // 65.5 and 61.8 give 65.5.
                pageIndex = 0;
                displayedWeights = tenDayWeights;
                if (displayedWeights.size() > 0) {
                    List<LsWeightData> temp = new ArrayList<>();
                    temp.addAll(tenDayWeights);
                    Collections.sort(temp, new WeightComparator());
                    maxWeight = temp.get(temp.size() - 1).getWeight();
                    if (displayedWeights.size() > 0) {
                        // A new adapter is built each time the tab is chosen, pairing this tab's
                        // view list with its weight list.
                        weightAdapter = new WeightPagerAdapter(tenDayViews, displayedWeights);
                        viewPager.setAdapter(weightAdapter);
                        // setupChart reads displayedWeights and maxWeight, so both must be set
                        // before this call.
                        setupChart(displayedWeights.size());
                        showWeightData(displayedWeights.get(pageIndex));
                    }
                }
            }
        });
        thirtyDayTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the ten-day tab, using the full list of received readings.
                pageIndex = 0;
                thirtyDayTab.setBackgroundResource(R.drawable.btn_white);
                thirtyDayTab.setTextColor(getResources().getColor(R.color.common_text_pink_color));
                tenDayTab.setTextColor(getResources().getColor(R.color.white));
                tenDayTab.setBackgroundDrawable(null);
                displayedWeights = thirtyDayWeights;
                if (displayedWeights.size() > 0) {
                    List<LsWeightData> temp = new ArrayList<>();
                    temp.addAll(thirtyDayWeights);
                    Collections.sort(temp, new WeightComparator());
                    maxWeight = temp.get(temp.size() - 1).getWeight();
                    if (displayedWeights.size() > 0) {
                        weightAdapter = new WeightPagerAdapter(thirtyDayViews, displayedWeights);
                        viewPager.setAdapter(weightAdapter);
                        setupChart(displayedWeights.size());
                        showWeightData(displayedWeights.get(pageIndex));
                    }
                }
            }
        });
        lastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no readings there is nothing to index, so only the message is shown.
                if (displayedWeights.size() <= 0) {
                    showMessage(R.string.txt_lifesense_fisrt_data);
                    return;
                }
                // The message shows whenever the step lands on or below the first page, so going
                // from page 1 to page 0 also shows it.
                pageIndex -= 1;
                if (pageIndex <= 0) {
                    pageIndex = 0;
                    showMessage(R.string.txt_lifesense_fisrt_data);
                }
                showWeightData(displayedWeights.get(pageIndex));
                viewPager.setCurrentItem(pageIndex);

            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (displayedWeights.size() <= 0) {
                    showMessage(R.string.txt_lifesense_last_data);
                    return;
                }
                // pointCount - 2 is the last index of displayedWeights, since setupChart set
                // pointCount to its size plus one: with 10 readings pointCount is 11 and paging
                // stops at 9.
                pageIndex += 1;
                if (pageIndex > pointCount - 2) {
                    pageIndex = pointCount - 2;
                    showMessage(R.string.txt_lifesense_last_data);
                }
                showWeightData(displayedWeights.get(pageIndex));
                viewPager.setCurrentItem(pageIndex);
            }
        });
        bmiDetailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // BMIActivity gets the whole reading and its BMI string, which createWeightView
                // stored on it.
                if (selectedWeight != null) {
                    Intent intent = new Intent(activity, BMIActivity.class);
                    intent.putExtra("BINDLE_DATA", selectedWeight);
                    intent.putExtra("BINDLE_BMI_DATA", selectedWeight.getBmi());
                    ActivityUtils.startActivity(activity, intent);
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps pageIndex in step with swipes, so the buttons carry on from the swiped
                // page.
                pageIndex = position;
                showWeightData(displayedWeights.get(pageIndex));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void showWeightData(LsWeightData weightData) {
        // Kept for the BMI detail screen.
        selectedWeight = weightData;
        dateText.setText(getString(R.string.txt_lifesense_date, weightData.getMeasurement_date()));
        // The BMI string comes from createWeightView. Each band includes its top bound, so 22.9
        // falls in (18.5, 23.0] and shows the health text, while "0.0", written when no height is
        // set, shows the thin text.
        float bmiValue=Float.valueOf(weightData.getBmi());
        if(bmiValue<=18.5f){
            //偏瘦
            statusText.setText(R.string.txt_lifesense_thin);
        }else if(18.5f<bmiValue&&bmiValue<=23.0f){
            //健康
            statusText.setText(R.string.txt_lifesense_health);
        }else if(23.0f<bmiValue&&bmiValue<=25.0f){
            //偏脂肪
            statusText.setText(R.string.txt_lifesense_fat);
        }else if(25.0f<bmiValue&&bmiValue<=30.0f){
            statusText.setText(R.string.txt_lifesense_fat_too);
        }else if(bmiValue>30.0f){
            statusText.setText(R.string.txt_lifesense_fat_too_much);
        }
    }

    private void setupChart(int count) {
        initValues(count);
        buildChart();
        // Automatic viewport calculation is turned off so the chart keeps the viewport set next
        // instead of fitting it to the data.
        chart.setViewportCalculationEnabled(false);
        updateViewport();
    }

    private void loadWeightData() {
        // All state is reset before the request, so an empty or failed reply leaves nothing old on
        // screen.
        pageIndex = 0;
        tenDayWeights.clear();
        thirtyDayWeights.clear();
        tenDayViews.clear();
        thirtyDayViews.clear();
        if (displayedWeights != null) {
            displayedWeights.clear();
        }
        // The pager's adapter holds the emptied view list, so it is told before the next layout.
        if (weightAdapter != null) {
            weightAdapter.notifyDataSetChanged();
        }
        // Empties the chart until new data arrives.
        chart.setLineChartData(null);
        // The same request serves the first load, pull to refresh and onNewIntent.
        executeCmd(DeviceApi.weightDatas(SessionManager.getInstance().getCurrentUser().getToken(),
                device.getDevice_id(), "0", "30"), new ResponseCallback<WeightDataResult>() {
            @Override
            public void onError(Request request, Exception e) {
                refreshLayout.setRefreshing(false);
                dataLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(WeightDataResult response) {
                refreshLayout.setRefreshing(false);
                // Only code 1 counts as success; any other code, like an error, shows the no-data
                // layout.
                if (response.getCode() == 1) {
                    totalCount = response.getData().getTotal();
                    if (totalCount > 0) {
                        dataLayout.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                        // The received row list replaces the thirty-day list, and each row gets
                        // its page view in the same order.
                        thirtyDayWeights = response.getData().getRows();
                        for (LsWeightData weightData : thirtyDayWeights) {
                            createWeightView(weightData);
                        }
                        // The ten-day lists take the first ten rows and their views: a total of 25
                        // gives ten readings there and all 25 on the thirty-day tab.
                        if (totalCount <= 10) {
                            tenDayWeights.addAll(thirtyDayWeights);
                            tenDayViews.addAll(thirtyDayViews);
                        } else {
                            tenDayWeights.addAll(thirtyDayWeights.subList(0, 10));
                            tenDayViews.addAll(thirtyDayViews.subList(0, 10));
                        }
                        // performClick runs the ten-day tab handler, which styles the tabs and
                        // builds the pager and chart.
                        displayedWeights = tenDayWeights;
                        tenDayTab.performClick();
                    }else{
                        dataLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    dataLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadWeightData();
    }

    private void createWeightView(LsWeightData weightData) {
        // Inflated without a parent, because the pager adds the view later.
        View view = getLayoutInflater().inflate(R.layout.item_bmi_view, null);
        TextView weightLabel = (TextView) view.findViewById(R.id.tv_weight);
        TextView bmiLabel = (TextView) view.findViewById(R.id.tv_bmi);
        CustomArcView bmiArc = (CustomArcView) view.findViewById(R.id.iv_char);
        weightLabel.setText(weightData.getWeight().toString());
        // Height is in centimetres, and BMI is weight over height in metres squared. For example,
        // 70 and 175 give 70 / (1.75 * 1.75) = 22.857, which is formatted as "22.9".
        int height = AppConfig.getInstance().getThirdLexinCM();
        bmiText="0.0";
        if (height > 0) {
            bmiText=decimalFormat.format((float) (weightData.getWeight() / (height / 100f * height / 100f)));
        }
        bmiLabel.setText(bmiText);
        // Storing the formatted text on the reading lets showWeightData and BMIActivity use the
        // same value.
        weightData.setBmi(bmiText);
        bmiArc.setBMI(Float.valueOf(bmiText));
        // The view is added to the thirty-day list at the same index as its reading.
        thirtyDayViews.add(view);
    }

    private void initValues(int count) {
        // Holds the shown readings plus the fixed point at x = 0, so 10 readings give 11 values.
        pointCount = count + 1;
        chartValues = new double[pointCount];
        // index 0 stays 0 so the weights start at x = 1
        for (int i = 1; i < pointCount; i++) {
            chartValues[i] = displayedWeights.get(i - 1).getWeight();
        }
    }

    private void updateViewport() {
        Viewport tempViewport = new Viewport(chart.getMaximumViewport());
        // Y runs from 0 to 100, or up to maxWeight when that is 100 or more. X starts at 1, so the
        // zero point at x = 0 lies outside the view, and it ends at pointCount.
        tempViewport.bottom = 0F;
        if (maxWeight < 100) {
            tempViewport.top = 100;
        } else {
            tempViewport.top = Float.valueOf(maxWeight.floatValue());
        }
        tempViewport.left = 1F;
        tempViewport.right = pointCount;
        chart.setMaximumViewport(tempViewport);
        chart.setCurrentViewport(tempViewport);
    }

    private void buildChart() {
        Line line;
        List<Line> lines = new ArrayList<Line>();
        PointValue value;
        List<PointValue> values;
        values = new ArrayList<PointValue>();
        // Point i sits at x = i with chartValues[i], so reading k is drawn at x = k + 1.
        for (int i = 0; i < pointCount; i++) {
            value = new PointValue(i, (float) chartValues[i]);
            values.add(value);
        }

        line = new Line(values);
        line.setColor(Color.parseColor("#85d107"));
        line.setShape(pointShape);
        line.setCubic(cubic);
        line.setFilled(filled);
        line.setHasLabels(hasLabels);
        line.setHasLabelsOnlyForSelected(labelsOnlyForSelected);
        line.setHasLines(showLines);
        line.setHasPoints(showPoints);
        line.setStrokeWidth(2);
        line.setPointRadius(4);
        lines.add(line);
        chartData = new LineChartData(lines);
        // axisXBottom is placed along the bottom and labels x from 1 to pointCount - 1 in steps of 1.
        Axis axisXBottom = Axis.generateAxisFromRange(1, (float) pointCount - 1, 1);
        // Uses the same floor of 100 as updateViewport's top, so the axis and viewport agree.
        float axisYTop=100;
        if (maxWeight> 100) {
            axisYTop= Float.valueOf(maxWeight.floatValue());
        }
        // axisYLeft is placed on the left and runs from 10 up to the larger of 100 and the heaviest
        // reading, in steps of 10, with grid lines.
        Axis axisYLeft = Axis.generateAxisFromRange(10, axisYTop, 10).setHasLines(true);

        chartData.setAxisXBottom(axisXBottom);
        chartData.setAxisYLeft(axisYLeft);
        chart.setLineChartData(chartData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the settings screen, which returns RESULT_OK after unbinding, so
        // this screen closes too.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        }
    }

    private class ValueTouchListener implements LineChartOnValueSelectListener {
        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {

        }

        @Override
        public void onValueDeselected() {

        }
    }

    /**
     * Orders readings by weight, lightest first, using Double.compareTo.
     */
    private class WeightComparator implements Comparator<LsWeightData> {
        @Override
        public int compare(LsWeightData lifesenseData, LsWeightData t1) {
            return lifesenseData.getWeight().compareTo(t1.getWeight());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the chart data, the lists and the chart reference when the screen is destroyed.
        chart.setLineChartData(null);
        displayedWeights.clear();
        tenDayWeights.clear();
        tenDayViews.clear();
        thirtyDayWeights.clear();
        thirtyDayViews.clear();
        chart=null;
    }

    /**
     * The settings item opens the settings screen with request code 100, which onActivityResult
     * checks.
     */
    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_setting:
                    Intent intent = new Intent(activity, ElecWeightSettingActivity.class);
                    intent.putExtra("BINDLE_DEVICES", device);
                    ActivityUtils.startActivityForResultSafely(activity, intent, 100);
                    break;
            }
            return true;
        }
    };
}
