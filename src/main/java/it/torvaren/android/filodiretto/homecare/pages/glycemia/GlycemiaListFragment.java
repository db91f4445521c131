/*
 * Lists a patient's stored glycemia readings and lets the user send or delete selected rows, open
 * a detail dialog for a tapped row, or go back. The generic list handling is inherited from
 * MeasureListBaseFragment, which this class supplies with a GlycemiaDataSource and a
 * GlycemiaListAdapter through the two factory overrides. After setup and after every button press,
 * it refreshes a line showing the latest reading, taken from GlycemiaInstrumentFragment.
 */
package it.torvaren.android.filodiretto.homecare.pages.glycemia;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.MeasureInfo;
import it.torvaren.android.filodiretto.homecare.MeasureResult;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.ResultsDialog;
import it.torvaren.android.hkhealth.MeasureListBaseFragment;
import it.torvaren.android.hkhealth.db.Glycemia;
import it.torvaren.android.hkhealth.db.GlycemiaDataSource;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.parameters.ParameterID;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Hashtable;

public class GlycemiaListFragment extends MeasureListBaseFragment<Glycemia, GlycemiaDataSource, GlycemiaListAdapter>
        implements View.OnClickListener {
    public static long ID(){return Utility.hashlong("GLYCEMIALIST");}

    public GlycemiaListFragment() {layout_2 = R.layout.fragment_instr_glycemia_list;}
    public static String helpHtml(){return "help-latestmeasures-single";}
    /**
     * Left empty, since every view lookup and listener binding happens in onActivityCreated.
     */
    @Override
    public void onCreateView(View view) {}


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lvList = (ListView) findViewById(R.id.LV_glyc_list);
        // The list and the send, delete and back buttons all use this fragment as their listener;
        // send and delete are kept in inherited fields, while back is kept only locally.
        lvList.setOnItemClickListener(this);

        bListSend = (Button) findViewById(R.id.B_glyc_list_send);
        bListSend.setOnClickListener(this);
        bListDelete = (Button) findViewById(R.id.B_glyc_list_delete);
        bListDelete.setOnClickListener(this);
        Button back = (Button) findViewById(R.id.B_glyc_list_back);
        back.setOnClickListener(this);

        updateLastMeasure();
    }

    @Override
    public void onClick(View v) {
        // Send and Delete go to the inherited mngClick with a ParameterID. The last-measure line
        // is then refreshed so it shows any change; this refresh also runs for the back button,
        // before the page is left.
        if(v.getId()==R.id.B_glyc_list_send) mngClick(ParameterID.Send);
        if(v.getId()==R.id.B_glyc_list_delete) mngClick(ParameterID.Delete);

        this.updateLastMeasure();

        if(v.getId()==R.id.B_glyc_list_back){mainActivity.onBackPressed();}
    }

    @Override
    protected GlycemiaDataSource getNewDatasource() { return new GlycemiaDataSource(mainActivity);  }

    @Override
    protected GlycemiaListAdapter getNewAdapter() {
        return new GlycemiaListAdapter(mainActivity, list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // The base toggles the row's selection, which is what enables Send and Delete.
        super.onItemClick(parent, v, pos, id);

        // The record is read from the row view's tag rather than looked up by pos, so this depends
        // on each row having been tagged with its Glycemia.
        Glycemia record = (Glycemia) v.getTag();

        MeasureResult[] result = new MeasureResult[1];
        // Alert limits come from the activity-wide range table under key G_G; the dialog gets one
        // result line plus two info rows, therapy and meal.
        Hashtable<String, Parameter2> rangeTable = (Hashtable) mainActivity.get("RANGETABLE");
        result[0] = new MeasureResult("Glicemia (mg/dL)", Float.valueOf(record.getValue()),
                rangeTable.get("G_G").getAlertLimitInf(), rangeTable.get("G_G").getAlertLimitSup(), 0);

        MeasureInfo[] info = new MeasureInfo[]{
                new MeasureInfo("Terapia", record.getMed()),
                new MeasureInfo("Pasto", record.getMeal())
        };
        ResultsDialog dialog=new ResultsDialog(mainActivity,"Glicemia",
                Functions.parseIfManInstrCode(record.getInstr()), Utility.datetimeFromIso(record.getDateMis()), result, 0,
                info, record.getNote());
        dialog.show();
    }

    private void updateLastMeasure(){
        TextView lastmeasure = (TextView) findViewById(R.id.TV_glyc_list_last);
        // Copies only the text of the newest reading for this patient, as
        // GlycemiaInstrumentFragment formats it.
        lastmeasure.setText(GlycemiaInstrumentFragment.getLastMeasure(mainActivity, getPatientEmail()).getText());
    }

}
