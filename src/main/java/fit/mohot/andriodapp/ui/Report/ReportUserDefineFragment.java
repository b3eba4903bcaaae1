/*
 * Shows workout totals for one owner over a span of days that ends at a given time. Worksheets
 * grouped by period come either from a map held by ReportMainActivity or from a server download,
 * and are then drawn as a combined weight-bar and ratio-line chart, a stacked bar chart of six eng
 * values, and three pie charts of weight by muscle, movement type and tag. A segment control picks
 * between the list as loaded and the weekly and monthly lists derived from it, and every drawing
 * method and listener reads the field showType to choose among them. Tapping a bar redraws the
 * pies for that one period and shows backTV, whose visibility the pie listeners read to choose
 * between whole-range and one-period detail data. Tapping a pie slice opens ReportDetailActivity
 * with the slice total and matching action data serialized by Gson.
 */
package fit.mohot.andriodapp.ui.Report;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.sevenheaven.segmentcontrol.SegmentControl;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.ReportActionData;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyMath;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Create instances through newInstance so that onCreate finds the owner, the end time and the day
 * count in the arguments; without them those fields keep their defaults (null, 0 and 0).
 */
public class ReportUserDefineFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM3 = "size";
    /**
     * Argument key for the last day of the range in epoch milliseconds; onCreate stores this value
     * in the field startDateTime.
     */
    private static final String ARG_PARAM2 = "endDateTime";
    /**
     * Argument key for the owner id, which is sent with the download and is also the first part of
     * the cache key.
     */
    private static final String ARG_PARAM1 = "ownerId";
    /**
     * Owner whose worksheets are shown; it is copied into the request in initData.
     */
    private String ownerId;
    /**
     * Number of days in the range, counting both ends; initData moves back size - 1 days from the
     * end.
     */
    private int size;
    /**
     * Holds the endDateTime argument, so it marks the last day of the range; initData sets the
     * calendar to it before counting back.
     */
    private long startDateTime;
    /**
     * yyyy-MM-dd text of the first day, set in initData; together with ownerId and endDate it
     * forms the cache key "ownerId + start~end".
     */
    private String startDate;
    /**
     * yyyy-MM-dd text of the last day of the range, set in initData from the unmodified end time.
     */
    private String endDate;
    /**
     * Header showing the range as "start~end".
     */
    private TextView title_date_tv;

    /**
     * Shows either the calorie total of the current grouping or, while a bar is selected, that
     * period's key, weight and calories.
     */
    private TextView show_date_tv;
    /**
     * Visible only while a bar is selected; pie listeners treat GONE as whole-range mode and
     * VISIBLE as one-period mode.
     */
    private TextView backTV;
    /**
     * Uses the device default locale; both range strings and therefore the cache key come from it.
     */
    SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Periods as loaded, each a key with its worksheets; when downloaded they are sorted ascending
     * by key string.
     */
    private List<Map.Entry<String, List<WorkSheet>>> reportDataMap;
    /**
     * Weekly grouping produced by MyMath.parseReportData in setData; it is null until setData
     * runs.
     */
    private List<Map.Entry<String, List<WorkSheet>>> reportDataMap_week;
    /**
     * Monthly grouping, taken from the second element of parseReportData's result.
     */
    private List<Map.Entry<String, List<WorkSheet>>> reportDataMap_month;

    /**
     * Action data for the whole range keyed per pie label; built on the first slice tap in
     * whole-range mode and reused by every later tap.
     */
    private Map<String, Map<String, ReportActionData>> actionGroupData;


    /**
     * Muscle weight total from the most recent pie draw; the muscle and movement pie listeners
     * send it as ALL_TOTAL.
     */
    private int totalW = 0;

    /**
     * weightBarChart shows weight bars plus the ratio line and reacts to taps; engBarChart shows
     * the stacked eng bars and ignores touch.
     */
    public CombinedChart weightBarChart, engBarChart;

    /**
     * 1, 2 or 3 selects reportDataMap, reportDataMap_week or reportDataMap_month; it is always the
     * segment index plus one.
     */
    private int showType = 1;

    /**
     * Segment control with three labels; disabled until setData has all three lists ready.
     */
    private SegmentControl showType_sc;

    /**
     * Tag pie; its slices keep the fixed order of the a_tab_name array.
     */
    private PieChart pieChartAtag;
    /**
     * Muscle pie; its values also set the total that all three pies are compared against.
     */
    private PieChart pieChartMuscle;
    /**
     * Movement-type pie, filled from the same worksheets as the muscle pie.
     */
    private PieChart pieChartMT;
    // labels that show the selected slice value
    private TextView kgDataAtag;
    /**
     * Label for the selected muscle slice; cleared at each pie redraw or deselection.
     */
    private TextView kgDataMuscle;
    /**
     * Label for the selected movement slice.
     */
    private TextView kgDataMT;


    /**
     * After initData it holds the first day of the range, since initData moves it back from the
     * end day.
     */
    public Calendar calendar;

    /**
     * Action data for the worksheets of the tapped bar; replaced on each bar tap and read by pie
     * listeners while backTV is visible.
     */
    private Map<String, Map<String, ReportActionData>> oneDayData;

    /**
     * Sum of calCalorie over every action group in the current grouping; reset at the start of
     * each drawWeightData call.
     */
    private double totalCal = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param ownerId
     * @param endDateTime
     * @return A new instance of fragment ReportUserDefineFragment.
     */
    public static ReportUserDefineFragment newInstance(String ownerId, long endDateTime, int size) {
        // The three values go into the arguments bundle so the fragment system keeps them when it
        // recreates the fragment; onCreate reads them back.
        ReportUserDefineFragment fragment = new ReportUserDefineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, ownerId);
        args.putLong(ARG_PARAM2, endDateTime);
        args.putInt(ARG_PARAM3, size);
        fragment.setArguments(args);
        Helper.log("startDateTime1 " + endDateTime);
        return fragment;
    }

    public ReportUserDefineFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, ownerId stays null and size and the end time stay 0, which initData
        // then uses as they are.
        if (getArguments() != null) {
            ownerId = getArguments().getString(ARG_PARAM1);
            startDateTime = getArguments().getLong(ARG_PARAM2);
            size = getArguments().getInt(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // findViews must come before initData because initData writes to views that findViews
        // binds and, on a cache hit, draws the charts at once; setAdapter, setSystemServices and
        // setLinstener return without doing anything.
        View view = inflater.inflate(R.layout.fragment_report_data, container, false);

        findViews(view);
        initData();
        setAdapter();
        setSystemServices();
        setLinstener();

        return view;
    }

    @Override
    public void onStart() {

        // queryDataBase returns at once; loading really happens in initData, called from
        // onCreateView.
        queryDataBase();

        super.onStart();
    }

    @Override
    public void onResume() {
        // Redraws the charts each time the fragment comes back to the foreground.
        renderUI();
        super.onResume();
    }

    @Override
    public void onStop() {

        // saveData and releaseObject both return at once, so onStop only reaches super.
        saveData();
        releaseObject();

        super.onStop();
    }

    // Put your code that query from DB that has to do in onStart
    private void queryDataBase() {
        return;
    }

    // Put your code that store data to DB that has to do in here
    private void saveData() {
        return;
    }

    private void renderUI() {
        // Forces a redraw of the three pie charts and the weight chart; engBarChart is not redrawn
        // here.
        this.pieChartAtag.invalidate();
        this.weightBarChart.invalidate();
        this.pieChartMT.invalidate();
        this.pieChartMuscle.invalidate();
        return;
    }

    private void setAdapter() {
        return;

    }

    private void setSystemServices() {
        return;

    }

    private void setLinstener() {


        return;
    }

    private void findViews(View view) {
        // Looks up every view used later; the charts must be bound before the listeners below
        // capture them.
        title_date_tv = (TextView) view.findViewById(R.id.title_date_tv);
        show_date_tv = (TextView) view.findViewById(R.id.show_date_tv);
        backTV = (TextView) view.findViewById(R.id.backTV);


        weightBarChart = (CombinedChart) view.findViewById(R.id.weightBarChart);
        engBarChart = (CombinedChart) view.findViewById(R.id.engBarChart);

        showType_sc = (SegmentControl) view.findViewById(R.id.showType_sc);
        // Segment indexes 0, 1 and 2 map to showType 1, 2 and 3 in setData's click listener.
        showType_sc.setVisibility(View.VISIBLE);
        showType_sc.setText(getString(R.string.daily), getString(R.string.weekly), getString(R.string.monthly));

        TextView chartTitle = (TextView) view.findViewById(R.id.chartTitle);

        // Title joins the total-kg text and the adv_rpe text with a slash, naming the bar and line
        // series.
        chartTitle.setText(getText(R.string.total_kg) + "/" + getString(R.string.adv_rpe));


        // The description is set but then disabled below, so it is never drawn.
        Description description = new Description();
        description.setText("Total Weight");

        weightBarChart.setDescription(description);

        weightBarChart.setDrawBarShadow(false);
        weightBarChart.animateXY(1500, 1500);
        weightBarChart.disableScroll();
        weightBarChart.setDoubleTapToZoomEnabled(false);
        weightBarChart.setBackgroundColor(Color.WHITE);
        // A negative top offset moves the plot area up into the space normally kept above it.
        weightBarChart.setExtraTopOffset(-30f);
        weightBarChart.setExtraBottomOffset(0f);
        weightBarChart.setExtraLeftOffset(0f);
        weightBarChart.setExtraRightOffset(0f);
        weightBarChart.setDrawBarShadow(false);
        weightBarChart.setDrawValueAboveBar(true);
        weightBarChart.getDescription().setEnabled(false);
        weightBarChart.setPinchZoom(false);
        weightBarChart.setDrawGridBackground(false);
        // Fixes the right axis to 0–10; the ratio line is bound to this axis in drawWeightData, so
        // its points are read against this scale.
        weightBarChart.getAxisRight().setAxisMaximum(10f);
        weightBarChart.getAxisRight().setAxisMinimum(0f);

        Legend lgd = weightBarChart.getLegend();
        // Legend is hidden for the weight chart, unlike the eng chart and the pies.
        lgd.setEnabled(false);

        weightBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Bar entries carry their period Map.Entry as data but ratio-line points carry
                // none, so a tap on a line point lands here and clears the highlight.
                if (e.getData() == null) {
                    weightBarChart.highlightValue(null);
                } else {
                    StringBuilder builder = new StringBuilder();
                    // Key is the period label and value its worksheets, exactly as attached to the
                    // BarEntry in drawWeightData.
                    Map.Entry data = (Map.Entry) e.getData();
                    builder.append((String) data.getKey()).append("\n\n");
                    // Sums calCalorie over every action group of the tapped period; worksheets
                    // without groups add nothing.
                    double cal = 0;
                    for (WorkSheet workSheet : (List<WorkSheet>) data.getValue()) {

                        if (workSheet.actionGroups != null && workSheet.actionGroups.size() > 0) {

                            for (ActionGroup actionGroup : workSheet.actionGroups) {
                                cal += actionGroup.calCalorie;
                            }
                        }
                    }

                    // Must be set before any pie slice can be tapped in one-period mode, because
                    // the pie listeners read oneDayData while backTV is visible.
                    oneDayData = MyMath.getInstance().getPieActionDataByOneDay((List<WorkSheet>) data.getValue());


                    // h.getY() is the bar height, the period's weight total: 12345 and 678.26
                    // calories give "12,345 <kg> 678.3 <cal>", with the kg and cal resource
                    // strings as units.
                    builder.append(new DecimalFormat("###,###,###").format(h.getY())).append(" ")
                            .append(getString(R.string.kg, "")).append("    ")
                            .append(new DecimalFormat("###,###,###.#").format(cal))
                            .append(" ").append(getString(R.string.cal));


                    //draw pie chart one day data
                    drawPieChart((List<WorkSheet>) data.getValue());
                    // Showing backTV switches the pie listeners to oneDayData until deselection or
                    // the back tap hides it.
                    show_date_tv.setText(builder.toString());
                    backTV.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected() {
                // Restores the whole-grouping calorie text and whole-grouping pies when the
                // highlight is cleared by the chart.
                show_date_tv.setText(new DecimalFormat("###,###,###.#").format(totalCal) + " " + getString(R.string.cal));
                backTV.setVisibility(View.GONE);
                drawPieChart();
            }
        });

        // Same reset as deselection, and also removes the bar highlight so the chart matches the
        // text.
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_date_tv.setText(new DecimalFormat("###,###,###.#").format(totalCal) + " " + getString(R.string.cal));
                backTV.setVisibility(View.GONE);
                drawPieChart();
                weightBarChart.highlightValue(null);
            }
        });

        // -------------------------------------------------
        engBarChart.setDrawBarShadow(false);
        // Styled like the weight chart so both plots line up on screen.
        engBarChart.animateXY(1500, 1500);
        engBarChart.disableScroll();
        engBarChart.setDoubleTapToZoomEnabled(false);
        engBarChart.setBackgroundColor(Color.WHITE);
        engBarChart.setExtraTopOffset(-30f);
        engBarChart.setExtraBottomOffset(0f);
        engBarChart.setExtraLeftOffset(0f);
        engBarChart.setExtraRightOffset(0f);
        engBarChart.setDrawBarShadow(false);
        engBarChart.setDrawValueAboveBar(true);
        engBarChart.getDescription().setEnabled(false);
        engBarChart.setPinchZoom(false);
        engBarChart.setDrawGridBackground(false);
        // Right axis is hidden here, though the shared ratio line is still added to this chart's
        // data.
        engBarChart.getAxisRight().setEnabled(false);
        engBarChart.getAxisRight().setAxisMaximum(10f);
        engBarChart.getAxisRight().setAxisMinimum(0f);

        Legend l = engBarChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        // Legend at bottom left names the six stacked parts using the stack labels set in
        // drawWeightData.
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);

        l.setWordWrapEnabled(true);
        l.setFormLineWidth(3f);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(7f);

        // Touch is off, so this chart never raises selection events.
        engBarChart.setTouchEnabled(false);


        // draw ----------------------------
        pieChartMuscle = (PieChart) view.findViewById(R.id.pieChartMuscle);
        // Binds the pies and their value labels; they are configured next.
        kgDataMuscle = (TextView) view.findViewById(R.id.kgDataMuscle);

        pieChartMT = (PieChart) view.findViewById(R.id.pieChartMT);


        pieChartAtag = (PieChart) view.findViewById(R.id.pieChartAtag);

        kgDataMT = (TextView) view.findViewById(R.id.kgDataMT);

        kgDataAtag = (TextView) view.findViewById(R.id.kgDataAtag);


        // Slices show their share of the set total; the PercentFormatter set when drawing adds the
        // percent sign.
        pieChartMuscle.setUsePercentValues(true);
        pieChartMuscle.getDescription().setEnabled(false);
        pieChartMuscle.setDrawHoleEnabled(true);
        pieChartMuscle.setHoleColor(Color.WHITE);
        pieChartMuscle.setTransparentCircleColor(Color.WHITE);
        pieChartMuscle.setTransparentCircleAlpha(110);
        // Hole radius 58 with a translucent ring out to 61 leaves room for the center text of
        // totals.
        pieChartMuscle.setHoleRadius(58f);
        pieChartMuscle.setTransparentCircleRadius(61f);
        pieChartMuscle.setDrawCenterText(true);
        pieChartMuscle.setRotationEnabled(false);
        pieChartMuscle.setHighlightPerTapEnabled(true);
        // add a selection listener
        pieChartMuscle.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {


            // Same flow as the movement pie: write the slice value into its label, then open
            // ReportDetailActivity with data for the current mode.
            @Override
            public void onValueSelected(Entry e, Highlight h) {

                StringBuilder builder = new StringBuilder();
                // Slice data is the Map.Entry<String, Integer> from drawPieChart: label and weight
                // total of that slice.
                Map.Entry data = (Map.Entry) e.getData();

                builder.append((String) data.getKey()).append(" ");
                // Metric users see kg; otherwise the Integer value is converted by Helper.kgToLb
                // before formatting.
                if (Helper.userSystemIsMetricSystem()) {
                    builder.append(new DecimalFormat("###,###,###").format(data.getValue()));
                    builder.append(" ").append(getString(R.string.kg, ""));
                } else {

                    builder.append(new DecimalFormat("###,###,###").format(Helper.kgToLb((Integer) data.getValue())));
                    builder.append(" ").append(getString(R.string.lb, ""));
                }

                kgDataMuscle.setText(builder.toString());


                // backTV hidden means no bar is selected, so details cover the whole grouping.
                if (backTV.getVisibility() == View.GONE) {
                    // whole period mode
                    if (actionGroupData == null) {
                        // Only runs while actionGroupData is still null; the list picked here is
                        // the one for the grouping shown at the first tap, and that result is
                        // reused later.
                        List<Map.Entry<String, List<WorkSheet>>> value = null;
                        switch (showType) {
                            case 1:
                                value = reportDataMap;
                                break;
                            case 2:
                                value = reportDataMap_week;
                                break;
                            case 3:
                                value = reportDataMap_month;
                                break;
                        }
                        actionGroupData = MyMath.getInstance().getPieActionData(value);
                    }

                    // The slice label is mapped through Helper.getPieChartKey to the key used in
                    // actionGroupData, and that entry is serialized with Gson as
                    // REPORT_ACTION_DATA.
                    Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                    intent.putExtra("ALL_TOTAL", totalW);
                    intent.putExtra("TOTAL", (Serializable) data.getValue());
                    intent.putExtra("NAME", (String) data.getKey());
                    intent.putExtra("REPORT_ACTION_DATA",
                            new Gson().toJson(actionGroupData.get(Helper.getPieChartKey(getActivity().getApplicationContext(), (String) data.getKey()))));

                    startActivity(intent);

                } else {

                    // One-period mode: same extras, but the action data comes from oneDayData set
                    // by the last bar tap.
                    Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                    intent.putExtra("ALL_TOTAL", totalW);
                    intent.putExtra("TOTAL", (Serializable) data.getValue());
                    intent.putExtra("NAME", (String) data.getKey());
                    intent.putExtra("REPORT_ACTION_DATA",
                            new Gson().toJson(oneDayData.get(Helper.getPieChartKey(getActivity().getApplicationContext(), (String) data.getKey()))));

                    startActivity(intent);
                }

            }

            @Override
            public void onNothingSelected() {

                // Deselecting a slice only clears the label; the chart data stays.
                kgDataMuscle.setText("");
            }
        });


        // Legend at bottom left with word wrap, since slice labels are not drawn on the pie
        // itself.
        Legend l1 = pieChartMuscle.getLegend();
        l1.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l1.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);

        l1.setWordWrapEnabled(true);
        l1.setFormLineWidth(3f);
        l1.setDrawInside(false);
        l1.setXEntrySpace(7f);
        l1.setYEntrySpace(0f);
        l1.setYOffset(7f);

        pieChartMuscle.setEntryLabelColor(Color.WHITE);
        pieChartMuscle.setEntryLabelTextSize(12f);
        // Entry labels are off, so slices show only percentages and the legend carries the names.
        pieChartMuscle.setDrawEntryLabels(false);

        //draw
        pieChartMT.setUsePercentValues(true);
        pieChartMT.getDescription().setEnabled(false);
        pieChartMT.setDrawHoleEnabled(true);
        pieChartMT.setHoleColor(Color.WHITE);
        pieChartMT.setTransparentCircleColor(Color.WHITE);
        pieChartMT.setTransparentCircleAlpha(110);
        pieChartMT.setHoleRadius(58f);
        pieChartMT.setTransparentCircleRadius(61f);
        pieChartMT.setDrawCenterText(true);
        pieChartMT.setRotationEnabled(false);
        pieChartMT.setHighlightPerTapEnabled(true);


        // Same behavior as the muscle pie listener, but writes to kgDataMT.
        pieChartMT.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {


                StringBuilder builder = new StringBuilder();
                Map.Entry data = (Map.Entry) e.getData();

                builder.append((String) data.getKey()).append(" ");
                if (Helper.userSystemIsMetricSystem()) {
                    builder.append(new DecimalFormat("###,###,###").format(data.getValue()));
                    builder.append(" ").append(getString(R.string.kg, ""));
                } else {
                    builder.append(new DecimalFormat("###,###,###").format(Helper.kgToLb((Integer) data.getValue())));
                    builder.append(" ").append(getString(R.string.lb, ""));
                }

                kgDataMT.setText(builder.toString());


                // Mode check on backTV, as in the muscle listener.
                if (backTV.getVisibility() == View.GONE) {
                    // whole period mode
                    if (actionGroupData == null) {
                        List<Map.Entry<String, List<WorkSheet>>> value = null;
                        switch (showType) {
                            case 1:
                                value = reportDataMap;
                                break;
                            case 2:
                                value = reportDataMap_week;
                                break;
                            case 3:
                                value = reportDataMap_month;
                                break;
                        }
                        actionGroupData = MyMath.getInstance().getPieActionData(value);
                    }

                    Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                    intent.putExtra("ALL_TOTAL", totalW);
                    intent.putExtra("TOTAL", (Serializable) data.getValue());
                    intent.putExtra("NAME", (String) data.getKey());
                    intent.putExtra("REPORT_ACTION_DATA",
                            new Gson().toJson(actionGroupData.get(Helper.getPieChartKey(getActivity().getApplicationContext(), (String) data.getKey()))));

                    startActivity(intent);

                } else {

                    Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                    intent.putExtra("ALL_TOTAL", totalW);
                    intent.putExtra("TOTAL", (Serializable) data.getValue());
                    intent.putExtra("NAME", (String) data.getKey());
                    intent.putExtra("REPORT_ACTION_DATA",
                            new Gson().toJson(oneDayData.get(Helper.getPieChartKey(getActivity().getApplicationContext(), (String) data.getKey()))));

                    startActivity(intent);
                }
            }

            @Override
            public void onNothingSelected() {
                // Clears only this pie's label.
                kgDataMT.setText("");
            }
        });


        // Same legend layout as the other pies.
        Legend l2 = pieChartMT.getLegend();
        l2.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l2.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);

        l2.setWordWrapEnabled(true);
        l2.setFormLineWidth(3f);
        l2.setDrawInside(false);
        l2.setXEntrySpace(7f);
        l2.setYEntrySpace(0f);
        l2.setYOffset(7f);

        pieChartMT.setEntryLabelColor(Color.WHITE);
        pieChartMT.setEntryLabelTextSize(12f);
        pieChartMT.setDrawEntryLabels(false);

        //draw
        pieChartAtag.setUsePercentValues(true);
        pieChartAtag.getDescription().setEnabled(false);
        pieChartAtag.setDrawHoleEnabled(true);
        pieChartAtag.setHoleColor(Color.WHITE);
        pieChartAtag.setTransparentCircleColor(Color.WHITE);
        pieChartAtag.setTransparentCircleAlpha(110);
        pieChartAtag.setHoleRadius(58f);
        pieChartAtag.setTransparentCircleRadius(61f);
        pieChartAtag.setDrawCenterText(true);
        pieChartAtag.setRotationEnabled(false);
        pieChartAtag.setHighlightPerTapEnabled(true);


        // Same label logic as the other pies, with the differences noted in the mode branches
        // below.
        pieChartAtag.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {


                StringBuilder builder = new StringBuilder();
                Map.Entry data = (Map.Entry) e.getData();

                builder.append((String) data.getKey()).append(" ");
                if (Helper.userSystemIsMetricSystem()) {
                    builder.append(new DecimalFormat("###,###,###").format(data.getValue()));
                    builder.append(" ").append(getString(R.string.kg, ""));
                } else {
                    builder.append(new DecimalFormat("###,###,###").format(Helper.kgToLb((Integer) data.getValue())));
                    builder.append(" ").append(getString(R.string.lb, ""));
                }


                kgDataAtag.setText(builder.toString());

                // Same mode check and lazy build of actionGroupData as the other pie listeners.
                if (backTV.getVisibility() == View.GONE) {
                    // whole period mode
                    if (actionGroupData == null) {
                        List<Map.Entry<String, List<WorkSheet>>> value = null;
                        switch (showType) {
                            case 1:
                                value = reportDataMap;
                                break;
                            case 2:
                                value = reportDataMap_week;
                                break;
                            case 3:
                                value = reportDataMap_month;
                                break;
                        }

                        actionGroupData = MyMath.getInstance().getPieActionData(value);
                    }


                    // Unlike the other pie listeners, no ALL_TOTAL extra is sent and
                    // actionGroupData is looked up by the slice label itself, not through
                    // Helper.getPieChartKey.
                    Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                    intent.putExtra("TOTAL", (Serializable) data.getValue());
                    intent.putExtra("NAME", (String) data.getKey());
                    intent.putExtra("REPORT_ACTION_DATA",
                            new Gson().toJson(actionGroupData.get(data.getKey())));

                    startActivity(intent);

                } else {

                    // One-period mode, looking up oneDayData by the raw slice label as well.
                    Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                    intent.putExtra("TOTAL", (Serializable) data.getValue());
                    intent.putExtra("NAME", (String) data.getKey());
                    intent.putExtra("REPORT_ACTION_DATA",
                            new Gson().toJson(oneDayData.get(data.getKey())));

                    startActivity(intent);
                }
            }

            @Override
            public void onNothingSelected() {
                // Clears only the tag label.
                kgDataAtag.setText("");
            }
        });


        Legend l3 = pieChartAtag.getLegend();
        l3.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l3.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);

        l3.setWordWrapEnabled(true);
        l3.setFormLineWidth(3f);
        l3.setDrawInside(false);
        l3.setXEntrySpace(7f);
        l3.setYEntrySpace(0f);
        l3.setYOffset(7f);

        pieChartAtag.setEntryLabelColor(Color.WHITE);
        pieChartAtag.setEntryLabelTextSize(12f);
        pieChartAtag.setDrawEntryLabels(false);


        return;
    }

    /**
     * Formats bar values as grouped whole numbers; with DecimalFormat's default rounding, 12345.6
     * becomes "12,346".
     */
    private class CustomFormatter extends ValueFormatter {

        /**
         * One DecimalFormat per formatter; it is kept per instance rather than shared statically.
         */
        private DecimalFormat mFormat = new DecimalFormat("###,###,###");

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(value);
        }
    }

    private void initData() {


        // Request sent to the server when the range is not already in ReportMainActivity's map.
        SendDataObject sendDataObject = new SendDataObject();


        calendar = Calendar.getInstance();

        Helper.log("  startDateTime " + startDateTime);
        // The calendar starts at the end day; it is moved back below, so afterwards it holds the
        // start day.
        calendar.setTimeInMillis(startDateTime);


        // Day count and the end day's date go into the request; one is added to the month because
        // Calendar.MONTH counts from zero.
        sendDataObject.inday = size;
        sendDataObject.day = calendar.get(Calendar.DATE);
        sendDataObject.month = calendar.get(Calendar.MONTH) + 1;
        sendDataObject.year = calendar.get(Calendar.YEAR);
        // Read before the calendar is moved, so it keeps the end day.
        Date endDate = calendar.getTime();
        // Going back size - 1 days makes the range include both ends: size 7 puts the start six
        // days before the end, and size 1 makes start and end the same day.
        calendar.add(Calendar.DAY_OF_YEAR, -size + 1);
        Date startDate = calendar.getTime();

        this.startDate = formatDate.format(startDate);
        this.endDate = formatDate.format(endDate);

        sendDataObject.ownerId = ownerId;

        // Header shows the same "start~end" text used in the cache key.
        title_date_tv.setText(this.startDate + "~" + this.endDate);


        // Keeps the grouping from being switched before setData has built the weekly and monthly
        // lists.
        showType_sc.setEnabled(false);

        // Cache hit: the list stored under "ownerId + start~end" is reused and drawn at once, with
        // no download.
        if (ReportMainActivity.getDataMap().containsKey(ownerId + this.startDate + "~" + this.endDate)) {
            this.reportDataMap = (List<Map.Entry<String, List<WorkSheet>>>) ReportMainActivity.getDataMap().get(ownerId + this.startDate + "~" + this.endDate);

            setData();
        } else {

            // Cache miss: the download is asynchronous, so charts stay empty until the callback
            // runs setData.
            DownloadTask.getInstance().getWorkSheetSince(getActivity(), sendDataObject, new DownloadDataCallback() {
                @Override
                public void serverRequest_Callback(Object object) {

                    // The callback can arrive after the activity is gone; then it does nothing.
                    if (getActivity() == null || getActivity().isDestroyed()) {

                        return;
                    }

                    // If the fragment is no longer attached, neither data nor an error is shown.
                    if (isAdded()) {
                        if (object instanceof ResponseData) {
                            ResponseData responseData = (ResponseData) object;

                            // A response that is not ResponseData, or one with no groupWS, falls
                            // through to showServerError.
                            if (responseData.groupWS != null) {
                                // Map entries are copied into a list and sorted by key with
                                // String.compareTo, so the periods follow lexicographic key order.
                                List<Map.Entry<String, List<WorkSheet>>> list = new ArrayList<Map.Entry<String, List<WorkSheet>>>(responseData.groupWS.entrySet());

                                Collections.sort(list, new Comparator<Map.Entry<String, List<WorkSheet>>>() {
                                    public int compare(Map.Entry<String, List<WorkSheet>> o1,
                                                       Map.Entry<String, List<WorkSheet>> o2) {
                                        return (o1.getKey()).compareTo(o2.getKey());
                                    }
                                });


                                reportDataMap = list;

                                // Stores the list only if no entry exists yet, so a list cached
                                // earlier under that key is kept.
                                if (!ReportMainActivity.getDataMap().containsKey(ownerId + ReportUserDefineFragment.this.startDate + "~" + ReportUserDefineFragment.this.endDate)) {
                                    ReportMainActivity.setDataMap(ownerId + ReportUserDefineFragment.this.startDate + "~" + ReportUserDefineFragment.this.endDate, reportDataMap);
                                }

                                // Checked again before drawing, since setData needs an attached
                                // fragment for getString and getActivity.
                                if (isAdded()) {
                                    setData();
                                }
                                // Returning here skips the error message meant for bad responses.
                                return;
                            }
                        }
                        Helper.showServerError(getActivity());
                    }
                }
            });

        }


    }


    private void setData() {

        // parseReportData returns an array whose element 0 is the weekly grouping and element 1
        // the monthly grouping.
        Object[] dataList = MyMath.getInstance().parseReportData(this.reportDataMap);
        this.reportDataMap_week = (List<Map.Entry<String, List<WorkSheet>>>) dataList[0];
        this.reportDataMap_month = (List<Map.Entry<String, List<WorkSheet>>>) dataList[1];

        // Enabled only now, once all three lists exist; each click sets showType and redraws both
        // the bars and the pies.
        showType_sc.setEnabled(true);
        showType_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Index 0, 1, 2 becomes showType 1, 2, 3, matching the switch in drawWeightData
                // and drawPieChart.
                showType = index + 1;
                drawWeightData();
                drawPieChart();


            }
        });

        // Shows the grouping already held in showType, which starts at 1 and otherwise keeps the
        // last choice.
        showType_sc.setSelectedIndex(showType - 1);

        // Draws with the selected grouping; the bars also fill show_date_tv with totalCal.
        drawWeightData();
        drawPieChart();


    }

    private void drawWeightData() {
        // Reset first because the loop adds every action group's calories across all periods.
        this.totalCal = 0;
        List<BarEntry> values = new ArrayList<>();
        List<BarEntry> engBarEntries = new ArrayList<>();
        List<Entry> engRateLineEntries = new ArrayList<>();

        int index = 0;

        // Only showType 1, 2 and 3 select a list; any other value leaves data null.
        List<Map.Entry<String, List<WorkSheet>>> data = null;
        switch (showType) {
            case 1:
                data = this.reportDataMap;
                break;
            case 2:
                data = this.reportDataMap_week;
                break;
            case 3:
                data = this.reportDataMap_month;
                break;
        }

        for (Map.Entry<String, List<WorkSheet>> entry : data) {
            // Per-period accumulators: weight total, raw eng times, summed eng results, and six
            // per-category sums.
            int total = 0;

            float totalTime = 0;
            float totalRate = 0;

            float eng0T = 0;
            float eng1T = 0;
            float eng2T = 0;
            float eng3T = 0;
            float eng4T = 0;
            float eng5T = 0;

            for (WorkSheet workSheet : entry.getValue()) {

                // Worksheets with null or empty actionGroups add nothing to weight or calories.
                if (workSheet.actionGroups != null && workSheet.actionGroups.size() > 0) {

                    for (ActionGroup actionGroup : workSheet.actionGroups) {
                        this.totalCal += actionGroup.calCalorie;
                        // total holds the period's weight sum and becomes the bar height; totalCal
                        // keeps growing across periods.
                        total += actionGroup.calWeight;
                    }
                }


                // A worksheet without engVal adds nothing to the stacked bar or the ratio line.
                if (workSheet.engVal != null) {

                    // Each category's result comes from MyMath.getEngValue with that category's
                    // time and its R value.
                    float eng0Rate = MyMath.getInstance().getEngValue(workSheet.engVal.eng0T, workSheet.engVal.eng0R);
                    float eng1Rate = MyMath.getInstance().getEngValue(workSheet.engVal.eng1T, workSheet.engVal.eng1R);
                    float eng2Rate = MyMath.getInstance().getEngValue(workSheet.engVal.eng2T, workSheet.engVal.eng2R);
                    float eng3Rate = MyMath.getInstance().getEngValue(workSheet.engVal.eng3T, workSheet.engVal.eng3R);
                    float eng4Rate = MyMath.getInstance().getEngValue(workSheet.engVal.eng4T, workSheet.engVal.eng4R);
                    float eng5Rate = MyMath.getInstance().getEngValue(workSheet.engVal.eng5T, workSheet.engVal.eng5R);

                    // eng0T to eng5T sum the getEngValue results, not raw times; they become the
                    // six stack parts.
                    eng0T += eng0Rate;
                    eng1T += eng1Rate;
                    eng2T += eng2Rate;
                    eng3T += eng3Rate;
                    eng4T += eng4Rate;
                    eng5T += eng5Rate;

                    // totalRate sums all six results, while totalTime below sums the six raw
                    // times, giving the ratio's numerator and denominator.
                    totalRate += (eng0Rate + eng1Rate + eng2Rate + eng3Rate + eng4Rate + eng5Rate);

                    totalTime += workSheet.engVal.eng0T + workSheet.engVal.eng1T + workSheet.engVal.eng2T + workSheet.engVal.eng3T + workSheet.engVal.eng4T + workSheet.engVal.eng5T;


                }

            }

            // x is the period's position and the period Map.Entry is attached as data, which the
            // bar tap listener reads.
            values.add(new BarEntry(index, total, entry));

            // Ratio of summed results to summed times, e.g. 30 over 60 gives 0.5; a zero on either
            // side plots 0, so every period gets a line point at its x.
            if (totalRate != 0 && totalTime != 0) {

                engRateLineEntries.add(new Entry(index, totalRate / totalTime));
            } else {

                engRateLineEntries.add(new Entry(index, 0));
            }

            // Six stacked values in the same order as the stack labels set below.
            engBarEntries.add(new BarEntry(index, new float[]{eng0T, eng1T, eng2T, eng3T, eng4T, eng5T}));

            // index counts periods so bars, line points and stacks share x values 0, 1, 2…
            ++index;


        }

        // One decimal with grouping: 1234.56 calories shows as "1,234.6" plus the cal label.
        show_date_tv.setText(new DecimalFormat("###,###,###.#").format(this.totalCal) + " " + getString(R.string.cal));


        BarDataSet set1;

        // Single blue bar series of period weight totals.
        set1 = new BarDataSet(values, "KG");
        set1.setColor(Color.BLUE);
        set1.setDrawValues(true);

        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData barWData = new BarData(dataSets);

        // Values are enabled but drawn at text size zero, so CustomFormatter's output does not
        // show on the bars.
        barWData.setValueTextSize(0.0f);
        barWData.setValueFormatter(new CustomFormatter());
        barWData.setValueTextColor(Color.BLACK);

        // ---------------------------
        LineDataSet set2 = new LineDataSet(engRateLineEntries, "");
        // Line colors come from the library's COLORFUL_COLORS template.
        set2.setColors(ColorTemplate.COLORFUL_COLORS);
        set2.setDrawValues(false);
        set2.setForm(Legend.LegendForm.NONE);

        // Bound to the right axis, which findViews fixed to the range 0–10.
        set2.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineData lineData = new LineData();
        lineData.addDataSet(set2);

        CombinedData combinedData = new CombinedData();

        // Bars and line are drawn together in one combined chart.
        combinedData.setData(barWData);
        combinedData.setData(lineData);

        weightBarChart.setData(combinedData);

        //------------ engBar
        BarDataSet set3 = new BarDataSet(engBarEntries, "");
        // Six stack colors from PEI_4_COLOR, one per eng category.
        set3.setColors(NorneTroApplication.PEI_4_COLOR);
        // Stack labels feed the eng chart legend, in the same order as the six values in each
        // stacked entry.
        set3.setStackLabels(new String[]{
                getString(R.string.no_tag),
                getString(R.string.engType1),
                getString(R.string.engType2),
                getString(R.string.engType3),
                getString(R.string.engType4),
                getString(R.string.engType5)
        });

        List<IBarDataSet> dataSets3 = new ArrayList<>();
        dataSets3.add(set3);

        CombinedData combinedData3 = new CombinedData();
        BarData barData3 = new BarData(dataSets3);
        combinedData3.setData(barData3);
        // The same lineData object is added to both combined data sets, so both charts share one
        // line series.
        combinedData3.setData(lineData);

        engBarChart.setData(combinedData3);

        XAxis wXAxis = weightBarChart.getXAxis();

        // X labels, grid and axis line are all hidden; positions are only spacing for the bars.
        wXAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        wXAxis.setDrawGridLines(false);
        wXAxis.setDrawAxisLine(false);
        wXAxis.setCenterAxisLabels(false);
        wXAxis.setDrawLabels(false);

        wXAxis.setGranularity(1f); // only intervals of 1
        wXAxis.setAvoidFirstLastClipping(true);
        // Padding of 0.7 on both sides keeps end bars whole: with 7 periods, xMax is 6 and the
        // axis runs from -0.7 to 6.7.
        wXAxis.setAxisMinimum(0 - 0.7f);
        wXAxis.setAxisMaximum(combinedData.getXMax() + 0.7f);


        YAxis leftAxis = weightBarChart.getAxisLeft();
        leftAxis.setDrawLabels(true);
        // 25 percent space above and below the data, with the minimum pinned to zero just after.
        leftAxis.setSpaceTop(25f);
        leftAxis.setSpaceBottom(25f);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawZeroLine(true);
        leftAxis.setZeroLineColor(Color.GRAY);
        leftAxis.setZeroLineWidth(0.7f);
        leftAxis.setAxisMinimum(0f);

        // Right axis shows labels for the ratio line but no line, grid or zero line.
        YAxis rightAxis = weightBarChart.getAxisRight();
        rightAxis.setDrawLabels(true);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setZeroLineColor(Color.GRAY);
        rightAxis.setMinWidth(0);
        // Redraws at once with the new data and axis settings.
        weightBarChart.invalidate();

        //--------------------------- engBarChart --------------------------------------
        XAxis eXAxis = engBarChart.getXAxis();

        eXAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        eXAxis.setDrawGridLines(false);
        eXAxis.setDrawAxisLine(false);
        eXAxis.setCenterAxisLabels(false);
        eXAxis.setDrawLabels(false);

        eXAxis.setGranularity(1f); // only intervals of 1
        eXAxis.setAvoidFirstLastClipping(true);
        eXAxis.setAxisMinimum(0 - 0.7f);
        // Padded from the eng data's own xMax, the same way as the weight chart.
        eXAxis.setAxisMaximum(combinedData3.getXMax() + 0.7f);

        // Left axis of the stacked bars, styled like the weight chart's and starting at zero.
        YAxis eLeftAxis = engBarChart.getAxisLeft();
        eLeftAxis.setDrawLabels(true);
        eLeftAxis.setSpaceTop(25f);
        eLeftAxis.setSpaceBottom(25f);
        eLeftAxis.setDrawAxisLine(true);
        eLeftAxis.setDrawGridLines(true);
        eLeftAxis.setDrawZeroLine(true);
        eLeftAxis.setZeroLineColor(Color.GRAY);
        eLeftAxis.setZeroLineWidth(0.7f);
        eLeftAxis.setAxisMinimum(0f);


        // These settings apply to a right axis that findViews disabled.
        YAxis eRightAxis = engBarChart.getAxisRight();
        eRightAxis.setDrawLabels(true);
        eRightAxis.setDrawAxisLine(false);
        eRightAxis.setDrawGridLines(false);
        eRightAxis.setDrawZeroLine(false);
        eRightAxis.setZeroLineColor(Color.GRAY);
        eRightAxis.setMinWidth(0);
        // Redraws the eng chart with its new data.
        engBarChart.invalidate();


    }

    /**
     * Draws all three pies for the whole current grouping, summing every worksheet of every
     * period.
     */
    private void drawPieChart() {


        // Clears the labels of any earlier slice selection, since the slices are being replaced.
        this.kgDataMT.setText("");
        this.kgDataMuscle.setText("");
        this.kgDataAtag.setText("");

        // Nine muscle labels seeded with zero; the sums below unbox map.get(key), so each incoming
        // key must already be here or get returns null.
        Map<String, Integer> pieMData = new HashMap<>();
        pieMData.put(getString(R.string.chest), 0);
        pieMData.put(getString(R.string.shoulder), 0);
        pieMData.put(getString(R.string.back), 0);
        pieMData.put(getString(R.string.hipleg), 0);
        pieMData.put(getString(R.string.core), 0);
        pieMData.put(getString(R.string.rotation), 0);
        pieMData.put(getString(R.string.calf), 0);
        pieMData.put(getString(R.string.arm), 0);
        pieMData.put(getString(R.string.other), 0);

        // Seventeen movement-type labels seeded with zero for the same reason.
        Map<String, Integer> pieMTData = new HashMap<>();

        pieMTData.put(getString(R.string.Upress), 0);
        pieMTData.put(getString(R.string.Upull), 0);

        pieMTData.put(getString(R.string.Hpress), 0);
        pieMTData.put(getString(R.string.Hpull), 0);

        pieMTData.put(getString(R.string.Vpress), 0);
        pieMTData.put(getString(R.string.Vpull), 0);

        pieMTData.put(getString(R.string.Lpress), 0);
        pieMTData.put(getString(R.string.Lpull), 0);

        pieMTData.put(getString(R.string.CoreAE), 0);
        pieMTData.put(getString(R.string.CoreInit), 0);
        pieMTData.put(getString(R.string.UpperLSJ), 0);
        pieMTData.put(getString(R.string.LowerLSJ), 0);
        pieMTData.put(getString(R.string.Plyometric), 0);
        pieMTData.put(getString(R.string.PowerTrn), 0);
        pieMTData.put(getString(R.string.Walk), 0);
        pieMTData.put(getString(R.string.Getup), 0);
        pieMTData.put(getString(R.string.mt_other), 0);

        // Six tag labels from the a_tab_name array, read again for each index.
        Map<String, Integer> pieAtagData = new HashMap<>();

        pieAtagData.put(Helper.getStringArray(R.array.a_tab_name)[0], 0);
        pieAtagData.put(Helper.getStringArray(R.array.a_tab_name)[1], 0);
        pieAtagData.put(Helper.getStringArray(R.array.a_tab_name)[2], 0);
        pieAtagData.put(Helper.getStringArray(R.array.a_tab_name)[3], 0);
        pieAtagData.put(Helper.getStringArray(R.array.a_tab_name)[4], 0);
        pieAtagData.put(Helper.getStringArray(R.array.a_tab_name)[5], 0);


        // Same grouping choice as drawWeightData.
        List<Map.Entry<String, List<WorkSheet>>> data = null;
        switch (showType) {
            case 1:
                data = this.reportDataMap;
                break;
            case 2:
                data = this.reportDataMap_week;
                break;
            case 3:
                data = this.reportDataMap_month;
                break;
        }


        for (Map.Entry<String, List<WorkSheet>> entry : data) {

            // Periods with null or empty worksheet lists are skipped.
            if (entry.getValue() == null || entry.getValue().size() <= 0) {
                continue;
            }

            for (WorkSheet workSheet : entry.getValue()) {
                // MyMath turns each worksheet's action groups into three label-to-weight maps,
                // which are added into the seeded totals.
                Map<String, Integer> pieMuscleData = MyMath.getInstance().getpieCharMuscleData(getActivity().getBaseContext(), workSheet.actionGroups);
                Map<String, Integer> wTypeData = MyMath.getInstance().getpieCharWTypeData(getActivity().getBaseContext(), workSheet.actionGroups);
                Map<String, Integer> pieAtagDataTemp = MyMath.getInstance().getpieCharAtagData(getActivity().getBaseContext(), workSheet.actionGroups);


                for (Map.Entry<String, Integer> datum : wTypeData.entrySet()) {
                    // A key outside the seventeen seeded labels makes get return null and the
                    // unboxing throws.
                    pieMTData.put(datum.getKey(), pieMTData.get(datum.getKey()) + datum.getValue());
                }


                for (Map.Entry<String, Integer> datum : pieMuscleData.entrySet()) {
                    //pieMuscleData
                    try {
                        // Only the muscle merge is guarded: an unknown key is logged with the
                        // period key and its value is dropped.
                        pieMData.put(datum.getKey(), pieMData.get(datum.getKey()) + datum.getValue());
                    }catch (Exception ex){
                        Helper.log("MAP KEY == " + entry.getKey());
                    }
                }

                // Tag sums follow the same rule: each key must be one of the six seeded labels.
                for (Map.Entry<String, Integer> aTagData : pieAtagDataTemp.entrySet()) {
                    //pieAtagData
                    pieAtagData.put(aTagData.getKey(), pieAtagData.get(aTagData.getKey()) + aTagData.getValue());
                }
            }

        }

        ArrayList<PieEntry> pieMDataEntries = new ArrayList<PieEntry>();
        ArrayList<PieEntry> pieMTDataEntries = new ArrayList<PieEntry>();
        ArrayList<PieEntry> pieAtagDataEntries = new ArrayList<PieEntry>();
        // Six null placeholders let remove(i)/add(i) put each tag in slot i, fixing slice order to
        // the array order and to color PEI_3_COLOR[i].
        pieAtagDataEntries.add(null);
        pieAtagDataEntries.add(null);
        pieAtagDataEntries.add(null);
        pieAtagDataEntries.add(null);
        pieAtagDataEntries.add(null);
        pieAtagDataEntries.add(null);

        // aTagTotal sums only the non-zero muscle values, yet it is the threshold base for all
        // three pies, their center text and totalW.
        int aTagTotal = 0;
        for (Map.Entry<String, Integer> entry : pieMData.entrySet()) {
            if (entry.getValue() != 0) {
                // The map entry is attached as slice data so the listener can read the label and
                // the Integer value.
                pieMDataEntries.add(new PieEntry(entry.getValue(), entry.getKey(), entry));
                aTagTotal += entry.getValue();
            }
        }

        // Zero-valued movement types get no slice.
        for (Map.Entry<String, Integer> entry : pieMTData.entrySet()) {
            if (entry.getValue() != 0) {
                pieMTDataEntries.add(new PieEntry(entry.getValue(), entry.getKey(), entry));
            }
        }

        for (Map.Entry<String, Integer> entry : pieAtagData.entrySet()) {
            // Every tag label gets an entry, zeros included; zero and tiny slots are removed later
            // together with their colors.
            PieEntry pieEntry = new PieEntry(entry.getValue(), entry.getKey(), entry);
            if (entry.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[0])) {
                pieAtagDataEntries.remove(0);
                pieAtagDataEntries.add(0, pieEntry);
            } else if (entry.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[1])) {
                pieAtagDataEntries.remove(1);
                pieAtagDataEntries.add(1, pieEntry);
            } else if (entry.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[2])) {
                pieAtagDataEntries.remove(2);
                pieAtagDataEntries.add(2, pieEntry);
            } else if (entry.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[3])) {
                pieAtagDataEntries.remove(3);
                pieAtagDataEntries.add(3, pieEntry);
            } else if (entry.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[4])) {
                pieAtagDataEntries.remove(4);
                pieAtagDataEntries.add(4, pieEntry);
            } else if (entry.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[5])) {
                pieAtagDataEntries.remove(5);
                pieAtagDataEntries.add(5, pieEntry);
            }

        }

        // Drops slices below 0.5% of aTagTotal: with a total of 10,000, 40 gives 0.004 and is
        // removed, 50 gives 0.005 and stays.
        Iterator<PieEntry> it = pieMDataEntries.iterator();
        while (it.hasNext()) {
            PieEntry entry = it.next();
            if (entry.getValue() / aTagTotal < 0.005) {
                it.remove();
            }
        }

        // Movement slices are measured against the muscle total; when that total is 0, a positive
        // value divides to infinity and is kept.
        it = pieMTDataEntries.iterator();
        while (it.hasNext()) {
            PieEntry entry = it.next();
            if (entry.getValue() / aTagTotal < 0.005) {
                it.remove();
            }
        }

        ArrayList<Integer> atagColors = new ArrayList<Integer>();

        // one color per tag slot
        for (int i = 0; i < 6; i++) {
            atagColors.add(NorneTroApplication.PEI_3_COLOR[i]);
        }

        // Entries and colors are walked and removed in step so each remaining slice keeps its
        // slot's color; removing slot 2 leaves slot 3 with color 3.
        Iterator<PieEntry> paIte = pieAtagDataEntries.iterator();
        Iterator<Integer> atagColorsIte = atagColors.iterator();
        while (paIte.hasNext()) {
            PieEntry pieEntry = paIte.next();
            atagColorsIte.next();


            // Non-positive tags go first; the rest face the same 0.5% rule as the other pies.
            if (pieEntry.getValue() <= 0) {
                paIte.remove();
                atagColorsIte.remove();
            } else if (pieEntry.getValue() / aTagTotal < 0.005) {
                paIte.remove();
                atagColorsIte.remove();
            }
        }

        // Saved for ReportDetailActivity as ALL_TOTAL in the pie listeners.
        totalW = aTagTotal;

        // A pie with no remaining slices gets null data instead of an empty data set.
        if (pieMDataEntries.size() > 0) {
            pieChartMuscle.setCenterText(generateCenterSpannableText(aTagTotal));

            PieDataSet setMuscle = new PieDataSet(pieMDataEntries, "");
            setMuscle.setSliceSpace(3f);
            setMuscle.setSelectionShift(5f);
            // Muscle slices cycle through PEI_1_COLOR in entry order, which follows HashMap
            // iteration rather than a fixed order.
            setMuscle.setColors(NorneTroApplication.PEI_1_COLOR);


            PieData dataMuscle = new PieData(setMuscle);

            // Percent labels in white, since setUsePercentValues makes each value a share of the
            // set.
            dataMuscle.setValueFormatter(new PercentFormatter());
            dataMuscle.setValueTextSize(11f);
            dataMuscle.setValueTextColor(Color.WHITE);

            pieChartMuscle.setData(dataMuscle);
            pieChartMuscle.invalidate();
        } else {

            pieChartMuscle.setData(null);
        }

        if (pieMTDataEntries.size() > 0) {
            // The movement pie shows the muscle total in its center, the same as the other two
            // pies.
            pieChartMT.setCenterText(generateCenterSpannableText(aTagTotal));

            PieDataSet setMT = new PieDataSet(pieMTDataEntries, "");
            setMT.setSliceSpace(3f);
            setMT.setSelectionShift(5f);
            // Movement slices use PEI_2_COLOR.
            setMT.setColors(NorneTroApplication.PEI_2_COLOR);

            PieData dataMTData = new PieData(setMT);
            dataMTData.setValueFormatter(new PercentFormatter());
            dataMTData.setValueTextSize(11f);
            dataMTData.setValueTextColor(Color.WHITE);
            pieChartMT.setData(dataMTData);
            pieChartMT.invalidate();

        } else {

            pieChartMT.setData(null);
        }


        // Tag slices use the trimmed color list, which matches the remaining entries one to one.
        if (pieAtagDataEntries.size() > 0) {
            pieChartAtag.setCenterText(generateCenterSpannableText(aTagTotal));


            PieDataSet setAtag = new PieDataSet(pieAtagDataEntries, "");

            setAtag.setSliceSpace(3f);
            setAtag.setSelectionShift(5f);
            setAtag.setColors(atagColors);

            PieData dataAtag = new PieData(setAtag);
            dataAtag.setValueFormatter(new PercentFormatter());
            dataAtag.setValueTextSize(11f);
            dataAtag.setValueTextColor(Color.WHITE);
            pieChartAtag.setData(dataAtag);
            pieChartAtag.invalidate();
        } else {

            pieChartAtag.setData(null);
        }
    }

    /**
     * Same pie building as drawPieChart(), but only over the worksheets of the tapped bar.
     */
    private void drawPieChart(List<WorkSheet> data) {


        // Selection labels are cleared because the slices change.
        this.kgDataMT.setText("");
        this.kgDataMuscle.setText("");
        this.kgDataAtag.setText("");

        // Same nine seeded muscle labels; unknown keys make get return null here too.
        Map<String, Integer> pieMData = new HashMap<>();
        pieMData.put(getString(R.string.chest), 0);
        pieMData.put(getString(R.string.shoulder), 0);
        pieMData.put(getString(R.string.back), 0);
        pieMData.put(getString(R.string.hipleg), 0);
        pieMData.put(getString(R.string.core), 0);
        pieMData.put(getString(R.string.rotation), 0);
        pieMData.put(getString(R.string.calf), 0);
        pieMData.put(getString(R.string.arm), 0);
        pieMData.put(getString(R.string.other), 0);

        // Same seventeen seeded movement labels.
        Map<String, Integer> pieMTData = new HashMap<>();

        pieMTData.put(getString(R.string.Upress), 0);
        pieMTData.put(getString(R.string.Upull), 0);

        pieMTData.put(getString(R.string.Hpress), 0);
        pieMTData.put(getString(R.string.Hpull), 0);

        pieMTData.put(getString(R.string.Vpress), 0);
        pieMTData.put(getString(R.string.Vpull), 0);

        pieMTData.put(getString(R.string.Lpress), 0);
        pieMTData.put(getString(R.string.Lpull), 0);

        pieMTData.put(getString(R.string.CoreAE), 0);
        pieMTData.put(getString(R.string.CoreInit), 0);
        pieMTData.put(getString(R.string.UpperLSJ), 0);
        pieMTData.put(getString(R.string.LowerLSJ), 0);
        pieMTData.put(getString(R.string.Plyometric), 0);
        pieMTData.put(getString(R.string.PowerTrn), 0);
        pieMTData.put(getString(R.string.Walk), 0);
        pieMTData.put(getString(R.string.Getup), 0);
        pieMTData.put(getString(R.string.mt_other), 0);

        // Same six tag labels in array order.
        Map<String, Integer> pieAtagData = new HashMap<>();

        pieAtagData.put(Helper.getStringArray(R.array.a_tab_name)[0], 0);
        pieAtagData.put(Helper.getStringArray(R.array.a_tab_name)[1], 0);
        pieAtagData.put(Helper.getStringArray(R.array.a_tab_name)[2], 0);
        pieAtagData.put(Helper.getStringArray(R.array.a_tab_name)[3], 0);
        pieAtagData.put(Helper.getStringArray(R.array.a_tab_name)[4], 0);
        pieAtagData.put(Helper.getStringArray(R.array.a_tab_name)[5], 0);


        // A null or empty list leaves every sum at zero: the muscle and movement lists end empty
        // and every tag slot is removed, so all three pies get null data.
        if (data != null && data.size() > 0) {
            for (WorkSheet workSheet : data) {
                // Each worksheet's action groups become three label-to-weight maps, as in the
                // whole-range version.
                Map<String, Integer> pieMuscleData = MyMath.getInstance().getpieCharMuscleData(getActivity().getBaseContext(), workSheet.actionGroups);
                Map<String, Integer> wTypeData = MyMath.getInstance().getpieCharWTypeData(getActivity().getBaseContext(), workSheet.actionGroups);
                Map<String, Integer> pieAtagDataTemp = MyMath.getInstance().getpieCharAtagData(getActivity().getBaseContext(), workSheet.actionGroups);


                for (Map.Entry<String, Integer> entry : pieMuscleData.entrySet()) {
                    // Unlike the whole-range version, this muscle merge has no try block, so an
                    // unseeded key throws.
                    pieMData.put(entry.getKey(), pieMData.get(entry.getKey()) + entry.getValue());
                }


                for (Map.Entry<String, Integer> entry : wTypeData.entrySet()) {
                    // Movement weights are added the same way as in drawPieChart().
                    pieMTData.put(entry.getKey(), pieMTData.get(entry.getKey()) + entry.getValue());
                }


                for (Map.Entry<String, Integer> entry : pieAtagDataTemp.entrySet()) {
                    // Tag weights are added to the seeded six labels.
                    pieAtagData.put(entry.getKey(), pieAtagData.get(entry.getKey()) + entry.getValue());
                }
            }
        }

        ArrayList<PieEntry> pieMDataEntries = new ArrayList<PieEntry>();
        ArrayList<PieEntry> pieMTDataEntries = new ArrayList<PieEntry>();
        ArrayList<PieEntry> pieAtagDataEntries = new ArrayList<PieEntry>();
        // Six placeholders so each tag can be put in its array slot.
        pieAtagDataEntries.add(null);
        pieAtagDataEntries.add(null);
        pieAtagDataEntries.add(null);
        pieAtagDataEntries.add(null);
        pieAtagDataEntries.add(null);
        pieAtagDataEntries.add(null);

        // Muscle total of the period; the base for every threshold and the center text.
        int aTagTotal = 0;
        for (Map.Entry<String, Integer> entry : pieMData.entrySet()) {
            if (entry.getValue() != 0) {
                pieMDataEntries.add(new PieEntry(entry.getValue(), entry.getKey(), entry));
                aTagTotal += entry.getValue();
            }
        }

        for (Map.Entry<String, Integer> entry : pieMTData.entrySet()) {
            if (entry.getValue() != 0) {
                pieMTDataEntries.add(new PieEntry(entry.getValue(), entry.getKey(), entry));
            }
        }

        // Tag entries are put into their fixed slots, zeros included.
        for (Map.Entry<String, Integer> entry : pieAtagData.entrySet()) {
            PieEntry pieEntry = new PieEntry(entry.getValue(), entry.getKey(), entry);
            if (entry.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[0])) {
                pieAtagDataEntries.remove(0);
                pieAtagDataEntries.add(0, pieEntry);
            } else if (entry.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[1])) {
                pieAtagDataEntries.remove(1);
                pieAtagDataEntries.add(1, pieEntry);
            } else if (entry.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[2])) {
                pieAtagDataEntries.remove(2);
                pieAtagDataEntries.add(2, pieEntry);
            } else if (entry.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[3])) {
                pieAtagDataEntries.remove(3);
                pieAtagDataEntries.add(3, pieEntry);
            } else if (entry.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[4])) {
                pieAtagDataEntries.remove(4);
                pieAtagDataEntries.add(4, pieEntry);
            } else if (entry.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[5])) {
                pieAtagDataEntries.remove(5);
                pieAtagDataEntries.add(5, pieEntry);
            }

        }

        // Drops muscle slices under 0.5% of the period total.
        Iterator<PieEntry> it = pieMDataEntries.iterator();
        while (it.hasNext()) {
            PieEntry entry = it.next();
            if (entry.getValue() / aTagTotal < 0.005) {
                it.remove();
            }
        }

        // Movement slices use the same base and threshold.
        it = pieMTDataEntries.iterator();
        while (it.hasNext()) {
            PieEntry entry = it.next();
            if (entry.getValue() / aTagTotal < 0.005) {
                it.remove();
            }
        }

        ArrayList<Integer> atagColors = new ArrayList<Integer>();

        // one color per tag slot
        for (int i = 0; i < 6; i++) {
            atagColors.add(NorneTroApplication.PEI_3_COLOR[i]);
        }

        // Lockstep removal keeps each remaining tag slice on its slot color.
        Iterator<PieEntry> paIte = pieAtagDataEntries.iterator();
        Iterator<Integer> atagColorsIte = atagColors.iterator();
        while (paIte.hasNext()) {
            PieEntry pieEntry = paIte.next();
            atagColorsIte.next();


            if (pieEntry.getValue() <= 0) {
                paIte.remove();
                atagColorsIte.remove();
            } else if (pieEntry.getValue() / aTagTotal < 0.005) {
                paIte.remove();
                atagColorsIte.remove();
            }
        }

        // Per-period total, so ALL_TOTAL sent in one-period mode refers to this period.
        totalW = aTagTotal;

        // Same chart setup as the whole-range version.
        if (pieMDataEntries.size() > 0) {
            pieChartMuscle.setCenterText(generateCenterSpannableText(aTagTotal));

            PieDataSet setMuscle = new PieDataSet(pieMDataEntries, "");
            setMuscle.setSliceSpace(3f);
            setMuscle.setSelectionShift(5f);
            setMuscle.setColors(NorneTroApplication.PEI_1_COLOR);


            PieData dataMuscle = new PieData(setMuscle);

            dataMuscle.setValueFormatter(new PercentFormatter());
            dataMuscle.setValueTextSize(11f);
            dataMuscle.setValueTextColor(Color.WHITE);

            pieChartMuscle.setData(dataMuscle);
            pieChartMuscle.invalidate();
        } else {

            pieChartMuscle.setData(null);
        }

        // Movement pie, or null data when empty.
        if (pieMTDataEntries.size() > 0) {
            pieChartMT.setCenterText(generateCenterSpannableText(aTagTotal));

            PieDataSet setMT = new PieDataSet(pieMTDataEntries, "");
            setMT.setSliceSpace(3f);
            setMT.setSelectionShift(5f);
            setMT.setColors(NorneTroApplication.PEI_2_COLOR);

            PieData dataMTData = new PieData(setMT);
            dataMTData.setValueFormatter(new PercentFormatter());
            dataMTData.setValueTextSize(11f);
            dataMTData.setValueTextColor(Color.WHITE);
            pieChartMT.setData(dataMTData);
            pieChartMT.invalidate();

        } else {

            pieChartMT.setData(null);
        }


        // Tag pie with the trimmed colors, or null data when empty.
        if (pieAtagDataEntries.size() > 0) {
            pieChartAtag.setCenterText(generateCenterSpannableText(aTagTotal));


            PieDataSet setAtag = new PieDataSet(pieAtagDataEntries, "");

            setAtag.setSliceSpace(3f);
            setAtag.setSelectionShift(5f);
            setAtag.setColors(atagColors);

            PieData dataAtag = new PieData(setAtag);
            dataAtag.setValueFormatter(new PercentFormatter());
            dataAtag.setValueTextSize(11f);
            dataAtag.setValueTextColor(Color.WHITE);
            pieChartAtag.setData(dataAtag);
            pieChartAtag.invalidate();
        } else {

            pieChartAtag.setData(null);
        }
    }

    /**
     * Builds center text as "<value> kg" or "<value> lb" over the total_kg label, using the
     * total_kg label in both unit systems.
     */
    private SpannableString generateCenterSpannableText(int pkcal) {

        SpannableString s;

        String value;

        if (Helper.userSystemIsMetricSystem()) {

            // Whole number with grouping, e.g. 12345 becomes "12,345".
            value = new DecimalFormat("###,###,###").format(pkcal);

            s = new SpannableString(value + " kg" + "\n" + getString(R.string.total_kg));
        } else {

            // Non-metric users see the value converted by Helper.kgToLb and the lb suffix.
            value = new DecimalFormat("###,###,###").format(Helper.kgToLb(pkcal));
            s = new SpannableString(value + " lb" + "\n" + getString(R.string.total_kg));
        }


        // value.length() + 3 covers the number plus the three-character " kg" or " lb": "12,345"
        // has 6 characters, so characters 0–8 are doubled in size.
        s.setSpan(new RelativeSizeSpan(2f), 0, value.length() + 3, 0);
        // The rest, newline and label, stays normal weight and is colored gray.
        s.setSpan(new StyleSpan(Typeface.NORMAL), value.length() + 3, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), value.length() + 3, s.length(), 0);

        return s;
    }

    private void releaseObject() {
        // Does nothing; onStop calls it after saveData.
        return;
    }


}
