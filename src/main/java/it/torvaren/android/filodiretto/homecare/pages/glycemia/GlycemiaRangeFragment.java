/*
 * Shows the glycemia alert range from the shared range table and the patient's latest glycemia
 * reading, with a back button; the range is written once at setup, while the latest-reading line
 * is refreshed at setup and on every click.
 */
package it.torvaren.android.filodiretto.homecare.pages.glycemia;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Hashtable;

public class GlycemiaRangeFragment extends BaseFragment implements View.OnClickListener {
    public static long ID(){return Utility.hashlong("RANGEGLYCEMIA");}

    public static String helpHtml(){return "help-range-single";}


    public GlycemiaRangeFragment() { layout_2 = R.layout.fragment_instr_glycemia_range;}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Button back = (Button) findViewById(R.id.B_range_glycemia_back);
        back.setOnClickListener(this);

        // Expects the activity's RANGETABLE to hold a G_G entry; its lower and upper alert limits
        // are shown as "inf - sup" through Functions.formatNumber, with 0 as the second argument.
        Parameter2 glyc = ((Hashtable<String, Parameter2>) mainActivity.get("RANGETABLE")).get("G_G");
        TextView tv_glyc = (TextView) findViewById(R.id.TV_range_glyc);
        tv_glyc.setText(Functions.formatNumber(((Parameter2)glyc).getAlertLimitInf(),0)+" - "+Functions.formatNumber(((Parameter2)glyc).getAlertLimitSup(),0));

        update();
    }
    @Override
    public void onClick(View v) {
        // The inherited click handling runs first, then the text refresh, and only after that the
        // back navigation.
        super.onClick(v);
        update();

        if(v.getId()==R.id.B_range_glycemia_back){mainActivity.onBackPressed();}
    }

    private void update(){
        TextView lastmeasure = (TextView) findViewById(R.id.TV_range_glycemia_last);
        lastmeasure.setText(GlycemiaInstrumentFragment.getLastMeasure(mainActivity, getPatientEmail()).getText());
    }
}
