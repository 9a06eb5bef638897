/*
 * Checks game rules on hands set up by hand: setUp resets a fresh Game, id turns a face into a
 * piece id, and deal refills and sorts a hand. Each test then calls the hand and game methods that
 * find waits, pass a discard to waiting seats, score a win, move points directly and through the
 * pending ledger, advance sets and dealers, and add exp, asserting the state each leaves behind.
 */
package neves.project.taiwanmahjongdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the game's jobs rest on: the wait search, winning-pattern scoring, payments and the
 * pending ledger, dealer rotation, exp and level-up.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * A fresh game for each test; only its rules state is used, not its screens.
	 */
	Game game;

	@Before
	public void setUp() {
		game = new Play().game;
		// Resets the hands and set state left by Play's startup, so scores start from START_SCORE.
		game.reinitGame();
	}

	/** Piece id of a face: types 1..3 are 筒, 萬, 索 1..9; type 4 the winds and dragons 1..7. */
	static int id(int type, int index, int copy) {
		// Four copies per face and 36 ids per type, starting at 1: type 3, index 4, copy 1 gives
		// 2*36 + 3*4 + 1 + 1 = 86.
		return (type - 1) * 36 + (index - 1) * 4 + copy + 1;
	}

	static void deal(MahjongHand hand, int... pieces) {
		// The hand is emptied first, so it holds exactly the given pieces, then sorted as the game
		// keeps hands.
		hand.resetHand();
		for (int p : pieces) {
			hand.addPiece(p);
		}
		hand.sort();
	}

	/** 111 234筒, 567萬, 789索, 東東 and 56索: waits on 4索 and 7索. */
	static void dealTwoSidedWait(MahjongHand hand) {
		// Sixteen pieces: five complete sets and a pair, plus the 5–6 of type 3 that waits on 4 or
		// 7.
		deal(hand, id(1, 1, 0), id(1, 1, 1), id(1, 1, 2), id(1, 2, 0), id(1, 3, 0), id(1, 4, 0),
				id(2, 5, 0), id(2, 6, 0), id(2, 7, 0), id(3, 7, 0), id(3, 8, 0), id(3, 9, 0),
				id(4, 1, 0), id(4, 1, 1), id(3, 5, 0), id(3, 6, 0));
	}

	@Test
	public void waitSearchFindsEveryWinningFace() {
		MahjongHand hand = game.m_hand[0];
		dealTwoSidedWait(hand);
		// Exactly two faces are found, and any copy of a face counts as a win, as copy 1 shows
		// here.
		hand.findWinPiece();
		assertEquals(2, hand.m_winPieceCount);
		assertTrue(hand.hasWinPiece(id(3, 4, 1)));
		assertTrue(hand.hasWinPiece(id(3, 7, 1)));
		assertTrue(!hand.hasWinPiece(id(3, 6, 1)));
	}

	@Test
	public void aDiscardGoesToEverySeatWaitingOnItThatStillMayWin() {
		MahjongHand[] h = game.m_hand;
		dealTwoSidedWait(h[1]);
		// 222 567筒, 123萬, 123索, 南南 and 56索: the same waits, but this seat has lost its right.
		deal(h[2], id(1, 2, 1), id(1, 2, 2), id(1, 2, 3), id(1, 5, 0), id(1, 6, 0), id(1, 7, 0),
				id(2, 1, 0), id(2, 2, 0), id(2, 3, 0), id(3, 1, 0), id(3, 2, 0), id(3, 3, 0),
				id(4, 2, 0), id(4, 2, 1), id(3, 5, 1), id(3, 6, 1));
		h[1].findWinPiece();
		h[2].findWinPiece();
		// Cleared after findWinPiece, so seat 2 keeps its waits but may not win.
		h[2].m_canWinFlag = false;
		// Seat 3 draws a 4索 and discards it.
		h[3].m_getPiece = h[3].m_givePiece = id(3, 4, 2);
		h[3].givePiece();
		game.m_currPlayIndex = 3;
		game.m_subStage = Game.SUB_STAGE_PIECE_OUT;
		game.m_actionDurationLeft = 0;
		game.doProcessMainGamePieceOut();
		// Seat 1 takes the discard as its win piece, while seat 2's stays 0.
		assertEquals(id(3, 4, 2), h[1].m_winningResult.m_winPiece);
		assertEquals(0, h[2].m_winningResult.m_winPiece);
	}

	@Test
	public void aiPungWeighsTheHandLeftAfterItsDiscard() {
		// 1356筒, 2344568萬, 335索, 南白: a pung of 4萬 would break the 萬 run.
		MahjongHand hand = game.m_hand[1];
		deal(hand, id(1, 1, 0), id(1, 3, 0), id(1, 5, 3), id(1, 6, 3), id(2, 2, 1), id(2, 3, 3),
				id(2, 4, 0), id(2, 4, 1), id(2, 5, 3), id(2, 6, 0), id(2, 8, 3), id(3, 3, 1),
				id(3, 3, 3), id(3, 5, 0), id(4, 2, 3), id(4, 7, 0));
		hand.findWinPiece();
		// The pung of 4 in type 2 from the discard must be declined.
		assertFalse(hand.aiThink3SamePiece(id(2, 4, 2)));
	}

	@Test
	public void concealedSelfDrawScoresItsPatterns() {
		game.m_currSet = 1;
		MahjongHand hand = game.m_hand[0];
		dealTwoSidedWait(hand);
		hand.m_getPiece = id(3, 4, 1);
		// Declares the drawn piece the win: all groups form, and the concealed self-draw pattern
		// counts once with neither plain concealed nor single wait counted.
		hand.setWinPiece(hand.m_getPiece);
		MahjongWinningResult r = hand.m_winningResult;
		assertEquals(MahjongHand.GROUP_COUNT, r.m_winGroupCount);
		assertEquals(1, r.m_typeCount[MahjongWinningResult.TYPE_ALL_SELF_SELF_WIN]);
		assertEquals(0, r.m_typeCount[MahjongWinningResult.TYPE_ALL_SELF]);
		assertEquals(0, r.m_typeCount[MahjongWinningResult.TYPE_SINGLE_WIN]);
		int total = 0;
		// The win score must be each counted pattern times its level, summed over every type up to
		// TYPE_LAST.
		for (int i = 0; i <= MahjongWinningResult.TYPE_LAST; i++) {
			total += r.m_typeCount[i] * MahjongWinningResult.TYPE_LEVEL[i];
		}
		assertEquals(total, r.getWinScore());
	}

	@Test
	public void ledgerHoldsLossesUntilTheThirdThenSettles() {
		MahjongHand winner = game.m_hand[1];
		MahjongHand payer = game.m_hand[2];
		winner.m_winningResult.addType(MahjongWinningResult.TYPE_SELF_WIN);
		// A loss costs the pattern score plus SCORE_BASE. The payer is charged at once, but the
		// winner's score stays unchanged while the amount is pending.
		int loss = winner.m_winningResult.getWinScore() + MahjongWinningResult.SCORE_BASE;
		payer.updateOutstandingScore(winner);
		assertEquals(MahjongHand.START_SCORE - loss, payer.m_score);
		assertEquals(MahjongHand.START_SCORE, winner.m_score);
		// A second loss while one is pending costs half the pending debt again.
		payer.updateOutstandingScore(winner);
		// With a loss of 10, the second charge is 10 plus half of the 10 pending, so the payer
		// stands at START_SCORE - 25.
		assertEquals(MahjongHand.START_SCORE - loss * 2 - loss / 2, payer.m_score);
		int pending = payer.m_outstandingScore[1];
		// Settling pays the winner everything pending and clears the payer's count of pending
		// losses to that seat.
		payer.clearOutstandingScore(winner);
		assertEquals(MahjongHand.START_SCORE + pending, winner.m_score);
		assertEquals(0, payer.m_outstandingScoreCount[1]);
	}

	@Test
	public void winnerOwingThePayerSplitsThatDebt() {
		MahjongHand a = game.m_hand[1];
		MahjongHand b = game.m_hand[2];
		a.m_winningResult.addType(MahjongWinningResult.TYPE_SELF_WIN);
		b.updateOutstandingScore(a);
		int debt = b.m_outstandingScore[1];
		b.m_winningResult.addType(MahjongWinningResult.TYPE_SELF_WIN);
		// a now loses to b while b still owes a. With a debt of 11, a keeps 11/2 = 5 and b gets
		// back 6.
		a.updateOutstandingScore(b);
		// b's pending debt to a is split: a takes half, b gets back the rest.
		assertEquals(0, b.m_outstandingScore[1]);
		assertEquals(MahjongHand.START_SCORE - debt + (debt - debt / 2), b.m_score);
	}

	@Test
	public void paymentsToAndFromAllAreZeroSum() {
		// Seat 2 pays 10 to each of the other three, and seat 3 takes 5 from each, so seat 2 ends
		// 30+5 down and seat 3 is 10+15 up.
		game.giveScoreToAll(2, 10);
		game.getScoreFromAll(3, 5);
		int sum = 0;
		for (MahjongHand h : game.m_hand) {
			sum += h.m_score;
		}
		assertEquals(4 * MahjongHand.START_SCORE, sum);
		assertEquals(MahjongHand.START_SCORE - 30 - 5, game.m_hand[2].m_score);
		assertEquals(MahjongHand.START_SCORE + 10 + 15, game.m_hand[3].m_score);
	}

	@Test
	public void dealerStaysOnADrawOrItsOwnWinAndPassesOtherwise() {
		game.m_playRoundCount = 1;
		game.m_startRoundSet = 2;
		game.m_currSet = 2;
		// Set 2 with no win piece on any seat stays at set 2 and adds a stay. Seat 2 winning adds
		// another, and seat 0 winning passes to set 3, clears the stays and starts a new deal.
		game.nextSet();
		assertEquals(2, game.m_currSet);
		assertEquals(1, game.m_currStayCount);
		game.m_hand[2].m_winningResult.m_winPiece = id(1, 1, 0);
		game.nextSet();
		assertEquals(2, game.m_currStayCount);
		game.m_hand[0].m_winningResult.m_winPiece = id(1, 1, 0);
		game.nextSet();
		assertEquals(3, game.m_currSet);
		assertEquals(0, game.m_currStayCount);
		assertEquals(Game.INIT_GET_PIECE, game.m_stage);
	}

	@Test
	public void dealReturningToTheFirstDealerEndsTheLastRound() {
		game.m_playRoundCount = 1;
		game.m_startRoundSet = 2;
		game.m_currSet = 1;
		game.m_hand[3].m_winningResult.m_winPiece = id(1, 1, 0);
		// From set 1 the deal would pass to set 2, the set this single round began at, so the game
		// ends and the round resets to 0.
		game.nextSet();
		assertEquals(Game.GAMEOVER, game.m_stage);
		assertEquals(0, game.m_currRound);
	}

	@Test
	public void expCarriesThroughLevelUpsAndStopsAtTheTop() {
		game.m_gameData.m_level = 1;
		game.m_gameData.m_exp = 30;
		// 30 + 130 = 160 exp; two level-ups leave 10, so those two levels cost 150 between them.
		game.addExp(130);
		assertEquals(3, game.m_gameData.m_level);
		assertEquals(10, game.m_gameData.m_exp);
		game.m_gameData.m_level = Game.MAX_LEVEL - 1;
		game.m_gameData.m_exp = 0;
		// At MAX_LEVEL levels stop rising and the leftover exp is dropped to 0.
		game.addExp(1000000);
		assertEquals(Game.MAX_LEVEL, game.m_gameData.m_level);
		assertEquals(0, game.m_gameData.m_exp);
	}
}
