package neves.project.taiwanmahjongdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs handed to outside services (issue 5), each run from the app's start through the
 * stand-ins in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
	ActivityController<TaiwanMahjong> controller = Robolectric.buildActivity(TaiwanMahjong.class).setup();
	TaiwanMahjong activity = controller.get();
	UIMainMenu menu = (UIMainMenu) activity.findViewById(R.id.UIMainMenu);
	GameMain gameMain = (GameMain) activity.findViewById(R.id.GameMain);
	Game game = gameMain.m_game;

	@Test
	public void shareSignsInOnceThenUploadsTheResultPage() {
		startGame();
		// No short player path to a win: hands 0 and 2 are made this set's winners.
		game.m_hand[0].m_winningResult.m_winPiece = 1;
		game.m_hand[2].m_winningResult.m_winPiece = 2;
		game.doEndSet();
		tap(gameMain, 100, 100);
		assertEquals(Game.SHOW_RESULT, game.m_stage);
		assertEquals(1, game.m_resultIndex);

		tap(gameMain, 383, 271);
		assertEquals(1, game.m_shareStatus);
		answerShareDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, game.m_shareStatus);
		assertEquals(Game.SHOW_RESULT, game.m_stage);
		assertEquals(1, game.m_resultIndex);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		tap(gameMain, 383, 271);
		answerShareDialog(DialogInterface.BUTTON_POSITIVE);
		drawFrame();
		assertEquals(2, game.m_shareStatus);
		IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(0x7fa9, signIn.requestCode);
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
		assertEquals(3, game.m_shareStatus);
		assertNotNull(game.data);
		assertEquals((byte) 0xFF, game.data[0]); // a JPEG starts FF D8
		assertEquals((byte) 0xD8, game.data[1]);

		// The page's timer has run out; a tap turns to hand 2's page, which uploads at once.
		game.m_actionDurationLeft = 0;
		tap(gameMain, 100, 100);
		assertEquals(3, game.m_resultIndex);
		assertEquals(0, game.m_shareStatus);
		game.data = null;
		tap(gameMain, 383, 271);
		answerShareDialog(DialogInterface.BUTTON_POSITIVE);
		drawFrame();
		assertEquals(3, game.m_shareStatus);
		assertNotNull(game.data);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void gameOverScoresShowOnTheMenusScoreButtons() {
		startGame();
		game.m_gameData.m_ballCount = 7;
		game.m_gameData.m_money = 650;
		game.m_hand[0].m_score = MahjongHand.START_SCORE + 3;
		game.doGameOver();
		tap(gameMain, 100, 100);
		for (int i = 0; i < 100 && game.m_hand[0].m_score > MahjongHand.START_SCORE; i++) {
			frames(1);
		}
		tap(gameMain, 100, 100);
		assertEquals(10, game.m_gameData.m_ballCount);
		AlertDialog over = (AlertDialog) ShadowDialog.getLatestDialog();
		over.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, menu.getVisibility());

		tap(menu, 396, 20);
		String social = ShadowToast.getTextOfLatestToast();
		assertTrue(social, social.contains("taiwanmahjongdemo: 10"));
		assertTrue(social, social.contains("taiwanmahjonggod: 650"));
		tap(menu, 396, 60);
		assertEquals("Leaderboard taiwanmahjonggod: 650", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adAreaTakesDemoTimeForAClickHidesInPlayAndRollsOver() {
		View adArea = activity.findViewById(R.id.ad_whirl);
		assertSame(adArea, activity.m_adWhirl.getParent());
		assertEquals(View.VISIBLE, adArea.getVisibility());

		game.m_gameData.m_demoTimer = 100000;
		controller.pause();
		controller.resume();
		assertEquals(100000, game.m_gameData.m_demoTimer);
		touch(activity.m_adWhirl, MotionEvent.ACTION_DOWN, 10, 10);
		controller.pause();
		assertEquals(70000, game.m_gameData.m_demoTimer);
		controller.resume();

		activity.callTapForTap();
		assertEquals(1, activity.m_adWhirl.getChildCount());
		assertTrue(activity.m_adWhirl.getChildAt(0) instanceof com.tapfortap.AdView);
		idle();
		assertEquals(0, activity.m_adWhirl.getChildCount());

		game.m_gameData.m_demoTimer = 0;
		frames(2);
		startGame();
		drawFrame();
		assertEquals(View.INVISIBLE, adArea.getVisibility());
	}

	/** From the menu: Start, normal mode, single player, four rounds. */
	void startGame() {
		frames(2);
		tap(menu, 390, 106);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		if (menu.getAnimation() != null && !menu.getAnimation().hasEnded()) {
			menu.getAnimation().getTransformation(Long.MAX_VALUE, new Transformation());
			menu.onAnimationEnd(menu.getAnimation());
		}
		tap(gameMain, 290, 130);
		tap(gameMain, 290, 130);
		tap(gameMain, 290, 211);
		assertEquals(Game.INIT_GET_PIECE, game.m_stage);
	}

	void answerShareDialog(int which) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.getButton(which).performClick();
		idle();
	}

	/** The game screen's next frame: GameMain draws through Game.doDraw. */
	void drawFrame() {
		gameMain.draw(new Canvas(Bitmap.createBitmap(gameMain.getWidth(), gameMain.getHeight(), Bitmap.Config.ARGB_8888)));
	}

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

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			try {
				Thread.sleep(2); // the game measures frames in real time
			}
			catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
