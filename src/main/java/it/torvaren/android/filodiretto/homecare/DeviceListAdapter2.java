package it.torvaren.android.filodiretto.homecare;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Device list of the measure pages: one row a device, with name, address and a button, ASSOCIA
 * for a device to pair and SELEZIONA for a bonded one. The list is the caller's own; it may be set
 * after the adapter is attached.
 */
public class DeviceListAdapter2 extends BaseAdapter {

	public interface OnDeviceButtonClickListener extends DeviceListAdapter.OnDeviceButtonClickListener {
	}

	private Context context;
	private ArrayList<BluetoothDeviceItem> data;
	private OnDeviceButtonClickListener listener;

	public DeviceListAdapter2(Context context) {
		this.context = context;
	}

	public void setListener(OnDeviceButtonClickListener listener) {
		this.listener = listener;
	}

	public void setData(ArrayList<BluetoothDeviceItem> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.list_item_device, parent, false);
		BluetoothDeviceItem item = data.get(position);
		((TextView) view.findViewById(R.id.TV_listitem_device_name)).setText(item.getName());
		((TextView) view.findViewById(R.id.TV_listitem_device_address)).setText(item.getAddress());
		Button button = (Button) view.findViewById(R.id.B_listitem_device);
		button.setText(item.isBonded() ? "SELEZIONA" : "ASSOCIA");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDeviceButtonClick(position);
			}
		});
		return view;
	}

	/**
	 * One listed device; item is null for a device known only by its address.
	 */
	public class BluetoothDeviceItem {
		private String name;
		private String address;
		private BluetoothDevice item;
		private boolean bonded;

		public BluetoothDeviceItem setName(String name) {
			this.name = name;
			return this;
		}

		public BluetoothDeviceItem setAddress(String address) {
			this.address = address;
			return this;
		}

		public BluetoothDeviceItem setItem(BluetoothDevice item) {
			this.item = item;
			return this;
		}

		public BluetoothDeviceItem setBonded(boolean bonded) {
			this.bonded = bonded;
			return this;
		}

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		public BluetoothDevice getItem() {
			return item;
		}

		public boolean isBonded() {
			return bonded;
		}

		/**
		 * True when the list already holds a device with this address.
		 */
		public boolean isAlreadyIn(ArrayList<BluetoothDeviceItem> list) {
			for (BluetoothDeviceItem other : list) {
				if (other.getAddress().equals(address))
					return true;
			}
			return false;
		}
	}
}
