package neves.project.taiwanmahjongdemo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Bluetooth links of a multiplayer game, one per slot 0..3. A client has its link to the server
 * in slot 0; the server puts each accepted client in the first free slot and leaves the seating
 * (and refusing) to the game. Each slot reports to its handler on the main looper: 1 connected
 * (Bundle "device_name"), 2 one message (obj the bytes, arg1 their count), 4 the link was lost,
 * 5 connecting failed. A link closed here (disconnect, stop) reports nothing.
 *
 * On the wire each message is its length as a 4-byte int followed by its bytes, so messages
 * written back to back are read back one by one.
 */
public class ConnectionService {
	private static final String NAME = "TaiwanMahjong";
	private static final UUID MY_UUID = UUID.fromString("6d1f0e58-3c2a-4b7e-9a55-0c4f7b2e91d3");

	private static final int MESSAGE_CONNECTED = 1;
	private static final int MESSAGE_READ = 2;
	private static final int MESSAGE_CONNECTION_LOST = 4;
	private static final int MESSAGE_CONNECT_FAILED = 5;

	private Handler[] m_handler = new Handler[4];
	private Connection[] m_connection = new Connection[4];
	private BluetoothServerSocket m_serverSocket = null;
	private Thread m_acceptThread = null;
	private BluetoothSocket m_connectSocket = null;

	public void setHandler(int index, Handler handler) {
		m_handler[index] = handler;
	}

	/**
	 * Server: listens on a thread until stopServerAccept or stop.
	 */
	public synchronized void start() {
		stopServerAccept();
		final BluetoothServerSocket serverSocket;
		try {
			serverSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
		}
		catch (IOException e) {
			return;
		}
		m_serverSocket = serverSocket;
		m_acceptThread = new Thread() {
			@Override
			public void run() {
				while (true) {
					BluetoothSocket socket;
					try {
						socket = serverSocket.accept();
					}
					catch (IOException e) {
						return;
					}
					if (!accepted(serverSocket, socket)) {
						return;
					}
				}
			}
		};
		m_acceptThread.start();
	}

	/**
	 * False once the server socket has been closed: the socket is then dropped.
	 */
	private synchronized boolean accepted(BluetoothServerSocket serverSocket, BluetoothSocket socket) {
		if (m_serverSocket != serverSocket) {
			closeQuietly(socket);
			return false;
		}
		for (int i = 0; i < 4; ++i) {
			if (m_connection[i] == null) {
				connected(i, socket, socket.getRemoteDevice());
				return true;
			}
		}
		closeQuietly(socket);
		return true;
	}

	/**
	 * Client: connects on a thread to the server in slot 0.
	 */
	public void connect(final BluetoothDevice device) {
		new Thread() {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					socket = device.createRfcommSocketToServiceRecord(MY_UUID);
					synchronized (ConnectionService.this) {
						m_connectSocket = socket;
					}
					BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
					socket.connect();
				}
				catch (IOException e) {
					synchronized (ConnectionService.this) {
						if (socket == null || m_connectSocket == socket) {
							m_connectSocket = null;
							closeQuietly(socket);
							m_handler[0].obtainMessage(MESSAGE_CONNECT_FAILED).sendToTarget();
						}
					}
					return;
				}
				synchronized (ConnectionService.this) {
					// stop() while connecting has closed the socket already.
					if (m_connectSocket == socket) {
						m_connectSocket = null;
						connected(0, socket, device);
					}
				}
			}
		}.start();
	}

	private synchronized void connected(int index, BluetoothSocket socket, BluetoothDevice device) {
		Connection connection = new Connection();
		connection.m_index = index;
		connection.m_socket = socket;
		try {
			connection.m_in = new DataInputStream(socket.getInputStream());
			connection.m_out = new DataOutputStream(socket.getOutputStream());
		}
		catch (IOException e) {
			closeQuietly(socket);
			m_handler[index].obtainMessage(MESSAGE_CONNECT_FAILED).sendToTarget();
			return;
		}
		m_connection[index] = connection;

		Message msg = m_handler[index].obtainMessage(MESSAGE_CONNECTED);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		msg.setData(bundle);
		msg.sendToTarget();

		connection.start();
	}

	public synchronized void write(byte[] buffer, int index) {
		Connection connection = m_connection[index];
		if (connection == null) {
			return;
		}
		try {
			connection.m_out.writeInt(buffer.length);
			connection.m_out.write(buffer);
			connection.m_out.flush();
		}
		catch (IOException e) {
			// The reading thread reports the lost link.
		}
	}

	public synchronized void writeAll(byte[] buffer) {
		for (int i = 0; i < 4; ++i) {
			write(buffer, i);
		}
	}

	public synchronized boolean hasConnectedClient() {
		for (int i = 0; i < 4; ++i) {
			if (m_connection[i] != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Closing the server socket ends a blocked accept; the links made stay.
	 */
	public synchronized void stopServerAccept() {
		if (m_serverSocket != null) {
			try {
				m_serverSocket.close();
			}
			catch (IOException e) {
				e.hashCode();
			}
			m_serverSocket = null;
			m_acceptThread.interrupt();
			m_acceptThread = null;
		}
	}

	public synchronized void disconnect(int index) {
		Connection connection = m_connection[index];
		if (connection != null) {
			m_connection[index] = null;
			connection.close();
		}
	}

	public synchronized void stop() {
		stopServerAccept();
		if (m_connectSocket != null) {
			closeQuietly(m_connectSocket);
			m_connectSocket = null;
		}
		for (int i = 0; i < 4; ++i) {
			disconnect(i);
		}
	}

	/**
	 * Called by a reading thread whose link failed; only a link still in its slot reports it.
	 */
	private synchronized void lost(Connection connection) {
		if (m_connection[connection.m_index] == connection) {
			m_connection[connection.m_index] = null;
			connection.close();
			m_handler[connection.m_index].obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
		}
	}

	private static void closeQuietly(BluetoothSocket socket) {
		if (socket != null) {
			try {
				socket.close();
			}
			catch (IOException e) {
				e.hashCode();
			}
		}
	}

	/**
	 * One link and the thread reading its messages.
	 */
	private class Connection extends Thread {
		public int m_index;
		public BluetoothSocket m_socket;
		public DataInputStream m_in;
		public DataOutputStream m_out;

		@Override
		public void run() {
			try {
				while (true) {
					int length = m_in.readInt();
					byte[] buffer = new byte[length];
					m_in.readFully(buffer);
					m_handler[m_index].obtainMessage(MESSAGE_READ, length, -1, buffer).sendToTarget();
				}
			}
			catch (IOException e) {
				lost(this);
			}
		}

		/**
		 * The interrupt ends a read that closing the socket does not end.
		 */
		public void close() {
			closeQuietly(m_socket);
			interrupt();
		}
	}
}
