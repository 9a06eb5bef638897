/*
 * Robolectric tests that drive the app the way a player does, by tapping views at coordinates and
 * pressing Back, and then check the game's state, the drawn texts, the intents and the dialogs.
 * Seeding Game.m_random makes the deals repeat, so the seat or turn each test waits for depends on
 * its seed. Several loops force m_actionDurationLeft to zero or below so that timed waits pass in
 * a single frame. The helpers playUntilOffer, latestDialog and message are shared by the tests
 * that follow them.
 */
package neves.project.taiwanmahjongdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * The player's jobs, each run from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void mainMenuShowsMoneyAndDemoWaitAndItsButtonsWork() {
		Play play = new Play();
		play.game.m_gameData.m_money = 120;
		play.game.m_gameData.m_demoTimer = 65432;
		assertTrue(Play.texts(play.menu).contains("120"));
		// 65432 ms is shown as whole seconds: 65432 / 1000 = 65.
		assertTrue(Play.texts(play.menu).contains("剩餘等候時間：65秒"));

		// The tap at (390, 226) must start a view intent for the full version; the tap at (390,
		// 286) must finish the activity.
		play.tap(play.menu, 390, 226);
		Intent market = shadowOf(play.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(TaiwanMahjong.FULL_VERSION_STR, market.getDataString());

		play.tap(play.menu, 390, 286);
		assertTrue(play.activity.isFinishing());
	}

	@Test
	public void backOnTheMenuClosesTheApp() {
		Play play = new Play();
		play.back();
		assertTrue(play.activity.isFinishing());
	}

	@Test
	public void helpPagesTurnAndBackReturnsToTheMenu() {
		Play play = new Play();
		play.tap(play.menu, 390, 166);
		play.endAnimation();
		assertEquals(View.VISIBLE, play.help.getVisibility());
		// This makes HELP_COUNT + 1 next taps, more than there are pages, so the page must stop at
		// the last one and not wrap.
		for (int i = 1; i < UIHelp.HELP_COUNT + 2; i++) {
			play.tap(play.help, 306 + 26, 286);
		}
		assertEquals(UIHelp.HELP_COUNT - 1, play.help.m_currPage);
		play.tap(play.help, 173 + 26, 286);
		assertEquals(UIHelp.HELP_COUNT - 2, play.help.m_currPage);
		play.back();
		assertEquals(View.VISIBLE, play.menu.getVisibility());
		assertFalse(play.activity.isFinishing());
	}

	@Test
	public void startOpensTheModePlayAndRoundMenus() {
		Play play = new Play();
		play.tap(play.menu, 390, 106);
		play.endAnimation();
		assertEquals(View.VISIBLE, play.gameMain.getVisibility());
		assertEquals(Game.SELECT_GAME_MODE, play.game.m_stage);
		play.tap(play.gameMain, 290, 130);
		assertEquals(Game.NORMAL_MODE, play.game.m_gameMode);
		assertEquals(Game.SELECT_PLAY_MODE, play.game.m_stage);
		play.tap(play.gameMain, 290, 130);
		assertEquals(Game.SELECT_ROUND, play.game.m_stage);
		play.tap(play.gameMain, 290, 211);
		assertEquals(4, play.game.m_playRoundCount);
		assertEquals(Game.INIT_GET_PIECE, play.game.m_stage);
	}

	@Test
	public void singlePlayerSetDealsPlaysAndShowsTheResult() {
		Play play = new Play();
		Game.m_random.setSeed(1);
		play.startGame(130, 130, 130);
		Game game = play.game;
		play.playUntil(Game.MAIN_GAME, 2000);
		for (int i = 0; i < 4; i++) {
			// The dealer, seat m_currSet, holds 17 pieces and the others 16, and no flower is left
			// in any hand after the deal.
			assertEquals(i == game.m_currSet ? 17 : 16, game.m_hand[i].m_handCount);
			assertEquals(0, game.m_hand[i].getFlowerCountInHand());
		}
		// Each piece is drawn with its label, such as 5萬.
		boolean labelled = false;
		for (String t : Play.texts(play.gameMain)) {
			labelled |= t.matches("[1-9][筒萬索]");
		}
		assertTrue(labelled);
		// Skips the other seats' timed actions until seat 0 must discard.
		while (!(game.m_currPlayIndex == 0 && game.m_subStage == Game.SUB_STAGE_GIVE_PIECE)) {
			play.frames(1);
			game.m_actionDurationLeft = Math.min(game.m_actionDurationLeft, 0);
		}
		play.frames(1);
		// The first tap raises the piece, the second discards it.
		MahjongHand hand = game.m_hand[0];
		// Piece ids are 1-based, so the piece with id n is object n - 1.
		GameObject p = game.m_objectManager.m_objectArray[hand.m_hand[0] - 1];
		play.tap(play.gameMain, p.m_posX + 12, p.m_posY + 20);
		assertEquals(1, p.m_status);
		assertEquals(0, hand.m_givePoolCount);
		play.tap(play.gameMain, p.m_posX + 12, p.m_posY + 20);
		assertEquals(1, hand.m_givePoolCount);

		// With seed 1 this set is won by seat 1, and seat 1 has discarded at least once.
		play.playUntil(Game.END_SET, 20000);
		assertTrue(game.m_hand[1].m_givePoolCount > 0);
		assertTrue(game.m_hand[1].m_winningResult.m_winPiece > 0);
		play.tap(play.gameMain, 100, 100);
		assertEquals(Game.SHOW_RESULT, game.m_stage);
		assertEquals(2, game.m_resultIndex);
		assertTrue(Play.texts(play.gameMain).contains("總台數："));
		play.step();
		play.tap(play.gameMain, 100, 100);
		// Seat 1 won and the dealer, seat 0, did not, so the deal passes to seat 1; the loss
		// stands in the ledger against seat 1.
		assertEquals(Game.INIT_GET_PIECE, game.m_stage);
		assertEquals(1, game.m_currSet);
		int pending = 0;
		for (MahjongHand h : game.m_hand) {
			pending += h.m_outstandingScore[1];
		}
		assertTrue(pending > 0);
	}

	@Test
	public void claimButtonsTakeTheDiscard() {
		Play play = new Play();
		Game.m_random.setSeed(1);
		play.startGame(130, 130, 130);
		Game game = play.game;
		playUntilOffer(play);
		// With seed 1, hand 0 gets a discard it can claim as three of a kind; the tap at (23, 73)
		// claims it, and seat 0 then has to discard.
		assertEquals(0, game.find3SameCombination());
		play.tap(play.gameMain, 23, 73);
		assertEquals(1, game.m_hand[0].m_groupCount);
		assertEquals(0, game.m_currPlayIndex);
		assertEquals(Game.SUB_STAGE_GIVE_PIECE, game.m_subStage);

		play = new Play();
		Game.m_random.setSeed(2);
		play.startGame(130, 130, 130);
		game = play.game;
		playUntilOffer(play);
		assertEquals(0, game.find3SeqCombination());
		// For a sequence, the first tap only marks the choice (m_seq3Clicked); the second tap
		// forms the group.
		play.tap(play.gameMain, 23, 123);
		assertTrue(game.m_seq3Clicked);
		play.tap(play.gameMain, 23, 123);
		assertEquals(1, game.m_hand[0].m_groupCount);
		assertEquals(MahjongHand.GROUP_TYPE_SEQ3, game.m_hand[0].m_group[0].m_type);
		assertEquals(0, game.m_currPlayIndex);

		// In its own turn, a hand holding four 5萬 sets them up with the kong button, then kongs.
		play.frames(1);
		MahjongHand hand = game.m_hand[0];
		for (int k = 0; k < 4; k++) {
			// Overwrites the first four pieces with copies 0 to 3 of 5萬 and re-sorts, so that the
			// hand holds a kong without a deal that yields one.
			hand.m_hand[k] = RulesTest.id(2, 5, k);
		}
		hand.sort();
		play.tap(play.gameMain, 23, 23);
		assertTrue(game.m_same4Clicked);
		play.tap(play.gameMain, 23, 23);
		assertEquals(2, hand.m_groupCount);
		assertEquals(MahjongHand.GROUP_TYPE_SAME4, hand.m_group[1].m_type);
		// After the kong the turn goes back to drawing, not discarding.
		assertEquals(Game.SUB_STAGE_GET_PIECE, game.m_subStage);
	}

	static void playUntilOffer(Play play) {
		Game game = play.game;
		// Stops when hand 0 is offered the discard while the timer is still above ACTION_TIME, so
		// the claim buttons are live. The tap at (5, 5) clears a four-flower notice that would
		// otherwise hold the play.
		while (!(game.m_subStage == Game.SUB_STAGE_PIECE_OUT2 && game.m_pieceOut2HandIndex == 0
				&& game.m_actionDurationLeft > Game.ACTION_TIME)) {
			if (game.m_4FlowerCount > 0) {
				play.tap(play.gameMain, 5, 5);
			}
			play.step();
		}
	}

	@Test
	public void winButtonWinsTheSet() {
		Play play = new Play();
		Game.m_random.setSeed(3);
		play.startGame(130, 130, 130);
		Game game = play.game;
		play.playUntil(Game.MAIN_GAME, 2000);
		while (!(game.m_currPlayIndex == 3 && game.m_subStage == Game.SUB_STAGE_PIECE_OUT)) {
			play.step();
		}
		// Hand 0 now waits on 4索 or 7索, and the top of the wall is a 4索.
		MahjongHand hand = game.m_hand[0];
		RulesTest.dealTwoSidedWait(hand);
		hand.findWinPiece();
		ObjectManager om = game.m_objectManager;
		// This is copy 3 of 4索. The swap moves it to the last slot of m_stack, so the next piece
		// drawn is the winning one.
		int win = RulesTest.id(3, 4, 3);
		for (int k = 0; k < om.m_stackCount; k++) {
			if (om.m_stack[k] == win) {
				om.m_stack[k] = om.m_stack[om.m_stackCount - 1];
				om.m_stack[om.m_stackCount - 1] = win;
			}
		}
		while (game.m_subStage != Game.SUB_STAGE_PLAYER_CHECK_WIN) {
			play.frames(1);
			game.m_actionDurationLeft = Math.min(game.m_actionDurationLeft, 0);
		}
		assertTrue(hand.m_showWinButton);
		// The win button's x moves with m_screenOffset.
		play.tap(play.gameMain, 290 + game.m_screenOffset, 143);
		assertEquals(Game.END_SET, game.m_stage);
		assertTrue(hand.hasWinPiece(hand.m_winningResult.m_winPiece));
		assertTrue(hand.m_winningResult.getWinScore() > 0);
	}

	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void noticesAndPlayerInfoShowAndPay() {
		Play play = new Play();
		Game.m_random.setSeed(24);
		play.startGame(130, 130, 130);
		Game game = play.game;
		while (game.m_4FlowerCount == 0) {
			game.m_actionDurationLeft = 0;
			play.frames(1);
		}
		assertTrue(Play.texts(play.gameMain).contains("四花"));
		int holder = game.m_currPlayIndex;
		play.tap(play.gameMain, 5, 5);
		assertEquals(0, game.m_4FlowerCount);
		for (int i = 0; i < 4; i++) {
			// The four-flower holder gains 15 and each of the other three loses 5, so the scores
			// still add up: 15 = 3 × 5.
			assertEquals(MahjongHand.START_SCORE + (i == holder ? 15 : -5), game.m_hand[i].m_score);
		}

		play.playUntil(Game.MAIN_GAME, 2000);
		play.tap(play.gameMain, 290, 100);
		assertEquals(2, game.m_showPlayerInfoIndex);
		assertTrue(Play.texts(play.gameMain).contains(game.m_hand[2].m_name));

		Game.m_random.setSeed(4);
		play.startGame(130, 130, 130);
		while (game.m_samePieceCount != 4) {
			play.step();
		}
		assertTrue(Play.texts(play.gameMain).contains("跟牌"));
		// The same-piece notice charges the seat after m_currPlayIndex 15 when it is tapped away.
		int payer = (game.m_currPlayIndex + 1) % 4;
		int before = game.m_hand[payer].m_score;
		play.tap(play.gameMain, 5, 5);
		assertEquals(before - 15, game.m_hand[payer].m_score);
	}

	@Test
	public void gameOverTurnsWinningsIntoExpAndEndsTheDemoGame() {
		Play play = new Play();
		Game.m_random.setSeed(2);
		play.startGame(130, 130, 130);
		Game game = play.game;
		play.playUntil(Game.GAMEOVER, 60000);
		assertEquals(Game.GAMEOVER, game.m_stage);
		assertEquals(Game.MAHJONG_GOD_EARN_PER_ROUND, game.m_gameData.m_money);
		// A final score 60 above START_SCORE is moved into 60 balls and the score is reset; the
		// player then has level 2 and 10 exp.
		game.m_hand[0].m_score = MahjongHand.START_SCORE + 60;
		play.tap(play.gameMain, 100, 100);
		play.frames(80);
		assertEquals(MahjongHand.START_SCORE, game.m_hand[0].m_score);
		assertEquals(60, game.m_gameData.m_ballCount);
		assertEquals(2, game.m_gameData.m_level);
		assertEquals(10, game.m_gameData.m_exp);
		assertTrue(Play.texts(play.gameMain).contains("麻將學徒等級"));

		play.tap(play.gameMain, 100, 100);
		// Ending the demo game sets a 5-minute wait, 300000 ms.
		assertEquals(5 * 60 * 1000, game.m_gameData.m_demoTimer);
		AlertDialog over = latestDialog();
		assertEquals("試玩版遊戲結束，請稍候再玩或購買完整版。", message(over));
		Play.click(over, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, play.menu.getVisibility());
		play.frames(2);
		// With the wait running, the menu's Start button is disabled.
		assertEquals(UIComponentButton.BUTTON_DISABLE, play.menu.m_buttonStart.m_state);
	}

	@Test
	public void mahjongGodTakesTheFeesAndReturnsTheBookFee() {
		Play play = new Play();
		Game game = play.game;
		play.tap(play.menu, 390, 106);
		play.endAnimation();
		// With no money, the dialog for the tap at (290, 171) reports too few coins, and its
		// positive button falls back to normal mode.
		play.tap(play.gameMain, 290, 171);
		AlertDialog poor = latestDialog();
		assertTrue(message(poor).endsWith("金幣不足"));
		Play.click(poor, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Game.NORMAL_MODE, game.m_gameMode);
		assertEquals(Game.SELECT_PLAY_MODE, game.m_stage);

		game.m_gameData.m_money = 700;
		game.m_stage = Game.SELECT_GAME_MODE;
		play.tap(play.gameMain, 290, 171);
		Play.click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Game.MAHJONG_GOD_MODE, game.m_gameMode);
		// With 700 money, choosing the mode takes 100 up front (700 - 100 = 600). At game over the
		// player gets back what was earned plus the book fee.
		assertEquals(600, game.m_gameData.m_money);
		Game.m_random.setSeed(2);
		play.tap(play.gameMain, 290, 130);
		play.tap(play.gameMain, 290, 130);
		play.playUntil(Game.GAMEOVER, 60000);
		assertEquals(600 + game.m_mahjongGodMoneyEarn + Game.MAHJONG_GOD_BOOK_FEE, game.m_gameData.m_money);
		play.tap(play.gameMain, 100, 100);
		assertEquals("雀神模式結束", message(latestDialog()));
	}

	@Test
	public void backDuringAGameAsksToReturnToTheMenu() {
		Play play = new Play();
		play.startGame(130, 130, 130);
		play.back();
		AlertDialog ask = latestDialog();
		assertEquals("要回到主選單嗎？", message(ask));
		Play.click(ask, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, play.menu.getVisibility());
		assertEquals(View.INVISIBLE, play.gameMain.getVisibility());
		// Leaving through the dialog resets the stage to -1 and shows the menu instead of the
		// game.
		assertEquals(-1, play.game.m_stage);
	}

	@Test
	public void demoWaitCountsDownOnTheMenuAndHoldsStartUntilItEnds() throws Exception {
		Play play = new Play();
		play.game.m_gameData.m_demoTimer = 60000;
		for (int i = 0; i < 5; i++) {
			// About 200 ms of real time pass over the five frames. The bound of 150 ms leaves room
			// for timer jitter but proves that the wait counts down on the menu.
			Thread.sleep(40);
			play.frames(1);
		}
		assertTrue(play.game.m_gameData.m_demoTimer < 60000 - 150);
		play.tap(play.menu, 390, 106);
		play.endAnimation();
		assertEquals(View.INVISIBLE, play.gameMain.getVisibility());

		// A wait of 1 ms reaches zero within two frames, after which Start opens the game.
		play.game.m_gameData.m_demoTimer = 1;
		play.frames(2);
		play.tap(play.menu, 390, 106);
		play.endAnimation();
		assertEquals(View.VISIBLE, play.gameMain.getVisibility());
	}

	@Test
	public void progressSurvivesARestartAndPausingKeepsTheGame() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Play play = new Play();
		// Starting the app registers one accelerometer listener, and destroying the activity must
		// remove it.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		GameData data = play.game.m_gameData;
		data.m_money = 321;
		data.m_level = 4;
		data.m_exp = 17;
		data.m_ballCount = 9;
		data.m_demoTimer = 42000;
		data.saveUserData();
		play.controller.pause().stop().destroy();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		GameData again = new Play().game.m_gameData;
		assertEquals(321, again.m_money);
		assertEquals(4, again.m_level);
		assertEquals(17, again.m_exp);
		assertEquals(9, again.m_ballCount);
		// The saved 42000 ms wait keeps counting down after the restart, so the test checks only
		// that it stays above 40000.
		assertTrue(again.m_demoTimer > 40000);

		again.m_demoTimer = 0;
		again.saveUserData();
		play = new Play();
		play.startGame(130, 130, 130);
		play.controller.pause().stop();
		int stack = play.game.m_objectManager.m_stackCount;
		play.frames(20);
		// While paused, frames must not advance the game: no piece is drawn from the wall until
		// the activity resumes.
		assertEquals(stack, play.game.m_objectManager.m_stackCount);
		play.controller.restart().start().resume();
		assertEquals(View.VISIBLE, play.gameMain.getVisibility());
		play.playUntil(Game.MAIN_GAME, 2000);
		assertTrue(play.game.m_objectManager.m_stackCount < stack);
	}
}
