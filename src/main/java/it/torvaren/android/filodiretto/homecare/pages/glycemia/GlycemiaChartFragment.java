/*
 * Draws every stored glycemia reading for the current patient as a single line chart and shows the
 * latest measurement text. onActivityCreated sets up the title, background and back button, then
 * calls drawChart and updateLastMeasure. Each chart point carries its Glycemia record, so
 * onValueSelected can open a ResultsDialog for a tapped point. That dialog checks the value
 * against the alert limits in the "G_G" entry of the activity's range table.
 */
package it.torvaren.android.filodiretto.homecare.pages.glycemia;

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
import it.torvaren.android.hkhealth.db.Glycemia;
import it.torvaren.android.hkhealth.db.GlycemiaDataSource;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.util.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GlycemiaChartFragment extends BaseFragment implements OnChartValueSelectedListener 
{
	/**
	 * Index of the glycemia data set in the chart's data. Because it is a final int set to a
	 * constant, it can serve as a case label in onValueSelected.
	 */
	private final int GLYC_SETINDEX = 0;
	
	public static long ID() {
		return Utility.hashlong("GLYCEMIACHART");
	}
	public GlycemiaChartFragment() 
	{
		layout_2 = R.layout.fragment_chart;
	}
	public static String helpHtml() {
		return "help-chart-single";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		

		//GRAPHIC LAYOUT
		TextView title = (TextView)findViewById(R.id.TV_chart_title);
		title.setText("GLICEMIA");
		LinearLayout mybg = (LinearLayout)findViewById(R.id.LL_chart_bg);
		mybg.setBackgroundResource(R.drawable.strum_glicemia);
		Button btn_back = (Button)findViewById(R.id.B_chart_back);
		btn_back.setOnClickListener(this);
		drawChart();
		updateLastMeasure();
		
	}
	
	@Override
	public void onClick(View v) 
	{
		// Only the back button is registered with this listener. It goes back through the
		// activity.
		if(v.getId() == R.id.B_chart_back)
			mainActivity.onBackPressed();
	}

	public void drawChart()
	{
    	LineChart chart = (LineChart)findViewById(R.id.LC_chart);

		GlycemiaDataSource pDS = new GlycemiaDataSource(mainActivity);
		// Records are plotted in the order getAllRecords returns them. Point x positions are list
		// indexes, not times.
		List<Glycemia> pRecords = pDS.getAllRecords(getPatientEmail());

	    ArrayList<Entry> valsGlyc = new ArrayList<Entry>();
	    ArrayList<String> xVals = new ArrayList<String>();   

	    int x = 0;
	    for(Glycemia r : pRecords)
	    {
		    // The record is stored as the Entry's data object. onValueSelected casts it back to
		    // Glycemia to read date, therapy, meal, instrument and note.
		    valsGlyc.add(new Entry(Float.valueOf(r.getValue()), x, r));
		    // One x label per record, so labels and points stay aligned by index.
		    xVals.add(Functions.formatDateForChart(r.getDateMis()));    	    
	    	x++;
	    }

	    LineDataSet setGlyc = new LineDataSet(valsGlyc, "Glicemia (mg/dL)");
	    setGlyc.setColor(getResources().getColor(R.color.chart_color1));
	    setGlyc.setCircleColor(getResources().getColor(R.color.chart_color1));
	    
	    ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
	    
	    // The set is added at GLYC_SETINDEX, so the listener's dataSetIndex for these points
	    // equals that constant.
	    dataSets.add(GLYC_SETINDEX, setGlyc);
	    
	    LineData data = new LineData(xVals, dataSets);
	    
	    chart.setData(data);

	    // Hides per-point value labels. Values stay reachable by tapping a point.
	    data.setDrawValues(false);

	    chart.setDescription(""); //REMOVE DEFAULT DESCRIPTION
	    
	    Legend legend = chart.getLegend();
	    legend.setTextSize(Float.valueOf(mainActivity.getResources().getDimensionPixelSize(R.dimen.chart_text_size_legend)));
	    legend.setFormSize(Float.valueOf(mainActivity.getResources().getDimensionPixelSize(R.dimen.chart_text_size_legendform)));
	    legend.setForm(Legend.LegendForm.CIRCLE);
	    

	    XAxis axis = chart.getXAxis();
	    // Keeps the first and last x labels inside the chart's bounds.
	    axis.setAvoidFirstLastClipping(true);
	    axis.setPosition(XAxis.XAxisPosition.BOTTOM);
	    axis.setTextSize(Float.valueOf(mainActivity.getResources().getDimensionPixelSize(R.dimen.chart_text_size_axis)));
	    YAxis yaxisl = chart.getAxisLeft();
	    yaxisl.setTextSize(Float.valueOf(mainActivity.getResources().getDimensionPixelSize(R.dimen.chart_text_size_axis)));
	    YAxis yaxisr = chart.getAxisRight();
	    yaxisr.setTextSize(Float.valueOf(mainActivity.getResources().getDimensionPixelSize(R.dimen.chart_text_size_axis)));	    

	    
	    
	    // Both y axes get the integer formatter, so the two sides show matching labels.
	    yaxisl.setValueFormatter(new MyYAxisValueFormatter());
	    yaxisr.setValueFormatter(new MyYAxisValueFormatter());
	    
	    chart.setTouchEnabled(true);
	    
	    chart.setOnChartValueSelectedListener(this);
	    
	    // invalidate redraws the chart with the data and styling set above.
	    chart.invalidate(); // refresh
	}
	
	public void updateLastMeasure()
	{
		TextView title = (TextView)findViewById(R.id.TV_chart_title);
		// Sets the title again, so this method also works when called without onActivityCreated.
		title.setText("GLICEMIA");
		TextView lastmeasure = (TextView)findViewById(R.id.TV_chart_last);
		lastmeasure.setText(GlycemiaInstrumentFragment.getLastMeasure(mainActivity, getPatientEmail()).getText());
	}




	
	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) 
	{
		String title = "";
		Glycemia record = (Glycemia)e.getData();
		
		String date = Utility.datetimeFromIso(record.getDateMis());
		MeasureResult results[] = new MeasureResult[1];
		MeasureInfo[] info = new MeasureInfo[2];
		// The range table comes from the activity under "RANGETABLE". Its "G_G" entry supplies the
		// lower and upper alert limits for the single result.
		Hashtable<String, Parameter2> rangeTable = (Hashtable<String, Parameter2>) mainActivity.get("RANGETABLE");

		switch(dataSetIndex)
		{
			case GLYC_SETINDEX:			
				title = "Glicemia";
				// e.getVal() is the plotted float, the same value drawn on the chart for this
				// record.
				results[0] = new MeasureResult("Valore (mg/dL)", e.getVal(), rangeTable.get("G_G").getAlertLimitInf(), rangeTable.get("G_G").getAlertLimitSup(), 0);
				info[0] = new MeasureInfo("Terapia", record.getMed());
				info[1] = new MeasureInfo("Pasto", record.getMeal());
			break;
		}

		// The instrument code goes through Functions.parseIfManInstrCode before display. The date
		// is the record's ISO datetime converted by Utility.datetimeFromIso.
		ResultsDialog dialog = new ResultsDialog(mainActivity, title, Functions.parseIfManInstrCode(record.getInstr()), date, results, 0, info, record.getNote());
		dialog.show();
	}

	@Override
	public void onNothingSelected() 
	{
	}
	
	
	private class MyYAxisValueFormatter implements YAxisValueFormatter
	{
	    private DecimalFormat mFormat;
	    public MyYAxisValueFormatter() {
	        // The "###0" pattern shows no decimals, so an axis value of 105.6 is labelled "106".
	        mFormat = new DecimalFormat("###0");
	    }

		@Override
		public String getFormattedValue(float value, YAxis yAxis) 
		{
			return mFormat.format(value);		
		}
	}

}
