package neves.project.taiwanmahjongdemo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app as a player would: starts TaiwanMahjong, touches the screens and lets their
 * loops run. The game measures frames in real time, so running frames lets real time pass.
 */
class Play {
	final ActivityController<TaiwanMahjong> controller;
	final TaiwanMahjong activity;
	final UIMainMenu menu;
	final UIHelp help;
	final GameMain gameMain;
	final Game game;

	Play() {
		this(Robolectric.buildActivity(TaiwanMahjong.class));
	}

	Play(ActivityController<TaiwanMahjong> c) {
		controller = c.setup();
		activity = controller.get();
		menu = (UIMainMenu) activity.findViewById(R.id.UIMainMenu);
		help = (UIHelp) activity.findViewById(R.id.UIHelp);
		gameMain = (GameMain) activity.findViewById(R.id.GameMain);
		game = gameMain.m_game;
		frames(2);
	}

	/** Touches down and up at (x, y) on the given screen. */
	void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Presses the Back key. */
	void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Runs n ticks of the redraw loops, letting a few ms of real time pass for each. */
	void frames(int n) {
		for (int i = 0; i < n; i++) {
			try {
				Thread.sleep(2);
			}
			catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Presses a dialog's button; the dialog hands the click on through the main looper. */
	static void click(android.app.AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the menu's start animation run to its end. */
	void endAnimation() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** From the main menu: Start, then the given game mode, play mode and round buttons. */
	void startGame(float modeY, float playY, float roundY) {
		tap(menu, 390, 106);
		endAnimation();
		tap(gameMain, 290, modeY);
		tap(gameMain, 290, playY);
		tap(gameMain, 290, roundY);
	}

	/**
	 * One frame of a game in which hand 0 is played by touch: it discards its newest piece with
	 * two taps, declines chow and pung offers, wins when asked and dismisses notices. AI delays
	 * are cut short so the game runs at test speed; the player's own waits are not. End-of-set and
	 * result pages are tapped through.
	 */
	void step() {
		if (game.m_actionDurationLeft < 1000000) {
			game.m_actionDurationLeft = 0;
		}
		if (game.m_samePieceCount == 4 || game.m_4FlowerCount > 0
				|| game.m_stage == Game.END_SET || game.m_stage == Game.SHOW_RESULT) {
			tap(gameMain, 5, 5);
		}
		if (game.m_stage == Game.MAIN_GAME && game.m_actionDurationLeft > Game.ACTION_TIME) {
			MahjongHand hand = game.m_hand[0];
			if (game.m_subStage == Game.SUB_STAGE_PLAYER_CHECK_WIN && hand.m_showWinButton) {
				tap(gameMain, 290 + game.m_screenOffset, 143);
			}
			else if (game.m_subStage == Game.SUB_STAGE_PIECE_OUT2 && game.m_pieceOut2HandIndex == 0) {
				tap(gameMain, 23, 193);
			}
			else if (game.m_subStage == Game.SUB_STAGE_GIVE_PIECE && game.m_currPlayIndex == 0) {
				int piece = hand.m_getPiece > 0 ? hand.m_getPiece : hand.m_hand[hand.m_handCount - 1];
				GameObject p = game.m_objectManager.m_objectArray[piece - 1];
				tap(gameMain, p.m_posX + 12, p.m_posY + 20);
				tap(gameMain, p.m_posX + 12, p.m_posY + 20);
			}
		}
		frames(1);
	}

	/** Plays on until the game reaches the stage, for at most the given number of frames. */
	void playUntil(int stage, int maxFrames) {
		for (int i = 0; i < maxFrames && game.m_stage != stage; i++) {
			step();
		}
	}

	/** The text a screen draws on its next frame. */
	static List<String> texts(View v) {
		final List<String> texts = new ArrayList<String>();
		v.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}
}
