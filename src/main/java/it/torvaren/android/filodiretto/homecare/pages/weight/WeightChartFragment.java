/*
 * Plots the current patient's stored weight records as a single line chart and opens a result
 * dialog when a point is tapped. drawChart makes one entry per record, in the order the data
 * source returns them. Each entry's x value is the record's position in that list, and the record
 * itself is attached to the entry as its data. onValueSelected casts that data back to get the
 * date, instrument and note. It also pairs the tapped value with the "W_W" alert limits from the
 * shared range table. onActivityCreated sets the title and background, then draws the chart, then
 * fills in the last-measure text.
 */
package it.torvaren.android.filodiretto.homecare.pages.weight;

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
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.MeasureInfo;
import it.torvaren.android.filodiretto.homecare.MeasureResult;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.ResultsDialog;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.db.Weight;
import it.torvaren.android.hkhealth.db.WeightDataSource;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.util.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class WeightChartFragment extends BaseFragment implements OnChartValueSelectedListener {
	
	public static long ID() {return Utility.hashlong("WEIGHTCHART");}	

	/**
	 * The same constant is both the weight set's position in the data-set list and the case label
	 * in onValueSelected. A final int with a constant initializer is a constant expression, which
	 * is what lets it serve as a case label.
	 */
	private final int WEIGHT_SETINDEX = 0;
	
	public static String helpHtml() {
		return "help-chart-single";
	}
	
	public WeightChartFragment() {
		layout_2 = R.layout.fragment_chart;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		TextView tvTitle = (TextView) findViewById(R.id.TV_chart_title);
		tvTitle.setText("PESO");
		
		LinearLayout llChartBg = (LinearLayout) findViewById(R.id.LL_chart_bg);
		llChartBg.setBackgroundResource(R.drawable.strum_peso);
		
		Button back = (Button) findViewById(R.id.B_chart_back);
		back.setOnClickListener(this);		
		
		drawChart();

		updateLastMeasure();
	}	
	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.B_chart_back) {
			mainActivity.onBackPressed();
		}	
	}

	public void drawChart() {

		LineChart chart = (LineChart) findViewById(R.id.LC_chart);
		
		// Read Data from DB
		WeightDataSource pDS =  new WeightDataSource(mainActivity);
		// The order of this list decides the left-to-right order of the points.
		List<Weight> pRecords = pDS.getAllRecords(this.getPatientEmail());

		// Build ArrayList of Entry
		ArrayList<Entry> valsWeight = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();
				
		// x starts at 0 and grows with each record, so entries and labels stay aligned index for
		// index; three records give x values 0, 1, 2 and three date labels.
		int x = 0;
		Iterator<Weight> it = pRecords.iterator();
		while(it.hasNext()) {
			Weight record = (Weight) it.next();

			// Attaching the record as entry data is what lets onValueSelected recover the full
			// record from a tapped point.
			valsWeight.add(new Entry( Float.valueOf(record.getValue()), x, record) );
			xVals.add( Functions.formatDateForChart( record.getDateMis() ) );
		
			x++;
		}
	
		LineDataSet setWeight = new LineDataSet(valsWeight, "Peso (Kg)");
		setWeight.setColor( getResources().getColor(R.color.chart_color1) );
		setWeight.setCircleColor( getResources().getColor(R.color.chart_color1) );
		
		// Build ArrayList of DataSet
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		// The set must sit at WEIGHT_SETINDEX, because the selection callback's dataSetIndex is
		// matched against that constant.
		dataSets.add(WEIGHT_SETINDEX, setWeight);
		
		// Create LineData  object and assign it to chart
		LineData data = new LineData(xVals, dataSets);
		chart.setData(data);
		// Per-point value labels are turned off, so a value is only shown through the dialog
		// opened by a tap.
		data.setDrawValues(false);
		
		// Remove Description
		chart.setDescription("");

		// Set Legend parameters
		Legend legend; XAxis axis; YAxis yaxisl, yaxisr;
		legend = chart.getLegend();
		legend.setTextSize( Float.valueOf( mainActivity.getResources().getDimensionPixelSize(R.dimen.chart_text_size_legend) ) );
		legend.setFormSize( Float.valueOf( mainActivity.getResources().getDimensionPixelSize(R.dimen.chart_text_size_legendform) ) );
		legend.setForm( Legend.LegendForm.CIRCLE );
					
		// Format X axis labels
		axis = chart.getXAxis();
		// Keeps the first and last x labels from being cut off at the chart edges.
		axis.setAvoidFirstLastClipping(true);
		axis.setPosition( XAxis.XAxisPosition.BOTTOM );
		axis.setTextSize( Float.valueOf( mainActivity.getResources().getDimensionPixelSize(R.dimen.chart_text_size_axis) ) );
		
		// Format Y axis labels
		yaxisl = chart.getAxisLeft();
		yaxisl.setTextSize( Float.valueOf( mainActivity.getResources().getDimensionPixelSize(R.dimen.chart_text_size_axis) ) );
		
		yaxisr = chart.getAxisRight();
		yaxisr.setTextSize( Float.valueOf( mainActivity.getResources().getDimensionPixelSize(R.dimen.chart_text_size_axis) ) );
				
		// Both y axes get their own formatter instance with the same two-decimal pattern.
		yaxisl.setValueFormatter(new MyYAxisValueFormatter());
		yaxisr.setValueFormatter(new MyYAxisValueFormatter());

		// Enable Touch
		chart.setTouchEnabled(true);
		// Registers this fragment so that taps on points reach onValueSelected and
		// onNothingSelected.
		chart.setOnChartValueSelectedListener(this);

		chart.invalidate(); 	
	
	}
	
	/**
	 * Sets the title again and then loads the last-measure text through the static helper in
	 * WeightInstrumentFragment.
	 */
	public void updateLastMeasure() {
		TextView tvTitle = (TextView) findViewById(R.id.TV_chart_title);
		tvTitle.setText("PESO");
		
		TextView lastmeasure = (TextView) findViewById(R.id.TV_chart_last);
		lastmeasure.setText( WeightInstrumentFragment.getLastMeasure(mainActivity,getPatientEmail()).getText() );		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		// The title stays empty for any set index other than the weight set.
		String title = "";
		
		Weight record = (Weight) e.getData();		
		String date = Utility.datetimeFromIso( record.getDateMis() );
		// The dialog gets exactly one result row and no extra info rows.
		MeasureResult[] results = new MeasureResult[1];
		MeasureInfo[] info = new MeasureInfo[0];

		Hashtable<String, Parameter2> rangeTable = (Hashtable<String, Parameter2>) mainActivity.get("RANGETABLE");
		
		switch (dataSetIndex) {
			case WEIGHT_SETINDEX:
				title = "Peso";
				// The tapped y value is passed with the low and high "W_W" alert limits, so the
				// range table must already contain that key.
				results[0] = new MeasureResult( "Valore (Kg)", e.getVal(), rangeTable.get("W_W").getAlertLimitInf(), rangeTable.get("W_W").getAlertLimitSup(), 2);
				break;
		}
		
		// The instrument code, the date converted from ISO form, and the note all come from the
		// record attached to the tapped entry.
		ResultsDialog dialog = new ResultsDialog(mainActivity, title, Functions.parseIfManInstrCode( record.getInstr() ), date, results, 2, info,  record.getNote());
		dialog.show();
	}

	@Override
	public void onNothingSelected() {}	
	
	private class MyXAxisValueFormatter implements XAxisValueFormatter {
		
		@Override
		public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
			return "29/09\n11:55";
		}
	}
	
	/**
	 * Formats y-axis labels with the pattern "###0.00", which always gives two decimals and at
	 * least one integer digit: 72.5 becomes "72.50" and 0.3 becomes "0.30". The decimal separator
	 * follows the default locale.
	 */
	private class MyYAxisValueFormatter implements YAxisValueFormatter {
		private DecimalFormat mFormat;
		
		public MyYAxisValueFormatter() {
			mFormat = new DecimalFormat("###0.00");
		}
		
		@Override
		public String getFormattedValue(float value, YAxis yAxis) {
			return mFormat.format(value);
		}
	}	
	
}
