/*
 * Base for manual-entry fragments. It keeps a date field and an optional time field on the form,
 * and opens date and time pickers seeded from those fields' current text. A pick that would land
 * after the present moment is refused: the date listener resets both fields to now, and the time
 * listener leaves the old value. The time check reads the date field, so the date must already be
 * filled when a time is picked. It also offers a dialog that lists a parameter's measure units and
 * passes the chosen one to a listener, and it routes confirmation alerts to sendData or back to
 * the numpad.
 */
package it.torvaren.android.hkhealth;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import it.torvaren.android.hkhealth.db._BaseDataSource;
import it.torvaren.android.hkhealth.db._BaseRecord;
import it.torvaren.android.hkhealth.interfaces.IAlertDialogCloseListener;
import it.torvaren.android.hkhealth.interfaces.IMeasureUnitSelectListener;
import it.torvaren.android.hkhealth.parameters.MeasureUnit;
import it.torvaren.android.hkhealth.parameters.ParameterID;
import it.torvaren.android.hkhealth.parameters.Parameters;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Calendar;
import java.util.Date;

public abstract class ManualInputBaseFragment<T extends _BaseRecord, U extends _BaseDataSource<T>, V> extends InputBaseFragment<T, U, V> implements IAlertDialogCloseListener {
	protected static final int MENU_SHOW_DATA = 0;
	protected static final int MENU_USE_DEVICE = 1;

	protected DatePickerDialog datePickerDialog;
	protected TimePickerDialog timePickerDialog;
	protected EditText etDate, etTime;
	protected LinearLayout llPatient;
	protected TextView tvPatient;
	protected Button bSend;
	private Date currentDate = null;
	private Date currentDatetime = null;
	private Date pickedDate = null;
	private Date pickedDatetime = null;

	/**
	 * Sets the date and, on forms that have one, the time to now; etTime may be null, but etDate,
	 * llPatient and bSend must exist. syncMenu runs last, so the menu reflects the new send-button
	 * state.
	 */
	protected void resetForm(boolean isMeasured) {
		llPatient.setVisibility(View.GONE);
		Calendar c = Calendar.getInstance();
		if (etTime != null) {
			etTime.setText(Utility.getStringFromCalendar(c, "HH:mm"));
		}
		etDate.setText(Utility.getStringFromCalendar(c, "dd/MM/yyyy"));
		if (isMeasured) {
			bSend.setEnabled(true);
		} else {
			bSend.setEnabled(false);
		}
		mainActivity.syncMenu();

	}

	
	/**
	 * Each call builds a new title-less dialog from R.layout.dialog_mu, filled with the measure
	 * units of the given parameter. The listener receives the unit's description and its integer
	 * and decimal digit limits, and only then is the dialog dismissed.
	 */
	protected void showUMDialog(final ParameterID parameterID, final IMeasureUnitSelectListener listener) {

		final Dialog d = new Dialog(mainActivity);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dialog_mu);

		ListView lv = (ListView) d.findViewById(R.id.LV_dialog_mu);
		MeasureUnitAdapter muAdapter = new MeasureUnitAdapter(mainActivity, Parameters.getParameter(parameterID).getMeasureUnits());
		lv.setAdapter(muAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// With simple_list_item_1 the row is itself the text1 TextView, so this reads the
				// tag MeasureUnitAdapter.getView set on it. A null tag leaves the dialog open.
				MeasureUnit mu = (MeasureUnit) view.getTag();
				if (mu != null) {
					listener.onMeasureUnitSelected(parameterID, mu.getDescr(), mu.getMaxInt(), mu.getMaxDec());
					d.dismiss();
				}
			}
		});

		d.show();
	}

	
	
	/**
	 * Applies the picked hour and minute to today's date and runs isTimeValid, which only compares
	 * the time against now when the date field holds today. Example: at 14:30 today, picking 15:00
	 * is after now, so a toast is shown and etTime keeps its old text.
	 */
	protected TimePickerDialog.OnTimeSetListener mTimeSetListener =
	new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String sTime;


	    	Calendar c=Calendar.getInstance();
    		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
    		c.set(Calendar.MINUTE, minute);
    		if (!isTimeValid(c)) {
    			showToast("Non consentito selezionare data/ora futura");
    		} else {
    			sTime = Utility.getStringFromCalendar(c,"HH:mm");
    			etTime.setText(sTime);
    		}
		}
	};
	
	/**
	 * Combines the picked day with the HH:mm in the time field, or midnight when that field is
	 * empty. If the result is later than now, or the time field exists but is empty, both fields
	 * are reset to now. On forms without a time field the date is always accepted, and the
	 * picker's max date is the only bound. Example: with 23:00 in the time field, picking today at
	 * 22:00 resets both fields to 22:00 and shows a toast.
	 */
	protected DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
			    @Override
			    public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
					Calendar c=Calendar.getInstance();
					Calendar cNow = Calendar.getInstance();
					int h,m;
					h = m=0;
					String selTime = etTime != null ? etTime.getText().toString() : "";
					
					if (etTime != null && !selTime.equals("")) {
						String[] t = selTime.split(":");
						h=Integer.valueOf(t[0]) ;
						m=Integer.valueOf(t[1]) ;
					}
					// monthOfYear is zero-based, just like Calendar.MONTH, so it passes straight
					// through. Seconds and milliseconds stay those of now, from getInstance.
					c.set(year, monthOfYear, dayOfMonth, h, m);
					if (etTime != null && (c.after(cNow) || selTime.equals("")) ) {
						etDate.setText(Utility.getStringFromCalendar(cNow,"dd/MM/yyyy"));
						etTime.setText(Utility.getStringFromCalendar(cNow,"HH:mm"));
						showToast("Non consentito selezionare data/ora futura");
					} else {
					    etDate.setText(Utility.getStringFromCalendar(c,"dd/MM/yyyy"));
					}
			    }
			};	
			
			
			/**
			 * Joins the date text with the time text, using "00:00" when the form has no time
			 * field, through Utility.getDateTimeString with the dd/MM/yyyy date pattern.
			 */
			@Override
			protected String getDateMis() {
				String dateMis = Utility.getDateTimeString(
						etDate.getText().toString(),
						etTime != null ? etTime.getText().toString() : "00:00", 
						"dd/MM/yyyy");
				return dateMis;
			}
			
			/**
			 * Seeds the picker from the field only when it holds the full ten characters of
			 * dd/MM/yyyy; otherwise it uses today. The max date of now stops future days from
			 * being offered.
			 */
			protected void clickDate() {
				Calendar c;
				
				final String dt = etDate.getText().toString();
				if (dt.length() < 10 ) {
					c = Calendar.getInstance();
				} else {
					c = Utility.getCalFromString(dt,"dd/MM/yyyy");
				}

				int day = c.get(Calendar.DAY_OF_MONTH);
			    int month = c.get(Calendar.MONTH);
			    int year = c.get(Calendar.YEAR);

			    /** Create a new instance of DatePickerDialog */
					datePickerDialog = new DatePickerDialog(mainActivity, mDateSetListener, year, month, day);

			    datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
					// The deprecated Date constructor adds 1900 to the year and counts months from
					// zero, so this is 1 January 2000, local time.
					datePickerDialog.getDatePicker().setMinDate(new Date(100,0,1).getTime());
				datePickerDialog.show();
			}
		
			/**
			 * Seeds from the field when it holds at least the five characters of HH:mm, and
			 * otherwise from now; the final true selects the 24-hour clock.
			 */
			protected void clickTime() {
				Calendar c;
	    		final String dt = etTime.getText().toString();
	    		if (dt.length() < 5) {
	    			c=Calendar.getInstance();
	    		} else {
	    			c = Utility.getCalFromString(dt,"HH:mm");
	    		}
	    		int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
	    		int minute = c.get(Calendar.MINUTE);
				timePickerDialog = new TimePickerDialog(mainActivity, mTimeSetListener, hourOfDay, minute, true);
				timePickerDialog.show();
				
			}
			
			/**
			 * clear() zeroes every field, so only year, month and day are set and the result is
			 * today at local midnight, ready for an equality compare with the parsed date.
			 */
			private Date getCurrentOnlyDate() {
				Calendar cal = Calendar.getInstance();
				Calendar dt = Calendar.getInstance();
				dt.clear();
				dt.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				return dt.getTime();
			}

			/**
			 * A date after today is invalid, and a past date is valid whatever the time. For
			 * today, the picked time must not be after now. Example: the date field holds today, c
			 * is 18:00 and now is 17:59, so the result is false. The picked fields are refreshed
			 * only when the date text parses, and while pickedDate is still null the result is
			 * true.
			 */
			private boolean isTimeValid(Calendar c) {
				boolean valid = true;
				Calendar p = Utility.getCalFromString(etDate.getText().toString(),"dd/MM/yyyy");
				currentDate = getCurrentOnlyDate();
				currentDatetime = new Date();
				if (p != null) {
					pickedDate = p.getTime();
					pickedDatetime = c.getTime();
				}
				if (pickedDate != null) {
					if (pickedDate.compareTo(currentDate) == 0) {
						if (pickedDatetime.compareTo(currentDatetime) > 0 ) {
							valid = false ;
						}
					} else if (pickedDate.compareTo(currentDate) > 0 ) {
						valid = false;
					}					
				}
				return valid;
			}
			
			/**
			 * Commands are matched with contains, so any command containing "OK" counts as
			 * confirmation. An unconfirmed CHECK-VALUE reopens the numpad for re-entry, a
			 * confirmed CHECK-PATIENT sends the data, and PANIC_DIALOG is accepted with no action.
			 */
			@Override
			public void alertClosed(String tag, String command) {
				if (tag.equals("CHECK-VALUE")) {
					if (!command.contains("OK")) {
						showNumpad();
					}
				}
				if (tag.equals("CHECK-PATIENT")) {
					if (command.contains("OK")) {
						sendData();
					}
				}
				if (tag.equals("PANIC_DIALOG")) {
				}
			}
			/**
			 * Subclasses supply the numeric entry pad, which is reopened when a checked value is
			 * not confirmed.
			 */
			abstract protected void showNumpad();
}
