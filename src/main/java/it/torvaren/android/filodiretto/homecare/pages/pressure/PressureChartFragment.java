/*
 * Plots all of the patient's blood pressure records as three lines (systolic, diastolic and heart
 * rate) over a shared x index with date labels, and opens a detail dialog when a point is tapped.
 * drawChart loads the records and attaches each record to its points as entry data;
 * onValueSelected reads that record back and uses the data set index to choose the title and the
 * range table key. The order fixed by the three index constants is what ties the two methods
 * together. A text line also shows the latest reading from PressureInstrumentFragment.
 */
package it.torvaren.android.filodiretto.homecare.pages.pressure;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.MeasureInfo;
import it.torvaren.android.filodiretto.homecare.MeasureResult;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.ResultsDialog;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.db.Pressure;
import it.torvaren.android.hkhealth.db.PressureDataSource;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.util.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PressureChartFragment extends BaseFragment implements OnChartValueSelectedListener {

    /**
     * Positions of the three data sets in the chart; the switch cases 0, 1 and 2 in
     * onValueSelected must match these values.
     */
    private final int SIST_SETINDEX=0;
    private final int DIAST_SETINDEX=1;
    private final int FREQ_SETINDEX=2;

    public static long ID(){return Utility.hashlong("PRESSURECHART");}

    public PressureChartFragment(){layout_2= R.layout.fragment_chart;}

    public static String helpHtml(){return "help-chart-single";}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((TextView)findViewById(R.id.TV_chart_title)).setText("PRESSIONE");
        ((LinearLayout)findViewById(R.id.LL_chart_bg)).setBackgroundResource(R.drawable
                .strum_pressione);

        Button back = (Button) findViewById(R.id.B_chart_back);
        back.setOnClickListener(this);

        drawChart();
        updateLastMeasure();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener in this class.
        if(v.getId()==R.id.B_chart_back) mainActivity.onBackPressed();
    }


    public void drawChart(){
        LineChart chart= (LineChart)findViewById(R.id.LC_chart);

        PressureDataSource pDS=new PressureDataSource(mainActivity);
        // Records are plotted in the order getAllRecords returns them, and each record's position
        // in that list becomes its x index.
        List<Pressure> pRecords=pDS.getAllRecords(getPatientEmail());

        ArrayList<Entry> valsSist = new ArrayList<>();
        ArrayList<Entry> valsDiast = new ArrayList<>();
        ArrayList<Entry> valsFreq = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();

        int x=0;
        for (Pressure record : pRecords) {
            // Each entry stores its Pressure record as data, so a tapped point can be traced back
            // to it; for example, the third record gets x index 2 in all three series.
            valsSist.add(new Entry(Float.valueOf(record.getValueSist()),x,record));
            valsDiast.add(new Entry(Float.valueOf(record.getValueDiast()),x,record));
            // If the heart rate value cannot be converted, the record gets no heart rate point,
            // but x still advances below, so that record's date label and its systolic and
            // diastolic points keep the same index.
            try{valsFreq.add(new Entry(Float.valueOf(record.getValueFreq()),x,record));}
            catch(Exception e){}

            xVals.add(Functions.formatDateForChart(record.getDateMis()));
            x++;
        }

        LineDataSet setSist = new LineDataSet(valsSist, "Sist.(max)");
        LineDataSet setDiast = new LineDataSet(valsDiast, "Diast.(min)");
        LineDataSet setFreq = new LineDataSet(valsFreq, "Freq. card.(bpm)");
        setSist.setColor(getResources().getColor(R.color.chart_color1));
        setSist.setCircleColor(getResources().getColor(R.color.chart_color1));
        setDiast.setColor(getResources().getColor(R.color.chart_color2));
        setDiast.setCircleColor(getResources().getColor(R.color.chart_color2));
        setFreq.setColor(getResources().getColor(R.color.chart_color3));
        setFreq.setCircleColor(getResources().getColor(R.color.chart_color3));

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        // Inserting at an explicit index needs ascending order here, because adding at index 1
        // before index 0 exists would throw IndexOutOfBoundsException.
        dataSets.add(SIST_SETINDEX, setSist);
        dataSets.add(DIAST_SETINDEX, setDiast);
        dataSets.add(FREQ_SETINDEX, setFreq);

        // All three sets share xVals, so each date label lines up with the points of the record it
        // came from.
        LineData data = new LineData(xVals, dataSets);
        chart.setData(data);
        // Turns off the numeric label over each point; the invalidate call at the end makes the
        // chart redraw with these settings.
        data.setDrawValues(false);
        chart.setDescription("");

        Legend legend = chart.getLegend();
        legend.setTextSize(Float.valueOf(mainActivity.getResources().getDimensionPixelSize(R.dimen.chart_text_size_legend)));
        legend.setFormSize(Float.valueOf(mainActivity.getResources().getDimensionPixelSize(R.dimen.chart_text_size_legendform)));
        legend.setForm(Legend.LegendForm.CIRCLE);

        XAxis axis=chart.getXAxis();
        // Keeps the first and last date labels from being cut off at the chart edges.
        axis.setAvoidFirstLastClipping(true);
        axis.setPosition(XAxis.XAxisPosition.BOTTOM);
        axis.setTextSize(Float.valueOf(mainActivity.getResources().getDimensionPixelSize(R.dimen.chart_text_size_axis)));

        YAxis yaxisl=chart.getAxisLeft();
        yaxisl.setTextSize(Float.valueOf(mainActivity.getResources().getDimensionPixelSize(R.dimen.chart_text_size_axis)));
        YAxis yaxisr=chart.getAxisRight();
        yaxisr.setTextSize(Float.valueOf(mainActivity.getResources().getDimensionPixelSize(R.dimen.chart_text_size_axis)));

        // Both y axes show whole numbers through the inner formatter.
        yaxisl.setValueFormatter(new MyYAxisValueFormatter());
        yaxisr.setValueFormatter(new MyYAxisValueFormatter());

        // enable touch gestures
        chart.setTouchEnabled(true);
        // set listeners
        chart.setOnChartValueSelectedListener(this);

        //refresh
        chart.invalidate();
    }


    public void updateLastMeasure(){
        ((TextView)findViewById(R.id.TV_chart_title)).setText("PRESSIONE");

        TextView lastmeasure = (TextView) findViewById(R.id.TV_chart_last);
        lastmeasure.setText(PressureInstrumentFragment.getLastMeasure(mainActivity, getPatientEmail()).getText());
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        String title="";
        // The record comes back from the entry data set in drawChart.
        Pressure record = (Pressure) e.getData();
        String date = Utility.datetimeFromIso(record.getDateMis());
        MeasureResult[] results = new MeasureResult[1];
        // Empty, so the dialog shows no extra info rows for pressure.
        MeasureInfo[] info = new MeasureInfo[0];
        Hashtable<String, Parameter2> rangetable = (Hashtable<String, Parameter2>) mainActivity.get("RANGETABLE");

        // Index 0 uses range key P_PS, 1 uses P_PD and 2 uses P_P, matching the order of the data
        // sets; any other index leaves title empty and results[0] null.
        switch (dataSetIndex) {
            case 0: //sistolica
                title="Sistolica (max)";
                // e.getVal() is the plotted value, so the dialog shows the same number as the
                // point.
                results[0]= new MeasureResult("Valore",e.getVal(),
                        rangetable.get("P_PS").getAlertLimitInf(),rangetable.get("P_PS").getAlertLimitSup(),0);
                break;
            case 1: //diastolica
                title="Diastolica (min)";
                results[0]= new MeasureResult("Valore",e.getVal(),
                        rangetable.get("P_PD").getAlertLimitInf(),rangetable.get("P_PD").getAlertLimitSup(),0);
                break;
            case 2://frequenza
                title="Freq. cardiaca";
                results[0]= new MeasureResult("Valore (bpm)",e.getVal(),
                        rangetable.get("P_P").getAlertLimitInf(),rangetable.get("P_P").getAlertLimitSup(),0);
                break;
        }
        ResultsDialog dialog=new ResultsDialog(mainActivity,title, Functions.parseIfManInstrCode(record.getInstr()),
                date, results, 0, info, record.getNote());
        dialog.show();
    }

    @Override
    public void onNothingSelected() {
    }


    /**
     * Formats axis values with the pattern ###0, meaning no decimals and no grouping, so 120.6
     * shows as 121 and 1200 as 1200.
     */
    private class MyYAxisValueFormatter implements YAxisValueFormatter {

        private DecimalFormat mFormat;

        public MyYAxisValueFormatter() {
            mFormat = new DecimalFormat("###0");
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            return mFormat.format(value);
        }
    }
}
