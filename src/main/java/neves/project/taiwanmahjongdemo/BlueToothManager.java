package neves.project.taiwanmahjongdemo;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

/**
 * Turns Bluetooth on and starts the server or client side of a multiplayer game through the
 * game's activity; the activity's onActivityResult gets the answers (request codes 1, 3 and 4).
 * The adapter is taken in init, not in the constructor, since the game is made before its
 * activity.
 */
public class BlueToothManager {
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 3;
	private static final int REQUEST_DISCOVERABLE = 4;

	/**
	 * Time in ms the server screen counts down before it shows that the game can start.
	 */
	private static final long START_SERVER_DURATION = 10000;

	public BluetoothAdapter m_bluetoothAdapter = null;
	private Game m_game = null;
	private long m_startServerTime = 0;

	public void init(Game game) {
		m_game = game;
		m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			m_game.m_activity.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}
	}

	public boolean isEnabled() {
		return m_bluetoothAdapter.isEnabled();
	}

	public boolean isDiscoverable() {
		return m_bluetoothAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
	}

	public void startBlueToothAsServer() {
		Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		m_game.m_activity.startActivityForResult(discoverableIntent, REQUEST_DISCOVERABLE);
		m_startServerTime = System.currentTimeMillis();
	}

	public void startBlueToothAsClient() {
		Intent serverIntent = new Intent(m_game.m_activity, DeviceListActivity.class);
		m_game.m_activity.startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
	}

	/**
	 * 0 when no countdown runs.
	 */
	public long getStartServerDurationLeft() {
		if (m_startServerTime == 0) {
			return 0;
		}
		long left = START_SERVER_DURATION - (System.currentTimeMillis() - m_startServerTime);
		return left > 0 ? left : 0;
	}

	/**
	 * Leaves the connections to ConnectionService.
	 */
	public void stop() {
		m_startServerTime = 0;
		if (m_bluetoothAdapter != null) {
			m_bluetoothAdapter.cancelDiscovery();
		}
	}
}
