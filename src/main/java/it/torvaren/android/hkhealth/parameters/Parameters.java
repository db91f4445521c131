/*
 * Serves the fixed configuration for each ParameterID from a static HashMap built on first use.
 * getParameter calls init when the map is still null, and init registers a Parameter with alert
 * limits, mandatory flag and measure units for each listed id, so callers need no setup call. The
 * returned Parameter objects are the stored ones, so changing their unit lists changes what every
 * later lookup sees.
 */
package it.torvaren.android.hkhealth.parameters;

import java.util.HashMap;

public class Parameters {

    /**
     * Null until the first getParameter call; only init assigns it.
     */
    private static HashMap<ParameterID, Parameter> parameters;

    public static Parameter getParameter(ParameterID id){

        if(parameters==null) {
            init();
        }

        // Ids that init never registers, such as Send, return null, and so does a null id. For
        // example, Ft4 returns limits 0 and Float.MAX_VALUE with the units pg/ml and then ng/dl,
        // in that order.
        return parameters.get(id);

    }

    private static void init(){

        parameters= new HashMap<ParameterID, Parameter>();

        // Reused for each block. Every block creates a new Parameter, so reassigning tmp leaves
        // the earlier map entries untouched.
        Parameter tmp=null;

        //GLICEMIA

        tmp = new Parameter(ParameterID.Glycemia,0, 600,true);
        tmp.addMeasureUnit(new MeasureUnit("mg/dl",3,0));
        // The key comes from the Parameter's own id, so the enum value given to the constructor
        // decides which slot is filled.
        parameters.put(tmp.getId(),tmp);

        // Each Range_ entry is a separate Parameter with its own limits, here 101 and 151, and its
        // own MeasureUnit instance.
        tmp = new Parameter(ParameterID.Range_Glycemia,101,151,false);
        tmp.addMeasureUnit(new MeasureUnit("mg/dl",3,0));
        parameters.put(tmp.getId(),tmp);
        
        //PRESSIONE

        tmp = new Parameter(ParameterID.Sistolic,0, 300,true);
        tmp.addMeasureUnit(new MeasureUnit("mmHg",3,0));
        parameters.put(tmp.getId(),tmp);

        tmp = new Parameter(ParameterID.Diastolic,0, 180,true);
        tmp.addMeasureUnit(new MeasureUnit("mmHg",3,0));
        parameters.put(tmp.getId(),tmp);

        tmp = new Parameter(ParameterID.Frequency,0, 300,true);
        tmp.addMeasureUnit(new MeasureUnit("bpm",3,0));
        parameters.put(tmp.getId(),tmp);

        tmp = new Parameter(ParameterID.Range_Sistolic,128,150,false);
        tmp.addMeasureUnit(new MeasureUnit("mmHg",3,0));
        parameters.put(tmp.getId(),tmp);

        tmp = new Parameter(ParameterID.Range_Diastolic,60,86,false);
        tmp.addMeasureUnit(new MeasureUnit("mmHg",3,0));
        parameters.put(tmp.getId(),tmp);

        tmp = new Parameter(ParameterID.Range_Frequency,55, 120,true);
        tmp.addMeasureUnit(new MeasureUnit("bpm",3,0));
        parameters.put(tmp.getId(),tmp);
        
        //ANALISI

        tmp = new Parameter(ParameterID.Ft4,0, Float.MAX_VALUE,true);
        tmp.addMeasureUnit(new MeasureUnit("pg/ml",3,1));
        // A second unit is appended after pg/ml, which gives Ft4 a two-element list with pg/ml at
        // index 0.
        tmp.addMeasureUnit(new MeasureUnit("ng/dl",1,1));
        parameters.put(tmp.getId(),tmp);

        tmp = new Parameter(ParameterID.Atpo,0, Float.MAX_VALUE,false);
        tmp.addMeasureUnit(new MeasureUnit("UI/ml",5,1));
        parameters.put(tmp.getId(),tmp);

        tmp = new Parameter(ParameterID.Tsh,0, Float.MAX_VALUE,true);
        tmp.addMeasureUnit(new MeasureUnit("µUI/ml",3,2));
        tmp.addMeasureUnit(new MeasureUnit("mUI/L",1,1));
        parameters.put(tmp.getId(),tmp);
        
        //PULSOXIMETRO

        tmp = new Parameter(ParameterID.Saturation,0, 100,true);
        tmp.addMeasureUnit(new MeasureUnit("%",2,1));
        parameters.put(tmp.getId(),tmp);

        // Frequency was already put above, and HashMap.put replaces that entry with this new
        // Parameter. The new one has the same limits, 0 and 300, and one bpm unit, so lookups
        // return identical values.
        tmp = new Parameter(ParameterID.Frequency,0, 300,true);
        tmp.addMeasureUnit(new MeasureUnit("bpm",3,0));
        parameters.put(tmp.getId(),tmp);

        tmp = new Parameter(ParameterID.Pulsox_Saturation,0, 100,true);
        tmp.addMeasureUnit(new MeasureUnit("%",2,1));
        parameters.put(tmp.getId(),tmp);

        tmp = new Parameter(ParameterID.Pulsox_Frequency,0, 300,true);
        tmp.addMeasureUnit(new MeasureUnit("bpm",3,0));
        parameters.put(tmp.getId(),tmp);

        tmp = new Parameter(ParameterID.Pulsox_Range_Saturation,70,97,true);
        tmp.addMeasureUnit(new MeasureUnit("%",2,1));
        parameters.put(tmp.getId(),tmp);

        tmp = new Parameter(ParameterID.Pulsox_Range_Frequency,30, 250,true);
        tmp.addMeasureUnit(new MeasureUnit("bpm",3,0));
        parameters.put(tmp.getId(),tmp);
        
        //PESO
        tmp = new Parameter(ParameterID.Weight,0, 100,true);
        tmp.addMeasureUnit(new MeasureUnit("Kg",3,2));
        parameters.put(tmp.getId(),tmp);

        // Range_Weight spans 60 to 80 and uses the same Kg unit, with 3 and 2, as Weight.
        tmp = new Parameter(ParameterID.Range_Weight,60,80,false);
        tmp.addMeasureUnit(new MeasureUnit("Kg",3,2));
        parameters.put(tmp.getId(),tmp);

        //TRACKER
        tmp = new Parameter(ParameterID.Tracker_Step,0, 1000,true);
        tmp.addMeasureUnit(new MeasureUnit("n",3,0));
        parameters.put(tmp.getId(),tmp);

        tmp = new Parameter(ParameterID.Tracker_Dist,0, 1000,false);
        tmp.addMeasureUnit(new MeasureUnit("Km",4,0));
        parameters.put(tmp.getId(),tmp);

        tmp = new Parameter(ParameterID.Tracker_Kcal,0, 2000,false);
        tmp.addMeasureUnit(new MeasureUnit("Kcal",4,0));
        parameters.put(tmp.getId(),tmp);

        tmp = new Parameter(ParameterID.Tracker_Range_Step,0, 1000,true);
        tmp.addMeasureUnit(new MeasureUnit("n",3,0));
        parameters.put(tmp.getId(),tmp);

        tmp = new Parameter(ParameterID.Tracker_Range_Dist,0, 1000,false);
        tmp.addMeasureUnit(new MeasureUnit("Km",4,0));
        parameters.put(tmp.getId(),tmp);

        tmp = new Parameter(ParameterID.Tracker_Range_Kcal,0, 2000,false);
        tmp.addMeasureUnit(new MeasureUnit("Kcal",4,0));
        parameters.put(tmp.getId(),tmp);
    }

}
