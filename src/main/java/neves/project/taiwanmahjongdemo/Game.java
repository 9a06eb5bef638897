/*
 * Runs a four-seat Taiwan mahjong table as a stage machine: doProcess advances m_stage (and
 * m_subStage inside MAIN_GAME) each frame, doDraw paints the current stage, and doTouch turns taps
 * into moves. Seat 0 is the local player; seats 1 to 3 are AI hands or Bluetooth players linked
 * through MyConnectionHandler. In single mode or as server this object decides every deal, draw,
 * discard and claim, and broadcasts each change as an '&'-separated text message. A client only
 * applies those messages in readMessage and sends its own choices back with the FromClient
 * messages. Timers subtract m_frameDuration, which updateFrameTime measures at the start of
 * doProcess.
 */
package neves.project.taiwanmahjongdemo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.papaya.social.PPYSocial;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Random;

public class Game implements AsyncFacebookRunner.RequestListener {
	/**
	 * Values for m_playMode. MULTI_MODE is combined with m_multiMode: the checks "m_playMode ==
	 * SINGLE_MODE || m_multiMode == SERVER" mark the device that owns the game logic.
	 */
	public static final int SINGLE_MODE = 1;
	public static final int MULTI_MODE = 2;
	
	/**
	 * Values for m_gameMode. MAHJONG_GOD_MODE takes fees from the saved money in GameData, and
	 * doGameOver settles the winnings back into it.
	 */
	public static final int NORMAL_MODE = 1;
	public static final int MAHJONG_GOD_MODE = 2;
	
	/**
	 * Values of m_stage. doProcess, doDraw and doTouch each switch on it, and a stage missing from
	 * one of those switches does nothing there. For example, START is drawn and takes touches but
	 * has no processing step.
	 */
	public static final int START = 1;
	public static final int GAMEOVER = 2;
	public static final int SELECT_ROUND = 3;
	public static final int INIT_GET_PIECE = 4;
	public static final int INIT_GET_FLOWER = 5;
	public static final int MAIN_GAME = 6;
	public static final int END_SET = 7;
	public static final int SHOW_RESULT = 8;
	public static final int SELECT_PLAY_MODE = 9;
	public static final int BLUETOOTH_STARTING = 10;
	public static final int SELECT_MULTI_MODE = 11;
	public static final int SERVER_STARTING = 12;
	public static final int BLUETOOTH_START_ACCEPT = 13;
	public static final int CONNECTING_SERVER = 14;
	public static final int SELECT_GAME_MODE = 15;

	/**
	 * Values of m_subStage while m_stage is MAIN_GAME: draw a tile, choose a discard, check claims
	 * on the discard, wait for one seat's claim decision, and wait for a win decision. setSubStage
	 * also broadcasts the change.
	 */
	public static final int SUB_STAGE_GET_PIECE = 1;
	public static final int SUB_STAGE_GIVE_PIECE = 2;
	public static final int SUB_STAGE_PIECE_OUT = 3;
	public static final int SUB_STAGE_PIECE_OUT2 = 4;
	public static final int SUB_STAGE_PLAYER_CHECK_WIN = 5;
	/**
	 * Milliseconds. SHOW_PLAYER_INFO_TIME is how long a tapped name panel stays up, counted down
	 * in doProcessShowPlayerInfo.
	 */
	public static final int GAME_TIME = 60000;
	public static final int SHOW_PLAYER_INFO_TIME = 5000;
	
	/**
	 * Values for m_multiMode. The default SERVER means a single-mode game follows the same
	 * owner-side paths as a server.
	 */
	public static final int SERVER = 1;
	public static final int CLIENT = 2;
	
	/**
	 * The first field of every network message; readMessage dispatches on it. IDs ending in
	 * FROM_CLIENT go from a client to the server on one connection. The others are broadcast by
	 * the server with writeAll, except HAND_INDEX, which goes to the single connection it
	 * concerns.
	 */
	public static final int MESSAGE_ID_HAND_INDEX = 1;
	public static final int MESSAGE_ID_START_GAME = 2;
	public static final int MESSAGE_ID_INFO_FROM_CLIENT = 3;
	public static final int MESSAGE_ID_ADD_PIECE = 4;
	public static final int MESSAGE_ID_CURR_INDEX = 5;
	public static final int MESSAGE_ID_CURR_STAGE = 6;
	public static final int MESSAGE_ID_GIVE_PIECE = 7;
	public static final int MESSAGE_ID_SEQ3 = 8;
	public static final int MESSAGE_ID_SAME3 = 9;
	public static final int MESSAGE_ID_SAME4 = 10;
	public static final int MESSAGE_ID_GET_PIECE = 11;
	public static final int MESSAGE_ID_SAME4_SELF = 12;
	public static final int MESSAGE_ID_4FLOWER = 13;
	public static final int MESSAGE_ID_SAME_PIECE_4 = 14;
	public static final int MESSAGE_ID_GIVE_PIECE_FROM_CLIENT = 15;
	public static final int MESSAGE_ID_SAME3_FROM_CLIENT = 16;
	public static final int MESSAGE_ID_SEQ3_FROM_CLIENT = 17;
	public static final int MESSAGE_ID_CANCEL_ACTION = 18;
	public static final int MESSAGE_ID_CANCEL_ACTION_FROM_CLIENT = 19;
	public static final int MESSAGE_ID_SAME4_FROM_CLIENT = 20;
	public static final int MESSAGE_ID_SAME4_SELF_FROM_CLIENT = 21;
	public static final int MESSAGE_ID_WIN_INFO = 22;
	public static final int MESSAGE_ID_NEXT_SET = 23;
	public static final int MESSAGE_ID_WIN_RESULT_INDEX = 24;
	public static final int MESSAGE_ID_CHECK_WIN_INDEX = 25;
	public static final int MESSAGE_ID_WIN_FROM_CLIENT = 26;
	public static final int MESSAGE_ID_WIN_CANCEL_FROM_CLIENT = 27;
	public static final int MESSAGE_ID_READY_FROM_CLIENT = 28;
	
	/**
	 * Milliseconds. ACTION_TIME paces automatic steps such as dealing and AI moves. WAIT_TIME,
	 * about 2.8 hours, is the wait given to a human seat's decision. RESULT_TIME is how long a win
	 * result stays before a tap may move on; demo builds triple it.
	 */
	public static final int SHORT_CLICK_TIME = 300;
	public static final int ACTION_TIME = 200;
	public static final int RESULT_TIME = 2000;
	public static final int WAIT_TIME = 10000000;

	/**
	 * LEVEL_UP_EXP has 12 entries covering levels 1 to 12, so addExp stops adding experience once
	 * a player reaches this level.
	 */
	public static final int MAX_LEVEL = 13;
	private static final int PREFER_WIDTH = 533;
	private static final int PREFER_HEIGHT = 320;
	/**
	 * Shared by initRound to pick the first dealer and by randomConnectionToHand to pick a seat
	 * for a joining client.
	 */
	public static Random m_random = new Random();
	/**
	 * Filled by reinitGame and initGraphics. heightPixels anchors the rotated seat layouts in
	 * doDrawStatus, doDrawEndSet and updateHand, and widthPixels chooses m_screenOffset.
	 */
	public static DisplayMetrics m_displaymetrics = new DisplayMetrics();

	/**
	 * Entering mahjong-god play needs at least START_SCORE + BOOK_FEE + ENTER_FEE in saved money.
	 * enterMahjongGodPlayMode deducts BOOK_FEE + ENTER_FEE (100), and doGameOver returns BOOK_FEE.
	 * Normal games pay m_playRoundCount * EARN_PER_ROUND while money is below that entry
	 * threshold.
	 */
	public static int MAHJONG_GOD_ENTER_FEE = 20;
	public static int MAHJONG_GOD_BOOK_FEE = 80;
	public static int MAHJONG_GOD_EARN_PER_ROUND = 5;
	
	/**
	 * IDs passed to Activity.showDialog from the touch handlers.
	 */
	public static final int EDIT_NAME_DIALOG_ID = 1;
	public static final int GAME_OVER_DIALOG_ID = 2;
	public static final int GAME_OVER_DEMO_DIALOG_ID = 3;
	public static final int BACK_MAIN_MENU_DIALOG_ID = 4;
	public static final int MAHJONG_GOD_DIALOG_ID = 5;
	public static final int MAHJONG_GOD_NOT_ENOUGH_MONEY_DIALOG_ID = 6;
	public static final int UPLOAD_TO_FACEBOOK_DIALOG_ID = 7;
	public static final int MAHJONG_GOD_FINISH_DIALOG_ID = 8;

	/**
	 * The experience needed to leave level n is LEVEL_UP_EXP[n - 1]. For example, level 3 needs
	 * 200, so reaching level 4 from a fresh level 1 costs 50 + 100 + 200 = 350 points.
	 */
	public static final int[] LEVEL_UP_EXP = new int[] { 50, 100, 200, 400, 600, 800, 1000, 1200, 1500, 5000, 30000, 100000 };

	/**
	 * The graphics below stay null until initGraphics runs; free uses m_bg being non-null to tell
	 * whether anything was created.
	 */
	public UIComponentAnimatedGraphics m_bg = null;
	public UITimeBar m_expBar = new UITimeBar();
	public UIComponentAnimatedGraphics m_eatBG = null;
	public UIComponentAnimatedGraphics m_info = null;
	public UIComponentAnimatedGraphics[] m_nameBG = new UIComponentAnimatedGraphics[4];
	public UIComponentAnimatedGraphics[] m_board = new UIComponentAnimatedGraphics[4];
	/**
	 * Seven dice images, indexed by m_currStayCount: 0 to 5 use their own frame, and 6 or more
	 * share the last frame.
	 */
	public UIComponentAnimatedGraphics[] m_dice = new UIComponentAnimatedGraphics[7];
	/**
	 * One round marker per round, indexed by m_currRound. Its length also bounds the rounds that
	 * isValidRoundState accepts from the network.
	 */
	public UIComponentAnimatedGraphics[] m_start = new UIComponentAnimatedGraphics[4];
	public UIComponentAnimatedGraphics m_winPieceBG = null;
	public UIComponentAnimatedGraphics m_winBG = null;
	public UIComponentAnimatedGraphics m_winResultBG = null;
	public UIComponentAnimatedGraphics[] m_winResultTitle = new UIComponentAnimatedGraphics[4];
	
	public Resources m_res;
	private Paint m_linePaint = new Paint();
	/**
	 * A value of -1 matches no case in any stage switch, so only the background is drawn and
	 * touches are ignored.
	 */
	public int m_stage = -1;
	public int m_subStage = -1;
	public ObjectManager m_objectManager = new ObjectManager();
	public SoundManager m_soundManager = new SoundManager();
	public Activity m_activity;

	public int m_gameMode = NORMAL_MODE;
	public int m_mahjongGodMoneyEarn = 0;
	
	public int m_playMode = SINGLE_MODE;
	public int m_multiMode = SERVER;
	/**
	 * m_connectionHandler[i] is registered with m_connectionService under slot i in the
	 * constructor, so slot numbers and handler indices always agree.
	 */
	public BlueToothManager m_blueToothManager = new BlueToothManager();
	public ConnectionService m_connectionService = new ConnectionService();
	public MyConnectionHandler[] m_connectionHandler = new MyConnectionHandler[4];
	/**
	 * Client only: the seat number the server gave this device. serverIndexToClient subtracts it
	 * so that every device sees itself at seat 0.
	 */
	public int m_serverHandIndex = 0;
	
	/**
	 * Client only: seats taken from server notices, used when a tap dismisses the four-flower or
	 * same-piece notice so the local score change goes to the right seats.
	 */
	public int m_4FlowerHandIndex = 0;
	public int m_samePiece4HandIndex = 0;

	/**
	 * Seats in play order. Every turn change is (index + 1) % 4, and hand_rotation turns the
	 * canvas so each seat is drawn in its own frame.
	 */
	public MahjongHand m_hand[] = new MahjongHand[4];
	/**
	 * m_currRound counts full passes of the dealer seat around the table. m_currSet is the current
	 * dealer seat, and m_startRoundSet is the seat that dealt first.
	 */
	public int m_currRound = 0;
	public int m_currSet = 0;
	public int m_startRoundSet = 0;
	/**
	 * m_currPlayIndex is the seat whose turn it is. m_playRoundCount is the number of rounds
	 * chosen by the player: 1, 2 or 4.
	 */
	public int m_currPlayIndex = 0;
	public int m_playRoundCount = 4;
	/**
	 * Piece numbers here and throughout are 1-based positions in m_objectManager.m_objectArray,
	 * and 0 means no piece. m_lastPiece is the most recent discard, which doGivePiece compares
	 * with the next one.
	 */
	public int m_lastPiece = 0;
	/**
	 * m_currStayCount counts consecutive sets in which the dealer seat did not change. It picks
	 * the dice image and is sent with the round state.
	 */
	public int m_currStayCount = 0;
	/**
	 * Exposed or concealed kongs since the last discard; doPlayerGivePiece and
	 * readMessageGivePiece reset it to 0.
	 */
	public int m_same4Count = 0;
	public boolean m_flowerFlag = false;
	/**
	 * Consecutive discards of the same type and index. Reaching 4 shows a notice, halts the main
	 * game until a tap, and moves scores. A claim resets it to 0.
	 */
	public int m_samePieceCount = 0;
	/**
	 * Non-zero while the four-flower notice is up. doProcess does nothing until doTouch4Flower
	 * clears it.
	 */
	public int m_4FlowerCount = 0;
	/**
	 * The only piece currently highlighted. setPieceHighLight clears it before highlighting
	 * another, and callers pass it back with status 0 to clear it.
	 */
	public int m_lastSetHighLightPiece = 0;
	/**
	 * The seat currently being asked whether to claim the discard in SUB_STAGE_PIECE_OUT2.
	 * doProcessMainGamePieceOut2 uses it to avoid asking the same seat twice.
	 */
	public int m_pieceOut2HandIndex = 0;

	public int m_level = 1;
	public long m_score = 0;
	/**
	 * Set by the first tap on the game-over screen when the player is ahead. While it is set,
	 * doProcessGameOver turns score into experience one point per frame.
	 */
	public boolean m_startLevelUpFlag = false;
	public boolean m_pause = false;
	public long m_durationLeft = GAME_TIME;
	/**
	 * The countdown for the current automatic step or human wait. Several handlers set it to 0 so
	 * the waiting step runs on the very next frame.
	 */
	public long m_actionDurationLeft = 0;
	/**
	 * Two-tap confirmations. The first press of Seq3 or the self-kong button only raises candidate
	 * pieces; a second press while the flag is set commits. setSubStage clears both flags.
	 */
	public boolean m_seq3Clicked = false;
	public boolean m_same4Clicked = false;
	/**
	 * The 1-based seat of the winner being shown in SHOW_RESULT, or 0 when there is none, so
	 * m_resultIndex - 1 is the hand index.
	 */
	public int m_resultIndex = 0;

	/**
	 * m_showPlayerInfoIndex is -1 when no name panel is shown. m_showWinPieceDuration is non-zero
	 * while seat 0's possible winning pieces are shown; each discard resets it to 0.
	 */
	public int m_showPlayerInfoIndex = -1;
	public long m_showPlayerInfoDuration = 0;
	public long m_showWinPieceDuration = 0;
	
	private long m_countDownTime = 3000;

	public UIComponentButton m_buttonSame3 = null;
	public UIComponentButton m_buttonSame4 = null;
	public UIComponentButton m_buttonSeq3 = null;
	public UIComponentButton m_buttonCancel = null;
	public UIComponentButton m_buttonWin = null;
	public UIComponentButton m_buttonWinCancel = null;
	public UIComponentButton m_buttonRound1 = null;
	public UIComponentButton m_buttonRound2 = null;
	public UIComponentButton m_buttonRound4 = null;
	public UIComponentButton m_buttonSinglePlay = null;
	public UIComponentButton m_buttonMultiPlay = null;
	public UIComponentButton m_buttonMultiClient = null;
	public UIComponentButton m_buttonMultiServer = null;
	public UIComponentButton m_buttonNormalPlay = null;
	public UIComponentButton m_buttonGodPlay = null;
	public UIComponentButton m_buttonStartGame = null;
	public UIComponentButton m_buttonShareFacebook = null;
	public UIComponentButton m_buttonSoundOn = null;
	public UIComponentButton m_buttonSoundOff = null;
	
	/**
	 * m_lastFrameTime of 0 means no frame has been measured yet. updateFrameTime then only records
	 * the time and leaves m_frameDuration as it was.
	 */
	private long m_frameDuration;
	private long m_lastFrameTime;

	public GameData m_gameData;
	public MahjongPiece m_piece = new MahjongPiece();
	/**
	 * One display piece for each possible winning tile of seat 0, filled by updateWinPiece and
	 * drawn by doShowWinPiece.
	 */
	public MahjongPiece[] m_winPieceShow = new MahjongPiece[MahjongHand.HAND_COUNT];
	
	public GameInterface m_gameInterface;
	
	/**
	 * 0 on wide screens and SMALL_SCREEN_OFFSET when the display is 480 pixels wide or less. It is
	 * added to the x of centred panels and buttons.
	 */
	public int m_screenOffset = 0;

	
	public Facebook facebook;

	/**
	 * Creates four hands and four connection handlers, and binds handler i to connection slot i so
	 * Bluetooth events for that slot reach it. m_activity and m_res are not set here; they must be
	 * assigned before initGame or initGraphics, which read both.
	 */
	public Game() {
		
		m_linePaint.setTypeface(Typeface.DEFAULT_BOLD);
			
		for (int i = 0; i < 4; ++i) {
			m_hand[i] = new MahjongHand();
			m_connectionHandler[i] = new MyConnectionHandler();
			m_connectionHandler[i].m_index = i;
			m_connectionService.setHandler(i, m_connectionHandler[i]);
		}
		
		m_piece.init(this);
		
		for (int i = 0; i < MahjongHand.HAND_COUNT; i++) {
			m_winPieceShow[i] = new MahjongPiece();
			m_winPieceShow[i].init(this);
		}
	}

	/**
	 * Creates the Facebook session once and asks for publish permission. The dialog callbacks are
	 * empty, so this call by itself uploads nothing: doDrawShowResult starts an upload only when
	 * the session already exists.
	 */
	public void initFacebook() {
		if (facebook == null) {
			facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
			
			facebook.authorize(m_activity, new String[] {"publish_stream"}, new Facebook.DialogListener() {
	            @Override
	            public void onComplete(Bundle values){
	            	
	            }
	            @Override
	            public void onFacebookError(FacebookError error) {}
	
	            @Override
	            public void onError(DialogError e) {}

	            @Override
	            public void onCancel() {}
	        });
		}
	}
	
	public byte[] data = null;
    /**
     * Reads the view's drawing cache as a bitmap and keeps it in data as a quality-100 JPEG for
     * uploadScreenShotToFB.
     */
    public void saveScreenShotToByteArray(View v) {
        v.setDrawingCacheEnabled(true);
        Bitmap originalImage = v.getDrawingCache();
        ByteArrayOutputStream baos= new ByteArrayOutputStream();
        originalImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        data = baos.toByteArray();
    }

    /**
     * doTouchShowResult moves the state from 0 to 1 and shows the confirm dialog. doDrawShowResult
     * moves it from 1 to 2 once m_shareConfirmFlag is true. This class only ever clears the flag.
     */
    public int m_shareStatus = 0; //0: init, 1: waiting confirm, 2: uploading, 3: sent
    public boolean m_shareConfirmFlag = false;
    
    /**
     * Uploads only from state 2 and moves to 3 before sending, so one screenshot is posted at most
     * once per result. The request runs asynchronously with this object as listener, and its
     * callbacks do nothing.
     */
    public void uploadScreenShotToFB()
    {
    	if (m_shareStatus == 2) {
    		m_shareStatus = 3;
    		
    		Bundle params = new Bundle();
    		params.putString("method", "photos.upload");
    		params.putByteArray("picture", data);
    		params.putString("caption", "試下玩雀神先!");
    		
    		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
    		mAsyncRunner.request(null, params, "POST", this, null);
    	}
    }

	/**
	 * Clears every seat's connection and name so initPlayerNames and new connections fill them
	 * again, then resets scores and pieces and opens the game-mode menu.
	 */
	public void initGame(int gameMode) {
		m_gameMode = gameMode;
		for (int i = 0; i < 4; ++i) {
			m_hand[i].m_connectionIndex = -1;
			m_hand[i].m_name = null;
		}
		
		reinitGame();

		startSelectPlayMode();
	}
	
	/**
	 * Despite the name, this opens the game-mode menu (normal or mahjong-god).
	 * doTouchSelectGameMode then leads to the play-mode menu.
	 */
	public void startSelectPlayMode() {
		m_stage = SELECT_GAME_MODE;
		updateFrameTime();
		m_countDownTime = 0;
	}
	
	/**
	 * Zeroing m_lastFrameTime makes the next updateFrameTime only record the time, so no frame
	 * duration is measured across the reset. Needs m_activity for the display metrics.
	 */
	public void reinitGame() {
		m_stage = -1;
		m_durationLeft = GAME_TIME;
		m_lastFrameTime = 0;
		
		m_level = 1;
		m_score = 0;
		m_pause = false;
		initMahjong();
		
		m_activity.getWindowManager().getDefaultDisplay().
		getMetrics(m_displaymetrics);
			    
	}
	
	public void initSoundManager(Context c) {
		m_soundManager.init(c);
	}

	/**
	 * On the owner device this chooses AI levels and the first dealer, then starts dealing. On a
	 * client only names are set; readMessageStartGame calls this first and then overwrites the
	 * round state from the server. sendMessageStartGame returns at once on a client.
	 */
	public void startGame() {
		m_stage = START;
		updateFrameTime();
		m_showWinPieceDuration = 0;
		
		initPlayerNames();
		
		if (m_playMode == SINGLE_MODE || m_multiMode == SERVER) {
			setPlayerAILevel();
			initRound();
			startSet();
		}
		
		sendMessageStartGame();
	}
	
	/**
	 * Returns to round selection with fresh scores and pieces; used when a server starts its game
	 * from the lobby.
	 */
	public void restartGame() {
		reinitGame();
		m_stage = SELECT_ROUND;
		updateFrameTime();
		m_countDownTime = 0;
	}
	
	public void initRound() {
		m_currRound = 0;
		// The first dealer seat is random, 0 to 3. A round ends each time the dealer seat comes
		// back to it.
		m_startRoundSet = m_random.nextInt(4);
		m_currSet = m_startRoundSet;
		m_currStayCount = 0;
	}
	
	/**
	 * The dealer receives tiles first. Hands are emptied and the wall shuffled before
	 * INIT_GET_PIECE begins dealing, and the per-set counters are cleared so no notice carries
	 * over.
	 */
	public void startSet() {
		m_currPlayIndex = m_currSet;
		
		m_objectManager.shuffle();
		for (int i = 0; i < 4; ++i) {
			m_hand[i].m_readyFlag = false;
			m_hand[i].resetHand();
		}

		m_stage = INIT_GET_PIECE;
		m_actionDurationLeft = ACTION_TIME;
		m_same4Count = 0;
		m_samePieceCount = 0;
		m_4FlowerCount = 0;
		m_flowerFlag = false;
		m_resultIndex = 0;
		m_showPlayerInfoIndex = -1;
	}
	
	/**
	 * The dealer moves on only when someone other than the dealer won. A drawn set or a dealer win
	 * raises m_currStayCount instead. Example: first dealer seat 2 with 1 round: 2 to 3 to 0 to 1,
	 * then back to 2 makes m_currRound 1, which reaches m_playRoundCount, so it is stepped back to
	 * 0 (still a valid m_start index) and the game ends.
	 */
	public void nextSet() {
		boolean winFlag = false;
		boolean selfWin = false;
		for (int i = 0; i < 4; ++i) {
			if (m_hand[i].m_winningResult.m_winPiece > 0) {
				winFlag = true;
				if (m_currSet == i) {
					selfWin = true;
				}
			}
		}
		
		if (winFlag && selfWin == false) {
			m_currSet = (m_currSet + 1) % 4;
			m_currStayCount = 0;
			if (m_currSet == m_startRoundSet) {
				m_currRound++;
				if (m_currRound >= m_playRoundCount) {
					m_currRound--;
					doGameOver();
					return;
				}
			}
		}
		else {
			m_currStayCount++;
		}
		
		sendMessageNextSet();
		startSet();
	}
	
	public void initMahjong() {
		// ObjectManager must be initialised before the hands, because each hand's init receives
		// it.
		m_objectManager.init(this);
		for (int i = 0; i < 4; ++i) {
			m_hand[i].init(this, m_objectManager, i);
		}
	}

	/**
	 * Reads the display size first because m_screenOffset, set here, shifts the centred buttons
	 * created below. Expressions such as R.array.namebg1 + i rely on the four resource arrays
	 * having consecutive IDs.
	 */
	public void initGraphics() {
		m_activity.getWindowManager().getDefaultDisplay().
		getMetrics(m_displaymetrics);
		
		if (m_displaymetrics.widthPixels <= 480) {
			m_screenOffset = SMALL_SCREEN_OFFSET;
		}
		else {
			m_screenOffset = 0;
		}

		m_bg = new UIComponentAnimatedGraphics();
		m_bg.init(m_res, R.array.mainBG, 240);
		

		m_eatBG = new UIComponentAnimatedGraphics();
		m_eatBG.init(m_res, R.array.eatbg, 240);
		
		m_winBG = new UIComponentAnimatedGraphics();
		m_winBG.init(m_res, R.array.winbg, 240);

		m_winPieceBG = new UIComponentAnimatedGraphics();
		m_winPieceBG.init(m_res, R.array.winpiecebg, 240);
		
		m_winResultBG = new UIComponentAnimatedGraphics();
		m_winResultBG.init(m_res, R.array.winresultbg, 240);
		
		m_info = new UIComponentAnimatedGraphics();
		m_info.init(m_res, R.array.info, 240);
		
		for (int i = 0; i < 4; ++i) {
			m_nameBG[i] = new UIComponentAnimatedGraphics();
			m_nameBG[i].init(m_res, R.array.namebg1 + i, 240);
		}
		
		for (int i = 0; i < 4; ++i) {
			m_board[i] = new UIComponentAnimatedGraphics();
			m_board[i].init(m_res, R.array.p1board + i, 240);
		}

		for (int i = 0; i < 4; ++i) {
			m_start[i] = new UIComponentAnimatedGraphics();
			m_start[i].init(m_res, R.array.start1 + i, 240);
		}
		
		for (int i = 0; i < 4; ++i) {
			m_winResultTitle[i] = new UIComponentAnimatedGraphics();
			m_winResultTitle[i].init(m_res, R.array.winresulttitle1 + i, 240);
		}
		
		for (int i = 0; i < 7; ++i) {
			m_dice[i] = new UIComponentAnimatedGraphics();
			m_dice[i].init(m_res, R.array.dice0 + i, 240);
		}
		
		// Claim buttons form a column at the left edge (y 0, 50, 100, 170). The menu and win
		// buttons are centred near x 224 plus the screen offset, and they share positions because
		// only one menu is drawn at a time.
		m_buttonSame4 = new UIComponentButton();
		m_buttonSame4.init(0, 0, 46, 46);
		m_buttonSame4.initGraphics(m_res, R.array.actionsame4n, R.array.actionsame4n, R.array.actionsame4n, R.array.actionsame4n);
		
		m_buttonSame3 = new UIComponentButton();
		m_buttonSame3.init(0, 50, 46, 46);
		m_buttonSame3.initGraphics(m_res, R.array.actionsame3n, R.array.actionsame3n, R.array.actionsame3n, R.array.actionsame3n);

		m_buttonSeq3 = new UIComponentButton();
		m_buttonSeq3.init(0, 100, 46, 46);
		m_buttonSeq3.initGraphics(m_res, R.array.actionseq3n, R.array.actionseq3n, R.array.actionseq3n, R.array.actionseq3n);

		m_buttonCancel = new UIComponentButton();
		m_buttonCancel.init(0, 170, 46, 46);
		m_buttonCancel.initGraphics(m_res, R.array.actioncanceln, R.array.actioncanceln, R.array.actioncanceln, R.array.actioncanceln);

		m_buttonWin = new UIComponentButton();
		m_buttonWin.init(224 + m_screenOffset, 110, 133, 66);
		m_buttonWin.initGraphics(m_res, R.array.btnwinn, R.array.btnwinn, R.array.btnwinn, R.array.btnwinn);

		m_buttonWinCancel = new UIComponentButton();
		m_buttonWinCancel.init(241 + m_screenOffset, 185, 100, 40);
		m_buttonWinCancel.initGraphics(m_res, R.array.btnwincanceln, R.array.btnwincanceln, R.array.btnwincanceln, R.array.btnwincanceln);

		m_buttonRound1 = new UIComponentButton();
		m_buttonRound1.init(224 + m_screenOffset, 115, 133, 33);
		m_buttonRound1.initGraphics(m_res, R.array.btnround1, R.array.btnround1, R.array.btnround1, R.array.btnround1);

		m_buttonRound2 = new UIComponentButton();
		m_buttonRound2.init(224 + m_screenOffset, 155, 133, 33);
		m_buttonRound2.initGraphics(m_res, R.array.btnround2, R.array.btnround2, R.array.btnround2, R.array.btnround2);

		m_buttonRound4 = new UIComponentButton();
		m_buttonRound4.init(224 + m_screenOffset, 195, 133, 33);
		m_buttonRound4.initGraphics(m_res, R.array.btnround4, R.array.btnround4, R.array.btnround4, R.array.btnround4);
		
		m_buttonSinglePlay = new UIComponentButton();
		m_buttonSinglePlay.init(224 + m_screenOffset, 115, 133, 33);
		m_buttonSinglePlay.initGraphics(m_res, R.array.btnsingleplay, R.array.btnsingleplay, R.array.btnsingleplay, R.array.btnsingleplay);
		
		m_buttonMultiPlay = new UIComponentButton();
		m_buttonMultiPlay.init(224 + m_screenOffset, 155, 133, 33);
		m_buttonMultiPlay.initGraphics(m_res, R.array.btnmultiplay, R.array.btnmultiplay, R.array.btnmultiplay, R.array.btnmultiplay);

		m_buttonMultiServer = new UIComponentButton();
		m_buttonMultiServer.init(224 + m_screenOffset, 115, 133, 33);
		m_buttonMultiServer.initGraphics(m_res, R.array.btnmultiserver, R.array.btnmultiserver, R.array.btnmultiserver, R.array.btnmultiserver);
		
		m_buttonMultiClient = new UIComponentButton();
		m_buttonMultiClient.init(224 + m_screenOffset, 155, 133, 33);
		m_buttonMultiClient.initGraphics(m_res, R.array.btnmulticlient, R.array.btnmulticlient, R.array.btnmulticlient, R.array.btnmulticlient);
		
		m_buttonNormalPlay = new UIComponentButton();
		m_buttonNormalPlay.init(224 + m_screenOffset, 115, 133, 33);
		m_buttonNormalPlay.initGraphics(m_res, R.array.btnnormalplay, R.array.btnnormalplay, R.array.btnnormalplay, R.array.btnnormalplay);

		m_buttonGodPlay = new UIComponentButton();
		m_buttonGodPlay.init(224 + m_screenOffset, 155, 133, 33);
		m_buttonGodPlay.initGraphics(m_res, R.array.btngodplay, R.array.btngodplay, R.array.btngodplay, R.array.btngodplay);

		m_buttonStartGame = new UIComponentButton();
		m_buttonStartGame.init(224 + m_screenOffset, 200, 133, 33);
		m_buttonStartGame.initGraphics(m_res, R.array.btnstartgame, R.array.btnstartgame, R.array.btnstartgame, R.array.btnstartgame);

		m_buttonShareFacebook = new UIComponentButton();
		m_buttonShareFacebook.init(300, 255, 166, 33);
		m_buttonShareFacebook.initGraphics(m_res, R.array.btnuploadfb, R.array.btnuploadfb, R.array.btnuploadfb, R.array.btnuploadfb);

		// Both sound buttons start disabled, and doDrawSound draws nothing.
		m_buttonSoundOn = new UIComponentButton();
		m_buttonSoundOn.init(0, 0, 40, 40);
		m_buttonSoundOn.initGraphics(m_res, R.array.soundon, R.array.soundon, R.array.soundon, R.array.soundon);
		m_buttonSoundOn.disable();
		
		m_buttonSoundOff = new UIComponentButton();
		m_buttonSoundOff.init(0, 0, 40, 40);
		m_buttonSoundOff.initGraphics(m_res, R.array.soundoff, R.array.soundoff, R.array.soundoff, R.array.soundoff);
		m_buttonSoundOff.disable();

		m_expBar.initGraphics(m_res, R.array.expbarbg, R.drawable.expbar);
		m_expBar.setPos(30, 210);
	}

	public void initGameData(Context c) {
		m_gameData = new GameData(c);
		m_gameData.loadUserData();
	}
	
	public void stopConnection() {
		m_connectionService.stop();
		m_blueToothManager.stop();
	}
	
	/**
	 * Guarded by m_bg, which only initGraphics sets, so it does nothing when graphics were never
	 * created. Even then it stops both connection layers.
	 */
	public void free() {
		if (m_bg != null) {
			m_bg.free();

			m_buttonSame3.free();
			m_buttonSame4.free();
			m_buttonSeq3.free();
			m_buttonCancel.free();
			m_buttonWin.free();
			m_buttonWinCancel.free();
			m_buttonRound1.free();
			m_buttonRound2.free();
			m_buttonRound4.free();
			m_buttonSinglePlay.free();
			m_buttonMultiPlay.free();
			m_buttonMultiClient.free();
			m_buttonMultiServer.free();
			m_buttonNormalPlay.free();
			m_buttonGodPlay.free();
			m_buttonStartGame.free();
			m_buttonShareFacebook.free();
			
			m_soundManager.free();
			m_connectionService.stop();
			m_blueToothManager.stop();
		}
	}
	
	/**
	 * Adds experience and levels up as often as the total allows, carrying the remainder. Example:
	 * level 1 with 30 points plus 150 gives 180; minus 50 is level 2 with 130; minus 100 is level
	 * 3 with 30, which is below 200, so it stops. At MAX_LEVEL the remainder is dropped and later
	 * calls add nothing.
	 */
	public void addExp(int exp) {
		if (m_gameData.m_level < MAX_LEVEL) {
			m_gameData.m_exp += exp;
		
			while (true) {
				if (m_gameData.m_exp < requireExp(m_gameData.m_level))
					break;
			
				m_gameData.m_exp -= requireExp(m_gameData.m_level);
				m_gameData.m_level++;
				
				if (m_gameData.m_level >= MAX_LEVEL) {
					m_gameData.m_exp = 0;
					break;
				}
			}
		}
	}
	
	/**
	 * Valid for levels 1 to 12 only; callers check m_level < MAX_LEVEL first.
	 */
	public int requireExp(int level) {
		return LEVEL_UP_EXP[level - 1];
	}

	public void doDraw(Canvas canvas, int x, int y) {
		// The offset is recomputed each frame from the stored display width, so it matches the
		// metrics read by reinitGame or initGraphics.
		if (m_displaymetrics.widthPixels <= 480) {
			m_screenOffset = SMALL_SCREEN_OFFSET;
		}
		else {
			m_screenOffset = 0;
		}
		
		m_linePaint.setAntiAlias(true);
		m_linePaint.setARGB(255, 255, 255, 255);
		m_linePaint.setTextSize(12);
		m_linePaint.setTextAlign(Paint.Align.LEFT);
		// The background is drawn first and everything else on top. Stages without a case below
		// show only the background.
		m_bg.draw(canvas, 0, 0, x, y, m_linePaint, false);

		try {
			switch (m_stage) {
			case START:
			case INIT_GET_PIECE:
			case INIT_GET_FLOWER:
			case MAIN_GAME:
				doDrawPlayerInfo(canvas, x, y);
				m_objectManager.doDraw(canvas, x, y, m_linePaint);
				doDrawHand(canvas, x, y, m_linePaint);
				doDrawStatus(canvas, x, y);
				doShowAction(canvas, x, y, m_linePaint);
				doDrawSound(canvas, x, y, m_linePaint);
				doShowWinPiece(canvas, x, y, m_linePaint);
				// The ad view is hidden while the table, end of set or game-over screen is drawn,
				// and shown on menus and the result screen.
				if (m_gameInterface.m_ad != null)
					m_gameInterface.m_ad.setVisibility(View.INVISIBLE);
				break;
			case SELECT_PLAY_MODE:
				doDrawStatus(canvas, x, y);
				doDrawSelectPlayMode(canvas, x, y);
				if (m_gameInterface.m_ad != null)
					m_gameInterface.m_ad.setVisibility(View.VISIBLE);
				break;
			case SELECT_MULTI_MODE:
				doDrawStatus(canvas, x, y);
				doDrawSelectMultiMode(canvas, x, y);
				if (m_gameInterface.m_ad != null)
					m_gameInterface.m_ad.setVisibility(View.VISIBLE);
				break;
			case SELECT_GAME_MODE:
				doDrawStatus(canvas, x, y);
				doDrawSelectGameMode(canvas, x, y);
				if (m_gameInterface.m_ad != null)
					m_gameInterface.m_ad.setVisibility(View.VISIBLE);
				break;
			case SELECT_ROUND:
				doDrawStatus(canvas, x, y);
				doDrawSelectRound(canvas, x, y);
				if (m_gameInterface.m_ad != null)
					m_gameInterface.m_ad.setVisibility(View.VISIBLE);
				break;
			case BLUETOOTH_STARTING:
				doDrawStatus(canvas, x, y);
				doDrawBluetoothStarting(canvas, x, y);
				if (m_gameInterface.m_ad != null)
					m_gameInterface.m_ad.setVisibility(View.VISIBLE);
				break;
			case SERVER_STARTING:
				doDrawStatus(canvas, x, y);
				doDrawServerStarting(canvas, x, y);
				if (m_gameInterface.m_ad != null)
					m_gameInterface.m_ad.setVisibility(View.VISIBLE);
				break;
			case CONNECTING_SERVER:
				doDrawStatus(canvas, x, y);
				doDrawConnectingServer(canvas, x, y);
				if (m_gameInterface.m_ad != null)
					m_gameInterface.m_ad.setVisibility(View.VISIBLE);
				break;
			case BLUETOOTH_START_ACCEPT:
				doDrawStatus(canvas, x, y);
				if (m_gameInterface.m_ad != null)
					m_gameInterface.m_ad.setVisibility(View.VISIBLE);
				break;
			case END_SET:
				doDrawHand(canvas, x, y, m_linePaint);
				doDrawStatus(canvas, x, y);
				doDrawEndSet(canvas, x, y, m_linePaint);
				if (m_gameInterface.m_ad != null)
					m_gameInterface.m_ad.setVisibility(View.INVISIBLE);
				break;
			case GAMEOVER:
				if (m_gameInterface.m_ad != null)
					m_gameInterface.m_ad.setVisibility(View.INVISIBLE);
				
				doDrawGameOver(canvas, x, y, m_linePaint);
				break;
			case SHOW_RESULT:
				doDrawShowResult(canvas, x, y, m_linePaint);
				if (m_gameInterface.m_ad != null)
					m_gameInterface.m_ad.setVisibility(View.VISIBLE);
				break;
			}
			
			// The same-piece and four-flower notices are drawn last, over whatever stage is
			// current, while their counters remain set.
			if (m_samePieceCount == 4) {
				doDrawSamePiece(canvas, x, y, m_linePaint);
			}
			if (m_4FlowerCount > 0) {
				doDraw4Flower(canvas, x, y, m_linePaint);
			}
		}
		catch (Exception e) {
			e.toString();
			e.hashCode();
		}
	}
	
	/**
	 * With no seat selected, the centre panel shows the number of tiles left in the wall during
	 * MAIN_GAME. Otherwise it shows the selected seat's level name and player name. Level names
	 * come from R.string.level01_str + level - 1, so those strings must have consecutive IDs. Seat
	 * 0 uses the saved level and other seats their AI level.
	 */
	public void doDrawPlayerInfo(Canvas canvas, int x, int y) {
		m_linePaint.setTextAlign(Paint.Align.CENTER);
		m_linePaint.setTextSize(18);
		m_linePaint.setARGB(255, 0, 0, 0);
		if (m_showPlayerInfoIndex == -1) {
			if (m_stage == MAIN_GAME) {
				String tmpStr = (String)m_res.getText(R.string.piece_left_str);
				tmpStr += (Integer.toString(m_objectManager.m_stackCount));
				tmpStr += (String)m_res.getText(R.string.piece_str);
				
				m_info.draw(canvas, 223 + m_screenOffset, 117, x, y, m_linePaint, false);
				canvas.drawText(tmpStr, 290 + m_screenOffset, 145, m_linePaint);
			}
		}
		else {
			m_nameBG[m_showPlayerInfoIndex].draw(canvas, 223 + m_screenOffset, 117, x, y, m_linePaint, false);
			
			String tmpStr;
			if (m_showPlayerInfoIndex == 0) {
				tmpStr = (String)m_res.getText(R.string.level01_str + m_gameData.m_level - 1);
			}
			else {
				tmpStr = (String)m_res.getText(R.string.level01_str + m_hand[m_showPlayerInfoIndex].m_aiLevel - 1);
			}
			tmpStr += (String)m_res.getText(R.string.level_str);
			canvas.drawText(tmpStr, 290 + m_screenOffset, 145, m_linePaint);
			canvas.drawText(m_hand[m_showPlayerInfoIndex].m_name, 290 + m_screenOffset, 170, m_linePaint);
		}
	}


	public void doDrawSound(Canvas canvas, int x, int y, Paint lPaint) {
	}
	
	/**
	 * Claim buttons are drawn only for seat 0, and only when seat 0 is the seat being asked
	 * (m_pieceOut2HandIndex == 0) and the matching find method returns 0. Cancel appears whenever
	 * at least one claim button does.
	 */
	public void doShowAction(Canvas canvas, int x, int y, Paint lPaint) {
		try {
			if (m_stage == MAIN_GAME) {
				if (m_subStage == SUB_STAGE_PIECE_OUT2) {
					int needCancel = 0;
					int handSame3Index = find3SameCombination();
					if (handSame3Index == 0 && m_pieceOut2HandIndex == 0) {
						m_buttonSame3.draw(canvas, lPaint);
						needCancel = 1;
					}
					int handSame4Index = find4SameCombination();
					if (handSame4Index == 0 && m_pieceOut2HandIndex == 0) {
						m_buttonSame4.draw(canvas, lPaint);
						needCancel = 1;
					}
					
					int handSeq3Index = find3SeqCombination();
					if (handSeq3Index == 0 && m_pieceOut2HandIndex == 0) {
						m_buttonSeq3.draw(canvas, lPaint);
						needCancel = 1;
					}
					if (needCancel == 1) {
						m_buttonCancel.draw(canvas, lPaint);
					}
				}
				else if (m_subStage == SUB_STAGE_GIVE_PIECE) {
					// While seat 0 chooses a discard, the kong button offers a concealed kong if
					// the hand holds one.
					if (m_currPlayIndex == 0) {
						if (m_hand[0].findFirst4SameSelfInHand() > 0) {
							m_buttonSame4.draw(canvas, lPaint);
							m_buttonCancel.draw(canvas, lPaint);
							
						}
					}
				}
				else if (m_subStage == SUB_STAGE_PLAYER_CHECK_WIN) {
					if (m_hand[0].m_showWinButton == true) {
						m_winBG.draw(canvas, 191 + m_screenOffset, 89, x, y, m_linePaint, false);
						m_buttonWin.draw(canvas, lPaint);
						m_buttonWinCancel.draw(canvas, lPaint);
					}
				}
			}
		}
		catch (Exception e) {
			e.hashCode();
		}
	}
	
	/**
	 * Four identical discards in a row: the seat after the one who made the fourth discard pays
	 * SCORE_BASE * 3 and every other seat gets SCORE_BASE. This only displays the amounts;
	 * doTouchSamePiece applies them. Rows sit at y 230 for seat 0 and 140, 170 and 200 for seats 1
	 * to 3, each with that seat's colour swatch.
	 */
	public void doDrawSamePiece(Canvas canvas, int width, int height, Paint lPaint) {
		m_winBG.draw(canvas, 133, 80, width, height, m_linePaint, false);
		
		lPaint.setTextAlign(Paint.Align.LEFT);
		lPaint.setTextSize(20);
		lPaint.setARGB(255, 0, 0, 0);
		
		String tmpStr;
		tmpStr = (String)m_res.getText(R.string.follow_str);
		canvas.drawText(tmpStr, 180, 110, lPaint);
		
		m_piece.setPos(240, 90);
		m_piece.doDraw(canvas, width, height, lPaint, 0, 0, 1);
		
		int minusPlayerIndex = (m_currPlayIndex + 1) % 4;
		
		for (int i = 0; i < 4; ++i) {
			if (i == minusPlayerIndex) {
				tmpStr = "-" + Integer.toString(MahjongWinningResult.SCORE_BASE * 3);
			}
			else {
				tmpStr = "+" + Integer.toString(MahjongWinningResult.SCORE_BASE);
			}
			int y;
			if (i == 0) {
				y = 230;
			}
			else {
				y = (i - 1) * 30 + 140;
			}
			if (i == 0) {
				lPaint.setARGB(255, 181, 214, 255);
			}
			else if (i == 1) {
				lPaint.setARGB(255, 255, 180, 173);
			}
			else if (i == 2) {
				lPaint.setARGB(255, 250, 255, 191);
			}
			else if (i == 3) {
				lPaint.setARGB(255, 201, 255, 201);
			}
			canvas.drawRect(150, y - 20, 190, y, lPaint);
			
			lPaint.setARGB(255, 0, 0, 0);
			canvas.drawText(tmpStr, 200, y - 3, lPaint);
		}
	}

	/**
	 * Four-flower notice: the current seat collects SCORE_BASE * 3 and each other seat pays
	 * SCORE_BASE. Same layout as doDrawSamePiece; doTouch4Flower applies the scores.
	 */
	public void doDraw4Flower(Canvas canvas, int width, int height, Paint lPaint) {
		m_winBG.draw(canvas, 133, 80, width, height, m_linePaint, false);
		
		lPaint.setTextAlign(Paint.Align.LEFT);
		lPaint.setTextSize(20);
		lPaint.setARGB(255, 0, 0, 0);
		
		String tmpStr;
		tmpStr = (String)m_res.getText(R.string.flower4_str);
		canvas.drawText(tmpStr, 180, 110, lPaint);
		for (int i = 0; i < 4; ++i) {
			if (i == m_currPlayIndex) {
				tmpStr = "+" + Integer.toString(MahjongWinningResult.SCORE_BASE * 3);
			}
			else {
				tmpStr = "-" + Integer.toString(MahjongWinningResult.SCORE_BASE);
			}
			int y;
			if (i == 0) {
				y = 230;
			}
			else {
				y = (i - 1) * 30 + 140;
			}
			if (i == 0) {
				lPaint.setARGB(255, 181, 214, 255);
			}
			else if (i == 1) {
				lPaint.setARGB(255, 255, 180, 173);
			}
			else if (i == 2) {
				lPaint.setARGB(255, 250, 255, 191);
			}
			else if (i == 3) {
				lPaint.setARGB(255, 201, 255, 201);
			}
			canvas.drawRect(150, y - 20, 190, y, lPaint);
			
			lPaint.setARGB(255, 0, 0, 0);
			canvas.drawText(tmpStr, 200, y - 3, lPaint);
		}
	}
	
	public void doShowWinPiece(Canvas canvas, int x, int y, Paint lPaint) {
		if (m_showWinPieceDuration > 0 && m_hand[0].m_winPieceCount > 0) {
			try {
				m_winPieceBG.draw(canvas, 191 + m_screenOffset, 83, x, y, m_linePaint, false);
				m_linePaint.setTextAlign(Paint.Align.CENTER);
				m_linePaint.setTextSize(24);
				m_linePaint.setARGB(255, 0, 0, 0);
				String tmpStr = (String)m_res.getText(R.string.have_win_str);
				canvas.drawText(tmpStr, 290 + m_screenOffset, 120, m_linePaint);
				
				int posX = 206 + m_screenOffset;
				int posY = MahjongPiece.PIECE_HEIGHT + 101;
				// Pieces are laid out left to right from posX, and after the 7th and 14th the row
				// wraps back to the left edge one piece height lower.
				for (int i = 0; i < m_hand[0].m_winPieceCount; ++i) {
					m_winPieceShow[i].setPos(posX, posY);
					m_winPieceShow[i].doDraw(canvas, x, y, lPaint, 0, 0, 1);
					posX += MahjongPiece.PIECE_WIDTH;
					
					// Seven pieces per row
					if (i == 6 || i == 13) {
						posX = 206 + m_screenOffset;
						posY += MahjongPiece.PIECE_HEIGHT;						
					}
				}
			}
			catch (Exception e) {
				e.hashCode();
			}
		}
	}
	
	/**
	 * Each seat is drawn in its own rotated frame, and the rotation is undone before the next
	 * seat. Seat 3 goes first and seat 0 last, so the local hand is drawn on top. An exception
	 * ends this frame's hand drawing.
	 */
	public void doDrawHand(Canvas canvas, int x, int y, Paint lPaint) {
		for (int i = 3; i >= 0; --i) {
			try {
				canvas.rotate(hand_rotation[i]);
				m_hand[i].doDraw(canvas, x, y, lPaint);
				canvas.rotate(-hand_rotation[i]);
			}
			catch (Exception e)
			{
				e.toString();
				e.hashCode();
				break;
			}
		}
	}
	
	public void doDrawEndSet(Canvas canvas, int x, int y, Paint lPaint) {
		lPaint.setARGB(255, 0, 0, 0);
		lPaint.setTextAlign(Paint.Align.CENTER);
		lPaint.setTextSize(16);
		
		// startX and startY are the seat's anchor in its rotated frame. Columns 10 and 11 of
		// hand_posx and hand_posy offset the win badge and its text from that anchor.
		for (int i = 0; i < 4; ++i) {
			canvas.rotate(hand_rotation[i]);
			float startX = 0;
			float startY = 0;
			if (i == 0) {
				startX = 266 + m_screenOffset;
				startY = m_displaymetrics.heightPixels / 2;
			}
			else if (i == 1) {
				startX = -m_displaymetrics.heightPixels / 2;
				startY = 266 + m_screenOffset;
			}
			else if (i == 2) {
				startX = -266 - m_screenOffset;
				startY = -m_displaymetrics.heightPixels / 2;
			}
			else if (i == 3) {
				startX = m_displaymetrics.heightPixels / 2;
				startY = -266 - m_screenOffset;
			}
			
			if (m_hand[i].m_winningResult.m_winPiece > 0) {
				m_eatBG.draw(canvas, 
						startX + hand_posx[i][10], 
						startY + hand_posy[i][10], 
						startX + hand_posx[i][10], 
						startY + hand_posy[i][10], m_linePaint, false);

				String tmpStr;
				// A win counts as self-drawn when the winning piece is the piece the hand just
				// drew; otherwise it was won on a discard.
				if (m_hand[i].m_winningResult.m_winPiece == m_hand[i].m_getPiece) {
					tmpStr = (String)m_res.getText(R.string.selfwin_str2);
				}
				else {
					tmpStr = (String)m_res.getText(R.string.win_str2);
				}

				canvas.drawText(tmpStr, startX + hand_posx[i][11], startY + hand_posy[i][11], m_linePaint);
			}
			canvas.rotate(-hand_rotation[i]);
		}
	}

	public void doDrawGameOver(Canvas canvas, int x, int y, Paint lPaint) {
		lPaint.setARGB(255, 0, 0, 0);
		lPaint.setTextSize(20);
		lPaint.setTextAlign(Paint.Align.LEFT);
		m_winResultTitle[0].draw(canvas, 66, 50, x, y, m_linePaint, false);
		m_winResultBG.draw(canvas, 16, 150, x, y, m_linePaint, false);
		String tmpStr;
		
		// Reports gain or loss against START_SCORE. Equal scores count as a win of 0.
		if (m_hand[0].m_score >= MahjongHand.START_SCORE) {
			tmpStr = (String)m_res.getText(R.string.you_win_str);
			tmpStr += Integer.toString(m_hand[0].m_score - MahjongHand.START_SCORE);
		}
		else {
			tmpStr = (String)m_res.getText(R.string.you_lose_str);
			tmpStr += Integer.toString(MahjongHand.START_SCORE - m_hand[0].m_score);
		}
		canvas.drawText(tmpStr, 100, 80, lPaint);
		
		String tmpStr1;
		tmpStr1 = (String)m_res.getText(R.string.hand_money_str);
		tmpStr1 += Integer.toString(m_hand[0].m_score);
		canvas.drawText(tmpStr1, 250, 80, lPaint);

		String tmpStr2;
		tmpStr2 = (String)m_res.getText(R.string.level01_str + m_gameData.m_level - 1);
		tmpStr2 += (String)m_res.getText(R.string.level_str);
		canvas.drawText(tmpStr2, 80, 200, lPaint);
		
		
		// The experience bar takes 0 to 10000. Example: 25 of the 50 points needed at level 1
		// gives 25 * 10000 / 50 = 5000, half full. At MAX_LEVEL the bar stays empty.
		int expBarLevel = 0;
		if (m_gameData.m_level < MAX_LEVEL) {
			expBarLevel = m_gameData.m_exp * 10000 / requireExp(m_gameData.m_level);
		}
		
		
		m_expBar.setLevel(expBarLevel);
		m_expBar.doDraw(canvas, x, y, lPaint);
	}

	public void doDrawShowResult(Canvas canvas, int width, int height, Paint lPaint) {
		lPaint.setARGB(255, 255, 255, 255);

		m_winResultBG.draw(canvas, 16, 164, width, height, m_linePaint, false);
		
		// m_resultIndex is 1-based, so 0 skips the winner display and leaves only the background.
		if (m_resultIndex != 0 && m_hand[m_resultIndex - 1].m_winningResult.m_winPiece > 0) {
			m_winResultTitle[m_resultIndex - 1].draw(canvas, 66, 52, width, height, m_linePaint, false);
			m_hand[m_resultIndex - 1].doDrawWin(canvas, width, height, lPaint);
			m_hand[m_resultIndex - 1].m_winningResult.doDraw(canvas, width, height, lPaint, 30, 187);
			
			String tmpStr;
			tmpStr = m_hand[m_resultIndex - 1].m_name;
			if (m_hand[m_resultIndex - 1].m_winningResult.m_winPiece == m_hand[m_resultIndex - 1].m_getPiece) {
				tmpStr += " ";
				tmpStr += (String)m_res.getText(R.string.selfwin_str);
			}
			else {
				tmpStr += " ";
				tmpStr += (String)m_res.getText(R.string.win_str);
			}
			
			lPaint.setTextSize(20);
			lPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(tmpStr, 266, 82, lPaint);
			
			// The division is done on whole milliseconds before Math.ceil, so this is whole
			// seconds rounded down. For example, 1999 ms shows 1, and nothing is drawn below 1000
			// ms.
			int secLeft = (int)Math.ceil(m_actionDurationLeft / 1000);
			tmpStr = Integer.toString(secLeft);
			lPaint.setTextSize(14);
			lPaint.setTextAlign(Paint.Align.RIGHT);
			if (secLeft > 0) {
				canvas.drawText(tmpStr, 416, 89, lPaint);
			}
			
			// The share button shows only before a share starts. After the dialog confirms, the
			// screen is captured here during drawing so the picture holds the current result. If
			// no session exists yet, this pass only creates one and m_shareStatus stays at 2, so
			// no upload starts from this result.
			if (m_shareStatus == 0) {
				m_buttonShareFacebook.draw(canvas, m_linePaint);
			}
			else if (m_shareStatus == 1 && m_shareConfirmFlag == true) {
				m_shareStatus = 2;
				saveScreenShotToByteArray(m_gameInterface.m_gameMain);
				
				if (facebook != null) {
    				uploadScreenShotToFB();
    			}
    			else {
    				initFacebook();
    			}
			}
		}
	}

	private void doDrawSelectRound(Canvas canvas, int x, int y) {
		m_winBG.draw(canvas, 191 + m_screenOffset, 89, x, y, m_linePaint, false);
		
		m_buttonRound1.draw(canvas, m_linePaint);
		m_buttonRound2.draw(canvas, m_linePaint);
		m_buttonRound4.draw(canvas, m_linePaint);
	}

	private void doDrawSelectGameMode(Canvas canvas, int x, int y) {
		m_winBG.draw(canvas, 191 + m_screenOffset, 89, x, y, m_linePaint, false);
		
		m_buttonNormalPlay.draw(canvas, m_linePaint);
		m_buttonGodPlay.draw(canvas, m_linePaint);
	}
	
	private void doDrawSelectPlayMode(Canvas canvas, int x, int y) {
		m_winBG.draw(canvas, 191 + m_screenOffset, 89, x, y, m_linePaint, false);
		
		m_buttonSinglePlay.draw(canvas, m_linePaint);
		m_buttonMultiPlay.draw(canvas, m_linePaint);
	}
	
	private void doDrawSelectMultiMode(Canvas canvas, int x, int y) {
		m_winBG.draw(canvas, 191 + m_screenOffset, 89, x, y, m_linePaint, false);
		
		m_buttonMultiClient.draw(canvas, m_linePaint);
		m_buttonMultiServer.draw(canvas, m_linePaint);
	}
	
	private void doDrawBluetoothStarting(Canvas canvas, int x, int y) {
		m_linePaint.setTextSize(24);
		m_linePaint.setTextAlign(Paint.Align.CENTER);
		m_linePaint.setARGB(255, 0, 0, 0);
		m_winBG.draw(canvas, 191 + m_screenOffset, 89, x, y, m_linePaint, false);
		
		String tmpStr = (String)m_res.getText(R.string.bluetoothstarting);
		canvas.drawText(tmpStr, 290 + m_screenOffset, 145, m_linePaint);
	}


	/**
	 * Shows the Bluetooth server countdown, rounded up to whole seconds, or a ready notice once it
	 * ends. Below it lists each seat taken by a client with its ready state, one line every 20
	 * pixels.
	 */
	private void doDrawServerStarting(Canvas canvas, int x, int y) {
		m_linePaint.setTextSize(16);
		m_linePaint.setTextAlign(Paint.Align.CENTER);
		m_linePaint.setARGB(255, 0, 0, 0);
		m_winBG.draw(canvas, 191 + m_screenOffset, 89, x, y, m_linePaint, false);
		
		float timeLeft = m_blueToothManager.getStartServerDurationLeft();
		String tmpStr;
		if (timeLeft > 0) {
			tmpStr = (String)m_res.getText(R.string.serverstarting);
			tmpStr += (" ");
			tmpStr += Integer.toString(((int)Math.ceil(timeLeft / 1000f)));
			canvas.drawText(tmpStr, 290 + m_screenOffset, 120, m_linePaint);
		}
		else {
			tmpStr = (String)m_res.getText(R.string.servercanstart);
			canvas.drawText(tmpStr, 290 + m_screenOffset, 120, m_linePaint);
		}
		
		int clientCount = 0;
		m_linePaint.setTextSize(18);
		
		for (int i = 1; i < 4; ++i) {
			if (m_hand[i].m_connectionIndex >= 0) {
				tmpStr = m_hand[i].m_name;
				if (m_hand[i].m_readyFlag) {
					tmpStr += " ";
					tmpStr += (String)m_res.getText(R.string.clientready);
				}
				else {
					tmpStr += " ";
					tmpStr += (String)m_res.getText(R.string.clientnotready);
				}
				canvas.drawText(tmpStr, 290 + m_screenOffset, clientCount * 20 + 145, m_linePaint);
				++clientCount;
			}
		}
		
		m_buttonStartGame.draw(canvas, m_linePaint);
	}

	private void doDrawConnectingServer(Canvas canvas, int x, int y) {
		m_linePaint.setTextSize(20);
		m_linePaint.setTextAlign(Paint.Align.CENTER);
		m_linePaint.setARGB(255, 0, 0, 0);
		
		m_winBG.draw(canvas, 191 + m_screenOffset, 89, x, y, m_linePaint, false);
		
		String tmpStr;
		
		if (m_connectionService.hasConnectedClient()) {
			tmpStr = (String)m_res.getText(R.string.connectingserversuccess);
		}
		else {
			tmpStr = (String)m_res.getText(R.string.connectingserver);
		}
		
		canvas.drawText(tmpStr, 290 + m_screenOffset, 145, m_linePaint);
	}

	/**
	 * Draws, for each seat in its rotated frame: its board, the round marker at the first dealer,
	 * the dice at the current dealer, its money, and non-zero outstanding amounts against each
	 * other seat. Columns 2 to 9 of hand_posx and hand_posy place these.
	 */
	private void doDrawStatus(Canvas canvas, int x, int y) {
		m_linePaint.setTypeface(Typeface.DEFAULT);
		m_linePaint.setTextSize(16);
		m_linePaint.setTextAlign(Paint.Align.LEFT);
		m_linePaint.setARGB(255, 0, 0, 0);
		
		for (int i = 0; i < 4; ++i) {
			try {
				canvas.rotate(hand_rotation[i]);
				m_linePaint.setTextSize(15);
				float startX = 0;
				float startY = 0;
				if (i == 0) {
					startX = 266 + m_screenOffset;
					startY = m_displaymetrics.heightPixels / 2;
				}
				else if (i == 1) {
					startX = -m_displaymetrics.heightPixels / 2;
					startY = 266 + m_screenOffset;
				}
				else if (i == 2) {
					startX = -266 - m_screenOffset;
					startY = -m_displaymetrics.heightPixels / 2;
				}
				else if (i == 3) {
					startX = m_displaymetrics.heightPixels / 2;
					startY = -266 - m_screenOffset;
				}

				m_board[i].draw(canvas,
						startX + hand_posx[i][9],
						startY + hand_posy[i][9],
						startX + hand_posx[i][9],
						startY + hand_posy[i][9], m_linePaint, false);
				m_linePaint.setTextAlign(Paint.Align.CENTER);

				String tmpStr = (String)m_res.getText(R.string.type4_str1 + m_currRound);

				if (m_startRoundSet == i) {
					m_start[m_currRound].draw(canvas,
							startX + hand_posx[i][8],
							startY + hand_posy[i][8],
							startX + hand_posx[i][8],
							startY + hand_posy[i][8], m_linePaint, false);
				}

				tmpStr = (String)m_res.getText(R.string.current_set_str);
				tmpStr += Integer.toString(m_currStayCount);
				if (m_currSet == i) {
					// Stay counts of 6 or more all use the last dice image, since m_dice has seven
					// entries.
					if (m_currStayCount >= 6) {
						m_dice[6].draw(canvas,
								startX + hand_posx[i][7],
								startY + hand_posy[i][7],
								startX + hand_posx[i][7] + 18,
								startY + hand_posy[i][7] + 18, m_linePaint, true);
					}
					else {
						m_dice[m_currStayCount].draw(canvas,
								startX + hand_posx[i][7],
								startY + hand_posy[i][7],
								startX + hand_posx[i][7] + 18,
								startY + hand_posy[i][7] + 18, m_linePaint, true);
					}
				}

				tmpStr = "$" + Integer.toString(m_hand[i].m_score);
				canvas.drawText(tmpStr, startX + hand_posx[i][2], startY + hand_posy[i][2], m_linePaint);
			
				m_linePaint.setTextSize(13);
				// Column j + 3 places the amount this seat holds against seat j. Its own column is
				// skipped.
				for (int j = 0; j < 4; ++j) {
					if (m_hand[i].m_outstandingScore[j] != 0 && i != j) {
						tmpStr = Integer.toString(m_hand[i].m_outstandingScore[j]);
						canvas.drawText(tmpStr, startX + hand_posx[i][j+3], startY + hand_posy[i][j+3], m_linePaint);
					}
				}
				
				canvas.rotate(-hand_rotation[i]);
			}
			catch (Exception e)
			{
				e.hashCode();
				break;
			}
		}
	}
	
	/**
	 * Clears both two-tap flags so a half-finished Seq3 or self-kong choice never carries into the
	 * next step. Entering PIECE_OUT2 highlights the discard being offered. The broadcast returns
	 * at once on a client, so readMessageCurrStage can reuse this.
	 */
	public void setSubStage(int s) {
		m_subStage = s;
		m_seq3Clicked = false;
		m_same4Clicked = false;
		
		if (s == SUB_STAGE_PIECE_OUT2) {
			setPieceHighLight(m_hand[m_currPlayIndex].getLastGivePiece(), 1);
		}
		
		sendMessageCurrStage(m_stage, m_subStage, m_pieceOut2HandIndex);
	}
	
	public void doProcess(int x, int y) {
		updateFrameTime();
		
		// Pause and the four-flower notice stop all processing, including timers. The same-piece
		// notice only stops the main game, inside doProcessMainGame.
		if (m_pause || m_4FlowerCount > 0) {
			return;
		}
		
		switch (m_stage) {
		case GAMEOVER:
			doProcessGameOver();
			break;
			
		case SELECT_ROUND:
			doProcessSelectRound();
			break;
		
		case INIT_GET_PIECE:
			doProcessInitGetPiece();
			break;
			
		case INIT_GET_FLOWER:
			doProcessInitGetFlower();
			break;
			
		case SELECT_PLAY_MODE:
			doProcessSelectPlayMode();
			break;

		case BLUETOOTH_STARTING:
			doProcessBluetoothStarting();
			break;
			
		case MAIN_GAME:
			doProcessMainGame();
			// Runs after the game step so the name panel times out even when the step changed the
			// stage.
			doProcessShowPlayerInfo();
			break;
		
		case SHOW_RESULT:
			m_actionDurationLeft -= m_frameDuration;
				
			if (m_actionDurationLeft < 0) {
				m_actionDurationLeft = 0;
			}
			break;
		}
	}
	
	public void doProcessShowPlayerInfo() {
		if (m_showPlayerInfoDuration != 0) {

			m_showPlayerInfoDuration -= m_frameDuration;
				
			if (m_showPlayerInfoDuration <= 0) {
				m_showPlayerInfoIndex = -1;
				m_showPlayerInfoDuration = 0;
			}
		}
	}
	
	/**
	 * Only the owner device deals. Each turn gives a hand four tiles, or one tile if it already
	 * holds 16, and the turn passes on until the hand just served reaches MahjongHand.HAND_COUNT.
	 * Unused slots of pp stay 0 so the AddPiece message always carries four fields.
	 */
	public void doProcessInitGetPiece() {
		if (m_playMode == SINGLE_MODE || m_multiMode == SERVER) {
		
			m_actionDurationLeft -= m_frameDuration;
		
			if (m_actionDurationLeft <= 0) {
				int pp[] = new int[4];
				for (int i = 0; i < 4; ++i)
					pp[i] = 0;
				
				if (m_hand[m_currPlayIndex].m_handCount == 16) {
					pp[0] = m_objectManager.randomPiece();
					m_hand[m_currPlayIndex].addPiece(pp[0]);
				}
				else {
					for (int i = 0; i < 4; ++i)
					{
						pp[i] = m_objectManager.randomPiece();
						m_hand[m_currPlayIndex].addPiece(pp[i]);
					}
				}
				
				sendMessageAddPiece(m_currPlayIndex, pp[0], pp[1], pp[2], pp[3]);
				m_hand[m_currPlayIndex].sort();
				updateHand(m_currPlayIndex);
		
				// The dealer is served first, so the hand that completes the count ends dealing.
				// The flower stage then starts with that same seat.
				if (m_hand[m_currPlayIndex].m_handCount == MahjongHand.HAND_COUNT) {
					m_stage = INIT_GET_FLOWER;
					m_actionDurationLeft = ACTION_TIME;
					sendMessageCurrStage(m_stage, m_subStage, 0);
				}
				else {
					m_actionDurationLeft = ACTION_TIME;
					m_currPlayIndex = (m_currPlayIndex + 1) % 4;
					sendMessageCurrIndex(m_currPlayIndex);
				}
			}
		}
	}
	
	/**
	 * Each pass, the current seat shows its flowers and gets one replacement tile per flower;
	 * replacements can be flowers again, so passes go around the table until no hand holds a
	 * flower. A four-flower set stops here with its notice. When no flowers are left, the dealer
	 * starts the main game by discarding.
	 */
	public void doProcessInitGetFlower() {
		if (m_playMode == SINGLE_MODE || m_multiMode == SERVER) {
		
			m_actionDurationLeft -= m_frameDuration;
		
			if (m_actionDurationLeft <= 0) {
				sendMessageCurrStage(m_stage, m_subStage, 0);
			
				int flowerCount = m_hand[m_currPlayIndex].showFlower();
				
				for (int i = 0; i < flowerCount; ++i) {
					int p = m_objectManager.randomPiece();
					m_hand[m_currPlayIndex].addPiece(p);
					sendMessageAddPiece(m_currPlayIndex, p, 0, 0, 0);
				}
				m_hand[m_currPlayIndex].sort();
				updateHand(m_currPlayIndex);
				
				m_4FlowerCount = m_hand[m_currPlayIndex].getFlowerScoreCount();
				if (m_4FlowerCount > 0) {
					sendMessage4Flower(m_currPlayIndex);
					return;
				}
		
				boolean hasFlower = false;
				for (int i = 0; i < 4; ++i) {
					if (m_hand[i].getFlowerCountInHand() > 0) {
						hasFlower = true;
						break;
					}
				}
			
				//If do not have flower, start main game
				if (hasFlower) {
					m_actionDurationLeft = ACTION_TIME;
					m_currPlayIndex = (m_currPlayIndex + 1) % 4;
					sendMessageCurrIndex(m_currPlayIndex);
				}
				else {
					m_currPlayIndex = m_currSet;
					m_stage = MAIN_GAME;
					m_subStage = SUB_STAGE_GIVE_PIECE;
					sendMessageCurrIndex(m_currPlayIndex);
					sendMessageCurrStage(m_stage, m_subStage, 0);
					setWaitDuration(m_currPlayIndex);
					
					// Works out each hand's winning pieces on 16 tiles. A 17-tile hand has its
					// count lowered by one for the call and then restored.
					for (int i = 0; i < 4; ++i) {
						if (m_hand[i].m_handCount == 16) {
							m_hand[i].findWinPiece();
						}
						else if (m_hand[i].m_handCount == 17) {
							m_hand[i].m_handCount--;	
							m_hand[i].findWinPiece();
							m_hand[i].m_handCount++;
						}
					}
				}
			}
		}
	}
	
	public void doProcessMainGame() {
		if (m_playMode == SINGLE_MODE || m_multiMode == SERVER) {
			// Wait while the same-piece or four-flower notice is shown
			if (m_samePieceCount == 4) {
				return;
			}
			
			if (m_4FlowerCount > 0) {
				return;
			}
			
			switch (m_subStage) {
				case SUB_STAGE_GET_PIECE:
					doProcessMainGameGetPiece();
					break;
					
				case SUB_STAGE_GIVE_PIECE:
					doProcessMainGameGivePiece();
					break;
					
				case SUB_STAGE_PIECE_OUT:
					doProcessMainGamePieceOut();
					break;
					
				case SUB_STAGE_PIECE_OUT2:
					doProcessMainGamePieceOut2();
					break;
					
				case SUB_STAGE_PLAYER_CHECK_WIN:
					doProcessMainGamePlayerCheckWin();
			}
		}
	}
	
	/**
	 * Reached only when the win wait runs out or is zeroed. The turn resumes with seat 0 choosing
	 * a discard if it is seat 0's turn; otherwise the discard checks run again.
	 */
	public void doProcessMainGamePlayerCheckWin() {
		m_actionDurationLeft -= m_frameDuration;

		if (m_actionDurationLeft <= 0) {
			if (m_currPlayIndex == 0) {
				setSubStage(SUB_STAGE_GIVE_PIECE);
			}
			else {
				setSubStage(SUB_STAGE_PIECE_OUT);
			}
		}
	}
	
	/**
	 * A drawn piece of 0 means the wall is empty, so the set ends with no winner. A flower goes to
	 * the flower area and m_getPiece is cleared; the sub stage stays GET_PIECE, so another tile is
	 * drawn after ACTION_TIME.
	 */
	public void doProcessMainGameGetPiece() {
		m_actionDurationLeft -= m_frameDuration;

		if (m_actionDurationLeft <= 0) {
			m_hand[m_currPlayIndex].getPiece();
			updateHand(m_currPlayIndex);
			int getPiece = m_hand[m_currPlayIndex].m_getPiece;
			if (getPiece == 0) {
				doEndSet();
			}
			else {
				sendMessageGetPiece(m_currPlayIndex, getPiece);
				MahjongPiece p = m_objectManager.m_objectArray[getPiece - 1];
				if (p.m_type == MahjongPiece.TYPE_5) {
					m_hand[m_currPlayIndex].addFlower(getPiece);
					m_hand[m_currPlayIndex].m_getPiece = 0;
					m_actionDurationLeft = ACTION_TIME;
					m_flowerFlag = true;

					m_4FlowerCount = m_hand[m_currPlayIndex].getFlowerScoreCount();
					if (m_4FlowerCount > 0) {
						sendMessage4Flower(m_currPlayIndex);
					}
				}
				else {
					// Human seats (seat 0, or a connected remote seat) get a win prompt and the
					// long wait. An AI seat that can win on its draw wins at once. In GET_PIECE,
					// doPlayerWin uses m_currPlayIndex, so its argument 0 does not matter there.
					boolean playerWinFlag = false;
					if (m_currPlayIndex == 0 && 
							m_hand[0].m_canWinFlag && 
							m_hand[0].hasWinPiece(getPiece)) {
						playerWinFlag = true;
					}
					else if (m_playMode == MULTI_MODE && 
							m_hand[m_currPlayIndex].m_connectionIndex >= 0 &&
							m_hand[m_currPlayIndex].m_canWinFlag && 
							m_hand[m_currPlayIndex].hasWinPiece(getPiece)) {
						playerWinFlag = true;
					}
					
					if (playerWinFlag == true) {
						setWaitDuration(0);
						setSubStage(SUB_STAGE_PLAYER_CHECK_WIN);
						m_hand[m_currPlayIndex].m_canWinFlag = false;
						m_hand[m_currPlayIndex].m_showWinButton = true;
						sendMessageCheckWinIndex();
						setPieceHighLight(m_hand[m_currPlayIndex].m_getPiece, 1);
					}
					else {
						if (m_hand[m_currPlayIndex].m_canWinFlag && m_hand[m_currPlayIndex].hasWinPiece(getPiece)) {
							doPlayerWin(0);
						}
						else {
							setSubStage(SUB_STAGE_GIVE_PIECE);
							setWaitDuration(m_currPlayIndex);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Fires after ACTION_TIME for AI seats. For human seats it fires only if their long wait runs
	 * out, and then the AI routine chooses the discard for them.
	 */
	public void doProcessMainGameGivePiece() {
		m_actionDurationLeft -= m_frameDuration;
		
		if (m_actionDurationLeft <= 0) {
			m_hand[m_currPlayIndex].aiThinkGivePiece(m_lastPiece);
			doPlayerGivePiece(m_hand[m_currPlayIndex].m_givePiece);
		}
	}
	
	/**
	 * doGivePiece reads m_givePiece, so it must be set first. Discarding a piece that the hand
	 * itself could win on clears m_canWinFlag, so later win checks that require the flag skip this
	 * hand.
	 */
	public void doPlayerGivePiece(int piece) {
		m_hand[m_currPlayIndex].m_givePiece = piece;
		doGivePiece();
		m_same4Count = 0;
		m_flowerFlag = false;
		m_hand[m_currPlayIndex].resetStatus();
		m_hand[m_currPlayIndex].sort();
		m_hand[m_currPlayIndex].findWinPiece();
		updateHand(m_currPlayIndex);
		m_subStage = SUB_STAGE_PIECE_OUT;
		m_actionDurationLeft = ACTION_TIME;
		
		if (m_hand[m_currPlayIndex].hasWinPiece(piece)) {
			m_hand[m_currPlayIndex].m_canWinFlag = false;
		}
		sendMessageCurrStage(m_stage, m_subStage, 0);
	}
	
	public void doProcessMainGamePieceOut() {
		m_actionDurationLeft -= m_frameDuration;
		
		if (m_actionDurationLeft <= 0) {
			// Check win
			int lastGivePiece = m_hand[m_currPlayIndex].getLastGivePiece();
			// Claim order on a discard is: human win prompts, AI wins, kong, pung, then chow. A
			// human seat that can claim gets PIECE_OUT2 and the long wait. An AI seat decides
			// through its aiThink method, and if it declines the next kind of claim is tried.
			boolean playerWinFlag = false;
			// Check player win
			for (int i = 0; i < 4; ++i) {
				if (i != m_currPlayIndex) {
					if (i == 0) {
						if (m_hand[0].m_canWinFlag == true && m_hand[0].hasWinPiece(lastGivePiece)) {
							playerWinFlag = true;
							m_hand[i].m_showWinButton = true;
							m_hand[i].m_canWinFlag = false;
						}
					}
					else if (m_playMode == MULTI_MODE && m_hand[i].m_connectionIndex >= 0 && 
							m_hand[i].m_canWinFlag == true && m_hand[i].hasWinPiece(lastGivePiece)) {
						playerWinFlag = true;
						m_hand[i].m_showWinButton = true;
						m_hand[i].m_canWinFlag = false;
					}
				}
			}

			if (playerWinFlag == true) {
				setWaitDuration(0);
				setSubStage(SUB_STAGE_PLAYER_CHECK_WIN);
				sendMessageCheckWinIndex();
				setPieceHighLight(lastGivePiece, 1);
				return;
			}

			// Check AI win
			for (int i = 1; i < 4; ++i) {
				if (m_currPlayIndex != i && m_hand[i].m_canWinFlag && m_hand[i].hasWinPiece(lastGivePiece)) {
					playerWinFlag = true;
					break;
				}
			}
		
			// Every AI seat able to win on the discard is marked inside doPlayerWin, which handles
			// multiple winners.
			if (playerWinFlag) {
				doPlayerWin(0);
				return;
			}

			// Check Same 4
			int handIndex = find4SameCombination();
			// find4SameCombination returns the first matching seat from 0 upward, so seat 0 is
			// asked before others when it qualifies.
			if (handIndex >= 0) {
				if (handIndex == 0 || 
						(m_playMode == MULTI_MODE && (m_hand[handIndex].m_connectionIndex >= 0))) {
					setWaitDuration(handIndex);
					m_pieceOut2HandIndex = handIndex;
					setSubStage(SUB_STAGE_PIECE_OUT2);
					return;
				}
				else {
					boolean doAction = m_hand[handIndex].aiThink4SamePiece(m_hand[m_currPlayIndex].getLastGivePiece());
					if (doAction) {
						doPlayerSame4(handIndex);
						return;
					}
				}
			}

			// Check Same 3
			handIndex = find3SameCombination();
			if (handIndex >= 0) {
				if (handIndex == 0 || 
						(m_playMode == MULTI_MODE && (m_hand[handIndex].m_connectionIndex >= 0))) {
					setWaitDuration(handIndex);
					m_pieceOut2HandIndex = handIndex;
					setSubStage(SUB_STAGE_PIECE_OUT2);
					return;
				}
				else {
					boolean doAction = m_hand[handIndex].aiThink3SamePiece(m_hand[m_currPlayIndex].getLastGivePiece());
					if (doAction) {
						doPlayerSame3(handIndex);
						return;
					}
				}
			}

			// Check Seq 3
			handIndex = find3SeqCombination();
			// Only the seat right after the discarder can take a sequence; find3SeqCombination
			// checks no other seat.
			if (handIndex >= 0) {
				if (handIndex == 0 || 
						(m_playMode == MULTI_MODE && (m_hand[handIndex].m_connectionIndex >= 0))) {
					setWaitDuration(handIndex);
					m_pieceOut2HandIndex = handIndex;
					setSubStage(SUB_STAGE_PIECE_OUT2);
					return;
				} 
				else {
					boolean doAction = m_hand[handIndex].aiThink3SeqPiece(m_hand[m_currPlayIndex].getLastGivePiece());
					if (doAction) {
						doPlayerSeq3(handIndex);
						return;
					}
				}
			}

			// Next player draws
			m_actionDurationLeft = ACTION_TIME;
			// No claim was made, so the next seat draws after ACTION_TIME.
			m_currPlayIndex = (m_currPlayIndex + 1) % 4;
			m_subStage = SUB_STAGE_GET_PIECE;
			sendMessageCurrIndex(m_currPlayIndex);
			sendMessageCurrStage(m_stage, m_subStage, 0);
		}
	}
	
	/**
	 * After the asked seat's wait ends by timeout or cancel, only a sequence claim gets a second
	 * look, and only for the next seat when that seat was not the one just asked. Example: seat 3
	 * discards and seat 1 declines a pung; seat 0, next in turn, may still take a sequence, so it
	 * is asked now.
	 */
	public void doProcessMainGamePieceOut2() {
		m_actionDurationLeft -= m_frameDuration;
	
		if (m_actionDurationLeft <= 0) {
			// Check last 3 seq
			int handIndex = find3SeqCombination();
			if (handIndex >= 0) {
				if (handIndex == 0 || 
						(m_playMode == MULTI_MODE && (m_hand[handIndex].m_connectionIndex >= 0))) {
					if (m_pieceOut2HandIndex == handIndex) {
						// this player already had the chance
					}
					else {
						setWaitDuration(handIndex);
						m_pieceOut2HandIndex = handIndex;
						setSubStage(SUB_STAGE_PIECE_OUT2);
						return;
					}
				} 
				else {
					boolean doAction = m_hand[handIndex].aiThink3SeqPiece(m_hand[m_currPlayIndex].getLastGivePiece());
					if (doAction) {
						doPlayerSeq3(handIndex);
						return;
					}
				}
			}
		
			// No one takes the piece, next player draws
			m_actionDurationLeft = ACTION_TIME;
			m_currPlayIndex = (m_currPlayIndex + 1) % 4;
			m_subStage = SUB_STAGE_GET_PIECE;
			sendMessageCurrIndex(m_currPlayIndex);
			sendMessageCurrStage(m_stage, m_subStage, 0);
		}
	}
	
	/**
	 * Places a hand's pieces in its seat's rotated frame. Seats 0 and 2 measure from the display
	 * height, and seats 2 and 3 from the 533-pixel layout width, both moved by the screen offset.
	 */
	public void updateHand(int index) {
		if (index == 0) {
			m_hand[index].resetPos(hand_posx[index][0] + (float)m_screenOffset, 
					m_displaymetrics.heightPixels + hand_posy[index][0]);
		}
		else if (index == 1) {
			m_hand[index].resetPos(-m_displaymetrics.heightPixels + hand_posx[index][0], 
					hand_posy[index][0] + (float)m_screenOffset);
		}
		else if (index == 2) {
			m_hand[index].resetPos(hand_posx[index][0] + (-533f - (float)m_screenOffset), 
					-m_displaymetrics.heightPixels + hand_posy[index][0]);
		}
		else if (index == 3) {
			m_hand[index].resetPos(hand_posx[index][0], hand_posy[index][0] + (-533f - (float)m_screenOffset));
		}
	}
	
	public void doProcessSelectRound() {
		
	}
	
	public void doProcessSelectPlayMode() {

	}
	
	/**
	 * Polled each frame until Bluetooth is on, then the server or client choice is shown.
	 */
	public void doProcessBluetoothStarting() {
		if (m_blueToothManager.isEnabled()) {
			m_stage = SELECT_MULTI_MODE;
		}
	}
	
	public void doProcessDurationLeft() {
		m_durationLeft -= m_frameDuration;
		
		if (m_durationLeft < 0) {
			m_durationLeft = 0;
		}
	}

	/**
	 * Each frame after the level-up tap, moves one point of score above START_SCORE into
	 * experience and the ball count. Example: 50 points above start take 50 frames, after which
	 * the next tap finishes the game.
	 */
	public void doProcessGameOver() {
		if (m_startLevelUpFlag && m_hand[0].m_score > MahjongHand.START_SCORE) {
			m_hand[0].m_score--;
			addExp(1);
			m_gameData.m_ballCount++;
		}
	}
	
	/**
	 * Piece numbers differ for each physical copy, so sameness is judged by type and index.
	 * Example: three equal discards followed by a fourth makes the count 4; any different discard
	 * restarts it at 1. For the notice picture, type 4 uses the mjf images for indices 1 to 4 and
	 * the mjd images from 5, offset by 5.
	 */
	public void doGivePiece() {
		int oldPiece = m_lastPiece;
		MahjongPiece oldP = null;
		
		if (oldPiece > 0) {
			oldP = m_objectManager.m_objectArray[oldPiece - 1];
		}
		
		m_lastPiece = m_hand[m_currPlayIndex].givePiece();
		MahjongPiece p = m_objectManager.m_objectArray[m_lastPiece - 1];
		
		if (oldPiece > 0 && oldP.m_type == p.m_type && oldP.m_index == p.m_index) {
			m_samePieceCount++;
		}
		else {
			m_samePieceCount = 1;
		}
		
		if (m_samePieceCount == 4) {
			m_piece.initMahjong(p.m_type, p.m_index);
			if (p.m_type == MahjongPiece.TYPE_1) {
				m_piece.initGraphics(m_res, R.array.mjt1r + p.m_index - 1, R.array.mjt1r + p.m_index - 1);
			}
			else if (p.m_type == MahjongPiece.TYPE_2) {
				m_piece.initGraphics(m_res, R.array.mjw1 + p.m_index - 1, R.array.mjw1 + p.m_index - 1);
			}
			else if (p.m_type == MahjongPiece.TYPE_3) {
				m_piece.initGraphics(m_res, R.array.mjs1 + p.m_index - 1, R.array.mjs1 + p.m_index - 1);
			}
			else if (p.m_type == MahjongPiece.TYPE_4) {
				if (p.m_index <= 4) {
					m_piece.initGraphics(m_res, R.array.mjf1 + p.m_index - 1, R.array.mjf1 + p.m_index - 1);
				}
				else {
					m_piece.initGraphics(m_res, R.array.mjd1 + p.m_index - 5, R.array.mjd1 + p.m_index - 5);
				}
			}
			
			sendMessageSamePiece4(m_currPlayIndex, p.m_type, p.m_index);
		}
		sendMessageGivePiece(m_currPlayIndex, m_lastPiece);
		m_soundManager.play(m_soundManager.m_singlePieceID);
		m_showWinPieceDuration = 0;
	}

	/**
	 * Seats are tried from 0 upward, skipping the discarder, and the first seat that can pung is
	 * returned; -1 means none, or no discard.
	 */
	public int find3SameCombination() {
		int p = m_hand[m_currPlayIndex].getLastGivePiece();
		if (p != 0) {
			for (int i = 0; i < 4; ++i) {
				if (i != m_currPlayIndex) {
					if (m_hand[i].hasCombination3SameInHand(p)) {
						return i;
					}
				}
			}
			return -1;
		}
		else {
			return -1;
		}
	}
	
	public int find4SameCombination() {
		int p = m_hand[m_currPlayIndex].getLastGivePiece();
		if (p != 0) {
			for (int i = 0; i < 4; ++i) {
				if (i != m_currPlayIndex) {
					if (m_hand[i].hasCombination4SameInHand(p)) {
						return i;
					}
				}
			}
			return -1;
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Returns the next seat when it can form a sequence with the current discard, or -1.
	 */
	public int find3SeqCombination() {
		int p = m_hand[m_currPlayIndex].getLastGivePiece();
		if (p == 0) {
			return -1;
		}
		
		// Only the next player may take a sequence
		int nextIndex = (m_currPlayIndex + 1) % 4;
		if (!m_hand[nextIndex].hasCombination3SeqInHand(p)) {
			return -1;
		}

		return nextIndex;
	}
	
	/**
	 * Human seats (seat 0, or a connected remote seat in multiplayer) wait WAIT_TIME for a
	 * decision; AI seats act after ACTION_TIME.
	 */
	public void setWaitDuration(int index) {
		if (index == 0 || (m_playMode == MULTI_MODE && m_hand[index].m_connectionIndex >= 0)) {
			m_actionDurationLeft = WAIT_TIME;
		}
		else {	
			m_actionDurationLeft = ACTION_TIME;
		}
	}
	
	public boolean aiPlayerCheckWin() {
		return false;
	}

	/**
	 * Scans forward from the previous winner, because m_resultIndex is 1-based and so equals the
	 * next seat to look at. Example: winners at seats 1 and 3: starting from 0 it becomes 2 (seat
	 * 1), the next call makes it 4 (seat 3), and the next finds none and sets 0. Each winner gets
	 * a fresh share state.
	 */
	public void setNextResultWinIndex() {
		m_shareStatus = 0;
		for (int i = m_resultIndex; i < 4; ++i) {
			if (m_hand[i].m_winningResult.m_winPiece > 0) {
				m_resultIndex = i + 1;
				m_hand[m_resultIndex - 1].resetPosForWinning(WINNING_HAND_POS_X, WINNING_HAND_POS_Y);
				return;
			}
		}
		m_resultIndex = 0;
	}

	/**
	 * Needs m_resultIndex > 0. A self-drawn win charges all three other hands. A discard win
	 * charges only the first hand whose last discard is the winning piece.
	 */
	public void calcWinResultScore() {
		if (m_hand[m_resultIndex - 1].m_winningResult.m_winPiece == m_hand[m_resultIndex - 1].m_getPiece) { // self-drawn win
			for (int i = 0; i < 4; ++i) {
				if (i != m_resultIndex - 1) {
					m_hand[i].updateOutstandingScore(m_hand[m_resultIndex - 1]);
				}
			}
		}
		else {
			for (int i = 0; i < 4; ++i) {
				if (m_hand[i].getLastGivePiece() == m_hand[m_resultIndex - 1].m_winningResult.m_winPiece) {
					m_hand[i].updateOutstandingScore(m_hand[m_resultIndex - 1]);
					break;
				}
			}
		}
	}
	
	/**
	 * For every seat that did not win, the other hands clear the outstanding amounts tied to it,
	 * which doGameOver and the end of a set rely on.
	 */
	public void clearWinResultScore() {
		for (int i = 0; i < 4; ++i) {
			if (m_hand[i].m_winningResult.m_winPiece <= 0) {
				for (int j = 0; j < 4; ++j) {
					if (i != j) {
						m_hand[j].clearOutstandingScore(m_hand[i]);
					}
				}
			}
		}
	}
	
	public boolean doTouch(MotionEvent event) {
		if (m_pause) {
			return true;
		}
		
		// The notices take the tap in addition to the stage handler below, so one tap both
		// dismisses a notice and acts on the table.
		if (m_samePieceCount == 4) {
			doTouchSamePiece(event);
		}
		
		if (m_4FlowerCount > 0) {
			doTouch4Flower(event);
		}
		
		switch (m_stage) {
		case START:
		case MAIN_GAME:
			doTouchStart(event);
			break;

		case END_SET:
			doTouchEndSet(event);
			break;
		
		case GAMEOVER:
			doTouchGameOver(event);
			break;
				
		case SHOW_RESULT:
			doTouchShowResult(event);
			break;
	
		case SELECT_GAME_MODE:
			doTouchSelectGameMode(event);
			break;
			
		case SELECT_PLAY_MODE:
			doTouchSelectPlayMode(event);
			break;
			
		case SELECT_MULTI_MODE:
			doTouchSelectMultiMode(event);
			break;
			
		case SELECT_ROUND:
			doTouchSelectRound(event);
			break;
			
		case SERVER_STARTING:
			doTouchServerStarting(event);
			break;
		}
		
		return true;
	}

	public void doTouchSelectRound(MotionEvent event) {
		m_buttonRound1.doMouseEvent(event);
		m_buttonRound2.doMouseEvent(event);
		m_buttonRound4.doMouseEvent(event);
		
		if (m_buttonRound1.isClicked()) {
			m_playRoundCount = 1;
			startGame();
		}
		else if (m_buttonRound2.isClicked()) {
			m_playRoundCount = 2;
			startGame();
		}
		else if (m_buttonRound4.isClicked()) {
			m_playRoundCount = 4;
			startGame();
		}
	}

	public void doTouchSelectGameMode(MotionEvent event) {
		m_buttonNormalPlay.doMouseEvent(event);
		m_buttonGodPlay.doMouseEvent(event);
		if (m_buttonNormalPlay.isClicked()) {
			m_gameMode = NORMAL_MODE;
			m_stage = SELECT_PLAY_MODE;
		}
		else if (m_buttonGodPlay.isClicked()) {
			// Mahjong-god play needs START_SCORE + 100 in saved money. A demo build shows a
			// refusal dialog; a full build tops the money up to that amount, saves it, and lets
			// the player in.
			if (m_gameData.m_money < MahjongHand.START_SCORE + MAHJONG_GOD_BOOK_FEE + MAHJONG_GOD_ENTER_FEE) {
				if (TaiwanMahjong.DEMO_VERSION) {
					m_activity.showDialog(MAHJONG_GOD_NOT_ENOUGH_MONEY_DIALOG_ID);
				}
				else {
					m_gameData.m_money = MahjongHand.START_SCORE + MAHJONG_GOD_BOOK_FEE + MAHJONG_GOD_ENTER_FEE;
					m_gameData.saveUserData();
					m_activity.showDialog(MAHJONG_GOD_DIALOG_ID);
				}
			}
			else {
				m_activity.showDialog(MAHJONG_GOD_DIALOG_ID);
			}
		}
	}

	public void doTouchSelectPlayMode(MotionEvent event) {
		m_buttonMultiPlay.doMouseEvent(event);
		m_buttonSinglePlay.doMouseEvent(event);
		if (m_buttonMultiPlay.isClicked()) {
			// Multiplayer first waits in BLUETOOTH_STARTING until doProcessBluetoothStarting sees
			// Bluetooth enabled.
			m_blueToothManager.init(this);
			m_playMode = MULTI_MODE;
			m_stage = BLUETOOTH_STARTING;
		}
		else if (m_buttonSinglePlay.isClicked()) {
			m_playMode = SINGLE_MODE;
			m_stage = SELECT_ROUND;
		}
	}

	public void doTouchSelectMultiMode(MotionEvent event) {
		m_buttonMultiServer.doMouseEvent(event);
		m_buttonMultiClient.doMouseEvent(event);
		if (m_buttonMultiServer.isClicked()) {
			m_multiMode = SERVER;
			// Start Server Thread
			m_blueToothManager.startBlueToothAsServer();
			m_stage = BLUETOOTH_START_ACCEPT;
		}
		else if (m_buttonMultiClient.isClicked()) {
			m_multiMode = CLIENT;
			// Start Client Thread
			m_blueToothManager.startBlueToothAsClient();
			m_stage = CONNECTING_SERVER;
		}
	}
	
	/**
	 * Seats without a connection are AI and count as ready.
	 */
	public boolean isAllHandReady() {
		for (int i = 1; i < 4; ++i) {
			if (m_hand[i].m_connectionIndex >= 0) {
				if (m_hand[i].m_readyFlag == false) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Starting with no connected client falls back to single play. Accepting stops before the
	 * round menu so no one can join mid-game.
	 */
	public void doTouchServerStarting(MotionEvent event) {
		m_buttonStartGame.doMouseEvent(event);
		if (m_buttonStartGame.isClicked()) {
			if (m_connectionService.hasConnectedClient()) {
				if (!isAllHandReady()) {
					return;
				}
			}
			else {
				m_playMode = SINGLE_MODE;
			}
			// Stop accepting clients
			m_connectionService.stopServerAccept();
			m_blueToothManager.stop();
			restartGame();
		}
	}

	/**
	 * On ACTION_DOWN, clears the notice and applies the scores on this device. The payer is the
	 * seat after the last discarder; a client takes that discarder from the server's notice.
	 */
	public void doTouchSamePiece(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			m_samePieceCount = 0;
			int reducePlayerIndex = (m_currPlayIndex + 1) % 4;
			if (m_playMode == MULTI_MODE && m_multiMode == CLIENT) {
				reducePlayerIndex = (m_samePiece4HandIndex + 1) % 4;
			}
			
			giveScoreToAll(reducePlayerIndex, MahjongWinningResult.SCORE_BASE);
			break;
		}	
	}
	
	public void doTouch4Flower(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			m_4FlowerCount = 0;
			if (m_playMode == MULTI_MODE && m_multiMode == CLIENT) {
				getScoreFromAll(m_4FlowerHandIndex, MahjongWinningResult.SCORE_BASE);
			}
			else {
				getScoreFromAll(m_currPlayIndex, MahjongWinningResult.SCORE_BASE);
			}
			break;
		}	
	}
	
	/**
	 * A client waits for the server. The first tap looks for a winner to show; with none, the next
	 * set starts directly.
	 */
	public boolean doTouchEndSet(MotionEvent event) {
		if (m_playMode == MULTI_MODE && m_multiMode == CLIENT) {
			return true;
		}

		int action = event.getAction() & MotionEvent.ACTION_MASK;
	
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			m_resultIndex = 0;
			setNextResultWinIndex();
			sendMessageWinResultIndex();

			if (m_resultIndex > 0) {
				m_stage = SHOW_RESULT;
				if (TaiwanMahjong.DEMO_VERSION) {
					m_actionDurationLeft = RESULT_TIME * 3;
				}
				else {
					m_actionDurationLeft = RESULT_TIME;
				}
				
				sendMessageCurrStage(m_stage, m_subStage, m_pieceOut2HandIndex);
			}
			else {
				nextSet();
			}
			
			break;
		}
		
		return true;
	}
		
	/**
	 * A tap moves to the next winner only when the result time has run out, no share is waiting
	 * for confirmation, this device owns the game, and the tap is not on the visible share button.
	 * The move happens on ACTION_UP: the shown winner is settled, and when none remain, the scores
	 * are cleared and the next set begins.
	 */
	public boolean doTouchShowResult(MotionEvent event) {
		int action = event.getAction();
		
		m_buttonShareFacebook.doMouseEvent(event);
		
		if (m_buttonShareFacebook.isClicked() && m_shareStatus == 0) {
			m_shareStatus = 1;
			m_shareConfirmFlag = false;
			m_activity.showDialog(UPLOAD_TO_FACEBOOK_DIALOG_ID);
		}
		else if (m_actionDurationLeft <= 0 && 
				!(m_shareStatus == 1 && m_resultIndex > 0 && m_hand[m_resultIndex - 1].m_winningResult.m_winPiece > 0) && 
				!(m_playMode == MULTI_MODE && m_multiMode == CLIENT) &&
				!(m_shareStatus == 0 && m_buttonShareFacebook.detect((int)event.getX(), (int)event.getY()))) {
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				calcWinResultScore();
				setNextResultWinIndex();
				sendMessageWinResultIndex();
			
				if (m_resultIndex == 0) {
					clearWinResultScore();
					nextSet();
				}
				else {
					if (TaiwanMahjong.DEMO_VERSION) {
						m_actionDurationLeft = RESULT_TIME * 3;
					}
					else {
						m_actionDurationLeft = RESULT_TIME;
					}
				}
				break;
			}
		}
		
		return true;
	}

	/**
	 * If seat 0 ended at or below START_SCORE, the tap finishes the game at once: it sets the demo
	 * timer, posts both scores with PPYSocial, saves, and shows the closing dialog. Otherwise the
	 * first tap starts the score-to-experience transfer, and a tap after doProcessGameOver has
	 * brought the score down to START_SCORE finishes the game.
	 */
	public boolean doTouchGameOver(MotionEvent event) {
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (m_hand[0].m_score <= MahjongHand.START_SCORE) {
				if (TaiwanMahjong.DEMO_VERSION) {
					if (m_playMode == MULTI_MODE) {
						// Demo timer in milliseconds: 30 minutes after multiplayer, 5 minutes
						// otherwise.
						m_gameData.m_demoTimer = 30 * 60 * 1000;
					}
					else {
						m_gameData.m_demoTimer = 5 * 60 * 1000;
					}
				}
				PPYSocial.setScore(m_gameData.m_ballCount, "taiwanmahjongdemo");
				PPYSocial.setScore(m_gameData.m_money, "taiwanmahjonggod");
				m_gameData.saveUserData();
				if (m_gameMode == MAHJONG_GOD_MODE) {
					m_activity.showDialog(MAHJONG_GOD_FINISH_DIALOG_ID);
				}
				else {
					if (TaiwanMahjong.DEMO_VERSION) {
						m_activity.showDialog(GAME_OVER_DEMO_DIALOG_ID);
					}
					else {
						m_activity.showDialog(GAME_OVER_DIALOG_ID);
					}
				}
			}
			else if (m_startLevelUpFlag == false) {
				m_startLevelUpFlag = true;
			}
			break;
		}
		
		return true;
	}
	
	/**
	 * Keeps at most one piece highlighted; piece 0 is ignored, so clearing with an unset
	 * m_lastSetHighLightPiece does nothing.
	 */
	public void setPieceHighLight(int piece, int status) {
		if (piece > 0) {
			if (m_lastSetHighLightPiece > 0) {
				m_objectManager.m_objectArray[m_lastSetHighLightPiece - 1].m_highLightStatus = 0;
			}
			MahjongPiece p = m_objectManager.m_objectArray[piece - 1];
			p.m_highLightStatus = status;
			m_lastSetHighLightPiece = piece;
		}
	}
	
	/**
	 * Every button sees the event first; then at most one button action runs, in the order same3,
	 * same4, seq3, cancel. Only when none was clicked is the tap read as a table touch. On a
	 * client, claim buttons only send a request; the owner device applies the move and broadcasts
	 * it.
	 */
	public boolean doTouchStart(MotionEvent event) {
		int action = event.getAction();
		float eventX = event.getX();
		float eventY = event.getY();
		int piece = 0;
		
		m_buttonSame3.doMouseEvent(event);
		m_buttonSame4.doMouseEvent(event);
		m_buttonSeq3.doMouseEvent(event);
		m_buttonCancel.doMouseEvent(event);
		m_buttonSoundOn.doMouseEvent(event);
		m_buttonSoundOff.doMouseEvent(event);
		m_buttonWin.doMouseEvent(event);
		m_buttonWinCancel.doMouseEvent(event);

		if (m_buttonWin.isClicked() && m_subStage == SUB_STAGE_PLAYER_CHECK_WIN && m_hand[0].m_showWinButton == true) {
			sendMessageWinFromClient(0);
			if (m_playMode == SINGLE_MODE || m_multiMode == SERVER)
				doPlayerWin(0);
			m_hand[0].m_showWinButton = false;
		}
		if (m_buttonWinCancel.isClicked() && m_subStage == SUB_STAGE_PLAYER_CHECK_WIN && m_hand[0].m_showWinButton == true) {
			sendMessageWinCancelFromClient(0);
			doPlayerWinCancel(0);
			setPieceHighLight(m_lastSetHighLightPiece, 0);
		}
		
		if (m_buttonSame3.isClicked()) {
			if (m_subStage == SUB_STAGE_PIECE_OUT2) {
				int handSame3Index = find3SameCombination();
				if (handSame3Index == 0 && m_pieceOut2HandIndex == 0) {
					sendMessageSame3FromClient(0);
					setPieceHighLight(m_hand[m_currPlayIndex].getLastGivePiece(), 0);

					if (m_playMode == SINGLE_MODE || m_multiMode == SERVER)
						doPlayerSame3(0);
				}
			}
		}
		else if (m_buttonSame4.isClicked()) {
			// A self kong during seat 0's discard turn: the first press raises the four pieces,
			// the second sends or applies the kong.
			if (m_currPlayIndex == 0 && m_subStage == SUB_STAGE_GIVE_PIECE) {
				if (m_hand[0].findFirst4SameSelfInHand() > 0) {
					if (m_same4Clicked) {
						sendMessageSame4SelfFromClient(0, m_hand[0].m_same4Piece);
						if (m_playMode == SINGLE_MODE || m_multiMode == SERVER)
							doPlayerSame4Self(0);
					}
					else {
						doPlayerSelfSame4Clicked();
					}
				}
			}
			else if (m_subStage == SUB_STAGE_PIECE_OUT2) {
				int handSame4Index = find4SameCombination();
				if (handSame4Index == 0 && m_pieceOut2HandIndex == 0) {
					sendMessageSame4FromClient(0);
					setPieceHighLight(m_hand[m_currPlayIndex].getLastGivePiece(), 0);

					if (m_playMode == SINGLE_MODE || m_multiMode == SERVER)
						doPlayerSame4(0);
				}
			}
		}
		else if (m_buttonSeq3.isClicked()) {
			if (m_subStage == SUB_STAGE_PIECE_OUT2) {
				int handSeq3Index = find3SeqCombination();
				if (handSeq3Index == 0 && m_pieceOut2HandIndex == 0) {
					// The first press raises a default sequence; tapping another piece can change
					// it; the second press commits the hand's m_seqType.
					if (m_seq3Clicked) {
						sendMessageSeq3FromClient(m_hand[0].m_seqType, 0);
						setPieceHighLight(m_hand[m_currPlayIndex].getLastGivePiece(), 0);
						if (m_playMode == SINGLE_MODE || m_multiMode == SERVER)
							doPlayerSeq3(0);
					}
					else {
						doPlayerSeq3Clicked();
					}
				}
			}
		}
		else if (m_buttonCancel.isClicked()) {
			// During seat 0's discard turn, cancel lowers raised pieces and drops a pending self
			// kong. During PIECE_OUT2 it declines the claim.
			if (m_currPlayIndex == 0 && m_subStage == SUB_STAGE_GIVE_PIECE) {
				m_same4Clicked = false;
				m_hand[0].resetStatus();
				updateHand(0);
			}
			else if (m_subStage == SUB_STAGE_PIECE_OUT2 && 
					m_pieceOut2HandIndex == 0) {
				sendMessageCancelActionFromClient(0);
				if (m_playMode == SINGLE_MODE || m_multiMode == SERVER)
					doPlayerCancel();
			}
		}
		else {
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (m_stage == MAIN_GAME) {
					if (m_subStage != SUB_STAGE_PLAYER_CHECK_WIN) {
						// Touching a seat's name area shows that seat's info panel for
						// SHOW_PLAYER_INFO_TIME.
						for (int i = 0; i < 4; ++i) {

							if (eventX >= hand_name_pos1[i].x && eventX <= hand_name_pos2[i].x && 
									eventY >= hand_name_pos1[i].y && eventY <= hand_name_pos2[i].y) {
								m_showPlayerInfoDuration = SHOW_PLAYER_INFO_TIME;
								m_showPlayerInfoIndex = i;
								break;
							}
						}
					}

					if (m_subStage == SUB_STAGE_GIVE_PIECE && m_currPlayIndex == 0) {
						piece = m_hand[m_currPlayIndex].getObjectByXY(eventX, eventY);
						// The first tap on a piece raises it and shows which pieces would then
						// win. Tapping a raised piece discards it. The owner device discards only
						// while m_actionDurationLeft exceeds ACTION_TIME, which holds during seat
						// 0's long wait.
						if (piece > 0) {
							MahjongPiece p = m_objectManager.m_objectArray[piece - 1];
							if (m_same4Clicked) {
								doPlayerSelfSame4OtherPiece(piece);
							}
							else if (p.m_status == 0) {
								m_hand[m_currPlayIndex].resetStatus();
								p.setStatus(1);
								updateHand(m_currPlayIndex);
								updateWinPiece(piece);
							}
							else if (m_playMode == MULTI_MODE && m_multiMode == CLIENT) {
								sendMessageGivePieceFromClient(piece, 0);
							}
							else {
								if (m_actionDurationLeft > ACTION_TIME) {
									doPlayerGivePiece(piece);
								}
							}
						}
					}
					// After the first Seq3 press, tapping a piece not yet raised picks which
					// sequence to form.
					if (m_subStage == SUB_STAGE_PIECE_OUT2) {
						piece = m_hand[0].getObjectByXY(eventX, eventY);
						
						if (m_seq3Clicked && piece > 0) {
							MahjongPiece p = m_objectManager.m_objectArray[piece - 1];
							if (p.m_status != 1) {
								doPlayerSeq3OtherPiece(piece);
							}
						}
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				// Lifting a finger while the winning-piece panel is up shortens it to
				// SHOW_PLAYER_INFO_TIME.
				if (m_showWinPieceDuration > 0) {
					m_showWinPieceDuration = SHOW_PLAYER_INFO_TIME;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// Dragging raises pieces and shows name panels like a tap, but never discards.
				if (m_stage == MAIN_GAME) {
					if (m_subStage != SUB_STAGE_PLAYER_CHECK_WIN) {
						for (int i = 0; i < 4; ++i) {

							if (eventX >= hand_name_pos1[i].x && eventX <= hand_name_pos2[i].x && 
									eventY >= hand_name_pos1[i].y && eventY <= hand_name_pos2[i].y) {
								m_showPlayerInfoDuration = SHOW_PLAYER_INFO_TIME;
								m_showPlayerInfoIndex = i;
								break;
							}
						}
					}

					if (m_subStage == SUB_STAGE_GIVE_PIECE && m_currPlayIndex == 0) {
						piece = m_hand[m_currPlayIndex].getObjectByXY(eventX, eventY);
						if (piece > 0) {
							MahjongPiece p = m_objectManager.m_objectArray[piece - 1];
							if (m_same4Clicked) {
								doPlayerSelfSame4OtherPiece(piece);
							}
							else if (p.m_status == 0) {
								m_hand[m_currPlayIndex].resetStatus();
								p.setStatus(1);
								updateHand(m_currPlayIndex);
								updateWinPiece(piece);
							}
						}
					}
					if (m_subStage == SUB_STAGE_PIECE_OUT2) {
						piece = m_hand[0].getObjectByXY(eventX, eventY);
						
						if (m_seq3Clicked && piece > 0) {
							MahjongPiece p = m_objectManager.m_objectArray[piece - 1];
							if (p.m_status != 1) {
								doPlayerSeq3OtherPiece(piece);
							}
						}
					}
				}
				break;
			}
		}

		return true;
	}

	/**
	 * handIndex matters only in PLAYER_CHECK_WIN: a seat holding a drawn piece wins self-drawn;
	 * otherwise it wins on the current seat's last discard. In PIECE_OUT only the other-seat loop
	 * below assigns winners. In GIVE_PIECE or GET_PIECE the current seat wins on its drawn piece.
	 */
	public void doPlayerWin(int handIndex) {
		int winPiece = 0;
		boolean selfWin = false;
		if (m_subStage == SUB_STAGE_PLAYER_CHECK_WIN) {
			if (m_hand[handIndex].m_getPiece > 0) {
				m_hand[handIndex].setWinPiece(m_hand[handIndex].m_getPiece);
				selfWin = true;
			}
			else {
				winPiece = m_hand[m_currPlayIndex].getLastGivePiece();
				m_hand[handIndex].setWinPiece(winPiece);
			}
		}
		else if (m_subStage == SUB_STAGE_PIECE_OUT) {
			winPiece = m_hand[m_currPlayIndex].getLastGivePiece();
		}
		else if (m_subStage == SUB_STAGE_GIVE_PIECE || m_subStage == SUB_STAGE_GET_PIECE) {
			selfWin = true;
			m_hand[m_currPlayIndex].setWinPiece(m_hand[m_currPlayIndex].m_getPiece);
		}
		
		// A discard can be won by several hands at once. Every seat (1..3) that can use the piece,
		// has not already won and still may win on it (or is still asked) gets it too. Hand 0
		// wins only through its own button.
		if (selfWin == false && winPiece > 0) {
			for (int i = 1; i < 4; ++i) {
				if (i != m_currPlayIndex && 
						(m_hand[i].m_canWinFlag || m_hand[i].m_showWinButton) && 
						m_hand[i].m_winningResult.m_winPiece <= 0 && 
						m_hand[i].hasWinPiece(winPiece)) {
					m_hand[i].setWinPiece(winPiece);
				}
			}
		}
		
		// Every winner is marked before checkSeveralWins and checkBigChicken run, and each check
		// runs over all winners in its own pass.
		for (int i = 0; i < 4; ++i) {
			if (m_hand[i].m_winningResult.m_winPiece > 0) {
				m_hand[i].m_winningResult.checkSeveralWins();
			}
		}
		
		for (int i = 0; i < 4; ++i) {
			if (m_hand[i].m_winningResult.m_winPiece > 0) {
				m_hand[i].m_winningResult.checkBigChicken();
			}
		}
		
		for (int i = 0; i < 4; ++i) {
			m_hand[i].m_showWinButton = false;
			if (m_hand[i].m_winningResult.m_winPiece > 0) {
				sendMessageWinInfo(i);
			}
		}
		
		doEndSet();
	}
	
	/**
	 * The && binds tighter than ||: single play resumes at once, and a server resumes only when no
	 * seat still shows a win button. A seat holding a drawn piece returns to discarding. Otherwise
	 * PIECE_OUT reruns the claim checks; seats that were prompted already had m_canWinFlag
	 * cleared, so they are not asked again.
	 */
	public void doPlayerWinCancel(int handIndex) {
		m_hand[handIndex].m_showWinButton = false;
		boolean hasWinButton = false;

		for (int i = 0; i < 4; ++i) {
			if (m_hand[i].m_showWinButton == true) {
				hasWinButton = true;
				break;
			}
		}

		if (m_playMode == SINGLE_MODE || 
				m_multiMode == SERVER && hasWinButton == false) {
			m_actionDurationLeft = 0;
			if (m_hand[m_currPlayIndex].m_getPiece > 0) {
				setWaitDuration(m_currPlayIndex);
				setSubStage(SUB_STAGE_GIVE_PIECE);
			}
			else {
				setSubStage(SUB_STAGE_PIECE_OUT);
			}
		}
	}
	
	/**
	 * Chooses the sequence type from the tapped piece relative to the discard in the same suit.
	 * With a discard of index 5: tapping 7 gives type 2, tapping 3 gives type 0, and tapping 4, 5
	 * or 6 gives type 1. Other indices or suits are ignored, as is a type the hand cannot raise.
	 */
	public void doPlayerSeq3OtherPiece(int piece) {
		MahjongPiece p = m_objectManager.m_objectArray[piece - 1];
		MahjongPiece lastPiece = m_objectManager.m_objectArray[m_hand[m_currPlayIndex].getLastGivePiece() - 1];
		
		int seqType;
		if (p.m_type == lastPiece.m_type) {
			if (p.m_index - lastPiece.m_index == 2) {
				seqType = 2;
			}
			else if (p.m_index - lastPiece.m_index == -2) {
				seqType = 0;
			}
			else if (Math.abs(p.m_index - lastPiece.m_index) <= 1) {
				seqType = 1;
			}
			else {
				return;
			}
		}
		else {
			return;
		}
		
		if (m_hand[0].canSetSeq3PieceUp(m_hand[m_currPlayIndex].getLastGivePiece(), seqType)) {
			m_hand[0].resetStatus();
			m_hand[0].m_seqType = seqType;
			m_hand[0].setSeq3PieceUp(m_hand[m_currPlayIndex].getLastGivePiece(), m_hand[0].m_seqType);
			updateHand(0);
		}
	}
	
	public void doPlayerSeq3Clicked() {
		m_seq3Clicked = true;
		m_hand[0].resetStatus();
		m_hand[0].findSeq3PieceType(m_hand[m_currPlayIndex].getLastGivePiece());
		m_hand[0].setSeq3PieceUp(m_hand[m_currPlayIndex].getLastGivePiece(), m_hand[0].m_seqType);
		updateHand(0);
	}
	
	/**
	 * Seat 0 may pung only in PIECE_OUT2. The claimant is found again, and nothing happens unless
	 * it is this seat. The claimant takes the discard and must then discard, so the turn moves to
	 * it in GIVE_PIECE with the matching wait.
	 */
	public void doPlayerSame3(int index) {
		if (index == 0 && m_subStage != SUB_STAGE_PIECE_OUT2) {
			return;
		}
		
		int playIndex = find3SameCombination();
		int p = m_hand[m_currPlayIndex].getLastGivePiece();
				
		if (playIndex == index) {
			m_hand[playIndex].same3(p);
			m_hand[m_currPlayIndex].removeGivePiece();
			sendMessageSame3(playIndex, m_currPlayIndex, p);
			m_hand[playIndex].sort();
			m_hand[playIndex].resetStatus();
			updateHand(playIndex);
				
			m_seq3Clicked = false;
			m_same4Clicked = false;
			
			m_subStage = SUB_STAGE_GIVE_PIECE;
			m_currPlayIndex = playIndex;
			setWaitDuration(m_currPlayIndex);
			sendMessageCurrIndex(m_currPlayIndex);
			sendMessageCurrStage(m_stage, m_subStage, 0);
			m_samePieceCount = 0;
			m_soundManager.play(m_soundManager.m_multiPieceID);
			setPieceHighLight(m_lastSetHighLightPiece, 0);
		}
	}
	
	/**
	 * After an exposed kong the claimant draws a replacement, so the turn moves to it in GET_PIECE
	 * rather than GIVE_PIECE. The message is sent before the hand changes.
	 */
	public void doPlayerSame4(int index) {
		if (index == 0 && m_subStage != SUB_STAGE_PIECE_OUT2) {
			return;
		}
		
		int playIndex = find4SameCombination();
		int p = m_hand[m_currPlayIndex].getLastGivePiece();
				
		if (playIndex == index) {
			sendMessageSame4(playIndex, m_currPlayIndex, p);
			m_hand[playIndex].same4(p);
			m_hand[m_currPlayIndex].removeGivePiece();
			m_hand[playIndex].sort();
			m_hand[playIndex].resetStatus();
			m_hand[playIndex].findWinPiece();
			updateHand(playIndex);
				
			m_seq3Clicked = false;
			m_same4Clicked = false;
			
			m_subStage = SUB_STAGE_GET_PIECE;
			m_currPlayIndex = playIndex;
			m_actionDurationLeft = ACTION_TIME;
			sendMessageCurrIndex(m_currPlayIndex);
			sendMessageCurrStage(m_stage, m_subStage, 0);
			m_same4Count++;
			m_soundManager.play(m_soundManager.m_multiPieceID);
			setPieceHighLight(m_lastSetHighLightPiece, 0);
		}
	}
	
	/**
	 * Uses the piece already stored in m_same4Piece by the touch handler or
	 * readMessageSame4SelfFromClient. The hand then draws a replacement in GET_PIECE.
	 */
	public void doPlayerSame4Self(int index) {
		if (index == 0 && m_subStage != SUB_STAGE_GIVE_PIECE) {
			return;
		}
		
		int p = m_hand[index].m_same4Piece;
		m_hand[index].same4self(m_hand[index].m_same4Piece);
		sendMessageSame4Self(index, p);
		m_hand[index].sort();
		m_hand[index].resetStatus();
		m_hand[index].findWinPiece();
		updateHand(index);
			
		m_seq3Clicked = false;
		m_same4Clicked = false;
		
		m_subStage = SUB_STAGE_GET_PIECE;
		m_currPlayIndex = index;
		m_actionDurationLeft = ACTION_TIME;
		sendMessageCurrIndex(m_currPlayIndex);
		sendMessageCurrStage(m_stage, m_subStage, 0);
		m_same4Count++;
		m_soundManager.play(m_soundManager.m_multiPieceID);
		setPieceHighLight(m_lastSetHighLightPiece, 0);
	}
	
	/**
	 * First press of the self-kong button: raises the first concealed kong found and sets
	 * m_same4Clicked so the next press commits.
	 */
	public void doPlayerSelfSame4Clicked() {
		if (m_currPlayIndex == 0) {
			int piece = m_hand[0].findFirst4SameSelfInHand();
			if (piece > 0) {
				m_hand[0].resetStatus();
				m_hand[0].set4SameSelfPieceUp(piece);
				updateHand(0);
				m_same4Clicked = true;
			}
		}
	}
	
	/**
	 * While a self kong is pending, tapping a piece of another possible kong raises that one
	 * instead.
	 */
	public void doPlayerSelfSame4OtherPiece(int piece) {
		if (m_currPlayIndex == 0 && m_hand[0].has4SameSelfInHand(piece)) {
			m_hand[0].resetStatus();
			m_hand[0].set4SameSelfPieceUp(piece);
			updateHand(0);
		}
	}
	
	/**
	 * Uses the claimant hand's m_seqType, which must be set before this call. The claimant must
	 * then discard, as with a pung.
	 */
	public void doPlayerSeq3(int index) {
		if (index == 0 && m_subStage != SUB_STAGE_PIECE_OUT2) {
			return;
		}
		
		int playIndex = find3SeqCombination();
		int p = m_hand[m_currPlayIndex].getLastGivePiece();
				
		if (playIndex == index) {
			m_hand[playIndex].seq3(p, m_hand[playIndex].m_seqType);
			m_hand[m_currPlayIndex].removeGivePiece();
			sendMessageSeq3(playIndex, m_hand[playIndex].m_seqType, m_currPlayIndex, p);
			m_hand[playIndex].sort();
			m_hand[playIndex].resetStatus();
			updateHand(playIndex);
				
			m_seq3Clicked = false;
			m_same4Clicked = false;
			
			m_subStage = SUB_STAGE_GIVE_PIECE;
			m_currPlayIndex = playIndex;
			setWaitDuration(m_currPlayIndex);
			m_samePieceCount = 0;
			sendMessageCurrIndex(m_currPlayIndex);
			sendMessageCurrStage(m_stage, m_subStage, 0);
			m_soundManager.play(m_soundManager.m_multiPieceID);
			setPieceHighLight(m_lastSetHighLightPiece, 0);
		}
	}
	
	/**
	 * Zeroing the timer makes doProcessMainGamePieceOut2 resolve on the next frame, where only the
	 * sequence check remains.
	 */
	public void doPlayerCancel() {
		setPieceHighLight(m_lastSetHighLightPiece, 0);
		
		m_actionDurationLeft = 0;
		m_hand[m_pieceOut2HandIndex].resetStatus();
		updateHand(m_pieceOut2HandIndex);
		sendMessageCancelAction(m_pieceOut2HandIndex);
	}

	/**
	 * Fills one display piece per winning piece of seat 0, using the same type-to-image rule as
	 * doGivePiece. The large duration keeps the panel up until a discard resets it; no winning
	 * pieces hides it.
	 */
	public void updateWinPiece(int piece) {
		m_hand[0].updateWinPiece(piece);
		if (m_hand[0].m_winPieceCount > 0) {
			m_showWinPieceDuration = 99999999;
			for (int i = 0; i < m_hand[0].m_winPieceCount; ++i) {
				m_winPieceShow[i].initMahjong(m_hand[0].m_winPieceType[i], m_hand[0].m_winPieceIndex[i]);
				if (m_hand[0].m_winPieceType[i] == MahjongPiece.TYPE_1) {
					m_winPieceShow[i].initGraphics(m_res, R.array.mjt1r + m_hand[0].m_winPieceIndex[i] - 1, R.array.mjt1r + m_hand[0].m_winPieceIndex[i] - 1);
				}
				else if (m_hand[0].m_winPieceType[i] == MahjongPiece.TYPE_2) {
					m_winPieceShow[i].initGraphics(m_res, R.array.mjw1 + m_hand[0].m_winPieceIndex[i] - 1, R.array.mjw1 + m_hand[0].m_winPieceIndex[i] - 1);
				}
				else if (m_hand[0].m_winPieceType[i] == MahjongPiece.TYPE_3) {
					m_winPieceShow[i].initGraphics(m_res, R.array.mjs1 + m_hand[0].m_winPieceIndex[i] - 1, R.array.mjs1 + m_hand[0].m_winPieceIndex[i] - 1);
				}
				else if (m_hand[0].m_winPieceType[i] == MahjongPiece.TYPE_4) {
					if (m_hand[0].m_winPieceIndex[i] <= 4) {
						m_winPieceShow[i].initGraphics(m_res, R.array.mjf1 + m_hand[0].m_winPieceIndex[i] - 1, R.array.mjf1 + m_hand[0].m_winPieceIndex[i] - 1);
					}
					else {
						m_winPieceShow[i].initGraphics(m_res, R.array.mjd1 + m_hand[0].m_winPieceIndex[i] - 5, R.array.mjd1 + m_hand[0].m_winPieceIndex[i] - 5);
					}
				}
			}
		}
		else {
			m_showWinPieceDuration = 0;
		}
	}

	/**
	 * Zero-sum transfer. With score 10, the given seat loses 30 and each of the other three gains
	 * 10.
	 */
	public void giveScoreToAll(int givePlayerIndex, int score) {
		for (int i = 0; i < 4; ++i) {
			if (i == givePlayerIndex) {
				m_hand[i].m_score -= (score * 3);
			}
			else {
				m_hand[i].m_score += score;
			}
		}
	}
	
	/**
	 * The reverse of giveScoreToAll: with score 10, the given seat gains 30 and each other seat
	 * loses 10.
	 */
	public void getScoreFromAll(int getPlayerIndex, int score) {
		for (int i = 0; i < 4; ++i) {
			if (i == getPlayerIndex) {
				m_hand[i].m_score += (score * 3);
			}
			else {
				m_hand[i].m_score -= score;
			}
		}
	}
	
	public void doEndSet() {
		m_stage = END_SET;
		
		setPieceHighLight(m_lastSetHighLightPiece, 0);
		
		sendMessageCurrStage(m_stage, m_subStage, m_pieceOut2HandIndex);
	}

	/**
	 * Ends the game for all devices, empties every hand, and clears outstanding amounts. In
	 * mahjong-god mode the money changes by the gain or loss plus the returned BOOK_FEE. Example:
	 * finishing 40 above START_SCORE adds 120. A full build never leaves less than 600. Normal
	 * play adds m_playRoundCount * 5 (20 for four rounds) only while money is below the entry
	 * threshold.
	 */
	public void doGameOver() {
		m_stage = GAMEOVER;
		sendMessageCurrStage(m_stage, m_subStage, m_pieceOut2HandIndex);
		m_startLevelUpFlag = false;
		
		for (int i = 0; i < 4; ++i) {
			m_hand[i].resetHand();
		}
		
		clearWinResultScore();

		if (m_gameMode == MAHJONG_GOD_MODE) {
			m_mahjongGodMoneyEarn = m_hand[0].m_score - MahjongHand.START_SCORE;
			m_gameData.m_money += m_hand[0].m_score - MahjongHand.START_SCORE;
			m_gameData.m_money += MAHJONG_GOD_BOOK_FEE;
			if (!TaiwanMahjong.DEMO_VERSION && m_gameData.m_money < 600) {
				m_gameData.m_money = 600;
			}
			m_gameData.saveUserData();

			String toastMsg = (String)m_res.getText(R.string.mahjong_god_money_received);
			toastMsg += (Integer.toString(MAHJONG_GOD_BOOK_FEE));
			toastMsg += (String)m_res.getText(R.string.money_str);
			
			if (m_hand[0].m_score > MahjongHand.START_SCORE) {
				toastMsg += "\n";
				toastMsg += (String)m_res.getText(R.string.mahjong_god_money_win);
				toastMsg += (Integer.toString(m_hand[0].m_score - MahjongHand.START_SCORE));
				toastMsg += (String)m_res.getText(R.string.money_str);
			}
			else if (m_hand[0].m_score < MahjongHand.START_SCORE) {
				toastMsg += "\n";
				toastMsg += (String)m_res.getText(R.string.mahjong_god_money_lose);
				toastMsg += (Integer.toString(MahjongHand.START_SCORE - m_hand[0].m_score));
				toastMsg += (String)m_res.getText(R.string.money_str);
			}
			
			Toast.makeText(m_activity, toastMsg, Toast.LENGTH_LONG).show();
		}
		else {
			if (m_gameData.m_money < MahjongHand.START_SCORE + MAHJONG_GOD_BOOK_FEE + MAHJONG_GOD_ENTER_FEE) {
				m_gameData.m_money += (m_playRoundCount * MAHJONG_GOD_EARN_PER_ROUND);
				m_gameData.saveUserData();
				
				String toastMsg = (String)m_res.getText(R.string.mahjong_god_money_received2);
				toastMsg += (Integer.toString(m_playRoundCount * MAHJONG_GOD_EARN_PER_ROUND));
				toastMsg += (String)m_res.getText(R.string.money_str);
				Toast.makeText(m_activity, toastMsg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Wall-clock milliseconds between calls. The first call after m_lastFrameTime is reset only
	 * records the time.
	 */
	public void updateFrameTime() {
		long currTime = System.currentTimeMillis();
		if (m_lastFrameTime > 0) {
			m_frameDuration = currTime - m_lastFrameTime;
		}
		m_lastFrameTime = currTime;
	}
	
	/**
	 * Re-reads the clock on resume. The gap measured here is replaced by the next doProcess call,
	 * so the paused time is never counted against a timer.
	 */
	public void unpause() {
		m_pause = false;
		updateFrameTime();
	}
	
	public void pause() {
		m_pause = true;
	}
	
	/**
	 * Seat 0 always gets the local label. Other seats keep a name given by a connection, or else
	 * become the player label plus their seat number.
	 */
	private void initPlayerNames() {
		m_hand[0].m_name = (String)m_res.getText(R.string.myself_str);
		for (int i = 1; i < 4; ++i) {
			if (m_hand[i].m_name == null) {
				m_hand[i].m_name = (String)m_res.getText(R.string.player_str) + Integer.toString(i);
			}
		}
	}
	
	/**
	 * AI strength is drawn around the local player's saved level for each of seats 1 to 3.
	 */
	public void setPlayerAILevel() {
		for (int i = 1; i < 4; ++i) {
			m_hand[i].randomizeAILevel(m_gameData.m_level);
		}
	}
	
	private boolean isNameDuplicate(String name) {
		for (int i = 1; i < 4; ++i) {
			if (m_hand[i].m_name == name) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Turns a gain over START_SCORE into experience all at once. Example: finishing 30 above start
	 * adds 30 points.
	 */
	public void doPlayerAddExp() {
		if (m_hand[0].m_score > MahjongHand.START_SCORE) {
			addExp(m_hand[0].m_score - MahjongHand.START_SCORE);
		}
	}

	/**
	 * Deducts BOOK_FEE + ENTER_FEE (100), saves, and tells the player. doGameOver gives BOOK_FEE
	 * back.
	 */
	public void enterMahjongGodPlayMode() {
		m_gameMode = MAHJONG_GOD_MODE;
		m_gameData.m_money -= (MAHJONG_GOD_BOOK_FEE + MAHJONG_GOD_ENTER_FEE);
		m_gameData.saveUserData();

		String toastMsg = (String)m_res.getText(R.string.mahjong_god_money_reduced);
		toastMsg += (Integer.toString(MAHJONG_GOD_BOOK_FEE + MAHJONG_GOD_ENTER_FEE));
		toastMsg += (String)m_res.getText(R.string.money_str);

		Toast.makeText(m_activity, toastMsg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Used only by a server while the lobby (SERVER_STARTING) is open. Seats 1 to 3 are shuffled
	 * by swapping each position with a random one, and the first free seat is taken. Returns false
	 * when all three are taken, and the caller then drops the connection.
	 */
	public boolean randomConnectionToHand(int index, String name) {
		if (m_multiMode != SERVER || 
				m_stage == SELECT_ROUND ||
				m_stage == MAIN_GAME ||
				m_stage != SERVER_STARTING) {
			return false;
		}
		
		int handIndex[] = new int[] {1, 2, 3};
		for (int i = 0; i < 3; ++i) {
			int randIndex = m_random.nextInt(3);
			int tmp = handIndex[i];
			handIndex[i] = handIndex[randIndex];
			handIndex[randIndex] = tmp;
		}
		
		int selectHand = 0;
		for (int i = 0; i < 3; ++i) {
			if (m_hand[handIndex[i]].m_connectionIndex == -1) {
				selectHand = handIndex[i];
				break;
			}
		}
		
		if (selectHand != 0) {
			setConnectionToHand(index, selectHand, name);
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * A joining device is marked ready at once, so isAllHandReady counts it.
	 */
	public void setConnectionToHand(int index, int selectHand, String name) {
		m_connectionHandler[index].m_hand = m_hand[selectHand];
		m_hand[selectHand].m_connectionIndex = index;
		m_hand[selectHand].m_name = name;
		m_hand[selectHand].m_readyFlag = true;
	}
	
	/**
	 * A connection index of -1 makes every check treat the seat as AI again.
	 */
	public void disconnectHand(int index, int handIndex) {
		m_connectionHandler[index].m_hand = null;
		m_hand[handIndex].m_connectionIndex = -1;
	}

	/**
	 * Format "1&seat". The seat is given in the server's numbering.
	 */
	public void sendMessageHandIndex(int connectionIndex, int handIndex) {
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_HAND_INDEX));
		tmpStr += "&";
		tmpStr += (Integer.toString(handIndex));
		m_connectionService.write(tmpStr.getBytes(), connectionIndex);
	}
	
	/**
	 * Fields: id, round, first dealer, dealer, stay count, four names at positions 5 to 8, and
	 * four levels at 9 to 12, which is why readMessageStartGame needs 13 fields. Seat 0's level is
	 * the saved player level. Seats are in server numbering.
	 */
	public void sendMessageStartGame() {
		if (m_playMode == SINGLE_MODE || m_multiMode == CLIENT) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_START_GAME));
		tmpStr += "&";
		tmpStr += (Integer.toString(m_currRound));
		tmpStr += "&";
		tmpStr += (Integer.toString(m_startRoundSet));
		tmpStr += "&";
		tmpStr += (Integer.toString(m_currSet));
		tmpStr += "&";
		tmpStr += (Integer.toString(m_currStayCount));
		
		tmpStr += "&";
		tmpStr += m_hand[0].m_name;
		tmpStr += "&";
		tmpStr += m_hand[1].m_name;
		tmpStr += "&";
		tmpStr += m_hand[2].m_name;
		tmpStr += "&";
		tmpStr += m_hand[3].m_name;
		tmpStr += "&";

		for (int i = 0; i < 4; ++i) {
			if (i == 0) {
				tmpStr += (Integer.toString(m_gameData.m_level));
				tmpStr += "&";
			}
			else {
				tmpStr += (Integer.toString(m_hand[i].m_aiLevel));
				tmpStr += "&";
			}
		}
		m_connectionService.writeAll(tmpStr.getBytes());
	}

	/**
	 * Always carries four piece fields, with 0 for unused ones, which readMessageAddPiece skips.
	 */
	public void sendMessageAddPiece(int handIndex, int p1, int p2, int p3, int p4) {
		if (m_playMode == SINGLE_MODE || m_multiMode == CLIENT) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_ADD_PIECE));
		tmpStr += "&";
		tmpStr += (Integer.toString(handIndex));
		tmpStr += "&";
		tmpStr += (Integer.toString(p1));
		tmpStr += "&";
		tmpStr += (Integer.toString(p2));
		tmpStr += "&";
		tmpStr += (Integer.toString(p3));
		tmpStr += "&";
		tmpStr += (Integer.toString(p4));
		tmpStr += "&";
		m_connectionService.writeAll(tmpStr.getBytes());
	}

	public void sendMessageCurrIndex(int currIndex) {
		if (m_playMode == SINGLE_MODE || m_multiMode == CLIENT) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_CURR_INDEX));
		tmpStr += "&";
		tmpStr += (Integer.toString(currIndex));
		tmpStr += "&";
		m_connectionService.writeAll(tmpStr.getBytes());
	}
	
	/**
	 * The hand field is only read by clients when the sub stage is PIECE_OUT2.
	 */
	public void sendMessageCurrStage(int stage, int subStage, int pieceOut2HandIndex) {
		if (m_playMode == SINGLE_MODE || m_multiMode == CLIENT) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_CURR_STAGE));
		tmpStr += "&";
		tmpStr += (Integer.toString(stage));
		tmpStr += "&";
		tmpStr += (Integer.toString(subStage));
		tmpStr += "&";
		tmpStr += (Integer.toString(pieceOut2HandIndex));
		tmpStr += "&";
		m_connectionService.writeAll(tmpStr.getBytes());
	}
	
	/**
	 * Sends the local player level; the server stores it as that seat's level for its info panel.
	 */
	public void sendMessageInfoFromClient(int connectionIndex) {
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_INFO_FROM_CLIENT));
		tmpStr += "&";
		tmpStr += (Integer.toString(m_gameData.m_level));
		tmpStr += "&";
		m_connectionService.write(tmpStr.getBytes(), connectionIndex);
	}

	public void sendMessageGivePiece(int handIndex, int p1) {
		if (m_playMode == SINGLE_MODE || m_multiMode == CLIENT) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_GIVE_PIECE));
		tmpStr += "&";
		tmpStr += (Integer.toString(handIndex));
		tmpStr += "&";
		tmpStr += (Integer.toString(p1));
		tmpStr += "&";
		m_connectionService.writeAll(tmpStr.getBytes());
	}

	public void sendMessageSeq3(int handIndex, int seq3Type, int fromHandIndex, int piece) {
		if (m_playMode == SINGLE_MODE || m_multiMode == CLIENT) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_SEQ3));
		tmpStr += "&";
		tmpStr += (Integer.toString(handIndex));
		tmpStr += "&";
		tmpStr += (Integer.toString(seq3Type));
		tmpStr += "&";
		tmpStr += (Integer.toString(fromHandIndex));
		tmpStr += "&";
		tmpStr += (Integer.toString(piece));
		tmpStr += "&";
		m_connectionService.writeAll(tmpStr.getBytes());
	}
	
	public void sendMessageSame3(int handIndex, int fromHandIndex, int piece) {
		if (m_playMode == SINGLE_MODE || m_multiMode == CLIENT) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_SAME3));
		tmpStr += "&";
		tmpStr += (Integer.toString(handIndex));
		tmpStr += "&";
		tmpStr += (Integer.toString(fromHandIndex));
		tmpStr += "&";
		tmpStr += (Integer.toString(piece));
		tmpStr += "&";
		m_connectionService.writeAll(tmpStr.getBytes());
	}
	
	public void sendMessageSame4(int handIndex, int fromHandIndex, int piece) {
		if (m_playMode == SINGLE_MODE || m_multiMode == CLIENT) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_SAME4));
		tmpStr += "&";
		tmpStr += (Integer.toString(handIndex));
		tmpStr += "&";
		tmpStr += (Integer.toString(fromHandIndex));
		tmpStr += "&";
		tmpStr += (Integer.toString(piece));
		tmpStr += "&";
		m_connectionService.writeAll(tmpStr.getBytes());
	}

	public void sendMessageSame4Self(int handIndex, int piece) {
		if (m_playMode == SINGLE_MODE || m_multiMode == CLIENT) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_SAME4_SELF));
		tmpStr += "&";
		tmpStr += (Integer.toString(handIndex));
		tmpStr += "&";
		tmpStr += (Integer.toString(piece));
		tmpStr += "&";
		m_connectionService.writeAll(tmpStr.getBytes());
	}

	public void sendMessageGetPiece(int handIndex, int piece) {
		if (m_playMode == SINGLE_MODE || m_multiMode == CLIENT) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_GET_PIECE));
		tmpStr += "&";
		tmpStr += (Integer.toString(handIndex));
		tmpStr += "&";
		tmpStr += (Integer.toString(piece));
		tmpStr += "&";
		m_connectionService.writeAll(tmpStr.getBytes());
	}
	
	public void sendMessage4Flower(int handIndex) {
		if (m_playMode == SINGLE_MODE || m_multiMode == CLIENT) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_4FLOWER));
		tmpStr += "&";
		tmpStr += (Integer.toString(handIndex));
		tmpStr += "&";
		m_connectionService.writeAll(tmpStr.getBytes());
	}
	
	public void sendMessageSamePiece4(int handIndex, int type, int index) {
		if (m_playMode == SINGLE_MODE || m_multiMode == CLIENT) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_SAME_PIECE_4));
		tmpStr += "&";
		tmpStr += (Integer.toString(handIndex));
		tmpStr += "&";
		tmpStr += (Integer.toString(type));
		tmpStr += "&";
		tmpStr += (Integer.toString(index));
		tmpStr += "&";
		m_connectionService.writeAll(tmpStr.getBytes());
	}
	
	public void sendMessageGivePieceFromClient(int p1, int connectionIndex) {
		if (m_playMode == SINGLE_MODE || m_multiMode == SERVER) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_GIVE_PIECE_FROM_CLIENT));
		tmpStr += "&";
		tmpStr += (Integer.toString(p1));
		tmpStr += "&";
		m_connectionService.write(tmpStr.getBytes(), connectionIndex);
	}

	public void sendMessageSame3FromClient(int connectionIndex) {
		if (m_playMode == SINGLE_MODE || m_multiMode == SERVER) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_SAME3_FROM_CLIENT));
		tmpStr += "&";
		m_connectionService.write(tmpStr.getBytes(), connectionIndex);
	}
	
	public void sendMessageSeq3FromClient(int seq3Type, int connectionIndex) {
		if (m_playMode == SINGLE_MODE || m_multiMode == SERVER) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_SEQ3_FROM_CLIENT));
		tmpStr += "&";
		tmpStr += (Integer.toString(seq3Type));
		tmpStr += "&";
		m_connectionService.write(tmpStr.getBytes(), connectionIndex);
	}
	
	public void sendMessageCancelAction(int handIndex) {
		if (m_playMode == SINGLE_MODE || m_multiMode == CLIENT) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_CANCEL_ACTION));
		tmpStr += "&";
		tmpStr += (Integer.toString(handIndex));
		tmpStr += "&";
		m_connectionService.writeAll(tmpStr.getBytes());
	}
	
	public void sendMessageCancelActionFromClient(int connectionIndex) {
		if (m_playMode == SINGLE_MODE || m_multiMode == SERVER) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_CANCEL_ACTION_FROM_CLIENT));
		tmpStr += "&";
		m_connectionService.write(tmpStr.getBytes(), connectionIndex);
	}
	
	public void sendMessageSame4FromClient(int connectionIndex) {
		if (m_playMode == SINGLE_MODE || m_multiMode == SERVER) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_SAME4_FROM_CLIENT));
		tmpStr += "&";
		m_connectionService.write(tmpStr.getBytes(), connectionIndex);
	}
	
	public void sendMessageSame4SelfFromClient(int connectionIndex, int piece) {
		if (m_playMode == SINGLE_MODE || m_multiMode == SERVER) {
			return;
		}
	
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_SAME4_SELF_FROM_CLIENT));
		tmpStr += "&";
		tmpStr += (Integer.toString(piece));
		tmpStr += "&";
		m_connectionService.write(tmpStr.getBytes(), connectionIndex);
	}
	
	/**
	 * Fields: id, seat, winning piece, then TYPE_LAST + 1 counts, which is TYPE_LAST + 4 fields in
	 * all, matching the check in readMessageWinInfo.
	 */
	public void sendMessageWinInfo(int handIndex) {
		if (m_playMode == SINGLE_MODE || m_multiMode == CLIENT) {
			return;
		}
		
		MahjongHand hand = m_hand[handIndex];
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_WIN_INFO));
		tmpStr += "&";
		tmpStr += (Integer.toString(handIndex));
		tmpStr += "&";
		tmpStr += (Integer.toString(hand.m_winningResult.m_winPiece));
		tmpStr += "&";
		for (int i = 0; i <= MahjongWinningResult.TYPE_LAST; ++i) {
			tmpStr += (Integer.toString(hand.m_winningResult.m_typeCount[i]));
			tmpStr += "&";
		}
		
		m_connectionService.writeAll(tmpStr.getBytes());
	}

	public void sendMessageNextSet() {
		if (m_playMode == SINGLE_MODE || m_multiMode == CLIENT) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_NEXT_SET));
		tmpStr += "&";
		tmpStr += (Integer.toString(m_currRound));
		tmpStr += "&";
		tmpStr += (Integer.toString(m_startRoundSet));
		tmpStr += "&";
		tmpStr += (Integer.toString(m_currSet));
		tmpStr += "&";
		tmpStr += (Integer.toString(m_currStayCount));
		tmpStr += "&";
		m_connectionService.writeAll(tmpStr.getBytes());
	}
	
	/**
	 * Sends the 1-based winner being shown, in server numbering, or 0 when results are done.
	 */
	public void sendMessageWinResultIndex() {
		if (m_playMode == SINGLE_MODE || m_multiMode == CLIENT) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_WIN_RESULT_INDEX));
		tmpStr += "&";
		tmpStr += (Integer.toString(m_resultIndex));
		tmpStr += "&";
		m_connectionService.writeAll(tmpStr.getBytes());
	}
	
	/**
	 * One flag per seat in server numbering: 1 if that seat has a win button.
	 */
	public void sendMessageCheckWinIndex() {
		if (m_playMode == SINGLE_MODE || m_multiMode == CLIENT) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_CHECK_WIN_INDEX));
		tmpStr += "&";
		for (int i = 0; i < 4; ++i) {
			if (m_hand[i].m_showWinButton) {
				tmpStr += Integer.toString(1);
				tmpStr += "&";
			}
			else {
				tmpStr += Integer.toString(0);
				tmpStr += "&";
			}
		}
		m_connectionService.writeAll(tmpStr.getBytes());
	}

	public void sendMessageWinFromClient(int connectionIndex) {
		if (m_playMode == SINGLE_MODE || m_multiMode == SERVER) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_WIN_FROM_CLIENT));
		tmpStr += "&";
		m_connectionService.write(tmpStr.getBytes(), connectionIndex);
	}
	
	public void sendMessageWinCancelFromClient(int connectionIndex) {
		if (m_playMode == SINGLE_MODE || m_multiMode == SERVER) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_WIN_CANCEL_FROM_CLIENT));
		tmpStr += "&";
		m_connectionService.write(tmpStr.getBytes(), connectionIndex);
	}
	
	public void sendMessageReadyFromClient(int connectionIndex) {
		if (m_playMode == SINGLE_MODE || m_multiMode == SERVER) {
			return;
		}
		
		String tmpStr = "";
		tmpStr += (Integer.toString(MESSAGE_ID_READY_FROM_CLIENT));
		tmpStr += "&";
		m_connectionService.write(tmpStr.getBytes(), connectionIndex);
	}
	
	/**
	 * Fields are split on '&'; String.split drops the trailing empty field left by the final '&'.
	 * A field that is not a number throws NumberFormatException, which MyConnectionHandler catches
	 * and drops.
	 */
	public void readMessage(int fromIndex, String message) {
		String[] msgArray = message.split("&");
		if (msgArray == null) {
			return;
		}
		
		int msgID = Integer.valueOf(msgArray[0]);
		switch (msgID) {
		case MESSAGE_ID_HAND_INDEX:
			readMessageHandIndex(msgArray);
			break;
		case MESSAGE_ID_START_GAME:
			readMessageStartGame(msgArray);
			break;
		case MESSAGE_ID_INFO_FROM_CLIENT:
			readMessageInfoFromClient(fromIndex, msgArray);
			break;
		case MESSAGE_ID_ADD_PIECE:
			readMessageAddPiece(msgArray);
			break;
		case MESSAGE_ID_CURR_INDEX:
			readMessageCurrIndex(msgArray);
			break;
		case MESSAGE_ID_CURR_STAGE:
			readMessageCurrStage(msgArray);
			break;
		case MESSAGE_ID_GIVE_PIECE:
			readMessageGivePiece(msgArray);
			break;
		case MESSAGE_ID_SEQ3:
			readMessageSeq3(msgArray);
			break;
		case MESSAGE_ID_SAME3:
			readMessageSame3(msgArray);
			break;
		case MESSAGE_ID_SAME4:
			readMessageSame4(msgArray);
			break;
		case MESSAGE_ID_GET_PIECE:
			readMessageGetPiece(msgArray);
			break;
		case MESSAGE_ID_SAME4_SELF:
			readMessageSame4Self(msgArray);
			break;
		case MESSAGE_ID_4FLOWER:
			readMessage4Flower(msgArray);
			break;
		case MESSAGE_ID_SAME_PIECE_4:
			readMessageSamePiece4(msgArray);
			break;
		case MESSAGE_ID_GIVE_PIECE_FROM_CLIENT:
			readMessageGivePieceFromClient(fromIndex, msgArray);
			break;
		case MESSAGE_ID_SAME3_FROM_CLIENT:
			readMessageSame3FromClient(fromIndex, msgArray);
			break;
		case MESSAGE_ID_SEQ3_FROM_CLIENT:
			readMessageSeq3FromClient(fromIndex, msgArray);
			break;
		case MESSAGE_ID_CANCEL_ACTION:
			readMessageCancelAction(msgArray);
			break;
		case MESSAGE_ID_CANCEL_ACTION_FROM_CLIENT:
			readMessageCancelActionFromClient(fromIndex, msgArray);
			break;
		case MESSAGE_ID_SAME4_FROM_CLIENT:
			readMessageSame4FromClient(fromIndex, msgArray);
			break;
		case MESSAGE_ID_SAME4_SELF_FROM_CLIENT:
			readMessageSame4SelfFromClient(fromIndex, msgArray);
			break;
		case MESSAGE_ID_WIN_INFO:
			readMessageWinInfo(msgArray);
			break;
		case MESSAGE_ID_NEXT_SET:
			readMessageNextSet(msgArray);
			break;
		case MESSAGE_ID_WIN_RESULT_INDEX:
			readMessageWinResultIndex(msgArray);
			break;
		case MESSAGE_ID_CHECK_WIN_INDEX:
			readMessageCheckWinIndex(msgArray);
			break;
		case MESSAGE_ID_WIN_FROM_CLIENT:
			readMessageWinFromClient(fromIndex, msgArray);
			break;
		case MESSAGE_ID_WIN_CANCEL_FROM_CLIENT:
			readMessageWinCancelFromClient(fromIndex, msgArray);
			break;
		case MESSAGE_ID_READY_FROM_CLIENT:
			readMessageReadyFromClient(fromIndex, msgArray);
			break;
		}
	}
	
	/**
	 * Range checks for values read from the network before they index seats or pieces.
	 */
	private boolean isValidHandIndex(int handIndex) {
		return handIndex >= 0 && handIndex < m_hand.length;
	}
	
	private boolean isValidPiece(int piece) {
		return piece > 0 && piece <= m_objectManager.m_objectArray.length;
	}
	
	/**
	 * The round must index m_start, so at most four rounds; both seats must be 0 to 3; the stay
	 * count must not be negative.
	 */
	private boolean isValidRoundState(int currRound, int startRoundSet, int currSet, int currStayCount) {
		return currRound >= 0 && currRound < m_start.length &&
				isValidHandIndex(startRoundSet) && isValidHandIndex(currSet) &&
				currStayCount >= 0;
	}
	
	public void readMessageCurrIndex(String[] msgArray) {
		if (msgArray.length < 2) {
			return;
		}
		
		int currIndex = serverIndexToClient(Integer.valueOf(msgArray[1]));
		if (!isValidHandIndex(currIndex)) {
			return;
		}
		m_currPlayIndex = currIndex;
	}

	/**
	 * The client applies the server's stage through setSubStage, whose broadcast returns at once
	 * on a client. The seat being asked is read only for PIECE_OUT2. Entering MAIN_GAME from
	 * INIT_GET_FLOWER repeats the owner's winning-piece calculation so the client's hands agree.
	 */
	public void readMessageCurrStage(String[] msgArray) {
		if (msgArray.length < 3) {
			return;
		}
		
		int stage = Integer.valueOf(msgArray[1]);
		int subStage = Integer.valueOf(msgArray[2]);
		int pieceOut2HandIndex = 0;
		if (subStage == SUB_STAGE_PIECE_OUT2) {
			if (msgArray.length < 4) {
				return;
			}
			pieceOut2HandIndex = serverIndexToClient(Integer.valueOf(msgArray[3]));
			if (!isValidHandIndex(pieceOut2HandIndex)) {
				return;
			}
		}
		
		int oldStage = m_stage;
		m_stage = stage;
		setSubStage(subStage);
		if (m_subStage == SUB_STAGE_PIECE_OUT2) {
			m_pieceOut2HandIndex = pieceOut2HandIndex;
		}
		
		if (m_stage == INIT_GET_FLOWER) {
			m_hand[m_currPlayIndex].showFlower();
		}
		else if (m_stage == MAIN_GAME) {
			if (oldStage == INIT_GET_FLOWER) {
				for (int i = 0; i < 4; ++i) {
					if (m_hand[i].m_handCount == 16) {
						m_hand[i].findWinPiece();
					}
					else if (m_hand[i].m_handCount == 17) {
						m_hand[i].m_handCount--;	
						m_hand[i].findWinPiece();
						m_hand[i].m_handCount++;
					}
				}
			}
			m_hand[0].resetStatus();
			updateHand(0);
		}
		else if (m_stage == END_SET) {
			setPieceHighLight(m_lastSetHighLightPiece, 0);
		}
	}

	/**
	 * The client mirrors the wall: each non-zero piece lowers the wall count, joins the hand, and
	 * has its status reset.
	 */
	public void readMessageAddPiece(String[] msgArray) {
		if (msgArray.length < 6) {
			return;
		}
		
		int handIndex = serverIndexToClient(Integer.valueOf(msgArray[1]));
		int p1 = Integer.valueOf(msgArray[2]);
		int p2 = Integer.valueOf(msgArray[3]);
		int p3 = Integer.valueOf(msgArray[4]);
		int p4 = Integer.valueOf(msgArray[5]);
		
		if (!isValidHandIndex(handIndex) ||
				(p1 > 0 && !isValidPiece(p1)) ||
				(p2 > 0 && !isValidPiece(p2)) ||
				(p3 > 0 && !isValidPiece(p3)) ||
				(p4 > 0 && !isValidPiece(p4))) {
			return;
		}
		
		if (p1 > 0) {
			m_objectManager.m_stackCount--;
			m_hand[handIndex].addPiece(p1);
			m_objectManager.m_objectArray[p1 - 1].setStatus(0);
		}
		if (p2 > 0) {
			m_objectManager.m_stackCount--;
			m_hand[handIndex].addPiece(p2);
			m_objectManager.m_objectArray[p2 - 1].setStatus(0);
		}
		if (p3 > 0) {
			m_objectManager.m_stackCount--;
			m_hand[handIndex].addPiece(p3);
			m_objectManager.m_objectArray[p3 - 1].setStatus(0);
		}
		if (p4 > 0) {
			m_objectManager.m_stackCount--;
			m_hand[handIndex].addPiece(p4);
			m_objectManager.m_objectArray[p4 - 1].setStatus(0);
		}
		m_hand[handIndex].sort();
		updateHand(handIndex);
	}
	
	/**
	 * The server sends the seat it gave this device. The server's own seat 0 then appears locally
	 * at 4 - that seat and is named after the connected device; for example, given seat 2, the
	 * server sits at local seat 2. The validation accepts seats 1 to 4. The local level is sent
	 * back.
	 */
	public void readMessageHandIndex(String[] msgArray) {
		if (msgArray.length < 2) {
			return;
		}
		
		int handIndex = Integer.valueOf(msgArray[1]);
		if (!isValidHandIndex(4 - handIndex)) {
			return;
		}
		m_serverHandIndex = handIndex;
		
		int serverHandIndex = 4 - m_serverHandIndex;
		m_hand[serverHandIndex].m_name = m_connectionHandler[0].m_deviceName;
		sendMessageInfoFromClient(0);
	}
	
	/**
	 * Validates before touching state, then runs startGame for names and overwrites the round
	 * state with the server's. Names are skipped for this device's own seat, and for a name equal
	 * to the local self label, so the server's seat keeps the device name from
	 * readMessageHandIndex. The set then starts locally.
	 */
	public void readMessageStartGame(String[] msgArray) {
		if (msgArray.length < 13) {
			return;
		}
		
		int currRound = Integer.valueOf(msgArray[1]);
		int startRoundSet = serverIndexToClient(Integer.valueOf(msgArray[2]));
		int currSet = serverIndexToClient(Integer.valueOf(msgArray[3]));
		int currStayCount = Integer.valueOf(msgArray[4]);
		int[] aiLevels = new int[4];
		for (int i = 0; i < 4; ++i) {
			aiLevels[i] = Integer.valueOf(msgArray[i + 9]);
		}
		
		if (!isValidRoundState(currRound, startRoundSet, currSet, currStayCount)) {
			return;
		}
		
		startGame();
		
		m_currRound = currRound;
		m_startRoundSet = startRoundSet;
		m_currSet = currSet;
		m_currStayCount = currStayCount;
		
		for (int i = 0; i < 4; ++i) {
			int handIndex = serverIndexToClient(i);
			if (handIndex == 0) {
				continue;
			}
			String name = msgArray[i + 5];
			if (name.compareToIgnoreCase((String)m_res.getText(R.string.myself_str)) != 0) {
				m_hand[handIndex].m_name = name;
			}
		}
		for (int i = 0; i < 4; ++i) {
			int handIndex = serverIndexToClient(i);
			m_hand[handIndex].m_aiLevel = aiLevels[i];
		}
		
		startSet();
	}

	/**
	 * Only a connection already bound to a seat can set that seat's level.
	 */
	public void readMessageInfoFromClient(int fromIndex, String[] msgArray) {
		if (msgArray.length < 2) {
			return;
		}
		
		int level = Integer.valueOf(msgArray[1]);
		MahjongHand hand = m_connectionHandler[fromIndex].m_hand;
		if (hand != null) {
			hand.m_aiLevel = level;
		}
	}
	
	/**
	 * The client applies a discard announced by the server and refreshes that hand's winning
	 * pieces.
	 */
	public void readMessageGivePiece(String[] msgArray) {
		if (msgArray.length < 3) {
			return;
		}
		
		int handIndex = serverIndexToClient(Integer.valueOf(msgArray[1]));
		int p1 = Integer.valueOf(msgArray[2]);
		if (!isValidHandIndex(handIndex) || !isValidPiece(p1)) {
			return;
		}
		
		m_hand[handIndex].m_givePiece = p1;
		m_lastPiece = m_hand[handIndex].givePiece();
		
		m_same4Count = 0;
		m_flowerFlag = false;
		m_showWinPieceDuration = 0;
		m_hand[handIndex].resetStatus();
		m_hand[handIndex].sort();
		m_hand[handIndex].findWinPiece();
		updateHand(handIndex);
	}
	
	/**
	 * The client applies a claim made on the owner device: the claimant takes the piece and the
	 * discarder loses it from its discard area.
	 */
	public void readMessageSeq3(String[] msgArray) {
		if (msgArray.length < 5) {
			return;
		}
		
		int handIndex = serverIndexToClient(Integer.valueOf(msgArray[1]));
		int seq3Type = Integer.valueOf(msgArray[2]);
		int fromHandIndex = serverIndexToClient(Integer.valueOf(msgArray[3]));
		int piece = Integer.valueOf(msgArray[4]);
		if (!isValidHandIndex(handIndex) || !isValidHandIndex(fromHandIndex) || !isValidPiece(piece)) {
			return;
		}
		
		m_hand[handIndex].seq3(piece, seq3Type);
		m_hand[fromHandIndex].removeGivePiece();
		m_hand[handIndex].sort();
		m_hand[handIndex].resetStatus();
		updateHand(handIndex);
			
		m_seq3Clicked = false;
		m_same4Clicked = false;
		setPieceHighLight(m_lastSetHighLightPiece, 0);
	}
	
	public void readMessageSame3(String[] msgArray) {
		if (msgArray.length < 4) {
			return;
		}
		
		int handIndex = serverIndexToClient(Integer.valueOf(msgArray[1]));
		int fromHandIndex = serverIndexToClient(Integer.valueOf(msgArray[2]));
		int piece = Integer.valueOf(msgArray[3]);
		if (!isValidHandIndex(handIndex) || !isValidHandIndex(fromHandIndex) || !isValidPiece(piece)) {
			return;
		}
	
		m_hand[handIndex].same3(piece);
		m_hand[fromHandIndex].removeGivePiece();
		m_hand[handIndex].sort();
		m_hand[handIndex].resetStatus();
		updateHand(handIndex);
			
		m_seq3Clicked = false;
		m_same4Clicked = false;
		setPieceHighLight(m_lastSetHighLightPiece, 0);
	}
	
	public void readMessageSame4(String[] msgArray) {
		if (msgArray.length < 4) {
			return;
		}
		
		int handIndex = serverIndexToClient(Integer.valueOf(msgArray[1]));
		int fromHandIndex = serverIndexToClient(Integer.valueOf(msgArray[2]));
		int piece = Integer.valueOf(msgArray[3]);
		if (!isValidHandIndex(handIndex) || !isValidHandIndex(fromHandIndex) || !isValidPiece(piece)) {
			return;
		}
		
		m_hand[handIndex].same4(piece);
		m_hand[fromHandIndex].removeGivePiece();
		m_hand[handIndex].sort();
		m_hand[handIndex].resetStatus();
		updateHand(handIndex);
			
		m_seq3Clicked = false;
		m_same4Clicked = false;
		setPieceHighLight(m_lastSetHighLightPiece, 0);
	}
	
	public void readMessageSame4Self(String[] msgArray) {
		if (msgArray.length < 3) {
			return;
		}
		
		int handIndex = serverIndexToClient(Integer.valueOf(msgArray[1]));
		int piece = Integer.valueOf(msgArray[2]);
		if (!isValidHandIndex(handIndex) || !isValidPiece(piece)) {
			return;
		}
		
		m_hand[handIndex].same4self(piece);
		m_hand[handIndex].sort();
		m_hand[handIndex].resetStatus();
		updateHand(handIndex);
			
		m_seq3Clicked = false;
		m_same4Clicked = false;
		setPieceHighLight(m_lastSetHighLightPiece, 0);
	}
	
	/**
	 * The client adds a drawn flower to the flower area, or records the drawn piece, and lowers
	 * its wall count either way.
	 */
	public void readMessageGetPiece(String[] msgArray) {
		if (msgArray.length < 3) {
			return;
		}
		
		int handIndex = serverIndexToClient(Integer.valueOf(msgArray[1]));
		int piece = Integer.valueOf(msgArray[2]);
		if (!isValidHandIndex(handIndex) || !isValidPiece(piece)) {
			return;
		}

		MahjongPiece p = m_objectManager.m_objectArray[piece - 1];
		if (p.m_type == MahjongPiece.TYPE_5) {
			m_hand[handIndex].addFlower(piece);
			m_hand[handIndex].m_getPiece = 0;
		}
		else {
			m_hand[handIndex].m_getPiece = piece;
		}
		--m_objectManager.m_stackCount;
		updateHand(handIndex);
	}
	
	/**
	 * Setting the count to 1 shows the notice and holds doProcess until a tap clears it.
	 */
	public void readMessage4Flower(String[] msgArray) {
		if (msgArray.length < 2) {
			return;
		}
		
		int handIndex = serverIndexToClient(Integer.valueOf(msgArray[1]));
		if (!isValidHandIndex(handIndex)) {
			return;
		}
		m_4FlowerHandIndex = handIndex;
		m_4FlowerCount = 1;
	}
	
	/**
	 * Rebuilds the notice picture from type and index, with the same image rule as doGivePiece,
	 * then shows the notice by setting the count to 4.
	 */
	public void readMessageSamePiece4(String[] msgArray) {
		if (msgArray.length < 4) {
			return;
		}
		
		int handIndex = serverIndexToClient(Integer.valueOf(msgArray[1]));
		int type = Integer.valueOf(msgArray[2]);
		int index = Integer.valueOf(msgArray[3]);
		if (!isValidHandIndex(handIndex)) {
			return;
		}
		
		m_samePiece4HandIndex = handIndex;
		
		m_piece.initMahjong(type, index);
		if (type == MahjongPiece.TYPE_1) {
			m_piece.initGraphics(m_res, R.array.mjt1r + index - 1, R.array.mjt1r + index - 1);
		}
		else if (type == MahjongPiece.TYPE_2) {
			m_piece.initGraphics(m_res, R.array.mjw1 + index - 1, R.array.mjw1 + index - 1);
		}
		else if (type == MahjongPiece.TYPE_3) {
			m_piece.initGraphics(m_res, R.array.mjs1 + index - 1, R.array.mjs1 + index - 1);
		}
		else if (type == MahjongPiece.TYPE_4) {
			if (index <= 4) {
				m_piece.initGraphics(m_res, R.array.mjf1 + index - 1, R.array.mjf1 + index - 1);
			}
			else {
				m_piece.initGraphics(m_res, R.array.mjd1 + index - 5, R.array.mjd1 + index - 5);
			}
		}

		m_samePieceCount = 4;
	}

	/**
	 * Accepted only when the sending device's seat is the one choosing a discard.
	 */
	public void readMessageGivePieceFromClient(int fromIndex, String[] msgArray) {
		if (msgArray.length < 2) {
			return;
		}
		
		int piece = Integer.valueOf(msgArray[1]);
		if (!isValidPiece(piece)) {
			return;
		}
		
		MahjongHand hand = m_connectionHandler[fromIndex].m_hand;
		if (hand != null && m_currPlayIndex == hand.m_index && m_subStage == SUB_STAGE_GIVE_PIECE) {
			doPlayerGivePiece(piece);
		}
	}
	
	/**
	 * Each FromClient claim is accepted only if the sender's seat is both the seat the find method
	 * returns and the seat currently being asked.
	 */
	public void readMessageSame3FromClient(int fromIndex, String[] msgArray) {
		MahjongHand hand = m_connectionHandler[fromIndex].m_hand;
		if (hand != null) {
			int handSame3Index = find3SameCombination();
			if (handSame3Index == hand.m_index && hand.m_index == m_pieceOut2HandIndex) {
				doPlayerSame3(hand.m_index);
			}
		}
	}
	
	public void readMessageSeq3FromClient(int fromIndex, String[] msgArray) {
		MahjongHand hand = m_connectionHandler[fromIndex].m_hand;
		if (hand != null && msgArray.length >= 2) {
			int seq3Type = Integer.valueOf(msgArray[1]);
			int handSeq3Index = find3SeqCombination();
			if (handSeq3Index == hand.m_index && hand.m_index == m_pieceOut2HandIndex) {
				hand.m_seqType = seq3Type;
				doPlayerSeq3(hand.m_index);
			}
		}
	}
	
	public void readMessageCancelActionFromClient(int fromIndex, String[] msgArray) {
		MahjongHand hand = m_connectionHandler[fromIndex].m_hand;
		if (hand != null && m_subStage == SUB_STAGE_PIECE_OUT2 && 
				hand.m_index == m_pieceOut2HandIndex) {
			doPlayerCancel();
		}
	}
	
	/**
	 * Client side: mirrors the server's cancel; the broadcast inside doPlayerCancel returns at
	 * once here.
	 */
	public void readMessageCancelAction(String[] msgArray) {
		if (msgArray.length < 2) {
			return;
		}
		
		int handIndex = serverIndexToClient(Integer.valueOf(msgArray[1]));
		if (m_subStage == SUB_STAGE_PIECE_OUT2 &&
				handIndex == m_pieceOut2HandIndex) {
			doPlayerCancel();
		}
	}
	
	public void readMessageSame4FromClient(int fromIndex, String[] msgArray) {
		MahjongHand hand = m_connectionHandler[fromIndex].m_hand;
		if (hand != null && m_subStage == SUB_STAGE_PIECE_OUT2) {
			int handSame4Index = find4SameCombination();
			if (handSame4Index == hand.m_index && hand.m_index == m_pieceOut2HandIndex) {
				doPlayerSame4(hand.m_index);
			}
		}
	}
	
	public void readMessageSame4SelfFromClient(int fromIndex, String[] msgArray) {
		MahjongHand hand = m_connectionHandler[fromIndex].m_hand;
		if (hand != null && msgArray.length >= 2) {
			int piece = Integer.valueOf(msgArray[1]);
			if (isValidPiece(piece) && m_subStage == SUB_STAGE_GIVE_PIECE && hand.m_index == m_currPlayIndex) {
				hand.m_same4Piece = piece;
				doPlayerSame4Self(hand.m_index);
			}
		}
	}
	
	/**
	 * Copies the winning piece and counts into the hand so the client can draw the result.
	 */
	public void readMessageWinInfo(String[] msgArray) {
		if (msgArray.length < MahjongWinningResult.TYPE_LAST + 4) {
			return;
		}
		
		int handIndex = serverIndexToClient(Integer.valueOf(msgArray[1]));
		int winPiece = Integer.valueOf(msgArray[2]);
		int[] typeCount = new int[MahjongWinningResult.TYPE_LAST + 1];
		for (int i = 0; i <= MahjongWinningResult.TYPE_LAST; ++i) {
			typeCount[i] = Integer.valueOf(msgArray[i + 3]);
		}
		if (!isValidHandIndex(handIndex) || !isValidPiece(winPiece)) {
			return;
		}
		
		m_hand[handIndex].m_winningResult.m_winPiece = winPiece;
		for (int i = 0; i <= MahjongWinningResult.TYPE_LAST; ++i) {
			m_hand[handIndex].m_winningResult.m_typeCount[i] = typeCount[i];
		}
	}

	public void readMessageNextSet(String[] msgArray) {
		if (msgArray.length < 5) {
			return;
		}
		
		int currRound = Integer.valueOf(msgArray[1]);
		int startRoundSet = serverIndexToClient(Integer.valueOf(msgArray[2]));
		int currSet = serverIndexToClient(Integer.valueOf(msgArray[3]));
		int currStayCount = Integer.valueOf(msgArray[4]);
		if (!isValidRoundState(currRound, startRoundSet, currSet, currStayCount)) {
			return;
		}
		
		m_currRound = currRound;
		m_startRoundSet = startRoundSet;
		m_currSet = currSet;
		m_currStayCount = currStayCount;
		startSet();
	}
	
	/**
	 * Mirrors the server's settlement. Before moving on, the winner shown so far is settled, and 0
	 * also clears outstanding amounts. Example: with m_serverHandIndex 2, server value 1 (server
	 * seat 0) becomes local seat 2, so m_resultIndex is 3.
	 */
	public void readMessageWinResultIndex(String[] msgArray) {
		if (msgArray.length < 2) {
			return;
		}
		
		int serverIndex = Integer.valueOf(msgArray[1]);
		if (serverIndex != 0 && !isValidHandIndex(serverIndexToClient(serverIndex - 1))) {
			return;
		}
		if (m_resultIndex > 0) {
			calcWinResultScore();
			if (serverIndex <= 0) {
				clearWinResultScore();
			}
		}
		
		if (serverIndex == 0) {
			m_resultIndex = 0;
	
		}
		else {
			m_shareStatus = 0;
			m_resultIndex = serverIndexToClient(serverIndex - 1) + 1;
			m_hand[m_resultIndex - 1].resetPosForWinning(WINNING_HAND_POS_X, WINNING_HAND_POS_Y);
		}
	}
	
	/**
	 * When the local seat is prompted, the drawn piece is highlighted if it holds one; otherwise
	 * the current discard is.
	 */
	public void readMessageCheckWinIndex(String[] msgArray) {
		if (msgArray.length < 5) {
			return;
		}
		
		int[] winFlags = new int[4];
		for (int i = 0; i < 4; ++i) {
			winFlags[i] = Integer.valueOf(msgArray[i + 1]);
		}
		
		for (int i = 0; i < 4; ++i) {
			int clientIndex = serverIndexToClient(i);
			if (winFlags[i] == 1) {
				m_hand[clientIndex].m_showWinButton = true;
				if (clientIndex == 0) {
					int lastGivePiece = m_hand[m_currPlayIndex].getLastGivePiece();

					if (m_hand[clientIndex].m_getPiece > 0) {
						setPieceHighLight(m_hand[clientIndex].m_getPiece, 1);
					}
					else {
						setPieceHighLight(lastGivePiece, 1);
					}
				}
			}
			else {
				m_hand[clientIndex].m_showWinButton = false;
			}
		}
	}
	
	public void readMessageWinFromClient(int fromIndex, String[] msgArray) {
		MahjongHand hand = m_connectionHandler[fromIndex].m_hand;
		if (hand != null && m_subStage == SUB_STAGE_PLAYER_CHECK_WIN && hand.m_showWinButton) {
			doPlayerWin(hand.m_index);
		}
	}
	
	public void readMessageWinCancelFromClient(int fromIndex, String[] msgArray) {
		MahjongHand hand = m_connectionHandler[fromIndex].m_hand;
		if (hand != null && m_subStage == SUB_STAGE_PLAYER_CHECK_WIN && hand.m_showWinButton) {
			doPlayerWinCancel(hand.m_index);
		}
	}
	
	public void readMessageReadyFromClient(int fromIndex, String[] msgArray) {
		MahjongHand hand = m_connectionHandler[fromIndex].m_hand;
		if (hand != null) {
			hand.m_readyFlag = true;
		}
	}
	
	/**
	 * Rotates seat numbers so each device sees itself at seat 0. Example: with m_serverHandIndex
	 * 3, server seat 3 becomes 0, seat 0 becomes 1, and seat 1 becomes 2. On the server the value
	 * is 0 and numbers are unchanged.
	 */
	public int serverIndexToClient(int serverIndex) {
		int clientIndex = serverIndex - m_serverHandIndex;
		if (clientIndex < 0) {
			clientIndex += 4;
		}
		
		return clientIndex;
	}

	/**
	 * One handler per connection slot. Its m_hand field hides Game's m_hand array, so m_hand
	 * inside this class is the seat bound to this connection, or null.
	 */
	private class MyConnectionHandler extends Handler {
	    public int m_index = 0;
	    public MahjongHand m_hand;
	    public String m_deviceName = "";

	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        // A new connection: the server gives it a random free seat and tells it, or drops it
	        // when none is free. A client only reports the connection.
	        case 1:
	            String connectedDeviceName = msg.getData().getString("device_name");
	            m_deviceName = connectedDeviceName;
	            if (m_multiMode == SERVER) {
	            	if (randomConnectionToHand(m_index, connectedDeviceName)) {
	            		sendMessageHandIndex(m_index, m_hand.m_index);
	            		Toast.makeText(m_activity, "Connected to " + connectedDeviceName, Toast.LENGTH_SHORT).show();
	            	}
	            	else {
	            		m_connectionService.disconnect(m_index);
		            	Toast.makeText(m_activity, "Failed to connect " + connectedDeviceName, Toast.LENGTH_SHORT).show();
	            	}
	            }
	            else {
		            Toast.makeText(m_activity, "Connected to " + connectedDeviceName, Toast.LENGTH_SHORT).show();
	            }
	            break;
	        case 2:
	            // construct a string from the buffer
	            byte[] readBuf = (byte[]) msg.obj;
	            // msg.arg1 is the number of valid bytes in the buffer; only those are decoded.
	            String readMessage = new String(readBuf, 0, msg.arg1);
	            
	            try {
	            	readMessage(m_index, readMessage);
	            }
	            catch (NumberFormatException e) {
	            	e.hashCode();
	            }
	            break;
	        // On the server the seat becomes AI. h keeps the seat because disconnectHand nulls
	        // this handler's m_hand. Waits are reset to AI timing, and a seat that was being
	        // offered a win takes it. A client that loses the server either drops to single play
	        // after game over or returns to the main menu.
	        case 4:
	        	if (m_playMode != SINGLE_MODE) {
	        		MahjongHand h = m_hand;
	        		
	        		if (m_multiMode == SERVER) {
			        	Toast.makeText(m_activity, m_hand.m_name + " is disconnected.", Toast.LENGTH_SHORT).show();
			        	disconnectHand(m_index, m_hand.m_index);
			        	if (m_stage == MAIN_GAME) {
			        		if (m_subStage == SUB_STAGE_GET_PIECE ||
			        				m_subStage == SUB_STAGE_GIVE_PIECE ||
			        				m_subStage == SUB_STAGE_PIECE_OUT) {
			        			setWaitDuration(m_currPlayIndex);
			        		}
			        		else if (m_subStage == SUB_STAGE_PIECE_OUT2) {
			        			if (m_pieceOut2HandIndex == h.m_index) {
			        				setWaitDuration(m_pieceOut2HandIndex);
			        			}
			        		}
			        		else if (m_subStage == SUB_STAGE_PLAYER_CHECK_WIN) {
			        			if (h.m_showWinButton) {
			        				doPlayerWin(h.m_index);
				        			h.m_showWinButton = false;
			        			}
			        		}
			        	}
	        		}
	        		else {
			            Toast.makeText(m_activity, "Disconnected from server.", Toast.LENGTH_SHORT).show();
			            if (m_stage == GAMEOVER) {
				            stopConnection();
			        		m_playMode = SINGLE_MODE;
			            }
			            else {
			            	m_stage = -1;
				            stopConnection();
			            	m_gameInterface.m_gameMain.Hide();
			            	m_gameInterface.m_uiMainMenu.Show();
			            }
	        		}
	        	}
	            break;
	        // A client that fails to connect goes back to the server or client choice.
	        case 5:
	            Toast.makeText(m_activity, "Fail to connect to server.", Toast.LENGTH_SHORT).show();
	            if (m_playMode == MULTI_MODE && m_multiMode == CLIENT) {
	            	m_stage = SELECT_MULTI_MODE;
	            }
	            break;
	        }
	    }
	}
	
	/**
	 * A request listener whose callbacks do nothing; Game passes itself to the upload request.
	 */
	class SampleUploadListener implements AsyncFacebookRunner.RequestListener {
		@Override
		public void onComplete(String response, Object state) { }
		@Override
	    public void onIOException(IOException e, Object state) { }
		@Override
	    public void onFileNotFoundException(FileNotFoundException e, Object state) { }
		@Override
	    public void onMalformedURLException(MalformedURLException e, Object state) { }
		@Override
	    public void onFacebookError(FacebookError e, Object state) { }
	}

	/**
	 * Canvas rotation in degrees for each seat's frame, used by doDrawHand, doDrawStatus and
	 * doDrawEndSet.
	 */
	private static final int[] hand_rotation = { 
		0,
		270,
		180,
		90
	};
	
	/**
	 * Per-seat offsets in the seat's rotated frame. Column 0 is the hand origin used by
	 * updateHand; 2 is money; 3 to 6 are the amounts against seats 0 to 3; 7 dice; 8 round marker;
	 * 9 board; 10 win badge; 11 win text. hand_posy uses the same columns.
	 */
	private static final float[][] hand_posx = {
		{ 50, 25, 25, -5, 25, 51, 78, -16, -37, -42, -15, 25 }, 
		{ 75, 0, 10, 9, 0, 36, 63, -32, -53, -58, -31, 10 }, 
		{ 82, -25, -25, -25, 1, -25, 28, -66, -87, -92, -65, -25 },
		{ 0, 0, 10, -8, 18, 45, 0, -50, -71, -76, -49, -10 }
	};

	private static final float[][] hand_posy = {
		{ 0, 38, 38, 54, 54, 54, 54, 36, 30, 24, -2, 18 },
		{ 533, 108, 108, 124, 124, 124, 124, 106, 101, 95, 68, 88 }, 
		{ 320, 55, 55, 71, 71, 71, 71, 53, 48, 42, 16, 36 }, 
		{ 483, 58, 58, 74, 74, 74, 74, 56, 51, 45, 18, 38 }, 
	};
	
	private static final int UI_SCORE_POS_ID = 0;
	private static final Point[] ui_pos = {
		new Point(150, 75), 
		new Point(0, 0)
	};

	
	/**
	 * Applied when the display is 480 pixels wide or less.
	 */
	private static int SMALL_SCREEN_OFFSET = -50;
	
	/**
	 * Corners of each seat's name area in screen coordinates: pos1 is the top left and pos2 the
	 * bottom right, used by the hit test in doTouchStart.
	 */
	private static final Point[] hand_name_pos1 = {
		new Point(225, 184), 
		new Point(361, 86), 
		new Point(225, 86), 
		new Point(189, 86)
	};
	
	private static final Point[] hand_name_pos2 = {
		new Point(358, 217), 
		new Point(394, 217), 
		new Point(358, 119), 
		new Point(222, 217)
	};
	
	/**
	 * The winning hand's layout origin on the result screen, passed to resetPosForWinning.
	 */
	private static int WINNING_HAND_POS_X = 50;
	private static int WINNING_HAND_POS_Y = 99;
	
	/**
	 * Upload callbacks for uploadScreenShotToFB; all of them do nothing.
	 */
	@Override
	public void onComplete(String response, Object state) {}

	@Override
	public void onIOException(IOException e, Object state) {}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {}

	@Override
	public void onFacebookError(FacebookError e, Object state) {}

}
