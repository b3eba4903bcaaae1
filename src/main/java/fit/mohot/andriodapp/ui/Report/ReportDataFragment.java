/*
 * Shows a training report for one owner over a 7-day or 28-day window. It draws a bar-and-line
 * chart of lifted weight with a load line, a stacked bar chart of the six load parts, and three
 * pie charts that split the weight by muscle, movement type and tag. initData first looks in the
 * static map of ReportMainActivity under the owner plus the date range; if the key is missing it
 * downloads and caches the data, and then setData calls drawWeightData and drawPieChart. The field
 * showType picks the daily entry list or the four-week list that every draw method reads. Tapping
 * a weight bar redraws the pies for that one entry, and tapping a slice opens ReportDetailActivity
 * with JSON built from actionGroupData or oneDayData.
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
 * The fragment is built through newInstance so that its three arguments survive re-creation by the
 * fragment manager. onCreateView must run findViews before initData, because initData writes the
 * title view and may draw the charts at once.
 */
public class ReportDataFragment extends Fragment {
    /**
     * These are the bundle keys that newInstance writes and onCreate reads back, so the two places
     * must use the same strings.
     */
    private static final String ARG_PARAM1 = "ownerId";
    private static final String ARG_PARAM2 = "type";
    private static final String ARG_PARAM3 = "size";

    /**
     * The owner id is part of the download request and also the first part of the cache key in
     * ReportMainActivity.
     */
    private String ownerId;
    /**
     * dateType 1 gives a 7-day window and dateType 2 gives a 28-day window, as set in initData.
     * Only dateType 2 shows the daily/weekly segment control and enables the four-week grouping.
     */
    private int dateType;
    /**
     * This is the number of whole windows to step back from today. With 0 the window ends today;
     * with 1 and dateType 1 it ends 7 days ago.
     */
    private int size;

    private TextView show_date_tv, title_date_tv,backTV;
    public CombinedChart weightBarChart,engBarChart;
    private PieChart pieChartMuscle,pieChartMT,pieChartAtag;
    private TextView kgDataMuscle, kgDataMT,kgDataAtag;

    /**
     * Holds one entry per key of the server's grouped map, sorted by key, and each value lists
     * that key's worksheets. Every bar in the charts stands for one of these entries while
     * showType is 1.
     */
    private List<Map.Entry<String, List<WorkSheet>>> reportDataMap;
    /**
     * Holds the same data regrouped by MyMath.parseReportData4Week. It is filled only when
     * dateType is 2, and the draw methods read it while showType is 2.
     */
    private List<Map.Entry<String, List<WorkSheet>>> reportDataMap_4week;

    /**
     * Holds period-wide per-category action data, keyed by pie label, for the detail screen. A pie
     * tap builds it on first use from the list in force and reuses it on later taps.
     */
    private Map<String,Map<String,ReportActionData>> actionGroupData;

    private SegmentControl showType_sc;

    /**
     * Packs the three arguments into a Bundle instead of a constructor, so the system can rebuild
     * the fragment with the no-argument constructor and still find them.
     */
    public static ReportDataFragment newInstance(String ownerId, int type, int size) {
        ReportDataFragment fragment = new ReportDataFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, ownerId);
        args.putInt(ARG_PARAM2, type);
        args.putInt(ARG_PARAM3, size);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds per-category action data for the single bar the user tapped. The weight chart listener
     * sets it, and the pie listeners read it while the back button is visible.
     */
    private Map<String,Map<String,ReportActionData>> oneDayData;

    /**
     * Formats dates as year-month-day. The same strings appear in the title and form part of the
     * cache key, so a change here changes which cached entries are found.
     */
    SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
    private String startDate;
    private String endDate;
    /**
     * After initData this calendar no longer holds today: it is left at the start date of the
     * window, because both add calls change it in place.
     */
    public Calendar calendar;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ReportDataFragment() {
    }

    /**
     * If no arguments were set, the fields keep their defaults of null and 0. With dateType 0 no
     * branch of the switch in initData sets the window length.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            ownerId = getArguments().getString(ARG_PARAM1);
            dateType = getArguments().getInt(ARG_PARAM2);
            size = getArguments().getInt(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // findViews looks up every view and wires the chart listeners. initData reads those views,
        // so the two calls must stay in this order.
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
        // queryDataBase is called before super.onStart here.
        queryDataBase();
        super.onStart();
    }

    @Override
    public void onResume() {
        // This only redraws the four charts. The data was already set by initData or by the
        // download callback.
        renderUI();
        super.onResume();
    }

    @Override
    public void onStop() {
        saveData();
        releaseObject();
        super.onStop();
    }

    private void queryDataBase() {
    }

    /**
     * Binds every view and sets up each chart: the look, the axes, the legends and the tap
     * listeners. No chart data is set here; drawWeightData and drawPieChart supply it later.
     */
    private void findViews(View view) {
        title_date_tv = (TextView) view.findViewById(R.id.title_date_tv);
        show_date_tv = (TextView) view.findViewById(R.id.show_date_tv);
        backTV = (TextView) view.findViewById(R.id.backTV);
        weightBarChart = (CombinedChart) view.findViewById(R.id.weightBarChart);
        engBarChart = (CombinedChart) view.findViewById(R.id.engBarChart);
        showType_sc= (SegmentControl) view.findViewById(R.id.showType_sc);
        // The two segments map to showType 1 (daily) and showType 2 (weekly), since the click
        // handler adds 1 to the segment index.
        showType_sc.setText(getString(R.string.daily),getString(R.string.weekly));
        // The control stays disabled until setData has built the four-week list, so the user
        // cannot switch to a list that does not exist yet.
        showType_sc.setEnabled(false);

        ((TextView)view.findViewById(R.id.chartTitle)).setText(getText(R.string.total_kg) + "/" + getString(R.string.adv_rpe));
        // showType starts as 2 for 28-day reports, so the four-week grouping is shown first and
        // segment index 1 is selected. For 7-day reports the control is hidden and showType keeps
        // its default of 1.
        if (dateType == 2){
            showType_sc.setVisibility(View.VISIBLE);
            showType = 2;
            showType_sc.setSelectedIndex(showType-1);
        }else {
            showType_sc.setVisibility(View.GONE);
        }
        Description kgdes = new Description();
        kgdes.setText("Total Weight");
        weightBarChart.setDescription(kgdes);
        weightBarChart.setDrawBarShadow(false);

        // Both axes animate over 1500 ms. The animation uses whatever data is present when it
        // runs.
        weightBarChart.animateXY(1500, 1500);

        weightBarChart.disableScroll();
        weightBarChart.setDoubleTapToZoomEnabled(false);
        weightBarChart.setBackgroundColor(Color.WHITE);
        // The negative top offset pulls the plot area upward into the space that the hidden
        // description and legend would take.
        weightBarChart.setExtraTopOffset(-30f);
        weightBarChart.setExtraBottomOffset(000f);
        weightBarChart.setExtraLeftOffset(00f);
        weightBarChart.setExtraRightOffset(00f);
        weightBarChart.setDrawBarShadow(false);
        weightBarChart.setDrawValueAboveBar(true);
        weightBarChart.getDescription().setEnabled(false);
        weightBarChart.setPinchZoom(false);
        weightBarChart.setDrawGridBackground(false);

        // The right axis is fixed to the range 0 to 10 because the line data set is bound to the
        // right axis in drawWeightData. The load line is therefore read on this fixed scale, not
        // on the kilogram scale.
        weightBarChart.getAxisRight().setAxisMaximum(10f);
        weightBarChart.getAxisRight().setAxisMinimum(0f);
        weightBarChart.getLegend().setEnabled(false);

        // Tapping a bar shows that entry's date key, weight and calories in show_date_tv and
        // redraws the pies for that entry alone. It then shows the back button, which the pie
        // listeners check to choose the data for one day or for the whole period.
        weightBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Only the weight bars carry their map entry as data; line points are built
                // without it, so a tap on the line clears the highlight.
                if (e.getData() == null) {
                    weightBarChart.highlightValue(null);
                } else {
                    StringBuilder sb = new StringBuilder();
                    // This cast holds because drawWeightData creates each bar with its Map.Entry
                    // of key and worksheets as the payload.
                    Map.Entry<String, List<WorkSheet>> entry = (Map.Entry<String, List<WorkSheet>>) e.getData();
                    sb.append(entry.getKey()+"\n\n");
                    // Calories are summed over every action group of every worksheet in the tapped
                    // entry. Worksheets with a null or empty group list add nothing.
                    double cal = 0;
                    for (WorkSheet ws: entry.getValue()) {
                        if (ws.actionGroups!=null&&ws.actionGroups.size() > 0) {
                            for (ActionGroup ag : ws.actionGroups) {
                                cal+= ag.calCalorie;
                            }
                        }
                    }

                    // h.getY() is the bar height, so the shown weight is the summed calWeight of
                    // the entry. The format drops decimals and groups digits, so 12345 shows as
                    // 12,345.
                    sb.append(new DecimalFormat("###,###,###").format(h.getY())+" "+getString(R.string.kg, "" )+"    ");
                    sb.append(new DecimalFormat("###,###,###.#").format(cal)+" "+getString(R.string.cal));
                    // The pies are redrawn before oneDayData is set. Both come from the same
                    // worksheet list, so a later slice tap finds matching keys.
                    drawPieChart((List<WorkSheet>) entry.getValue());
                    oneDayData = MyMath.getInstance().getPieActionDataByOneDay((List<WorkSheet>) entry.getValue());
                    show_date_tv.setText(sb.toString());
                    backTV.setVisibility(View.VISIBLE);
                }
            }

            // When the selection is cleared, the label goes back to the period total that
            // drawWeightData left in totalCal, and the pies go back to the whole period.
            @Override
            public void onNothingSelected() {
                show_date_tv.setText(new DecimalFormat("###,###,###.#").format(totalCal)+" "+getString(R.string.cal));
                backTV.setVisibility(View.GONE);
                drawPieChart();
            }
        });

        // The back button undoes a bar selection by hand. It restores the period calorie total and
        // the period pies, then clears the bar highlight, and hiding the button sends later pie
        // taps back to the period data.
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //一般點返回的
                show_date_tv.setText(new DecimalFormat("###,###,###.#").format(totalCal)+" "+getString(R.string.cal));
                backTV.setVisibility(View.GONE);
                drawPieChart();
                weightBarChart.highlightValue(null);
            }
        });

        // The stacked bar chart gets the same look as the weight chart. Touch is turned off below,
        // so it needs no selection listener.
        engBarChart.setDrawBarShadow(false);

        engBarChart.animateXY(1500, 1500);

        engBarChart.disableScroll();
        engBarChart.setDoubleTapToZoomEnabled(false);
        engBarChart.setBackgroundColor(Color.WHITE);
        engBarChart.setExtraTopOffset(-30f);
        engBarChart.setExtraBottomOffset(000f);
        engBarChart.setExtraLeftOffset(00f);
        engBarChart.setExtraRightOffset(00f);
        engBarChart.setDrawBarShadow(false);
        engBarChart.setDrawValueAboveBar(true);
        engBarChart.getDescription().setEnabled(false);
        engBarChart.setPinchZoom(false);
        engBarChart.setDrawGridBackground(false);

        // The right axis is fixed to the range 0 to 10 because drawWeightData adds the same load
        // line to this chart as well.
        engBarChart.getAxisRight().setAxisMaximum(10f);
        engBarChart.getAxisRight().setAxisMinimum(0f);

        // Unlike the weight chart, this chart keeps its legend so the six stack labels set in
        // drawWeightData can be read.
        final Legend engL = engBarChart.getLegend();
        engL.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        engL.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        engL.setWordWrapEnabled(true);
        engL.setFormLineWidth(3f);
        engL.setDrawInside(false);
        engL.setXEntrySpace(7f);
        engL.setYEntrySpace(0f);
        engL.setYOffset(7f);

        engBarChart.setTouchEnabled(false);



        //PieChart
        pieChartMuscle = (PieChart) view.findViewById(R.id.pieChartMuscle);
        kgDataMuscle = (TextView) view.findViewById(R.id.kgDataMuscle);

        pieChartMT = (PieChart) view.findViewById(R.id.pieChartMT);
        kgDataMT = (TextView) view.findViewById(R.id.kgDataMT);

        pieChartAtag = (PieChart) view.findViewById(R.id.pieChartAtag);
        kgDataAtag = (TextView) view.findViewById(R.id.kgDataAtag);

        // Percent mode makes each slice show its share of the data set. The PercentFormatter added
        // in drawPieChart appends the percent sign.
        pieChartMuscle.setUsePercentValues(true);
        pieChartMuscle.getDescription().setEnabled(false);
        pieChartMuscle.setDrawHoleEnabled(true);
        pieChartMuscle.setHoleColor(Color.WHITE);
        pieChartMuscle.setTransparentCircleColor(Color.WHITE);
        pieChartMuscle.setTransparentCircleAlpha(110);
        // A hole radius of 58 and a transparent circle of 61 leave a thin, light ring three
        // percent wide around the centre text.
        pieChartMuscle.setHoleRadius(58f);
        pieChartMuscle.setTransparentCircleRadius(61f);
        pieChartMuscle.setDrawCenterText(true);
        pieChartMuscle.setRotationEnabled(false);
        pieChartMuscle.setHighlightPerTapEnabled(true);
        // A slice tap shows the slice name and its weight, converted to pounds when the user's
        // system is not metric. It then opens ReportDetailActivity with the slice total, the
        // period total totalW, the name and the matching action data as JSON.
        pieChartMuscle.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                StringBuilder sb = new StringBuilder();
                // drawPieChart builds every PieEntry with its Map.Entry of name and summed weight
                // as the payload, which this cast reads back.
                Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) e.getData();
                sb.append(entry.getKey() + " ");
                if (Helper.userSystemIsMetricSystem()){
                    sb.append(new DecimalFormat("###,###,###").format(entry.getValue()));
                    sb.append(" " + getString(R.string.kg, ""));
                }else {
                    sb.append(new DecimalFormat("###,###,###").format(Helper.kgToLb(entry.getValue())));
                    sb.append(" " + getString(R.string.lb, ""));
                }
                kgDataMuscle.setText(sb.toString());
                // A hidden back button means no bar is selected, so the detail data comes from the
                // whole period. A visible one means a single entry is in view and oneDayData is
                // used.
                if (backTV.getVisibility() == View.GONE) {
                    //一般點返回的
                    if (actionGroupData == null) {
                        List<Map.Entry<String, List<WorkSheet>>> rp;
                        if (showType == 1){
                            rp = reportDataMap;
                        }else {
                            rp = reportDataMap_4week;
                        }
                        actionGroupData = MyMath.getInstance().getPieActionData(rp);
                    }
                    // Helper.getPieChartKey turns the shown label into the key under which MyMath
                    // stored the action data. A null lookup result is serialised by Gson as well.
                    Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                    intent.putExtra("TOTAL", entry.getValue());
                    intent.putExtra("ALL_TOTAL",totalW);
                    intent.putExtra("NAME", entry.getKey());
                    intent.putExtra("REPORT_ACTION_DATA", new Gson().toJson(actionGroupData.get(Helper.getPieChartKey(getActivity().getApplicationContext(), entry.getKey()))));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                    intent.putExtra("TOTAL", entry.getValue());
                    intent.putExtra("ALL_TOTAL",totalW);
                    intent.putExtra("NAME", entry.getKey());
                    intent.putExtra("REPORT_ACTION_DATA", new Gson().toJson(oneDayData.get(Helper.getPieChartKey(getActivity().getApplicationContext(), entry.getKey()))));
                    startActivity(intent);
                }

            }

            @Override
            public void onNothingSelected() {
                kgDataMuscle.setText("");
            }
        });

        // All three pie legends sit below the chart, left-aligned and wrapped, so long category
        // lists stay inside the view width.
        final Legend legend = pieChartMuscle.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setWordWrapEnabled(true);

        legend.setFormLineWidth(3f);
        legend.setDrawInside(false);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(0f);
        legend.setYOffset(7f);

        pieChartMuscle.setEntryLabelColor(Color.WHITE);
        pieChartMuscle.setEntryLabelTextSize(12f);
        // Slice names are hidden; the legend and the percent values carry the labels.
        pieChartMuscle.setDrawEntryLabels(false);

        //MT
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
        // The movement-type pie uses the same tap flow as the muscle pie and also maps the label
        // through getPieChartKey before the lookup.
        pieChartMT.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                StringBuilder sb = new StringBuilder();
                Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) e.getData();
                sb.append(entry.getKey() + " ");
                if (Helper.userSystemIsMetricSystem()){
                    sb.append(new DecimalFormat("###,###,###").format(entry.getValue()));
                    sb.append(" " + getString(R.string.kg, ""));
                }else {
                    sb.append(new DecimalFormat("###,###,###").format(Helper.kgToLb(entry.getValue())));
                    sb.append(" " + getString(R.string.lb, ""));
                }
                kgDataMT.setText(sb.toString());


                if (backTV.getVisibility() == View.GONE) {
                    //一般點返回的
                    if (actionGroupData == null) {
                        List<Map.Entry<String, List<WorkSheet>>> rp;
                        if (showType == 1){
                            rp = reportDataMap;
                        }else {
                            rp = reportDataMap_4week;
                        }
                        actionGroupData = MyMath.getInstance().getPieActionData(rp);
                    }
                    Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                    intent.putExtra("ALL_TOTAL",totalW);
                    intent.putExtra("TOTAL", entry.getValue());
                    intent.putExtra("NAME", entry.getKey());
                    intent.putExtra("REPORT_ACTION_DATA", new Gson().toJson(actionGroupData.get(Helper.getPieChartKey(getActivity().getApplicationContext(), entry.getKey()))));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                    intent.putExtra("TOTAL", entry.getValue());
                    intent.putExtra("ALL_TOTAL",totalW);
                    intent.putExtra("NAME", entry.getKey());
                    intent.putExtra("REPORT_ACTION_DATA", new Gson().toJson(oneDayData.get(Helper.getPieChartKey(getActivity().getApplicationContext(), entry.getKey()))));
                    startActivity(intent);
                }
            }

            @Override
            public void onNothingSelected() {
                kgDataMT.setText("");
            }
        });

        final Legend legend2 = pieChartMT.getLegend();
        legend2.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend2.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend2.setWordWrapEnabled(true);

        legend2.setFormLineWidth(3f);
        legend2.setDrawInside(false);
        legend2.setXEntrySpace(7f);
        legend2.setYEntrySpace(0f);
        legend2.setYOffset(7f);

        pieChartMT.setEntryLabelColor(Color.WHITE);
        pieChartMT.setEntryLabelTextSize(12f);
        pieChartMT.setDrawEntryLabels(false);

        //Atag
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

        // The tag pie opens the same detail screen. Its lookup uses the slice label directly as
        // the map key, with no getPieChartKey step, and it sends no ALL_TOTAL extra.
        pieChartAtag.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                StringBuilder sb = new StringBuilder();
                Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) e.getData();
                sb.append(entry.getKey() + " ");
                if (Helper.userSystemIsMetricSystem()){
                    sb.append(new DecimalFormat("###,###,###").format(entry.getValue()));
                    sb.append(" " + getString(R.string.kg, ""));
                }else {
                    sb.append(new DecimalFormat("###,###,###").format(Helper.kgToLb(entry.getValue())));
                    sb.append(" " + getString(R.string.lb, ""));
                }
                kgDataAtag.setText(sb.toString());

                if (backTV.getVisibility() == View.GONE) {
                    //一般點返回的
                    if (actionGroupData == null) {
                        List<Map.Entry<String, List<WorkSheet>>> rp;
                        if (showType == 1){
                            rp = reportDataMap;
                        }else {
                            rp = reportDataMap_4week;
                        }
                        actionGroupData = MyMath.getInstance().getPieActionData(rp);
                    }
                    Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                    intent.putExtra("TOTAL", entry.getValue());
                    intent.putExtra("NAME", entry.getKey());
                    intent.putExtra("REPORT_ACTION_DATA", new Gson().toJson(actionGroupData.get(entry.getKey())));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                    intent.putExtra("TOTAL", entry.getValue());
                    intent.putExtra("NAME", entry.getKey());
                    intent.putExtra("REPORT_ACTION_DATA", new Gson().toJson(oneDayData.get(entry.getKey())));
                    startActivity(intent);
                }
            }

            @Override
            public void onNothingSelected() {
                kgDataAtag.setText("");
            }
        });

        final Legend legend3 = pieChartAtag.getLegend();
        legend3.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend3.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend3.setWordWrapEnabled(true);

        legend3.setFormLineWidth(3f);
        legend3.setDrawInside(false);
        legend3.setXEntrySpace(7f);
        legend3.setYEntrySpace(0f);
        legend3.setYOffset(7f);

        pieChartAtag.setEntryLabelColor(Color.WHITE);
        pieChartAtag.setEntryLabelTextSize(12f);
        pieChartAtag.setDrawEntryLabels(false);
    }

    private void setAdapter() {
    }

    private void setSystemServices() {
    }

    private void setLinstener() {
    }

    private void saveData() {
    }

    private void releaseObject() {
    }

    /**
     * Set by both drawPieChart methods to the summed muscle weight of the data on screen, and sent
     * as ALL_TOTAL by the muscle and movement-type pies.
     */
    private int totalW = 0;
    /**
     * Reset and refilled by each drawWeightData call with the calories of every entry in the list
     * in force. The back button and onNothingSelected show it again.
     */
    private double totalCal = 0.0;
    /**
     * 1 selects reportDataMap (daily) and 2 selects reportDataMap_4week. The weight chart, both
     * pie methods and the pie tap handlers all branch on it.
     */
    private int showType = 1;

    /**
     * Works out the date window, shows it in the title, and then gets the worksheets from the
     * shared cache or from the server. Either way setData draws the charts, at once for a cache
     * hit and in the callback after a download.
     */
    private void initData() {
        SendDataObject obj = new SendDataObject();
        calendar = Calendar.getInstance();
        // inday is the window length in days that is sent to the server and used for the date
        // arithmetic below.
        switch (dateType) {
            case 1:
                obj.inday = 7;
                break;
            case 2:
                obj.inday = 28;
                break;
        }

        // Steps back whole windows. For example, with dateType 1 and size 2 the end date moves
        // back 14 days.
        if (size != 0)
            calendar.add(Calendar.DAY_OF_YEAR, -(size * obj.inday));

        // The request carries the end date of the window as day, month and year. Calendar months
        // are zero-based, hence the +1.
        obj.day = calendar.get(Calendar.DAY_OF_MONTH);
        obj.month = calendar.get(Calendar.MONTH) + 1;
        obj.year = calendar.get(Calendar.YEAR);
        Date date1 = calendar.getTime();
        // Moves back inday−1 days so the range includes both ends. With dateType 1 and size 0 the
        // start is today minus 6 and the end is today, which makes 7 days.
        calendar.add(Calendar.DAY_OF_WEEK, -(obj.inday-1));
        Date date2 = calendar.getTime();
        startDate = formatDate.format(date2);
        endDate = formatDate.format(date1);
        obj.ownerId = ownerId;
        title_date_tv.setText(startDate + "~" + endDate);

        // The cache key is owner id, start date, "~" and end date. An owner viewing the same
        // window again reuses the sorted list and skips the download.
        if (ReportMainActivity.getDataMap().containsKey(ownerId + startDate + "~" + endDate)) {
            List<Map.Entry<String, List<WorkSheet>>> rp = (List<Map.Entry<String, List<WorkSheet>>>) ReportMainActivity.getDataMap().get(ownerId + startDate + "~" + endDate);
            reportDataMap = rp;
            setData();
        }else {

            // The callback can arrive after the user has left the screen, so it checks the
            // fragment's state before it touches any view.
            DownloadTask.getInstance().getWorkSheetSince(getActivity(), obj, new DownloadDataCallback() {
                @Override
                public void serverRequest_Callback(Object objs) {
                    // Returns without action if the activity is gone or the fragment is detached.
                    // Drawing then would fail on getString and on view access.
                    if (getActivity() == null || getActivity().isDestroyed() || !isAdded()) {
                        return;
                    }
                    if (objs instanceof ResponseData) {
                        ResponseData resultDAO = (ResponseData) objs;
                        if (resultDAO.groupWS != null) {
                            // The server's groupWS map is copied into a list so it can be sorted.
                            // The list order becomes the bar order on the x axis.
                            List<Map.Entry<String, List<WorkSheet>>> entryList =
                                    new ArrayList<Map.Entry<String, List<WorkSheet>>>(resultDAO.groupWS.entrySet());

                            // Entries are sorted by comparing their keys as strings, so the bars
                            // run in the string order of those keys.
                            Collections.sort(entryList, new Comparator<Map.Entry<String, List<WorkSheet>>>() {
                                public int compare(Map.Entry<String, List<WorkSheet>> o,
                                                   Map.Entry<String, List<WorkSheet>> v) {
                                    return o.getKey().compareTo(v.getKey());
                                }
                            });
                            reportDataMap = entryList;
                            // The cache is written only if no entry exists yet, so a list cached
                            // earlier for the same key is never replaced.
                            if (!ReportMainActivity.getDataMap().containsKey(ownerId + startDate + "~" + endDate)) {
                                ReportMainActivity.setDataMap(ownerId + startDate + "~" + endDate,reportDataMap);
                            }
                            if (isAdded()) {
                                setData();
                            }
                        } else {
                            // A null groupWS and a reply that is not a ResponseData both show the
                            // generic server error. The charts then stay empty.
                            Helper.showServerError(getActivity());
                        }
                    } else {
                        Helper.showServerError(getActivity());
                    }
                }
            });

        }
    }

    /**
     * Only asks the four charts to redraw; it does not rebuild their data.
     */
    private void renderUI() {
        weightBarChart.invalidate();
        pieChartMT.invalidate();
        pieChartMuscle.invalidate();
        pieChartAtag.invalidate();
    }

    /**
     * Changes the given calendar to the first day of its month and returns that instant, keeping
     * the time of day. The caller's calendar stays moved.
     */
    public static Date getFirstMonthDay(Calendar cal) {
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    /**
     * Changes the given calendar to the last day of its month, for example day 30 in a 30-day
     * month, and returns that instant. The caller's calendar stays moved.
     */
    public static Date getLastMonthDay(Calendar cal) {
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    /**
     * Draws the charts once the daily list is known. For 28-day reports it first builds the
     * four-week list and only then enables the segment control, whose clicks switch showType and
     * redraw.
     */
    private void setData() {
        if (dateType == 2){
            reportDataMap_4week = MyMath.getInstance().parseReportData4Week(reportDataMap);
            showType_sc.setEnabled(true);
            showType_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
                @Override
                public void onSegmentControlClick(int index) {
                    // The segment index is 0 for daily and 1 for weekly, so adding 1 gives the
                    // showType values that the draw methods test.
                    showType = index + 1;
                    drawWeightData();
                    drawPieChart();
                }
            });
        }
        drawWeightData();
        drawPieChart();
    }

    /**
     * Builds one x position per entry of the list in force. The weight chart gets the kg sum as a
     * bar and the load line, and the stacked chart gets six load parts per entry sharing the same
     * line.
     */
    private void drawWeightData() {
        List<Map.Entry<String, List<WorkSheet>>> rp;
        if (showType == 1){
            rp = reportDataMap;
        }else {
            rp = reportDataMap_4week;
        }

        // totalCal is reset here, so switching showType sums the calories again instead of adding
        // them twice.
        totalCal = 0;
        CombinedData data = null;
        ArrayList<BarEntry> yValsKG0 = new ArrayList<>();
        ArrayList<BarEntry> yValsEng0 = new ArrayList<>();
        ArrayList<Entry> lineYVal = new ArrayList<>();

        //把Reportmap轉成需要的資料
        int cc = 0;
        // cc is the x index of each entry, 0, 1, 2 and so on, in list order. Bars, stacks and line
        // points share it, so one x position always means the same entry.
        for (Map.Entry<String, List<WorkSheet>> data_t : rp) {
            int kg = 0;
            // sum of all engXT values, divisor of the line value
            float ekT = 0;
            // ekA sums the six getEngValue results for the entry, and ek0 to ek5 keep each part
            // apart for the stacked bar.
            float ekA = 0;
            float ek0 = 0;
            float ek1 = 0;
            float ek2 = 0;
            float ek3 = 0;
            float ek4 = 0;
            float ek5 = 0;
            for (WorkSheet ds : data_t.getValue()) {

                if (ds.actionGroups!=null&&ds.actionGroups.size() > 0) {
                    for (ActionGroup da : ds.actionGroups) {
                        totalCal += da.calCalorie;
                        kg += da.calWeight;
                    }
                }
                // Worksheets without engVal add nothing to the six parts or to the line. A list
                // whose worksheets all lack it plots a zero stack and a zero line point.
                if (ds.engVal!=null){
                    float ek0t =  MyMath.getInstance().getEngValue(ds.engVal.eng0T,ds.engVal.eng0R);
                    float ek1t =  MyMath.getInstance().getEngValue(ds.engVal.eng1T,ds.engVal.eng1R);
                    float ek2t =  MyMath.getInstance().getEngValue(ds.engVal.eng2T,ds.engVal.eng2R);
                    float ek3t =  MyMath.getInstance().getEngValue(ds.engVal.eng3T,ds.engVal.eng3R);
                    float ek4t =  MyMath.getInstance().getEngValue(ds.engVal.eng4T,ds.engVal.eng4R);
                    float ek5t =  MyMath.getInstance().getEngValue(ds.engVal.eng5T,ds.engVal.eng5R);
                    ek0 += ek0t;
                    ek1 += ek1t;
                    ek2 += ek2t;
                    ek3 += ek3t;
                    ek4 += ek4t;
                    ek5 +=ek5t;
                    ekA += ek0t+ek1t+ek2t+ek3t+ek4t+ek5t;
                    // ekT is the sum of the raw engNT values alone, while ekA sums the getEngValue
                    // results, so the line shows the second sum divided by the first.
                    ekT += ds.engVal.eng0T + ds.engVal.eng1T + ds.engVal.eng2T + ds.engVal.eng3T
                            + ds.engVal.eng4T + ds.engVal.eng5T;
                }
            }
            // The map entry is attached as the bar's data so the tap listener can list that
            // entry's worksheets again.
            BarEntry kgBE = new BarEntry((float) cc, (float) kg, data_t);
            // The division runs only when both sums are non-zero. For example, ekA 24 and ekT 3
            // give a point at 8 on the right axis, and an entry with no load data gets 0.
            if (ekA !=0 && ekT != 0){
                lineYVal.add(new Entry((float) cc, ekA / ekT));
            }else {
                lineYVal.add(new Entry((float) cc,0f));
            }
            // The six values become one stacked bar in order; their labels and colours follow set2
            // below.
            BarEntry engBE = new BarEntry((float) cc, new float[]{ek0,ek1,ek2,ek3,ek4,ek5});
            yValsKG0.add(kgBE);
            yValsEng0.add(engBE);
            cc++;
        }
        // After the loop, the label shows the period calorie sum with at most one decimal, so
        // 1234.56 becomes 1,234.6.
        show_date_tv.setText(new DecimalFormat("###,###,###.#").format(totalCal)+" "+getString(R.string.cal));
        BarDataSet set1 = new BarDataSet(yValsKG0, "KG");
        set1.setColor(Color.BLUE);
        set1.setDrawValues(true);

        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        BarData bdd = new BarData(dataSets);
        // The custom formatter prints bar values as whole numbers with grouping.
        bdd.setValueFormatter(new CustomFormatter());
        bdd.setValueTextColor(Color.BLACK);

        // The line set has no label and no legend form, and it is bound to the right axis whose
        // range findViews fixed at 0 to 10.
        LineDataSet set = new LineDataSet(lineYVal, "");
        set.setColors(ColorTemplate.COLORFUL_COLORS);
        set.setDrawValues(false);
        set.setForm(Legend.LegendForm.NONE);
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        LineData lineData = new LineData();
        lineData.addDataSet(set);

        // Value labels are 10 sp for 7-day reports and in weekly mode. For the daily view of a
        // 28-day report they get size 0, which hides them.
        if (dateType == 1 || showType == 2 ) {
            bdd.setValueTextSize(10f);
        }else {
            bdd.setValueTextSize(0f);
        }

        data = new CombinedData();
        data.setData(bdd);
        // The same LineData object is placed in both combined charts below, so both show the
        // identical load line.
        data.setData(lineData);
        weightBarChart.setData(data);

        BarDataSet set2 = new  BarDataSet(yValsEng0, "");
        set2.setColors(NorneTroApplication.PEI_4_COLOR);
        // There are six labels, one per stack value, from no tag to type 5, in the same order as
        // ek0 to ek5.
        set2.setStackLabels(new String []{
                getString(R.string.no_tag),
                getString(R.string.engType1),
                getString(R.string.engType2),
                getString(R.string.engType3),
                getString(R.string.engType4),
                getString(R.string.engType5),});

        List<IBarDataSet> dataSets2 = new ArrayList<>();
        dataSets2.add(set2);
        BarData bdd2 = new BarData(dataSets2);
        if (dateType == 1 || showType == 2 ) {
            bdd2.setValueTextSize(10f);
        }else {
            bdd2.setValueTextSize(0f);
        }
        bdd2.setValueFormatter(new CustomFormatter());
        bdd2.setValueTextColor(Color.BLACK);
        CombinedData data2 = new CombinedData();

        data2.setData(bdd2);
        data2.setData(lineData);
        engBarChart.setData(data2);

        XAxis xAxisWeight = weightBarChart.getXAxis();
        xAxisWeight.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxisWeight.setDrawGridLines(false);
        xAxisWeight.setDrawAxisLine(false);
        xAxisWeight.setCenterAxisLabels(false);
        xAxisWeight.setDrawLabels(false);
        xAxisWeight.setGranularity(1f);
        xAxisWeight.setAvoidFirstLastClipping(true);

        // Bars sit on whole-number x values, so 0.7 of padding on each side keeps the first and
        // last bars whole. With 7 entries the axis runs from −0.7 to 6.7.
        xAxisWeight.setAxisMinimum(-0.7f);
        xAxisWeight.setAxisMaximum(data.getXMax() + 0.7f);

        YAxis leftAxisWeight = weightBarChart.getAxisLeft();
        leftAxisWeight.setDrawLabels(true);
        // The 25 percent space above and below leaves room for the value labels on top of the
        // bars. The minimum of 0 keeps the scale from going below zero.
        leftAxisWeight.setSpaceTop(25f);
        leftAxisWeight.setSpaceBottom(25f);
        leftAxisWeight.setDrawAxisLine(true);
        leftAxisWeight.setDrawGridLines(true);
        leftAxisWeight.setDrawZeroLine(true);
        leftAxisWeight.setZeroLineColor(Color.GRAY);
        leftAxisWeight.setZeroLineWidth(0.7f);
        leftAxisWeight.setAxisMinimum(0f);

        YAxis rightAxisWeight = weightBarChart.getAxisRight();
        rightAxisWeight.setDrawLabels(true);
        rightAxisWeight.setDrawAxisLine(false);
        rightAxisWeight.setDrawGridLines(false);
        rightAxisWeight.setDrawZeroLine(false);
        rightAxisWeight.setZeroLineColor(Color.GRAY);
        rightAxisWeight.setMinWidth(0f);
        
        // The chart redraws at once, without waiting for onResume, because this method also runs
        // from the download callback and from segment clicks.
        weightBarChart.invalidate();


        XAxis xAxis = engBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setCenterAxisLabels(false);
        xAxis.setDrawLabels(false);
        xAxis.setGranularity(1f);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setAxisMinimum(-0.7f);
        xAxis.setAxisMaximum(data2.getXMax() + 0.7f);

        YAxis leftAxis2 = engBarChart.getAxisLeft();
        leftAxis2.setDrawLabels(true);
        leftAxis2.setSpaceTop(25f);
        leftAxis2.setSpaceBottom(25f);
        leftAxis2.setDrawAxisLine(true);
        leftAxis2.setDrawGridLines(true);
        leftAxis2.setDrawZeroLine(true);
        leftAxis2.setZeroLineColor(Color.GRAY);
        leftAxis2.setZeroLineWidth(0.7f);
        leftAxis2.setAxisMinimum(0f);


        YAxis rightAxis = engBarChart.getAxisRight();
        rightAxis.setDrawLabels(true);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setZeroLineColor(Color.GRAY);
        rightAxis.setMinWidth(0f);


        engBarChart.invalidate();
    }

    /**
     * Formats chart values with no decimals and with grouping separators. DecimalFormat rounds
     * half-even, so 12345.6 becomes 12,346.
     */
    private class CustomFormatter extends ValueFormatter {
        private DecimalFormat mFormat;

        CustomFormatter() {
            mFormat = new DecimalFormat("###,###,###");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                        ViewPortHandler viewPortHandler) {
            return mFormat.format(value);
        }
    }

    /**
     * Adds the muscle, movement-type and tag weights of every worksheet in the list in force and
     * draws the three pies. Slices below 0.5 percent of the muscle total are dropped, and totalW
     * is set for the detail screen.
     */
    private void drawPieChart() {
        List<Map.Entry<String, List<WorkSheet>>> rp;
        if (showType == 1){
            rp = reportDataMap;
        }else {
            rp = reportDataMap_4week;
        }

        // The three slice labels are cleared because any earlier selection no longer matches the
        // new data.
        kgDataMT.setText("");
        kgDataMuscle.setText("");
        kgDataAtag.setText("");
        // Every known category is seeded with 0 so the additions below can unbox get(key) without
        // a null. The keys are the localized strings, so they must match those the MyMath helpers
        // return.
        Map<String, Integer> pieCharMuscleData = new HashMap<>();
        pieCharMuscleData.put(getString(R.string.chest), 0);
        pieCharMuscleData.put(getString(R.string.shoulder), 0);
        pieCharMuscleData.put(getString(R.string.back), 0);
        pieCharMuscleData.put(getString(R.string.hipleg), 0);
        pieCharMuscleData.put(getString(R.string.core), 0);
        pieCharMuscleData.put(getString(R.string.rotation), 0);
        pieCharMuscleData.put(getString(R.string.calf), 0);
        pieCharMuscleData.put(getString(R.string.arm), 0);
        pieCharMuscleData.put(getString(R.string.other), 0);

        Map<String, Integer> pieCharWTypeData = new HashMap<>();
        pieCharWTypeData.put(getString(R.string.Upress), 0);
        pieCharWTypeData.put(getString(R.string.Upull), 0);
        pieCharWTypeData.put(getString(R.string.Hpress), 0);
        pieCharWTypeData.put(getString(R.string.Hpull), 0);
        pieCharWTypeData.put(getString(R.string.Vpress), 0);
        pieCharWTypeData.put(getString(R.string.Vpull), 0);
        pieCharWTypeData.put(getString(R.string.Lpress), 0);
        pieCharWTypeData.put(getString(R.string.Lpull), 0);
        pieCharWTypeData.put(getString(R.string.CoreAE), 0);
        pieCharWTypeData.put(getString(R.string.CoreInit), 0);
        pieCharWTypeData.put(getString(R.string.UpperLSJ), 0);
        pieCharWTypeData.put(getString(R.string.LowerLSJ), 0);
        pieCharWTypeData.put(getString(R.string.Plyometric), 0);
        pieCharWTypeData.put(getString(R.string.PowerTrn), 0);
        pieCharWTypeData.put(getString(R.string.Walk), 0);
        pieCharWTypeData.put(getString(R.string.Getup), 0);
        pieCharWTypeData.put(getString(R.string.mt_other), 0);

        // The six tag names come from indices 0 to 5 of the a_tab_name array. The tag pie below
        // uses those positions to keep its colours in line.
        final Map<String, Integer> pieCharAtagData = new HashMap<>();
        String ST = Helper.getStringArray(R.array.a_tab_name)[0];
        pieCharAtagData.put(ST, 0);
        ST = Helper.getStringArray(R.array.a_tab_name)[1];
        pieCharAtagData.put(ST, 0);
        ST = Helper.getStringArray(R.array.a_tab_name)[2];
        pieCharAtagData.put(ST, 0);
        ST = Helper.getStringArray(R.array.a_tab_name)[3];
        pieCharAtagData.put(ST, 0);
        ST = Helper.getStringArray(R.array.a_tab_name)[4];
        pieCharAtagData.put(ST, 0);
        ST = Helper.getStringArray(R.array.a_tab_name)[5];
        pieCharAtagData.put(ST, 0);

        for (Map.Entry<String, List<WorkSheet>> ds : rp) {
            if (ds.getValue() != null && ds.getValue().size() > 0) {
                for (WorkSheet wSheet : ds.getValue()) {
                    // For each worksheet MyMath returns three maps of category to weight from the
                    // action groups, which are then added into the period totals.
                    Map<String, Integer> muscleData = MyMath.getInstance().getpieCharMuscleData(getActivity().getBaseContext(), wSheet.actionGroups);
                    Map<String, Integer> wTypeData = MyMath.getInstance().getpieCharWTypeData(getActivity().getBaseContext(), wSheet.actionGroups);
                    Map<String, Integer> atagData = MyMath.getInstance().getpieCharAtagData(getActivity().getBaseContext(), wSheet.actionGroups);
                    // If a helper returns a key that was not seeded, get returns null and the
                    // unboxing throws. The catch logs the date key and skips that category.
                    for (Map.Entry<String, Integer> mapData: wTypeData.entrySet()) {
                        try {
                            pieCharWTypeData.put(mapData.getKey(), pieCharWTypeData.get(mapData.getKey()) + mapData.getValue());             //把所有動作部位相加
                        }catch (Exception e){
                            Helper.log("MAP KEY == "+ds.getKey());
                        }
                    }
                    for (Map.Entry<String, Integer> mapData: muscleData.entrySet()) {
                        try {
                            pieCharMuscleData.put(mapData.getKey(), pieCharMuscleData.get(mapData.getKey()) + mapData.getValue());             //把所有動作部位相加
                        }catch (Exception e){
                            Helper.log("MAP KEY == "+ds.getKey());
                        }
                    }
                    for (Map.Entry<String, Integer> mapData: atagData.entrySet()) {
                        try {
                            pieCharAtagData.put(mapData.getKey(), pieCharAtagData.get(mapData.getKey()) + mapData.getValue());             //把所有動作部位相加
                        }catch (Exception e){
                            Helper.log("MAP KEY == "+ds.getKey());
                        }
                    }
                }
            }
        }

        // yVals1 holds movement types, yVals2 holds muscles and yVals3 holds tags. The first two
        // follow HashMap order and skip zero totals.
        ArrayList<PieEntry> yVals1 = new ArrayList<>();
        ArrayList<PieEntry> yVals2 = new ArrayList<>();
        ArrayList<PieEntry> yVals3 = new ArrayList<>();
        // yVals3 is filled with six null slots first so each tag can be placed at its array index
        // no matter in which order the HashMap is iterated.
        yVals3.add(null);
        yVals3.add(null);
        yVals3.add(null);
        yVals3.add(null);
        yVals3.add(null);
        yVals3.add(null);

        // total adds only the muscle weights, yet it serves as the centre text and the 0.5 percent
        // base of all three pies.
        int total = 0;

        for (Map.Entry<String, Integer> ddd : pieCharWTypeData.entrySet()) {
            if (ddd.getValue()!=0) {
                yVals1.add(new PieEntry(ddd.getValue(), ddd.getKey(), ddd));
            }
        }

        for (Map.Entry<String, Integer> dd : pieCharMuscleData.entrySet()) {
            if (dd.getValue()!=0) {
                yVals2.add(new PieEntry(dd.getValue(), dd.getKey(), dd));
                total += dd.getValue();
            }
        }

        // Each tag entry replaces the null at its own index, so slot n holds tag n whether its
        // value is zero or not.
        for (Map.Entry<String, Integer> ddd : pieCharAtagData.entrySet()) {
            PieEntry peData = new PieEntry(ddd.getValue(), ddd.getKey(), ddd);
            if (ddd.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[0])){
                yVals3.remove(0);
                yVals3.add(0,peData);
            }else if (ddd.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[1])){
                yVals3.remove(1);
                yVals3.add(1,peData);
            }else if (ddd.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[2])){
                yVals3.remove(2);
                yVals3.add(2,peData);
            }else if (ddd.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[3])){
                yVals3.remove(3);
                yVals3.add(3,peData);
            }else if (ddd.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[4])){
                yVals3.remove(4);
                yVals3.add(4,peData);
            }else if (ddd.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[5])){
                yVals3.remove(5);
                yVals3.add(5,peData);
            }
        }



        // Drops muscle slices under 0.5 percent of the total. For example, 40 kg out of 10,000 kg
        // is 0.004 and is removed. The division is done in float, so a zero total throws no
        // exception.
        Iterator<PieEntry> iter = yVals2.iterator();
        while (iter.hasNext()) {
            PieEntry i = iter.next();
            if (i.getValue() / total < 0.005) {
                iter.remove();
            }
        }

        // Movement-type slices are also measured against the muscle total, not against their own
        // sum.
        Iterator<PieEntry> iter2 = yVals1.iterator();
        while (iter2.hasNext()) {
            PieEntry i = iter2.next();
            if (i.getValue() / total < 0.005) {
                iter2.remove();
            }
        }

        // One colour per tag slot, in slot order, so that after the parallel removal below each
        // remaining tag keeps its own colour.
        ArrayList<Integer> colors3 = new ArrayList<>();

        colors3.add(NorneTroApplication.PEI_3_COLOR[0]);
        colors3.add(NorneTroApplication.PEI_3_COLOR[1]);
        colors3.add(NorneTroApplication.PEI_3_COLOR[2]);
        colors3.add(NorneTroApplication.PEI_3_COLOR[3]);
        colors3.add(NorneTroApplication.PEI_3_COLOR[4]);
        colors3.add(NorneTroApplication.PEI_3_COLOR[5]);

        // Both iterators advance one step together, so removing a tag removes the colour at the
        // same position and the lists stay aligned.
        Iterator<PieEntry> iter3 = yVals3.iterator();
        Iterator<Integer> iterClo = colors3.iterator();
        while (iter3.hasNext()) {
            PieEntry i = iter3.next();
            iterClo.next();
            // Drops zero and negative values and, through the 0.5% rule, any slice too small to show.
            if (i.getValue() <= 0 || i.getValue() / total < 0.005) {
                iter3.remove();
                iterClo.remove();
            }
        }

        // totalW is updated before the charts are drawn so that a slice tap right after a redraw
        // sends the new total.
        totalW = total;
        // An empty entry list gives the chart null data, so the library shows its empty state
        // instead of a pie with no slices.
        if (yVals2.size()>0){
            pieChartMuscle.setCenterText(generateCenterSpannableText(total));
            PieDataSet dataSet = new PieDataSet(yVals2, "");
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);
            dataSet.setColors(NorneTroApplication.PEI_1_COLOR);

            PieData data = new PieData(dataSet);
            // PercentFormatter goes with the percent mode set in findViews, so each slice shows
            // its share, for example 25.0 %.
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(11f);
            data.setValueTextColor(Color.WHITE);
            pieChartMuscle.setData(data);
            pieChartMuscle.invalidate();
        }else {
            pieChartMuscle.setData(null);
        }

        if (yVals1.size()>0) {
            pieChartMT.setCenterText(generateCenterSpannableText(total));
            PieDataSet   dataSet1 = new PieDataSet(yVals1, "");
            dataSet1.setSliceSpace(3f);
            dataSet1.setSelectionShift(5f);
            dataSet1.setColors(NorneTroApplication.PEI_2_COLOR);

            PieData data1 = new PieData(dataSet1);
            data1.setValueFormatter(new PercentFormatter());
            data1.setValueTextSize(11f);
            data1.setValueTextColor(Color.WHITE);
            pieChartMT.setData(data1);
            pieChartMT.invalidate();
        }else {
            pieChartMT.setData(null);
        }

        if (yVals3.size()>0) {
            pieChartAtag.setCenterText(generateCenterSpannableText(total));
            PieDataSet   dataSet3 = new PieDataSet(yVals3, "");
            dataSet3.setSliceSpace(3f);
            dataSet3.setSelectionShift(5f);
            dataSet3.setColors(colors3);

            PieData data3 = new PieData(dataSet3);
            data3.setValueFormatter(new PercentFormatter());
            data3.setValueTextSize(11f);
            data3.setValueTextColor(Color.WHITE);
            pieChartAtag.setData(data3);
            pieChartAtag.invalidate();
        }else {
            pieChartAtag.setData(null);
        }
    }

    /**
     * Draws the three pies for the worksheets of one tapped bar. The steps are the same as in the
     * period version, but only the given list is summed; a null or empty list leaves all
     * categories at zero and clears the pies.
     */
    private void drawPieChart(List<WorkSheet> data_wSheet) {

        kgDataMT.setText("");
        kgDataMuscle.setText("");
        kgDataAtag.setText("");
        Map<String, Integer> pieCharMuscleData = new HashMap<>();
        pieCharMuscleData.put(getString(R.string.chest), 0);
        pieCharMuscleData.put(getString(R.string.shoulder), 0);
        pieCharMuscleData.put(getString(R.string.back), 0);
        pieCharMuscleData.put(getString(R.string.hipleg), 0);
        pieCharMuscleData.put(getString(R.string.core), 0);
        pieCharMuscleData.put(getString(R.string.rotation), 0);
        pieCharMuscleData.put(getString(R.string.calf), 0);
        pieCharMuscleData.put(getString(R.string.arm), 0);
        pieCharMuscleData.put(getString(R.string.other), 0);

        Map<String, Integer> pieCharWTypeData = new HashMap<>();
        pieCharWTypeData.put(getString(R.string.Upress), 0);
        pieCharWTypeData.put(getString(R.string.Upull), 0);
        pieCharWTypeData.put(getString(R.string.Hpress), 0);
        pieCharWTypeData.put(getString(R.string.Hpull), 0);
        pieCharWTypeData.put(getString(R.string.Vpress), 0);
        pieCharWTypeData.put(getString(R.string.Vpull), 0);
        pieCharWTypeData.put(getString(R.string.Lpress), 0);
        pieCharWTypeData.put(getString(R.string.Lpull), 0);
        pieCharWTypeData.put(getString(R.string.CoreAE), 0);
        pieCharWTypeData.put(getString(R.string.CoreInit), 0);
        pieCharWTypeData.put(getString(R.string.UpperLSJ), 0);
        pieCharWTypeData.put(getString(R.string.LowerLSJ), 0);
        pieCharWTypeData.put(getString(R.string.Plyometric), 0);
        pieCharWTypeData.put(getString(R.string.PowerTrn), 0);
        pieCharWTypeData.put(getString(R.string.Walk), 0);
        pieCharWTypeData.put(getString(R.string.Getup), 0);
        pieCharWTypeData.put(getString(R.string.mt_other), 0);

        final Map<String, Integer> pieCharAtagData = new HashMap<>();
        String ST = Helper.getStringArray(R.array.a_tab_name)[0];
        pieCharAtagData.put(ST, 0);
        ST = Helper.getStringArray(R.array.a_tab_name)[1];
        pieCharAtagData.put(ST, 0);
        ST = Helper.getStringArray(R.array.a_tab_name)[2];
        pieCharAtagData.put(ST, 0);
        ST = Helper.getStringArray(R.array.a_tab_name)[3];
        pieCharAtagData.put(ST, 0);
        ST = Helper.getStringArray(R.array.a_tab_name)[4];
        pieCharAtagData.put(ST, 0);
        ST = Helper.getStringArray(R.array.a_tab_name)[5];
        pieCharAtagData.put(ST, 0);

        // Each worksheet's three maps are added into the seeded totals. Here a key that was not
        // seeded throws from the unboxing, as no catch surrounds the loops.
        if (data_wSheet!=null&&data_wSheet.size()>0){
            for (WorkSheet ws : data_wSheet) {
                // The lists are rebuilt for every worksheet and each holds only that worksheet's
                // single map, so the inner loops run once per worksheet.
                List<Map<String, Integer>> pieCharMuscleDataList = new ArrayList<>();
                List<Map<String, Integer>> pieCharWTypeDataList = new ArrayList<>();
                List<Map<String, Integer>> pieCharAtagDataList = new ArrayList<>();

                pieCharMuscleDataList.add(  MyMath.getInstance().getpieCharMuscleData(getActivity().getBaseContext(),ws.actionGroups));
                pieCharWTypeDataList.add(   MyMath.getInstance().getpieCharWTypeData(getActivity().getBaseContext(),ws.actionGroups));
                pieCharAtagDataList.add(    MyMath.getInstance().getpieCharAtagData(getActivity().getBaseContext(),ws.actionGroups));

                for (Map<String, Integer> datas: pieCharWTypeDataList) {
                    for (Map.Entry<String, Integer> mapData: datas.entrySet()) {       //把所有dayData轉成SUM weight
                        pieCharWTypeData.put(mapData.getKey(), pieCharWTypeData.get(mapData.getKey()) + mapData.getValue());
                    }
                }

                for (Map<String, Integer> datas: pieCharMuscleDataList) {
                    for (Map.Entry<String, Integer> mapData: datas.entrySet()) {       //把所有dayData轉成SUM weight
                        pieCharMuscleData.put(mapData.getKey(), pieCharMuscleData.get(mapData.getKey()) + mapData.getValue());
                    }
                }

                for (Map<String, Integer> datas: pieCharAtagDataList) {
                    for (Map.Entry<String, Integer> mapData: datas.entrySet()) {       //把所有dayData轉成SUM weight
                        pieCharAtagData.put(mapData.getKey(), pieCharAtagData.get(mapData.getKey()) + mapData.getValue());
                    }
                }


            }
        }

        ArrayList<PieEntry> yVals1 = new ArrayList<>();
        ArrayList<PieEntry> yVals2 = new ArrayList<>();
        ArrayList<PieEntry> yVals3 = new ArrayList<>();
        yVals3.add(null);
        yVals3.add(null);
        yVals3.add(null);
        yVals3.add(null);
        yVals3.add(null);
        yVals3.add(null);

        // As in the period version, total holds the muscle sum only and is the divisor for all
        // three pies' 0.5 percent rule.
        int total = 0;
        for (Map.Entry<String, Integer> dd : pieCharWTypeData.entrySet()) {
            if (dd.getValue()!=0) {
                yVals1.add(new PieEntry(dd.getValue(), dd.getKey(), dd));
            }
        }
        for (Map.Entry<String, Integer> dd : pieCharMuscleData.entrySet()) {
            if (dd.getValue()!=0) {
                yVals2.add(new PieEntry(dd.getValue(), dd.getKey(), dd));
                total += dd.getValue();
            }
        }

        // Each tag is placed at its index in a_tab_name so that the fixed colour slots in colors3
        // line up.
        for (Map.Entry<String, Integer> ddd : pieCharAtagData.entrySet()) {
            PieEntry peData = new PieEntry(ddd.getValue(), ddd.getKey(), ddd);
            if (ddd.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[0])){
                yVals3.remove(0);
                yVals3.add(0,peData);
            }else if (ddd.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[1])){
                yVals3.remove(1);
                yVals3.add(1,peData);
            }else if (ddd.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[2])){
                yVals3.remove(2);
                yVals3.add(2,peData);
            }else if (ddd.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[3])){
                yVals3.remove(3);
                yVals3.add(3,peData);
            }else if (ddd.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[4])){
                yVals3.remove(4);
                yVals3.add(4,peData);
            }else if (ddd.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[5])){
                yVals3.remove(5);
                yVals3.add(5,peData);
            }
        }

        // The same 0.5 percent filter as the period version, so a day and the period hide the same
        // kind of tiny slices.
        Iterator<PieEntry> iter = yVals2.iterator();
        while (iter.hasNext()) {
            PieEntry i = iter.next();
            if (i.getValue() / total < 0.005) {
                iter.remove();
            }
        }

        Iterator<PieEntry> iter2 = yVals1.iterator();
        while (iter2.hasNext()) {
            PieEntry i = iter2.next();
            if (i.getValue() / total < 0.005) {
                iter2.remove();
            }
        }

        ArrayList<Integer> colors3 = new ArrayList<>();

        colors3.add(NorneTroApplication.PEI_3_COLOR[0]);
        colors3.add(NorneTroApplication.PEI_3_COLOR[1]);
        colors3.add(NorneTroApplication.PEI_3_COLOR[2]);
        colors3.add(NorneTroApplication.PEI_3_COLOR[3]);
        colors3.add(NorneTroApplication.PEI_3_COLOR[4]);
        colors3.add(NorneTroApplication.PEI_3_COLOR[5]);

        // The zero-or-below check also drops tags with no weight, and the colour list is trimmed
        // in step so the colours stay matched.
        Iterator<PieEntry> iter3 = yVals3.iterator();
        Iterator<Integer> iterClo = colors3.iterator();
        while (iter3.hasNext()) {
            PieEntry i = iter3.next();
            iterClo.next();
            if (i.getValue() <= 0 || i.getValue() / total < 0.005) {
                iter3.remove();
                iterClo.remove();
            }
        }

        // totalW now holds the tapped entry's muscle weight, which the muscle and movement-type
        // pies send as ALL_TOTAL while the back button is visible.
        totalW = total;
        if (yVals2.size()>0){
            pieChartMuscle.setCenterText(generateCenterSpannableText(total));
            PieDataSet dataSet = new PieDataSet(yVals2, "");
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);
            dataSet.setColors(NorneTroApplication.PEI_1_COLOR);

            PieData data = new PieData(dataSet);
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(11f);
            data.setValueTextColor(Color.WHITE);
            pieChartMuscle.setData(data);
            pieChartMuscle.invalidate();
        }else {
            pieChartMuscle.setData(null);
        }

        if (yVals1.size()>0) {
            pieChartMT.setCenterText(generateCenterSpannableText(total));
            PieDataSet   dataSet1 = new PieDataSet(yVals1, "");
            dataSet1.setSliceSpace(3f);
            dataSet1.setSelectionShift(5f);
            dataSet1.setColors(NorneTroApplication.PEI_2_COLOR);

            PieData data1 = new PieData(dataSet1);
            data1.setValueFormatter(new PercentFormatter());
            data1.setValueTextSize(11f);
            data1.setValueTextColor(Color.WHITE);
            pieChartMT.setData(data1);
            pieChartMT.invalidate();
        }else {
            pieChartMT.setData(null);
        }

        if (yVals3.size()>0) {
            pieChartAtag.setCenterText(generateCenterSpannableText(total));
            PieDataSet   dataSet3 = new PieDataSet(yVals3, "");
            dataSet3.setSliceSpace(3f);
            dataSet3.setSelectionShift(5f);
            dataSet3.setColors(colors3);

            PieData data3 = new PieData(dataSet3);
            data3.setValueFormatter(new PercentFormatter());
            data3.setValueTextSize(11f);
            data3.setValueTextColor(Color.WHITE);
            pieChartAtag.setData(data3);
            pieChartAtag.invalidate();
        }else {
            pieChartAtag.setData(null);
        }
    }

    /**
     * Builds the pie centre text: the total in kg, or converted to lb for non-metric users, then a
     * line with the total label.
     */
    private SpannableString generateCenterSpannableText(int total) {

        SpannableString s;
        String totals;

        if (Helper.userSystemIsMetricSystem()) {
            totals = new DecimalFormat("###,###,###").format(total);
            s = new SpannableString(totals + " kg\n"+getString(R.string.total_kg));
        }else {
            totals = new DecimalFormat("###,###,###").format(Helper.kgToLb(total));
            s = new SpannableString(totals + " lb\n"+getString(R.string.total_kg));
        }

        // totals.length() + 3 covers the number and " kg" or " lb". For 12345 the text is "12,345"
        // with 6 characters, so the first 9 characters are drawn at twice the size.
        s.setSpan(new RelativeSizeSpan(2f), 0, totals.length() + 3, 0);
        // The rest of the text, the newline and the total_kg label, is drawn in normal style and
        // grey. The same label string is used in both unit branches.
        s.setSpan(new StyleSpan(Typeface.NORMAL), totals.length() + 3, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), totals.length() + 3, s.length(), 0);
        
        return s;
    }
}
