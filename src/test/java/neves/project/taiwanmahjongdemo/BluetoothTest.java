/*
 * Drives Bluetooth multiplayer from the main menu under Robolectric. Helpers tap through Start,
 * Multi and the Server or Client buttons, and answer the enable, discoverable and device-list
 * requests with receiveResult. In pair, a host and a joiner are linked by wire, whose pump threads
 * copy each socket's written bytes into the other's input, and both games then play on through
 * playUntil. Other tests play the far side themselves, writing length-prefixed messages with send
 * and reading the game's replies with read. Shared fields keep the adapter's shadow, the pump
 * threads and every Play so tearDown can stop them; server, hostSide and joinSide are set only by
 * pair.
 */
package neves.project.taiwanmahjongdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Bluetooth multiplayer from the app's start, with Robolectric's Bluetooth shadows as the radio:
 * two games joined through shadow sockets whose bytes pump threads carry, or one game and the
 * test playing the other side.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
	/**
	 * Address that join always picks from the device list, so every client connects to this one
	 * device.
	 */
	static final String HOST = "00:11:22:33:44:55";
	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	ShadowBluetoothAdapter radio = shadowOf(adapter);
	/**
	 * Every pump thread wire starts; each one is interrupted after the test.
	 */
	List<Thread> pumps = new ArrayList<Thread>();
	/**
	 * Each Play a test starts, including the one in the self-kong test, so tearDown can close
	 * every activity.
	 */
	List<Play> plays = new ArrayList<Play>();

	/**
	 * Set only by pair: the host's listening socket and the two ends of the host–joiner link that
	 * wire joins.
	 */
	ShadowBluetoothServerSocket server;
	BluetoothSocket hostSide;
	BluetoothSocket joinSide;

	@After
	public void tearDown() {
		// Interrupts every pump started during the test; they are daemon threads, so one still
		// blocked in read does not keep the JVM alive.
		for (Thread t : pumps) {
			t.interrupt();
		}
		// Closing the app stops Bluetooth, whatever of it was started.
		for (Play p : plays) {
			// pause, stop and destroy run the activity's lifecycle in order, as closing the app
			// would.
			p.controller.pause().stop().destroy();
		}
	}

	/** Start, normal mode, Multi. */
	Play multi() {
		Play p = new Play();
		plays.add(p);
		// Taps Start on the menu, and endAnimation idles one second so its animation ends before
		// the game screen takes taps; the next taps at the same x pick normal mode at y=130, then
		// Multi at y=170.
		p.tap(p.menu, 390, 106);
		p.endAnimation();
		p.tap(p.gameMain, 290, 130);
		p.tap(p.gameMain, 290, 170);
		return p;
	}

	/** From Multi with Bluetooth on: Server, made discoverable; the shadow of its server socket. */
	ShadowBluetoothServerSocket host(Play h) {
		// Lets one frame run after the Multi tap before Server is tapped at y=130.
		h.frames(1);
		h.tap(h.gameMain, 290, 130);
		Intent ask = shadowOf(h.activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, ask.getAction());
		// The scan mode is set before the result arrives, so the game finds the adapter
		// discoverable on RESULT_OK and reaches SERVER_STARTING with its accept countdown running.
		radio.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		shadowOf(h.activity).receiveResult(ask, Activity.RESULT_OK, null);
		assertEquals(Game.SERVER_STARTING, h.game.m_stage);
		assertTrue(h.game.m_blueToothManager.getStartServerDurationLeft() > 0);
		// The server socket is a private field of the connection service, so reflection reads it;
		// its shadow lets the test make devices connect with deviceConnected.
		return shadowOf((BluetoothServerSocket) ReflectionHelpers.getField(h.game.m_connectionService, "m_serverSocket"));
	}

	/** From Multi: Client, the host picked in the device list; the socket it connects with. */
	BluetoothSocket join(Play j) throws IOException {
		return join(j, false);
	}

	/** As join; a refused connection finds the host's socket closed. */
	BluetoothSocket join(Play j, boolean refused) throws IOException {
		j.frames(1);
		j.tap(j.gameMain, 290, 170);
		Intent list = shadowOf(j.activity).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListActivity.class.getName(), list.getComponent().getClassName());
		// The picked device is always HOST, named Host. The returned socket is the one the tests
		// feed and read as the host's end; with refused it is closed before the result arrives, so
		// the game's connect fails.
		BluetoothDevice host = device(HOST, "Host");
		BluetoothSocket s = host.createRfcommSocketToServiceRecord(UUID.randomUUID());
		if (refused) {
			s.close();
		}
		// Delivering the list's result with the HOST address makes the game start connecting to
		// that device.
		shadowOf(j.activity).receiveResult(list, Activity.RESULT_OK,
				new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, HOST));
		return s;
	}

	/** With Bluetooth on, joins from Multi and waits until the link to the host is up. */
	BluetoothSocket joined(Play j) throws IOException {
		BluetoothSocket s = join(j);
		// Waits up to 1500 frames for the connection service to report a connected link.
		until(j, () -> j.game.m_connectionService.hasConnectedClient());
		return s;
	}

	BluetoothDevice device(String address, String name) {
		BluetoothDevice d = adapter.getRemoteDevice(address);
		shadowOf(d).setName(name);
		return d;
	}

	/** Carries what each socket writes into the other. */
	void wire(BluetoothSocket a, BluetoothSocket b) {
		// One pump per direction: a's written bytes feed b's input, and b's feed a's.
		pump(shadowOf(a).getOutputStreamSink(), shadowOf(b).getInputStreamFeeder());
		pump(shadowOf(b).getOutputStreamSink(), shadowOf(a).getInputStreamFeeder());
	}

	void pump(final InputStream in, final OutputStream out) {
		Thread t = new Thread(() -> {
			byte[] buf = new byte[4096];
			try {
				// Copies until read returns -1 at end of stream; each chunk is flushed at once so
				// the far side's reader sees it without waiting for more.
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
					out.flush();
				}
			}
			catch (IOException e) {
				// An IOException, as when a test closes a feeder, ends the copy.
				e.hashCode();
			}
		});
		// Daemon, so a pump still blocked in read never keeps the test JVM from exiting.
		t.setDaemon(true);
		t.start();
		pumps.add(t);
	}

	static void until(Play p, BooleanSupplier done) {
		// Each pass sleeps about 2 ms of real time and idles 10 ms of looper time, stopping early
		// once done holds; the assert after the loop fails the test if it never did.
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			p.frames(1);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Messages framed as the service frames them, written to the game in one piece. */
	static void send(BluetoothSocket s, String... messages) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (String m : messages) {
			// Each message is a 4-byte big-endian length, then one byte per char, so "ab&" goes
			// out as 00 00 00 03 61 62 26.
			out.writeInt(m.length());
			out.writeBytes(m);
		}
		// All messages go into the feeder in one write, so the game may receive several frames in
		// a single read and must split them itself.
		shadowOf(s).getInputStreamFeeder().write(bytes.toByteArray());
		shadowOf(s).getInputStreamFeeder().flush();
	}

	/** The next message the game wrote to the socket; games write on the main thread, at once. */
	static String read(BluetoothSocket s) throws IOException {
		// Reads from the sink the game writes into. available() must be positive because a
		// blocking readInt on an empty sink would hang the test.
		DataInputStream in = new DataInputStream(shadowOf(s).getOutputStreamSink());
		assertTrue(in.available() > 0);
		// Mirror of send: a 4-byte length, then exactly that many bytes, decoded with the platform
		// charset.
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b);
	}

	/** A host and a joining game, joined and dealt, from Bluetooth off. */
	Play[] pair() throws IOException {
		// A fixed seed keeps the deal the same on every run.
		Game.m_random.setSeed(1);
		// Bluetooth starts off so that Multi asks to enable it; the radio is turned on before
		// RESULT_OK is delivered.
		radio.setEnabled(false);
		Play h = multi();
		Intent on = shadowOf(h.activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, on.getAction());
		radio.setEnabled(true);
		shadowOf(h.activity).receiveResult(on, Activity.RESULT_OK, null);
		server = host(h);
		// The joiner is a second activity in the same process, sharing the one shadow adapter.
		Play j = multi();
		// The host's end is the socket the shadow server hands out when a device named Joiner
		// connects; joinSide is the client's socket to HOST, and wire joins the two.
		hostSide = server.deviceConnected(device("66:77:88:99:AA:BB", "Joiner"));
		joinSide = join(j);
		wire(hostSide, joinSide);
		// Waits for each screen's lobby text, the host's naming Joiner and the joiner's waiting
		// line, before the host goes on.
		until(h, () -> Play.texts(h.gameMain).contains("Joiner 已準備"));
		until(j, () -> Play.texts(j.gameMain).contains("已連線，等候主機開始"));
		// The tap at y=215 ends accepting, as the zeroed countdown shows; the tap at y=130 after
		// it leads on until both games reach MAIN_GAME.
		h.tap(h.gameMain, 290, 215);
		assertEquals(0, h.game.m_blueToothManager.getStartServerDurationLeft());
		h.tap(h.gameMain, 290, 130);
		playUntil(h, j, Game.MAIN_GAME);
		return new Play[] {h, j};
	}

	/** Both play: the host as Play.step does, the joining player acting whenever its turn shows. */
	static void playUntil(Play h, Play j, int stage) {
		// At most 3000 rounds of one host step and one joiner step, ending once both games are in
		// the stage.
		for (int i = 0; i < 3000 && !(h.game.m_stage == stage && j.game.m_stage == stage); i++) {
			h.step();
			// The joiner's action timer is set to WAIT_TIME before each of its steps, so Play.step
			// acts on its turn whenever that turn shows.
			j.game.m_actionDurationLeft = Game.WAIT_TIME;
			j.step();
		}
		assertEquals(stage, h.game.m_stage);
		assertEquals(stage, j.game.m_stage);
	}

	/** The seat the joining game got, in the host's numbering. */
	static MahjongHand remoteSeat(Play[] p) {
		// m_serverHandIndex is the seat the joiner was given, in host numbering, so it indexes the
		// host's hands directly.
		return p[0].game.m_hand[p[1].game.m_serverHandIndex];
	}

	@Test
	public void hostTurnsBluetoothOnAndPlaysASetWithTheJoinedSeat() throws IOException {
		// A device connecting after the start must produce no failure toast, and after a full set
		// the joined seat must still be linked and have discarded.
		Play[] p = pair();
		// Start stopped the accepting: a late device is not even refused.
		server.deviceConnected(device("00:00:00:00:00:09", "Late"));
		playUntil(p[0], p[1], Game.END_SET);
		assertFalse(ShadowToast.showedToast("Failed to connect Late"));
		// A non-negative connection index means the seat is still played over the link; the
		// lost-link test shows it below zero once the AI takes over.
		assertTrue(remoteSeat(p).m_connectionIndex >= 0);
		assertTrue(remoteSeat(p).m_givePoolCount > 0);
	}

	@Test
	public void joiningGamePlaysInStepWithTheHost() throws IOException {
		Play[] p = pair();
		playUntil(p[0], p[1], Game.END_SET);
		Game h = p[0].game, j = p[1].game;
		for (int s = 0; s < 4; s++) {
			// The joiner numbers seats from its own place; serverIndexToClient maps each host seat
			// to the joiner's copy, and hand, discards, groups and win piece must match.
			MahjongHand a = h.m_hand[s], b = j.m_hand[j.serverIndexToClient(s)];
			assertEquals(Arrays.toString(Arrays.copyOf(a.m_hand, a.m_handCount)),
					Arrays.toString(Arrays.copyOf(b.m_hand, b.m_handCount)));
			assertEquals(a.m_givePoolCount, b.m_givePoolCount);
			assertEquals(a.m_groupCount, b.m_groupCount);
			assertEquals(a.m_winningResult.m_winPiece, b.m_winningResult.m_winPiece);
		}

		// Ending the game on the host must bring the joiner to GAMEOVER over the link.
		h.doGameOver();
		until(p[1], () -> j.m_stage == Game.GAMEOVER);
	}

	@Test
	public void lostLinkTurnsTheHostSeatIntoAnAiAndSendsTheJoinerToTheMenu() throws IOException {
		Play[] p = pair();
		MahjongHand seat = remoteSeat(p);
		// Closing both input feeders ends each side's reads, so both games see the link drop.
		shadowOf(hostSide).getInputStreamFeeder().close();
		shadowOf(joinSide).getInputStreamFeeder().close();
		// The host hands the lost seat to the AI (index below zero), and the joiner's stage goes
		// to -1 with the menu shown.
		until(p[0], () -> seat.m_connectionIndex < 0 && p[1].game.m_stage == -1);
		assertEquals(View.VISIBLE, p[1].menu.getVisibility());
		// With that seat now an AI, the host alone plays the set to its end.
		p[0].playUntil(Game.END_SET, 3000);
		assertEquals(Game.END_SET, p[0].game.m_stage);
	}

	@Test
	public void bluetoothLeftOffCancelledListAndFailedConnectGoBack() throws IOException {
		radio.setEnabled(false);
		Play p = multi();
		Intent on = shadowOf(p.activity).getNextStartedActivityForResult().intent;
		// Declining to enable Bluetooth leaves the play-mode choice showing.
		shadowOf(p.activity).receiveResult(on, Activity.RESULT_CANCELED, null);
		assertEquals(Game.SELECT_PLAY_MODE, p.game.m_stage);

		radio.setEnabled(true);
		// y=170 taps Multi again; after a frame the same y is Client, which opens the device list.
		p.tap(p.gameMain, 290, 170);
		p.frames(1);
		p.tap(p.gameMain, 290, 170);
		Intent list = shadowOf(p.activity).getNextStartedActivityForResult().intent;
		// Cancelling the list returns to the multi-mode choice.
		shadowOf(p.activity).receiveResult(list, Activity.RESULT_CANCELED, null);
		assertEquals(Game.SELECT_MULTI_MODE, p.game.m_stage);

		// A connect to a closed socket must end back at SELECT_MULTI_MODE.
		join(p, true);
		until(p, () -> p.game.m_stage == Game.SELECT_MULTI_MODE);
	}

	@Test
	public void deviceListReturnsOnlyARealDevice() {
		DeviceListActivity a = Robolectric.setupActivity(DeviceListActivity.class);
		ListView paired = (ListView) a.findViewById(R.id.paired_devices);
		ListView found = (ListView) a.findViewById(R.id.new_devices);
		// Position 0 of the paired list is not a device, so clicking it must leave the activity
		// open.
		paired.performItemClick(null, 0, 0);
		assertFalse(a.isFinishing());
		a.findViewById(R.id.button_scan).performClick();
		assertTrue(adapter.isDiscovering());
		// Discovery reports one device; after the finished broadcast and a looper idle, the found
		// list holds only that device.
		a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device(HOST, "Host")));
		a.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, found.getCount());
		// Picking it finishes with RESULT_OK and the device's address as the extra.
		found.performItemClick(null, 0, 0);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(HOST, shadowOf(a).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	}

	@Test
	public void backToBackMessagesArriveOneByOneBothWays() throws IOException {
		radio.setEnabled(true);
		Play j = multi();
		BluetoothSocket s = joined(j);
		// Two frames in one write: seat index 2, then current index 3. The host's seat 3 shows as
		// 1 for a joiner sitting at 2.
		send(s, Game.MESSAGE_ID_HAND_INDEX + "&2&", Game.MESSAGE_ID_CURR_INDEX + "&3&");
		until(j, () -> j.game.m_serverHandIndex == 2 && j.game.m_currPlayIndex == 1);
		// The first frame the game wrote carries its level.
		assertEquals(Game.MESSAGE_ID_INFO_FROM_CLIENT + "&" + j.game.m_gameData.m_level + "&", read(s));
		// Two sends in a row must come out as two separate frames, in order.
		j.game.sendMessageReadyFromClient(0);
		j.game.sendMessageWinFromClient(0);
		assertEquals(Game.MESSAGE_ID_READY_FROM_CLIENT + "&", read(s));
		assertEquals(Game.MESSAGE_ID_WIN_FROM_CLIENT + "&", read(s));
	}

	@Test
	public void serverSeatsThreeClientsAndRefusesAFourth() throws IOException {
		radio.setEnabled(true);
		Play h = multi();
		ShadowBluetoothServerSocket server = host(h);
		BluetoothSocket[] s = new BluetoothSocket[4];
		for (int i = 0; i < 4; i++) {
			// Four devices connect at once; with three seats open to clients, the fourth is
			// refused, as the toast for P3 shows.
			s[i] = server.deviceConnected(device("00:00:00:00:00:0" + i, "P" + i));
		}
		until(h, () -> ShadowToast.showedToast("Failed to connect P3"));
		// A few more frames let the seating finish before the seats are checked.
		h.frames(5);
		List<String> seated = new ArrayList<String>();
		for (int i = 1; i < 4; i++) {
			assertTrue(h.game.m_hand[i].m_connectionIndex >= 0);
			seated.add(h.game.m_hand[i].m_name);
		}
		// Sorted, because which seat each device gets is not fixed.
		Collections.sort(seated);
		assertEquals(Arrays.asList("P0", "P1", "P2"), seated);
		assertFalse(s[3].isConnected());
		assertTrue(s[0].isConnected());
	}

	@Test
	public void clientDecliningAWinTellsTheServer() throws IOException {
		radio.setEnabled(true);
		Play j = multi();
		BluetoothSocket s = joined(j);
		// Puts the joiner straight into a win check with the win button up; the tap at y=205
		// declines it.
		j.game.m_stage = Game.MAIN_GAME;
		j.game.m_subStage = Game.SUB_STAGE_PLAYER_CHECK_WIN;
		j.game.m_hand[0].m_showWinButton = true;
		j.tap(j.gameMain, 290, 205);
		assertFalse(j.game.m_hand[0].m_showWinButton);
		assertEquals(Game.MESSAGE_ID_WIN_CANCEL_FROM_CLIENT + "&", read(s));
	}

	@Test
	public void serverReadsAClientsSelfKongPieceAsItIs() {
		Play p = new Play();
		plays.add(p);
		Game g = p.game;
		// reinitGame resets the game before it is set up by hand as a multi-mode server.
		g.reinitGame();
		g.m_playMode = Game.MULTI_MODE;
		g.m_multiMode = Game.SERVER;
		// Left over from an earlier game this phone joined as seat 2.
		g.m_serverHandIndex = 2;
		// Seat 3 is tied to connection 1 under the name P, so a message read on connection 1 is
		// taken as seat 3's.
		g.setConnectionToHand(1, 3, "P");
		MahjongHand hand = g.m_hand[3];
		// Copy 0 of face 5, type 2: (2-1)*36 + (5-1)*4 + 0 + 1 = 53.
		int kong = RulesTest.id(2, 5, 0);
		RulesTest.dealTwoSidedWait(hand);
		// The first four slots are overwritten with all four copies of that face, then sorted, so
		// the hand holds a concealed set of four.
		for (int k = 0; k < 4; k++) {
			hand.m_hand[k] = RulesTest.id(2, 5, k);
		}
		hand.sort();
		g.m_stage = Game.MAIN_GAME;
		g.m_currPlayIndex = 3;
		g.m_subStage = Game.SUB_STAGE_GIVE_PIECE;
		// The client names the piece by the host's id. The host must use it unchanged, even with
		// its own m_serverHandIndex at 2, and record one group of four with that piece.
		g.readMessage(1, Game.MESSAGE_ID_SAME4_SELF_FROM_CLIENT + "&" + kong + "&");
		assertEquals(kong, hand.m_same4Piece);
		assertEquals(1, hand.m_groupCount);
		assertEquals(MahjongHand.GROUP_TYPE_SAME4, hand.m_group[0].m_type);
	}
}
