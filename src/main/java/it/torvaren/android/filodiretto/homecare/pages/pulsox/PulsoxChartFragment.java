/*
 * Draws a two-line chart of the patient's pulse-oximeter records, one line for saturation and one
 * for heart rate. Each record takes one x position, labelled with its measure date. Every chart
 * point carries its Pulsox record, so tapping a point opens a dialog for that record. The dialog
 * checks the value against the "S_O2" or "S_P" limits from the activity's "RANGETABLE", chosen by
 * which line was tapped. SAT_SETINDEX and FREQ_SETINDEX fix both the data-set order and the
 * branches of that choice.
 */
package it.torvaren.android.filodiretto.homecare.pages.pulsox;

import android.annotation.SuppressLint;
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
import it.torvaren.android.hkhealth.db.Pulsox;
import it.torvaren.android.hkhealth.db.PulsoxDataSource;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.util.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Suppresses the deprecation warnings raised by the Resources.getColor(int) calls in drawChart.
 */
@SuppressWarnings("deprecation")
public class PulsoxChartFragment extends BaseFragment 
implements OnChartValueSelectedListener   {
	
	/**
	 * These final ints are initialised with constants, so they can serve as case labels in
	 * onValueSelected. They must match the order in which drawChart adds the data sets.
	 */
	private final int SAT_SETINDEX = 0;
	private final int FREQ_SETINDEX = 1;

	public static long ID()  {
		return Utility.hashlong("PULSOXCHART"); 
	}
	
	
	public PulsoxChartFragment() {
		super();
		// Shared chart layout, adapted to this measure by the title and background set below.
		this.layout_2 = R.layout.fragment_chart;
	}
	
	public static String helpHtml() {
		return "help-chart-single";
	}

	
	@SuppressLint("DefaultLocale")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
			
		int ri = R.id.TV_chart_title;
		TextView tv = (TextView)findViewById(ri);
		// Placeholder title, replaced by updateLastMeasure at the end of this method.
		tv.setText("SATURIMETRIA");
				
		LinearLayout ll = (LinearLayout) findViewById(R.id.LL_chart_bg);
		// Background drawable specific to this instrument.
		ll.setBackgroundResource(R.drawable.strum_sturim);
	    
	    Button back = (Button) findViewById(R.id.B_chart_back);
	    back.setOnClickListener(this);
	    
	    // The chart is drawn before the title and last-measure text are set.
	    drawChart();
	    
	    updateLastMeasure();
		
	}
	
	/*********************************************/
	/** EVENTS **/
	/******************************************* */

	 @Override
    public void onClick(View v)  {  
    	 if (v.getId()  == R.id.B_chart_back) { 	
    		 mainActivity.onBackPressed();
    	 }
     }
	 
	 
	
	/*********************************************/
	/** FUNCTIONS ***/
	/******************************************* */
	 
	public void drawChart() {
		
		LineChart chart = (LineChart) findViewById(R.id.LC_chart);
		
		// A new data source is created on each draw.
		PulsoxDataSource pDS = new PulsoxDataSource(this.mainActivity);
		
		// Points follow the order getAllRecords returns; that order sets the x positions.
		List<Pulsox> pRecords = pDS.getAllRecords(this.getPatientEmail());
		
		ArrayList<Entry> values_freq = new ArrayList<Entry>();
		ArrayList<Entry> values_sat = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();
		// Shared x index that keeps both lines aligned with their date labels. For example, three
		// records give x = 0, 1 and 2 on both lines and three entries in xVals.
		int x = 0;
		for (Pulsox record : pRecords) {
			
			// The record is attached as the entry's data, and onValueSelected reads it back.
			values_sat.add(new Entry(Float.valueOf(record.getValueSat()),x,record));
			values_freq.add(new Entry(Float.valueOf(record.getValueFreq()),x,record));
			xVals.add(Functions.formatDateForChart(record.getDateMis()));
			x++;
		}
		
		// Array slots are addressed by the index constants so colours and labels stay paired with
		// the right line.
		LineDataSet sets[] = new LineDataSet[2];
		
		sets[this.SAT_SETINDEX]  = new LineDataSet(values_sat, this.getResources().getString(R.string.pulsox_saturazione));
		sets[this.FREQ_SETINDEX] = new LineDataSet(values_freq, "Freq. card.(bpm)");
		
		sets[this.SAT_SETINDEX].setColor(this.getResources().getColor(R.color.chart_color1));
		sets[this.SAT_SETINDEX].setCircleColor(this.getResources().getColor(R.color.chart_color1));
		sets[this.FREQ_SETINDEX].setColor(this.getResources().getColor(R.color.chart_color2));
		sets[this.FREQ_SETINDEX].setCircleColor(this.getResources().getColor(R.color.chart_color2));
		
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		// Insertion order makes the chart's data-set index equal SAT_SETINDEX or FREQ_SETINDEX in
		// onValueSelected.
		dataSets.add(0, sets[this.SAT_SETINDEX]);
		dataSets.add(1, sets[this.FREQ_SETINDEX]);
		
		// Labels pair with entries by x index, so xVals must hold one label per record.
		LineData data = new LineData(xVals, dataSets);
		chart.setData(data);
	
		// Hides the number printed at each point; it acts on the same data object already set on
		// the chart.
		data.setDrawValues(false);
		
		// An empty description hides the chart's description text.
		chart.setDescription("");
		
		Legend legend = chart.getLegend();
		
	    // Dimension resources arrive as pixel ints and are converted to float for the legend.
	    legend.setTextSize(Float.valueOf(mainActivity.getResources()
	    		.getDimensionPixelSize(R.dimen.chart_text_size_legend)));
	    
	    legend.setFormSize(Float.valueOf(mainActivity.getResources()
	    		.getDimensionPixelSize(R.dimen.chart_text_size_legendform)));
	    
	    legend.setForm(Legend.LegendForm.CIRCLE);
			
		XAxis axis = chart.getXAxis();
		
		// Shifts the first and last x labels inward so they are not cut off at the chart edges.
		axis.setAvoidFirstLastClipping(true);
		
		axis.setPosition(XAxis.XAxisPosition.BOTTOM);
		
		axis.setTextSize(Float.valueOf(this.mainActivity.getResources()
			.getDimensionPixelSize(R.dimen.chart_text_size_axis)));
		
		YAxis yaxisl = chart.getAxisLeft();
		yaxisl.setTextSize(Float.valueOf(this.mainActivity.getResources()
			.getDimensionPixelSize(R.dimen.chart_text_size_axis)));
		
		
		YAxis yaxisr = chart.getAxisRight();
		yaxisr.setTextSize(Float.valueOf(this.mainActivity.getResources()
			.getDimensionPixelSize(R.dimen.chart_text_size_axis)));
		
		// Both y axes show whole numbers.
		yaxisl.setValueFormatter(new MyYAxisValueFormatter());
		yaxisr.setValueFormatter(new MyYAxisValueFormatter());
		
		
		chart.setTouchEnabled(true);
		
		// Taps on points are routed to onValueSelected.
		chart.setOnChartValueSelectedListener(this);
		
		// redraw chart
		chart.invalidate();
			
	}

	
	public void updateLastMeasure() {
		TextView pageTitle = (TextView) findViewById(R.id.TV_chart_title);
		// Replaces the placeholder title set in onActivityCreated.
		pageTitle.setText(Functions.getMisurazioneName("S"));
		
		TextView lastmeasure = (TextView) findViewById(R.id.TV_chart_last);
		lastmeasure.setText(PulsoxInstrumentFragment.getLastMeasure(
				this.mainActivity, 
				this.getPatientEmail()).getText());
		
	}
	
	/**
	 * Pattern "###0" gives no grouping and no decimals, so 97.6 is shown as "98".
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

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		String title = "";
		// Reads back the record attached in drawChart.
		Pulsox record = (Pulsox) e.getData();
		
		String date = Utility.datetimeFromIso(record.getDateMis());
		
		// One result, holding the value of the tapped line only.
		MeasureResult[] results = new MeasureResult[1];
		MeasureInfo[] info = {};
		
		@SuppressWarnings("unchecked")
		Hashtable<String, Parameter2> rangetable = 
				(Hashtable<String, Parameter2>) this.mainActivity.get("RANGETABLE");
		
		// The tapped line decides the title and range key. Index 0 is saturation, checked against
		// "S_O2"; index 1 is heart rate, checked against "S_P".
		switch (dataSetIndex) {
		
		case SAT_SETINDEX: 
			
			title = "Saturimetria";
			
			// Uses the chart entry's value, which drawChart took from the record's saturation.
			results[0] = 
					new MeasureResult("Valore (%)", e.getVal(), 
							rangetable.get("S_O2").getAlertLimitInf(),
							rangetable.get("S_O2").getAlertLimitSup(), 0);
			
			break;
		case FREQ_SETINDEX: 
			
			title = "Freq. cardiaca";

			results[0] = 
					new MeasureResult("Valore (bpm)", e.getVal(), 
							rangetable.get("S_P").getAlertLimitInf(),
							rangetable.get("S_P").getAlertLimitSup(), 0);
			
			break;
		}
		
		
		// The date is converted from the record's ISO form, and the info array is empty.
		ResultsDialog dialog = new ResultsDialog(this.mainActivity, 
				title, 
				Functions.parseIfManInstrCode(record.getInstr()), 
				date,
				results,
				0,
				info,
				record.getNote());
		
		dialog.show();
		
	}

	/**
	 * Clearing the selection needs no action.
	 */
	@Override
	public void onNothingSelected() {
		
	}
	
	
	
}
