/*
 * Base for list screens of stored measurement records for the current patient. Each resume creates
 * a fresh data source and reloads the list, and a tap toggles the selection of the tapped record.
 * The send and delete buttons are enabled together, only while at least one record is selected.
 * mngClick asks for confirmation, and the confirmed alert either clears the send date of the
 * selected records and saves them, or deletes them, then reloads.
 */
package it.torvaren.android.hkhealth;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import it.torvaren.android.hkhealth.db._BaseDataSource;
import it.torvaren.android.hkhealth.db._BaseRecord;
import it.torvaren.android.hkhealth.interfaces.IAlertDialogCloseListener;
import it.torvaren.android.hkhealth.interfaces.IFragmentListener;
import it.torvaren.android.hkhealth.parameters.ParameterID;

import java.util.ArrayList;
import java.util.List;

public abstract class MeasureListBaseFragment<T extends _BaseRecord,U extends _BaseDataSource<T>,V extends BaseAdapter> extends BaseFragment implements IAlertDialogCloseListener, AdapterView.OnItemClickListener, IFragmentListener {
	protected ListView lvList;
	protected U datasource;
	protected List<T> list;
	protected Button bListDelete, bListSend;
	protected TextView tvHeaderDateSend;
	private V adapter;
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The data source must exist before fillData, which reads from it.
		datasource = getNewDatasource();
		fillData();
	}

	abstract protected V getNewAdapter();
	abstract protected U getNewDatasource();

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// Each row view's tag is expected to hold its record. Selection state lives on the record
		// objects, so notifyDataSetChanged is enough to redraw the rows.
		T record = (T) v.getTag();

		record.toggleSelected();
		adapter.notifyDataSetChanged();
		
		bListSend.setEnabled(countSelected() > 0);
		bListDelete.setEnabled(bListSend.isEnabled());
		
	}
	
	@Override
	public void refreshList() {
		fillData();		
	}


	@Override
	public void alertClosed(String tag, String command) {
		// For sending, the selected records are gathered first and updated in a second loop. For
		// deleting, removal by id runs while walking the in-memory list, which is only replaced by
		// the fillData call after the loop, so its indexes stay stable.
		if (command.contains("OK")) {
			if (tag.equals("SEND_CONFIRM")) {
				List<T> sendList = new ArrayList<T>();
				for (int i=0;i < list.size();i++) {
					if (list.get(i).isSelected()) {
						list.get(i).setDateSend(null);
						sendList.add(list.get(i));
					}
				}
				for (int i=0;i < sendList.size();i++) {
					datasource.updateRecord(sendList.get(i));
				}
				showToast(R.string.cant_resend);
				fillData();
			}
			if (tag.equals("DELETE_CONFIRM")) {
				for (int i=0;i < list.size();i++) {
					if (list.get(i).isSelected()) {
						datasource.deleteRecord(list.get(i).getId());
					}
				}
				fillData();				
			}
		}
			
	}

	/**
	 * Reloads the records for getPatientEmail() into list before getNewAdapter runs, so the new
	 * adapter sees them. Both buttons start disabled until a tap selects a record.
	 */
	protected void fillData() {

		list = datasource.getAllRecords(getPatientEmail());

		bListSend.setEnabled(false);
		bListDelete.setEnabled(false);
		if (tvHeaderDateSend != null)
			tvHeaderDateSend.setVisibility(View.VISIBLE);
		adapter = getNewAdapter();
		lvList.setAdapter(adapter);
	}
	protected int countSelected() {
		int nSel = 0;
		
		for (int i=0;i < list.size(); i++) {
			if (list.get(i).isSelected()) {
				nSel++;
			}
		}
		
		return nSel;
	}
	
	/**
	 * Does nothing when nothing is selected; otherwise this fragment receives the answer in
	 * alertClosed.
	 */
	protected void mngClick(ParameterID param) {
		int nSel = countSelected();
		if (nSel > 0) {
			listOperationMessage(param,nSel,this);
		}
	}
}
