/*
 * Lets a client pick the server's device. onCreate fills the paired list at once, the scan button
 * starts discovery, and the receiver appends devices found as broadcasts arrive. Both lists share
 * one click listener, which reads the address from the row text. The receiver is registered in
 * onCreate and unregistered in onDestroy, and discovery is cancelled both on a pick and on
 * destroy.
 */
package neves.project.taiwanmahjongdemo;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Set;

/**
 * Lists the paired devices and, after the scan button, the devices found. Picking a device
 * returns its address as EXTRA_DEVICE_ADDRESS with RESULT_OK; leaving returns RESULT_CANCELED.
 * Device rows read "name\naddress"; the "none" rows have no address and pick nothing.
 */
public class DeviceListActivity extends Activity {
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter m_btAdapter;
	private ArrayAdapter<String> m_pairedDevicesArrayAdapter;
	private ArrayAdapter<String> m_newDevicesArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// Set before anything else, so that any exit other than a pick (Back, destroy) returns the
		// cancelled result.
		setResult(Activity.RESULT_CANCELED);

		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDiscovery();
				// The button is hidden after one press, so a scan is started only once from here.
				v.setVisibility(View.GONE);
			}
		});

		m_pairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		m_newDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(m_pairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(m_deviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(m_newDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(m_deviceClickListener);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered before any scan can start, so no ACTION_FOUND broadcast is missed; onDestroy
		// must unregister it.
		registerReceiver(m_receiver, filter);

		m_btAdapter = BluetoothAdapter.getDefaultAdapter();

		Set<BluetoothDevice> pairedDevices = m_btAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				m_pairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		}
		else {
			// With no paired devices the list still gets a row, but it has no newline, so the
			// click listener ignores it.
			m_pairedDevicesArrayAdapter.add(getText(R.string.none_paired).toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discovery is adapter-wide and outlives this activity, so it is stopped here.
		m_btAdapter.cancelDiscovery();
		unregisterReceiver(m_receiver);
	}

	private void doDiscovery() {
		setTitle(R.string.scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

		// Cancelling a running scan first makes startDiscovery begin a fresh one.
		if (m_btAdapter.isDiscovering()) {
			m_btAdapter.cancelDiscovery();
		}
		m_btAdapter.startDiscovery();
	}

	private AdapterView.OnItemClickListener m_deviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String info = (String) parent.getItemAtPosition(position);
			// Rows are "name\naddress", so the address is the text after the last newline; the
			// "none" rows have none and return at once.
			int newLine = info.lastIndexOf('\n');
			if (newLine < 0) {
				return;
			}
			// Stops the scan before returning, so the connect that follows the result does not
			// compete with discovery.
			m_btAdapter.cancelDiscovery();

			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(newLine + 1));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * Adds each device found that is not paired, and the "none found" row when a scan found none.
	 */
	private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are already in the paired list, so they are skipped here to avoid
				// listing them twice.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					m_newDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
				}
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setTitle(R.string.select_device);
				// Only an empty scan gets the "none found" row; a scan that found devices leaves
				// the list as it is.
				if (m_newDevicesArrayAdapter.getCount() == 0) {
					m_newDevicesArrayAdapter.add(getText(R.string.none_found).toString());
				}
			}
		}
	};
}
