/*
 * Shows summary statistics for one CurriculumData work sheet read from the intent extra
 * "CURRICULUM_DATA". The screen has a table of six energy rows with an overall total, plus three
 * donut pie charts built from maps that MyMath returns, where each slice is a label sized by an
 * integer kilogram value. onCreate runs findViews before initData, because initData fills the
 * chart and TextView fields that findViews assigns and configures. The tap listeners set up in
 * findViews read each slice's Map.Entry back out of the PieEntry data object that initData stores.
 * They then write that entry's key and weight, in kg or lb as Helper.userSystemIsMetricSystem
 * decides, into the TextView under the chart.
 */
package fit.mohot.andriodapp.ui.ActionGroup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ActionData;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.AutoEngValueData;
import fit.mohot.andriodapp.model.EngValData;
import fit.mohot.andriodapp.model.Sponsor;
import fit.mohot.andriodapp.ui.MyData.Upgrade.UpGradeActivity;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;
import fit.mohot.andriodapp.util.MyMath;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PieChartActivity extends AppCompatActivity {

    /**
     * Chart and caption pair for the muscle breakdown; the TextView shows the tapped slice's key
     * and weight and is cleared when the selection is dropped.
     */
    private PieChart pieChartMuscle;
    private TextView kgDataMuscle;

    private PieChart pieChartMT;
    private TextView kgDataMT;

    private PieChart pieChartAtag;
    private TextView kgDataAtag;

    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pie_chart);
        // The status bar colour calls need API 21, so older devices keep the theme's bar;
        // translucency is cleared and bar-background drawing enabled so that setStatusBarColor
        // actually takes effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // requireNonNull fails fast if the toolbar did not become the action bar; the next line
        // relies on that check having passed.
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.action_bottom_menu2));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        //Google analytics
        FirebaseAnalytics firebaseAnalytics;
        // The same screen name is reported to Firebase Analytics and to the application's
        // Analytics tracker; the cast means the activity must run under NorneTroApplication.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Tracker mTracker = ((NorneTroApplication) getApplication()).getDefaultTracker();
        firebaseAnalytics.setCurrentScreen(this, "課表圓餅圖", null);
        mTracker.setScreenName("課表圓餅圖");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Order matters: findViews assigns and configures the chart and caption fields that
        // initData then fills with data.
        findViews();
        initData();
        setSystemServices();
        setLinstener();
    }

    @Override //啟動 調用資料庫
    protected void onStart() {
        queryDataBase();
        setAdapter();
        super.onStart();
    }

    @Override
    protected void onResume() {
        renderUI();
        super.onResume();
    }

    @Override //重啟
    protected void onRestart() {
        restoreObject();
        super.onRestart();
    }

    @Override //儲存資料物件 釋放物件
    protected void onStop() {
        saveData();
        releaseObject();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //Call Override for language change
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before super.attachBaseContext means every resource lookup
        // here, including each getString call, goes through whatever MyContextWrapper.wrap
        // returns.
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled, as a back press; every other item falls through
        // to the superclass.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void findViews() {
        //肌群
        pieChartMuscle = (PieChart) findViewById(R.id.pieChartMuscle);
        kgDataMuscle = (TextView) findViewById(R.id.kgDataMuscle);

        //機械類型
        pieChartMT = (PieChart) findViewById(R.id.pieChartMT);
        kgDataMT = (TextView) findViewById(R.id.kgDataMT);

        //動作標籤
        pieChartAtag = (PieChart) findViewById(R.id.pieChartAtag);
        kgDataAtag = (TextView) findViewById(R.id.kgDataAtag);

        //肌群
        pieChartMuscle.setUsePercentValues(true);
        // All three charts get the same settings: values shown as percentages, a white hole at 58%
        // of the radius inside a translucent white ring at 61%, rotation off, and tap highlighting
        // on so the value listener fires.
        pieChartMuscle.getDescription().setEnabled(false);
        pieChartMuscle.setDrawHoleEnabled(true);
        pieChartMuscle.setHoleColor(Color.WHITE);

        pieChartMuscle.setTransparentCircleColor(Color.WHITE);
        pieChartMuscle.setTransparentCircleAlpha(110);

        pieChartMuscle.setHoleRadius(58f);
        pieChartMuscle.setTransparentCircleRadius(61f);

        pieChartMuscle.setDrawCenterText(true);

        pieChartMuscle.setRotationEnabled(false);
        pieChartMuscle.setHighlightPerTapEnabled(true);


        // Every PieEntry built in initData carries its Map.Entry as data, so this unchecked cast
        // holds only for entries made there. The weight is grouped, so 12345 shows as "12,345 kg".
        // In the imperial case the value first goes through Helper.kgToLb before formatting.
        pieChartMuscle.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                StringBuilder stringBuilder = new StringBuilder();
                @SuppressWarnings("unchecked")
                Map.Entry<String, Integer> mentry = (Map.Entry<String, Integer>) e.getData();
                stringBuilder.append(mentry.getKey()).append(" ");

                if (Helper.userSystemIsMetricSystem()) {
                    stringBuilder.append(new DecimalFormat("###,###,###")
                            .format(mentry.getValue()));
                    stringBuilder.append(" ").append(getString(R.string.kg, ""));
                } else {
                    stringBuilder.append(new DecimalFormat("###,###,###")
                            .format(Helper.kgToLb(mentry.getValue())));
                    stringBuilder.append(" ").append(getString(R.string.lb, ""));

                }
                kgDataMuscle.setText(stringBuilder.toString());
            }

            @Override
            public void onNothingSelected() {
                kgDataMuscle.setText("");
            }
        });
        // Animation length is in milliseconds; each chart uses the same 1500 ms ease-in-out on the
        // Y axis.
        pieChartMuscle.animateY(1500, Easing.EaseInOutQuad);

        // The legend sits centered below the chart, outside its drawing area, and wraps onto more
        // lines when its entries do not fit on one.
        Legend l = pieChartMuscle.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
       l.setWordWrapEnabled(true);
        l.setFormLineWidth(3f);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(7f);

        pieChartMuscle.setEntryLabelColor(Color.WHITE);
        pieChartMuscle.setEntryLabelTextSize(12f);

        //機械類型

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

        // Same shape as the muscle listener, except the weight is appended without grouping. For
        // example, 12345 shows as "12345 kg", and the imperial value is appended exactly as
        // Helper.kgToLb returns it.
        pieChartMT.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                StringBuilder stringBuilder = new StringBuilder();
                @SuppressWarnings("unchecked")
                Map.Entry<String, Integer> mentry = (Map.Entry<String, Integer>) e.getData();
                stringBuilder.append(mentry.getKey()).append(" ");

                if (Helper.userSystemIsMetricSystem()) {
                    stringBuilder.append(mentry.getValue());
                    stringBuilder.append(" ").append(getString(R.string.kg, ""));
                } else {
                    stringBuilder.append(Helper.kgToLb(mentry.getValue()));
                    stringBuilder.append(" ").append(getString(R.string.lb, ""));

                }
                kgDataMT.setText(stringBuilder.toString());
            }

            @Override
            public void onNothingSelected() {
                kgDataMT.setText("");
            }


        });

        pieChartMT.animateY(1500, Easing.EaseInOutQuad);

        Legend l2 = pieChartMT.getLegend();
        l2.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l2.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l2.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l2.setDrawInside(false);
        l2.setWordWrapEnabled(true);
        l2.setFormLineWidth(3f);
        l2.setXEntrySpace(7f);
        l2.setYEntrySpace(0f);
        l2.setYOffset(7f);

        pieChartMT.setEntryLabelColor(Color.WHITE);
        pieChartMT.setEntryLabelTextSize(12f);


        //動作標籤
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


        // Same listener as the machine-type chart, writing the tapped tag's label and weight into
        // kgDataAtag.
        pieChartAtag.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                StringBuilder stringBuilder = new StringBuilder();
                @SuppressWarnings("unchecked")
                Map.Entry<String, Integer> mentry = (Map.Entry<String, Integer>) e.getData();
                stringBuilder.append(mentry.getKey()).append(" ");

                if (Helper.userSystemIsMetricSystem()) {
                    stringBuilder.append(mentry.getValue());
                    stringBuilder.append(" ").append(getString(R.string.kg, ""));
                } else {
                    stringBuilder.append(Helper.kgToLb(mentry.getValue()));
                    stringBuilder.append(" ").append(getString(R.string.lb, ""));

                }
                kgDataAtag.setText(stringBuilder.toString());
            }

            @Override
            public void onNothingSelected() {
                kgDataAtag.setText("");
            }
        });

        pieChartAtag.animateY(1500, Easing.EaseInOutQuad);

        Legend l3 = pieChartAtag.getLegend();
        l3.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l3.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l3.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l3.setDrawInside(false);
        l3.setWordWrapEnabled(true);
        l3.setFormLineWidth(3f);
        l3.setXEntrySpace(7f);
        l3.setYEntrySpace(0f);
        l3.setYOffset(7f);

        pieChartAtag.setEntryLabelColor(Color.WHITE);
        pieChartAtag.setEntryLabelTextSize(12f);

    }

    private void queryDataBase() {
    }

    private void renderUI() {
    }

    private void setLinstener() {
    }

    private void initData() {

        //廣告部分

        Sponsor ad = Helper.getADData(this, "graph");
        // The first banner is shown only when a "graph" ad exists, has a non-empty image URL, and
        // has a sponsor name other than "BICFP". A click handler is attached only when status is
        // 10 or the sponsor URL passes Helper.checkURL; otherwise the banner shows but ignores
        // taps.
        if (ad != null && !TextUtils.isEmpty(ad.sponsorImgUrl) && !(ad.sponsorName.equals("BICFP"))) {

            SimpleDraweeView nornetro_ad_view1 = findViewById(R.id.nornetro_ad_view1);
            nornetro_ad_view1.setVisibility(View.VISIBLE);
            nornetro_ad_view1.setImageURI(ad.sponsorImgUrl);

            // Status 10 takes priority: the banner opens UpGradeActivity even when a sponsorUrl is
            // also present.
            if (ad.status == 10) {
                nornetro_ad_view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PieChartActivity.this.startActivity(new Intent(PieChartActivity.this,
                                UpGradeActivity.class));
                    }
                });

            } else if (!TextUtils.isEmpty(ad.sponsorUrl) && Helper.checkURL(ad.sponsorUrl)) {
                nornetro_ad_view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sponsor URL is opened with ACTION_VIEW, so the system picks an app
                        // that handles that URI.
                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        myIntent.setData(Uri.parse(ad.sponsorUrl));
                        PieChartActivity.this.startActivity(myIntent);
                    }
                });


            }

        } else if (ad == null || !ad.sponsorName.equals("BICFP")) {
            // Reached when the ad is null or has no image while its sponsor is not "BICFP". A
            // "BICFP" ad matches neither branch and leaves this banner at its layout visibility.
            findViewById(R.id.nornetro_ad_view1).setVisibility(View.GONE);

        }

        Sponsor ad2 = Helper.getADData(this, "graph2");
        SimpleDraweeView nornetro_ad_view2 = findViewById(R.id.nornetro_ad_view2);
        // Unlike the first banner, this one is hidden in every case that fails the display check,
        // including a "BICFP" sponsor.
        if (ad2 != null && !TextUtils.isEmpty(ad2.sponsorImgUrl) && !(ad2.sponsorName.equals("BICFP"))) {
            nornetro_ad_view2.setVisibility(View.VISIBLE);
            nornetro_ad_view2.setImageURI(ad2.sponsorImgUrl);

            if (ad2.status == 10) {
                // Same click rule as the first banner: status 10 opens UpGradeActivity, otherwise
                // a URL accepted by checkURL opens with ACTION_VIEW.
                nornetro_ad_view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PieChartActivity.this.startActivity(new Intent(PieChartActivity.this,
                                UpGradeActivity.class));
                    }
                });
            } else if (!TextUtils.isEmpty(ad2.sponsorUrl) && Helper.checkURL(ad2.sponsorUrl)) {
                nornetro_ad_view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        myIntent.setData(Uri.parse(ad2.sponsorUrl));
                        PieChartActivity.this.startActivity(myIntent);
                    }
                });
            }
        } else {
            nornetro_ad_view2.setVisibility(View.GONE);
        }

        //Set engVal
        EngValData engVal = ((CurriculumData) getIntent().getSerializableExtra(
                "CURRICULUM_DATA")).workSheet.engVal;

        List<ActionGroup> actionGroups = ((CurriculumData) getIntent()
                .getSerializableExtra("CURRICULUM_DATA")).workSheet.actionGroups;
        // With no stored engVal, one is rebuilt from the action groups. Each ActionData of every
        // group whose agState is not 1 is folded into six accumulators by autoEngValueNoShow. The
        // array it returns replaces the previous one at each step, so the next action builds on
        // the result.
        if (engVal == null) {
            //set engVal from autoEngVal
            engVal = new EngValData();
            AutoEngValueData[] autoEngValueDataTemp = {
                    new AutoEngValueData(), new AutoEngValueData(), new AutoEngValueData(),
                    new AutoEngValueData(), new AutoEngValueData(), new AutoEngValueData()
            };
            for (ActionGroup actionGroup : actionGroups) {
                if (actionGroup.agState != 1)
                    for (ActionData actionData : actionGroup._actionDataFN) {
                        autoEngValueDataTemp = MyMath.getInstance().autoEngValueNoShow(
                                actionData, autoEngValueDataTemp, actionGroup.aTag
                        );
                    }
            }
            // Each row's R is the average of its accumulator's rpeData, as computed by avgIntList.
            engVal.eng0R = MyMath.getInstance().avgIntList(autoEngValueDataTemp[0].rpeData);
            engVal.eng1R = MyMath.getInstance().avgIntList(autoEngValueDataTemp[1].rpeData);
            engVal.eng2R = MyMath.getInstance().avgIntList(autoEngValueDataTemp[2].rpeData);
            engVal.eng3R = MyMath.getInstance().avgIntList(autoEngValueDataTemp[3].rpeData);
            engVal.eng4R = MyMath.getInstance().avgIntList(autoEngValueDataTemp[4].rpeData);
            engVal.eng5R = MyMath.getInstance().avgIntList(autoEngValueDataTemp[5].rpeData);

            // Each T is totalTime divided by 60 and rounded half up by Math.round: 150 gives 2.5
            // and then 3, while 89 gives about 1.48 and then 1.
            engVal.eng0T = Math.round(autoEngValueDataTemp[0].totalTime / 60.0d);
            engVal.eng1T = Math.round(autoEngValueDataTemp[1].totalTime / 60.0d);
            engVal.eng2T = Math.round(autoEngValueDataTemp[2].totalTime / 60.0d);
            engVal.eng3T = Math.round(autoEngValueDataTemp[3].totalTime / 60.0d);
            engVal.eng4T = Math.round(autoEngValueDataTemp[4].totalTime / 60.0d);
            engVal.eng5T = Math.round(autoEngValueDataTemp[5].totalTime / 60.0d);
        }

        // 顯示能量值 分時 平均強度
        findViewById(R.id.engTL).setVisibility(View.VISIBLE);

        // The pattern groups thousands and keeps at most one decimal, dropping a trailing zero:
        // 1234.0 shows as "1,234" and 7.5 as "7.5".
        DecimalFormat decimalFormat = new DecimalFormat(",###.#");

        //全部分時
        double engTa = engVal.eng0T + engVal.eng1T + engVal.eng2T + engVal.eng3T + engVal.eng4T + engVal.eng5T;
        //全部分時 能量值
        double engVa = engVal.eng0R * engVal.eng0T + engVal.eng1R * engVal.eng1T + engVal.eng2R * engVal.eng2T +
                engVal.eng3R * engVal.eng3T + engVal.eng4R * engVal.eng4T + engVal.eng5R * engVal.eng5T;

        // engTa sums the six T values and engVa weights each R by its T, so engVa / engTa is the
        // time-weighted average R. For example, T values 10 and 20 with R values 5 and 8 give
        // engVa 210, engTa 30 and an average of 7. A zero total shows dashes, which also keeps the
        // division from running on zero.
        if (engTa == 0) {
            ((TextView) findViewById(R.id.engVa)).setText("-");
            ((TextView) findViewById(R.id.engTa)).setText("-");
            ((TextView) findViewById(R.id.engRa)).setText("-");

        } else {

            ((TextView) findViewById(R.id.engVa)).setText(decimalFormat.format(engVa));
            ((TextView) findViewById(R.id.engTa)).setText(decimalFormat.format(engTa));
            ((TextView) findViewById(R.id.engRa)).setText(decimalFormat.format((engVa / engTa)));
        }

        // Every row follows this pattern: a zero T shows three dashes, otherwise V is T times R,
        // matching the total's weighting. Rows 1 to 5 below repeat it with their own view ids.
        if (engVal.eng0T == 0) {
            ((TextView) findViewById(R.id.engV0)).setText("-");
            ((TextView) findViewById(R.id.engT0)).setText("-");
            ((TextView) findViewById(R.id.engR0)).setText("-");
        } else {
            ((TextView) findViewById(R.id.engV0)).setText(decimalFormat.format(engVal.eng0T * engVal.eng0R));
            ((TextView) findViewById(R.id.engT0)).setText(decimalFormat.format(engVal.eng0T));
            ((TextView) findViewById(R.id.engR0)).setText(decimalFormat.format(engVal.eng0R));
        }

        if (engVal.eng1T == 0) {
            ((TextView) findViewById(R.id.engV1)).setText("-");
            ((TextView) findViewById(R.id.engT1)).setText("-");
            ((TextView) findViewById(R.id.engR1)).setText("-");
        } else {
            ((TextView) findViewById(R.id.engV1)).setText(decimalFormat.format(engVal.eng1T * engVal.eng1R));
            ((TextView) findViewById(R.id.engT1)).setText(decimalFormat.format(engVal.eng1T));
            ((TextView) findViewById(R.id.engR1)).setText(decimalFormat.format(engVal.eng1R));
        }


        if (engVal.eng2T == 0) {
            ((TextView) findViewById(R.id.engV2)).setText("-");
            ((TextView) findViewById(R.id.engT2)).setText("-");
            ((TextView) findViewById(R.id.engR2)).setText("-");
        } else {
            ((TextView) findViewById(R.id.engV2)).setText(decimalFormat.format(engVal.eng2T * engVal.eng2R));
            ((TextView) findViewById(R.id.engT2)).setText(decimalFormat.format(engVal.eng2T));
            ((TextView) findViewById(R.id.engR2)).setText(decimalFormat.format(engVal.eng2R));
        }

        if (engVal.eng3T == 0) {
            ((TextView) findViewById(R.id.engV3)).setText("-");
            ((TextView) findViewById(R.id.engT3)).setText("-");
            ((TextView) findViewById(R.id.engR3)).setText("-");
        } else {


            ((TextView) findViewById(R.id.engV3)).setText(decimalFormat.format(engVal.eng3T * engVal.eng3R));
            ((TextView) findViewById(R.id.engT3)).setText(decimalFormat.format(engVal.eng3T));
            ((TextView) findViewById(R.id.engR3)).setText(decimalFormat.format(engVal.eng3R));
        }


        if (engVal.eng4T == 0) {
            ((TextView) findViewById(R.id.engV4)).setText("-");
            ((TextView) findViewById(R.id.engT4)).setText("-");
            ((TextView) findViewById(R.id.engR4)).setText("-");
        } else {
            ((TextView) findViewById(R.id.engV4)).setText(decimalFormat.format(engVal.eng4T * engVal.eng4R));
            ((TextView) findViewById(R.id.engT4)).setText(decimalFormat.format(engVal.eng4T));
            ((TextView) findViewById(R.id.engR4)).setText(decimalFormat.format(engVal.eng4R));
        }


        if (engVal.eng5T == 0) {
            ((TextView) findViewById(R.id.engV5)).setText("-");
            ((TextView) findViewById(R.id.engT5)).setText("-");
            ((TextView) findViewById(R.id.engR5)).setText("-");
        } else {
            ((TextView) findViewById(R.id.engV5)).setText(decimalFormat.format(engVal.eng5T * engVal.eng5R));
            ((TextView) findViewById(R.id.engT5)).setText(decimalFormat.format(engVal.eng5T));
            ((TextView) findViewById(R.id.engR5)).setText(decimalFormat.format(engVal.eng5R));
        }
        //-------能量值區塊結束---------


        //Calculate calorie & weight

        if (getIntent().getBooleanExtra("UNFINISHED", false))
        {
            // Only runs when the "UNFINISHED" extra is true (default false). Each group's
            // calCalorie and calWeight are zeroed first so the per-action sums start fresh. Groups
            // with agState 1 are left at zero, and body weight comes from the sheet owner's data.
            CurriculumData curriculumData = (CurriculumData) getIntent()
                    .getSerializableExtra("CURRICULUM_DATA");
            int weight = curriculumData.workSheet.ownerData.weight;
            for (int i = 0; i < actionGroups.size(); i++) {
                actionGroups.get(i).calCalorie = 0;
                actionGroups.get(i).calWeight = 0;
                if (actionGroups.get(i).agState != 1)
                    for (ActionData actionData :
                            actionGroups.get(i)._actionDataFN) {
                        // Both per-action values come from the group's formula fields plus the
                        // action's duration, load and operation, with the owner's weight. Weight
                        // also uses the load unit and calories use the rpe. Results are stored on
                        // the ActionData and added into the group totals.
                        actionData.calWeight = MyMath.getInstance().getWeightData(
                                actionGroups.get(i).formulaWeight,
                                actionData.duration,
                                actionData.load,
                                weight,
                                actionData.operation,
                                actionData.loadUnit);
                        actionData.calCalorie = MyMath.getInstance().getCalData(
                                actionGroups.get(i).formulaCalorie,
                                actionData.duration,
                                actionData.load,
                                actionData.operation,
                                actionData.rpe,
                                weight);
                        actionGroups.get(i).calCalorie += actionData.calCalorie;
                        actionGroups.get(i).calWeight += actionData.calWeight;
                    }

            }

        }


        // Each map pairs a label with an integer weight; the code below treats these values as
        // kilograms for totals, center text and the unit in the tap captions.
        Map<String, Integer> pieCharMuscleData = MyMath.getInstance().getpieCharMuscleData(getBaseContext(), actionGroups);
        Map<String, Integer> pieCharWTypeData = MyMath.getInstance().getpieCharWTypeData(getBaseContext(), actionGroups);
        Map<String, Integer> pieCharAtagData = MyMath.getInstance().getpieCharAtagData(getBaseContext(), actionGroups);


        ArrayList<PieEntry> entriesMuscle = new ArrayList<>();//肌群
        ArrayList<PieEntry> entriesMT = new ArrayList<>();//機械類型
        ArrayList<PieEntry> entriesAtag = new ArrayList<>();//動作標籤


        //保持順序相同 要顯示的值 不顯示的值 null 保持順序 相同onclick 順序不同結果不同
        entriesAtag.add(null);
        // Six null placeholders reserve one slot per entry of R.array.a_tab_name, so the tag
        // chart's slices and colours follow that array's order whatever order the map iterates in.
        entriesAtag.add(null);
        entriesAtag.add(null);
        entriesAtag.add(null);
        entriesAtag.add(null);
        entriesAtag.add(null);

        //Kgsum 肌群總重量 圓心文字及比例過濾用
        int Kgsum = 0;

        // Only nonzero muscle values become slices, and only they count toward Kgsum. Kgsum later
        // becomes the center text of all three charts and the base for every chart's 0.5% cut-off.
        for (Map.Entry<String, Integer> entry : pieCharMuscleData.entrySet()) {
            if (entry.getValue() != 0) {
                Kgsum += entry.getValue();
                entriesMuscle.add(new PieEntry(entry.getValue(), entry.getKey(), entry));
            }
        }
        // Machine-type values skip zeros but are not added to Kgsum.
        for (Map.Entry<String, Integer> entry : pieCharWTypeData.entrySet()) {
            if (entry.getValue() != 0)
                entriesMT.add(new PieEntry(entry.getValue(), entry.getKey(), entry));
        }
        for (Map.Entry<String, Integer> entry : pieCharAtagData.entrySet()) {

            // A key equal to a_tab_name[i] replaces placeholder i; removing and then adding at the
            // same index keeps the list at six. Keys matching none of the six names are dropped.
            // Zero values are kept here and filtered out later.
            PieEntry itemEntry = new PieEntry(entry.getValue(), entry.getKey(), entry);

            if (entry.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[0])) {
                entriesAtag.remove(0);
                entriesAtag.add(0, itemEntry);
                continue;
            }
            if (entry.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[1])) {
                entriesAtag.remove(1);
                entriesAtag.add(1, itemEntry);
                continue;
            }
            if (entry.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[2])) {
                entriesAtag.remove(2);
                entriesAtag.add(2, itemEntry);
                continue;
            }
            if (entry.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[3])) {
                entriesAtag.remove(3);
                entriesAtag.add(3, itemEntry);
                continue;
            }
            if (entry.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[4])) {
                entriesAtag.remove(4);
                entriesAtag.add(4, itemEntry);
                continue;
            }
            if (entry.getKey().equals(Helper.getStringArray(R.array.a_tab_name)[5])) {
                entriesAtag.remove(5);
                entriesAtag.add(5, itemEntry);
            }


        }

        // A muscle slice under 0.5% of Kgsum is removed: with Kgsum 10000, a 40 kg slice (0.004)
        // goes and a 50 kg slice (0.005) stays. getValue returns a float, so the division is not
        // integer division.
        Iterator<PieEntry> itera = entriesMuscle.iterator();

        while (itera.hasNext()) {
            PieEntry pe = itera.next();
            if (pe.getValue() / Kgsum < 0.005) {
                itera.remove();
            }
        }
        // Machine-type slices are measured against the muscle total Kgsum, not against their own
        // sum.
        Iterator<PieEntry> iteraMT = entriesMT.iterator();
        while (iteraMT.hasNext()) {
            PieEntry peMT = iteraMT.next();
            if (peMT.getValue() / Kgsum < 0.005) {
                iteraMT.remove();
            }
        }


        //撈圖表顏色
        ArrayList<Integer> atagColor = new ArrayList<>();

        // Colour i belongs to tag slot i; this list is trimmed in step with the tag entries below
        // so each remaining slice keeps its own colour.
        atagColor.add(NorneTroApplication.PEI_3_COLOR[0]);
        atagColor.add(NorneTroApplication.PEI_3_COLOR[1]);
        atagColor.add(NorneTroApplication.PEI_3_COLOR[2]);
        atagColor.add(NorneTroApplication.PEI_3_COLOR[3]);
        atagColor.add(NorneTroApplication.PEI_3_COLOR[4]);
        atagColor.add(NorneTroApplication.PEI_3_COLOR[5]);

        Iterator<PieEntry> iteraAtag = entriesAtag.iterator();
        Iterator<Integer> iteraAtagColor = atagColor.iterator();
        while (iteraAtag.hasNext()) {
            PieEntry Atag = iteraAtag.next();
            // The colour iterator advances on every pass, before the check, so both iterators stay
            // on the same index and removing from both drops the matching colour. The loop reads
            // getValue on every slot, so it expects all six placeholders to have been filled
            // above.
            iteraAtagColor.next();

            // A tag slot is dropped when its value is zero or negative, or under 0.5% of the
            // muscle total Kgsum.
            if (Atag.getValue() <= 0 ||
                    Atag.getValue() / Kgsum < 0.005) {
                iteraAtag.remove();
                iteraAtagColor.remove();
            }
        }

        // A chart with no surviving slices gets null data and shows the library's no-data state
        // instead of an empty ring.
        if (entriesMuscle.size() > 0) {
            pieChartMuscle.setCenterText(generateCenterSpannableText(Kgsum));

            PieDataSet dataSetMuscle = new PieDataSet(entriesMuscle, "");
            dataSetMuscle.setSliceSpace(3f);
            dataSetMuscle.setSelectionShift(5f);
            // The muscle and machine-type charts take the fixed NorneTroApplication colour arrays
            // in slice order, so a slice's colour depends on its position after filtering.
            dataSetMuscle.setColors(NorneTroApplication.PEI_1_COLOR);

            PieData data = new PieData(dataSetMuscle);
            // PercentFormatter adds a percent sign, and with percent values enabled each label is
            // the slice's share of this chart's own remaining total, not its kilogram value.
            data.setValueFormatter(new PercentFormatter());

            data.setValueTextSize(11f);
            data.setValueTextColor(Color.WHITE);

            pieChartMuscle.setData(data);
            pieChartMuscle.invalidate();
        } else {
            pieChartMuscle.setData(null);
        }
        if (entriesMT.size() > 0) {
            // The center text uses the muscle total Kgsum on every chart, not the sum of this
            // chart's slices.
            pieChartMT.setCenterText(generateCenterSpannableText(Kgsum));

            PieDataSet dataSetMT = new PieDataSet(entriesMT, "");
            dataSetMT.setSliceSpace(3f);
            dataSetMT.setSelectionShift(5f);
            dataSetMT.setColors(NorneTroApplication.PEI_2_COLOR);

            PieData dataMT = new PieData(dataSetMT);
            dataMT.setValueFormatter(new PercentFormatter());

            dataMT.setValueTextSize(11f);
            dataMT.setValueTextColor(Color.WHITE);

            pieChartMT.setData(dataMT);
            pieChartMT.invalidate();
        } else {
            pieChartMT.setData(null);
        }
        if (entriesAtag.size() > 0) {
            pieChartAtag.setCenterText(generateCenterSpannableText(Kgsum));
            PieDataSet dataSetAtag = new PieDataSet(entriesAtag, "");
            dataSetAtag.setSliceSpace(3f);
            dataSetAtag.setSelectionShift(5f);
            // The trimmed atagColor list gives each tag the same colour whichever other tags were
            // removed.
            dataSetAtag.setColors(atagColor);

            PieData dataAtag = new PieData(dataSetAtag);
            dataAtag.setValueFormatter(new PercentFormatter());

            dataAtag.setValueTextSize(11f);
            dataAtag.setValueTextColor(Color.WHITE);

            pieChartAtag.setData(dataAtag);
            pieChartAtag.invalidate();
        } else {
            pieChartAtag.setData(null);
        }
    }

    private void setSystemServices() {
    }

    private void releaseObject() {
    }

    private void saveData() {

    }

    private void restoreObject() {

    }


    //圖表中心文字
    private SpannableString generateCenterSpannableText(int kgTotal) {
        // Builds two lines: the grouped total with its unit, then the R.string.total_kg label. In
        // the imperial case only the number is converted through Helper.kgToLb, while the label
        // resource stays the same.
        String s;
        SpannableString ssb;
        if (Helper.userSystemIsMetricSystem()) {
            s = new DecimalFormat("###,###,###")
                    .format(kgTotal);

            ssb = new SpannableString(s + " kg\n" + getString(R.string.total_kg));
        } else {
            s = new DecimalFormat("###,###,###")
                    .format(Helper.kgToLb(kgTotal));

            ssb = new SpannableString(s + " lb\n" + getString(R.string.total_kg));
        }

        // s.length() + 3 covers the number plus the three characters of " kg" or " lb". For 12345,
        // s is "12,345" (6 characters), so characters 0 to 9 are doubled in size. From index 9,
        // the newline and the label are set normal and gray.
        ssb.setSpan(new RelativeSizeSpan(2f), 0, s.length() + 3, 0);  //kg的數字大小
        ssb.setSpan(new StyleSpan(Typeface.NORMAL), s.length() + 3, ssb.length(), 0);
        ssb.setSpan(new ForegroundColorSpan(Color.GRAY), s.length() + 3, ssb.length(), 0);

        return ssb;
    }

    private void setAdapter() {
    }
}
