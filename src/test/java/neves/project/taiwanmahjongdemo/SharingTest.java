/*
 * Runs the share, score and ad paths from the app's start through one Play, whose activity, menu,
 * game screen and game the fields hold. Sharing goes from a result page to a share dialog, a
 * sign-in request answered with receiveResult, then a captured JPEG in game.data; a later share in
 * the same game skips the sign-in. Game over checks that the menu's two score buttons report the
 * saved totals. The ad tests check the ad area's demo-time charge for a touch, its hiding in play
 * and its size on a low-density screen.
 */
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
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs handed to outside services (issue 5), each run from the app's start through the
 * stand-ins in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
	/**
	 * A fresh app for each test, started when the test object is built.
	 */
	Play play = new Play();
	TaiwanMahjong activity = play.activity;
	UIMainMenu menu = play.menu;
	GameMain gameMain = play.gameMain;
	Game game = play.game;

	@Test
	public void shareSignsInOnceThenUploadsTheResultPage() {
		startGame();
		// No short player path to a win: hands 0 and 2 are made this set's winners.
		game.m_hand[0].m_winningResult.m_winPiece = 1;
		game.m_hand[2].m_winningResult.m_winPiece = 2;
		// Ends the set with two winners; a tap then opens the result page. The page index is the
		// winning seat plus one, so hand 0 shows as 1 and hand 2 later as 3.
		game.doEndSet();
		play.tap(gameMain, 100, 100);
		assertEquals(Game.SHOW_RESULT, game.m_stage);
		assertEquals(1, game.m_resultIndex);

		// (383, 271) is the share button: status 1 means its dialog is up, and the negative answer
		// returns to 0 with nothing started.
		play.tap(gameMain, 383, 271);
		assertEquals(1, game.m_shareStatus);
		answerShareDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, game.m_shareStatus);
		assertEquals(Game.SHOW_RESULT, game.m_stage);
		assertEquals(1, game.m_resultIndex);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		play.tap(gameMain, 383, 271);
		// Agreeing starts the sign-in on the next drawn frame (status 2), with the request code
		// shown.
		answerShareDialog(DialogInterface.BUTTON_POSITIVE);
		drawFrame();
		assertEquals(2, game.m_shareStatus);
		IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(0x7fa9, signIn.requestCode);
		// A successful sign-in moves straight to status 3 and leaves the page's JPEG in game.data.
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
		assertEquals(3, game.m_shareStatus);
		assertNotNull(game.data);
		assertEquals((byte) 0xFF, game.data[0]); // a JPEG starts FF D8
		assertEquals((byte) 0xD8, game.data[1]);

		// The page's timer has run out; a tap turns to hand 2's page, which uploads at once.
		game.m_actionDurationLeft = 0;
		play.tap(gameMain, 100, 100);
		assertEquals(3, game.m_resultIndex);
		assertEquals(0, game.m_shareStatus);
		// Cleared so that the second share must produce new data; no second sign-in is requested.
		game.data = null;
		play.tap(gameMain, 383, 271);
		answerShareDialog(DialogInterface.BUTTON_POSITIVE);
		drawFrame();
		assertEquals(3, game.m_shareStatus);
		assertNotNull(game.data);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void gameOverScoresShowOnTheMenusScoreButtons() {
		startGame();
		// Seven balls and a score 3 above START_SCORE. After game over the loop waits up to 100
		// frames for the score to count down, and the ball total ends at 10.
		game.m_gameData.m_ballCount = 7;
		game.m_gameData.m_money = 650;
		game.m_hand[0].m_score = MahjongHand.START_SCORE + 3;
		game.doGameOver();
		play.tap(gameMain, 100, 100);
		for (int i = 0; i < 100 && game.m_hand[0].m_score > MahjongHand.START_SCORE; i++) {
			play.frames(1);
		}
		play.tap(gameMain, 100, 100);
		assertEquals(10, game.m_gameData.m_ballCount);
		AlertDialog over = (AlertDialog) ShadowDialog.getLatestDialog();
		Play.click(over, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, menu.getVisibility());

		// The menu's two score buttons report the saved totals in toasts.
		play.tap(menu, 396, 20);
		String social = ShadowToast.getTextOfLatestToast();
		assertTrue(social, social.contains("taiwanmahjongdemo: 10"));
		assertTrue(social, social.contains("taiwanmahjonggod: 650"));
		play.tap(menu, 396, 60);
		assertEquals("Leaderboard taiwanmahjonggod: 650", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adAreaTakesDemoTimeForAClickHidesInPlayAndRollsOver() {
		View adArea = activity.findViewById(R.id.ad_whirl);
		assertSame(adArea, activity.m_adWhirl.getParent());
		assertEquals(View.VISIBLE, adArea.getVisibility());

		// Pause and resume alone leave the demo timer as it was; a touch on the ad area before
		// pausing takes 30000 off it.
		game.m_gameData.m_demoTimer = 100000;
		play.controller.pause();
		play.controller.resume();
		assertEquals(100000, game.m_gameData.m_demoTimer);
		play.touch(activity.m_adWhirl, MotionEvent.ACTION_DOWN, 10, 10);
		play.controller.pause();
		assertEquals(70000, game.m_gameData.m_demoTimer);
		play.controller.resume();

		// The ad view becomes the area's only child and is removed once the main looper runs.
		activity.callTapForTap();
		assertEquals(1, activity.m_adWhirl.getChildCount());
		assertTrue(activity.m_adWhirl.getChildAt(0) instanceof com.tapfortap.AdView);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.m_adWhirl.getChildCount());

		// With no demo time left, the ad area is hidden once a game is on screen.
		game.m_gameData.m_demoTimer = 0;
		play.frames(2);
		startGame();
		drawFrame();
		assertEquals(View.INVISIBLE, adArea.getVisibility());
	}

	@Test
	@Config(qualifiers = "+ldpi")
	public void adAreaScalesWithALowDensity() {
		// At low density the area is 240 by 39, and the ad placed in it is 240 by 37.
		assertEquals(240, activity.m_adWhirl.getLayoutParams().width);
		assertEquals(39, activity.m_adWhirl.getLayoutParams().height);
		activity.callTapForTap();
		assertEquals(240, activity.m_adWhirl.getChildAt(0).getLayoutParams().width);
		assertEquals(37, activity.m_adWhirl.getChildAt(0).getLayoutParams().height);
	}

	/** From the menu: Start, normal mode, single player, four rounds. */
	void startGame() {
		play.startGame(130, 130, 211);
		// Start, normal mode, single player and four rounds must reach the first deal.
		assertEquals(Game.INIT_GET_PIECE, game.m_stage);
	}

	void answerShareDialog(int which) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The dialog must be showing before its button is clicked; the click is handed on through
		// the main looper.
		Play.click(d, which);
	}

	/** The game screen's next frame: GameMain draws through Game.doDraw. */
	void drawFrame() {
		// Draws onto a bitmap of the view's size, so the game runs its draw-time work, such as the
		// share steps checked after each call.
		gameMain.draw(new Canvas(Bitmap.createBitmap(gameMain.getWidth(), gameMain.getHeight(), Bitmap.Config.ARGB_8888)));
	}
}
