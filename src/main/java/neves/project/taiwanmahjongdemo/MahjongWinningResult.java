/*
 * Scores one player's winning mahjong hand by counting how many times each scoring pattern applies
 * and turning those counts into points. A caller fills m_winGroup, m_winPiece, m_specialWinType
 * and the flower list, then calls checkWinningLv. That method sends special hands to their own
 * checks and runs the full chain of checks on complete hands, and each check edits the shared
 * m_typeCount array through addType or removeType. Some checks read or clear counts set by earlier
 * ones, so the chain order matters. getWinScore weights each count by TYPE_LEVEL, and doDraw lists
 * the same counts and the total on an Android Canvas.
 */
package neves.project.taiwanmahjongdemo;

import android.graphics.Canvas;
import android.graphics.Paint;

public class MahjongWinningResult {
	/**
	 * Sizes m_typeCount and bounds the scoring loops; it is larger than the number of defined type
	 * ids, so the extra slots stay zero unless something adds to them.
	 */
	public static int TOTAL_TYPE_COUNT = 100;	
	public static int TYPE_SELF_WIN = 0; // 自摸
	public static int TYPE_ALL_SELF = 1; // 門清
	public static int TYPE_ALL_OTHERS = 2; // 全求人
	public static int TYPE_HALF_OTHERS = 3; // 半求人
	public static int TYPE_FLOWER_SELF_WIN = 4; // 花胡自摸
	public static int TYPE_SAME4_SELF_WIN = 5; 
	public static int TYPE_DOUBLE_SAME4_SELF_WIN = 6; // 雙槓上開花(槓上開花)
	public static int TYPE_ALL_SELF_SELF_WIN = 7; // 門清自摸
	public static int TYPE_SINGLE_WIN = 8; // 單吊
	public static int TYPE_FALSE_SINGLE_WIN = 9; // 假單吊
	public static int TYPE_DOUBLE_SAME3_WIN = 10; 
	public static int TYPE_NO_WORD = 11; // 無字
	public static int TYPE_NO_FLOWER = 12; // 缺花
	public static int TYPE_NO_WORD_FLOWER = 13; // 缺字花
	public static int TYPE_FLOWER = 14; // 花/帶根
	public static int TYPE_EAST = 15; // 東風
	public static int TYPE_SOUTH = 16; // 南風
	public static int TYPE_WEST = 17; // 西風
	public static int TYPE_NORTH = 18; // 北風
	public static int TYPE_CENTER = 19; // 中
	public static int TYPE_RICH = 20; // 發
	public static int TYPE_WHITE = 21; // 白板
	public static int TYPE_SEQ3 = 22; // 平胡
	public static int TYPE_BIG_SEQ3 = 23; // 大平胡
	public static int TYPE_ONE_DOOR_MISS = 24; // 缺一門
	public static int TYPE_FIVE_DOOR_COMPLETE = 25; // 五門齊
	public static int TYPE_ELEPHANT_EYE = 26; // 象眼
	public static int TYPE_NO_NINE = 27; // 斷么九
	public static int TYPE_HALF_NINE = 28; // 混么九(幺九)
	public static int TYPE_ALL_NINE = 29; // 清么九(大爛糊)
	public static int TYPE_CURR_SET_OWNER = 30; // 本圈
	
	/**
	 * Type ids continue without gaps, because each id indexes both TYPE_LEVEL and m_typeCount.
	 */
	public static int TYPE_SAME4 = 31; 
	public static int TYPE_SELF_SAME4 = 32; 
	public static int TYPE_SAME3_WIN = 33;
	public static int TYPE_2SELF_SAME3 = 34;
	public static int TYPE_3SELF_SAME3 = 35;
	public static int TYPE_4SELF_SAME3 = 36;
	public static int TYPE_5SELF_SAME3 = 37;
	public static int TYPE_5SELF_SELF_WIN_SAME3 = 38;	
	public static int TYPE_HALF_NINE_SAME3_WIN = 39; // 帶么九刻
	public static int TYPE_ALL_NINE_SAME3_WIN = 40; // 大么九刻
	public static int TYPE_HALF_SAME_COLOR = 41; // 混一色
	public static int TYPE_ALL_SAME_COLOR = 42; // 清一色
	public static int TYPE_SMALL_3CIRCLE = 43; // 小三元
	public static int TYPE_BIG_3CIRCLE = 44; // 大三元
	public static int TYPE_SMALL_3WIND = 45; // 小三風
	public static int TYPE_BIG_3WIND = 46; // 大三風
	public static int TYPE_SMALL_4HAPPY = 47; // 小四喜
	public static int TYPE_BIG_4HAPPY = 48; // 大四喜
	public static int TYPE_BROTHER = 49; // 對堂
	public static int TYPE_3BROTHER = 50; // 三同刻
	public static int TYPE_SAME3_SEQ = 51; // 三連刻
	public static int TYPE_SAME3_OLD_YOUNG = 52; // 三老少
	public static int TYPE_LIGHT_1TYPE_DRAGON = 53; // 一條龍(一色三步高)
	public static int TYPE_DARK_1TYPE_DRAGON = 54; // 一條龍(一色三步高)
	public static int TYPE_2TYPE_DRAGON = 55; // 雜龍(混一色三步高)
	public static int TYPE_LIGHT_3TYPE_DRAGON = 56; // 一通三條龍(三色三步高)
	public static int TYPE_DARK_3TYPE_DRAGON = 57; // 一通三條龍(三色三步高)
	public static int TYPE_SEQ3_OLD_YOUNG = 58; // 二老少	
	public static int TYPE_2_1TYPE_SEQ3 = 59; // 二怡紅
	public static int TYPE_3_1TYPE_SEQ3 = 60; // 三連環
	public static int TYPE_4_1TYPE_SEQ3 = 61; // 四通紅
	public static int TYPE_3TYPE_SEQ3 = 62; // 一二三筒 + 一二三索 + 一二三萬
	public static int TYPE_2TYPE_SEQ3 = 63; // 二連座
	public static int TYPE_4TO2 = 64; // 雙劈爪
	public static int TYPE_4TO3 = 65; // 三公臨門
	public static int TYPE_4TO4 = 66; // 四打飛
	public static int TYPE_SKY_WIN = 67; // 天胡
	public static int TYPE_LAND_WIN = 68; // 地胡
	public static int TYPE_10_WIN = 69; // 十巡
	public static int TYPE_7_WIN = 70; // 七搶
	public static int TYPE_5_WIN = 71; // 五搶
	public static int TYPE_13YIELD = 72;
	public static int TYPE_16_NOT_MATCH = 73; // 無對
	public static int TYPE_8_PAIRS = 74; // 七搶一、八仙過海、破橋贏六
	public static int TYPE_2_WINS = 75; // 二給一
	public static int TYPE_3_WINS = 76; // 三給一
	public static int TYPE_BIG_CHICKEN = 77; // 大吉祥雞
	/**
	 * Equal to the highest id in use, TYPE_BIG_CHICKEN.
	 */
	public static int TYPE_LAST = 77; // 最後一種
	
	/**
	 * Points per occurrence of each type, indexed by type id, so entries must stay in exactly the
	 * id order above; inserting or removing a type means editing this table at the same position.
	 */
	public static int[] TYPE_LEVEL = {
		1, // TYPE_SELF_WIN,
		3, // TYPE_ALL_SELF,
		15, // TYPE_ALL_OTHERS,
		8, // TYPE_HALF_OTHERS,
		2, // TYPE_FLOWER_SELF_WIN,
		2, // TYPE_SAME4_SELF_WIN,
		20, // TYPE_DOUBLE_SAME4_SELF_WIN,
		5, // TYPE_ALL_SELF_SELF_WIN,
		2, // TYPE_SINGLE_WIN,
		1, // TYPE_FALSE_SINGLE_WIN,
		1, // TYPE_DOUBLE_SAME3_WIN,
		1, // TYPE_NO_WORD,
		1, // TYPE_NO_FLOWER,
		5, // TYPE_NO_WORD_FLOWER,
		1, // TYPE_FLOWER,
		1, // TYPE_EAST,
		1, // TYPE_SOUTH,
		1, // TYPE_WEST,
		1, // TYPE_NORTH,
		1, // TYPE_CENTER,
		1, // TYPE_RICH,
		1, // TYPE_WHITE,
		3, // TYPE_SEQ3,
		10, // TYPE_BIG_SEQ3,
		5, // TYPE_ONE_DOOR_MISS,
		10, // TYPE_FIVE_DOOR_COMPLETE,
		1, // TYPE_ELEPHANT_EYE,
		5, // TYPE_NO_NINE,
		15, // TYPE_HALF_NINE,
		30, // TYPE_ALL_NINE,
		2, // TYPE_CURR_SET_OWNER,
		
		1, // TYPE_SAME4,
		2, // TYPE_SELF_SAME4,
		30, // TYPE_SAME3_WIN,
		3, // TYPE_2SELF_SAME3,
		10, // TYPE_3SELF_SAME3,
		20, // TYPE_4SELF_SAME3,
		70, // TYPE_5SELF_SAME3,
		90, // TYPE_5SELF_SELF_WIN_SAME3,
		50, // TYPE_HALF_NINE_SAME3_WIN,
		90, // TYPE_ALL_NINE_SAME3_WIN,
		30, // TYPE_HALF_SAME_COLOR,
		80, // TYPE_ALL_SAME_COLOR,
		20, // TYPE_SMALL_3CIRCLE,
		40, // TYPE_BIG_3CIRCLE,
		15, // TYPE_SMALL_3WIND,
		30, // TYPE_BIG_3WIND,
		50, // TYPE_SMALL_4HAPPY,
		80, // TYPE_BIG_4HAPPY,
		3, // TYPE_BROTHER,
		10, // TYPE_3BROTHER,
		20, // TYPE_SAME3_SEQ,
		3, // TYPE_SAME3_OLD_YOUNG,
		10, // TYPE_LIGHT_1TYPE_DRAGON,
		20, // TYPE_DARK_1TYPE_DRAGON,
		2, // TYPE_2TYPE_DRAGON,
		5, // TYPE_LIGHT_3TYPE_DRAGON,
		10, // TYPE_DARK_3TYPE_DRAGON,
		2, // TYPE_SEQ3_OLD_YOUNG,
		5, // TYPE_2_1TYPE_SEQ3,
		15, // TYPE_3_1TYPE_SEQ3,
		30, // TYPE_4_1TYPE_SEQ3,
		10, // TYPE_3TYPE_SEQ3,
		1, // TYPE_2TYPE_SEQ3,
		3, // TYPE_4TO2,
		5, // TYPE_4TO3,
		10, // TYPE_4TO4,
		120, // TYPE_SKY_WIN,
		90, // TYPE_LAND_WIN,
		10, // TYPE_10_WIN,
		20, // TYPE_7_WIN,
		30, // TYPE_5_WIN,
		90, // TYPE_13YIELD,
		50, // TYPE_16_NOT_MATCH,
		40, // TYPE_8_PAIRS,
		5, // TYPE_2_WINS,
		15,// TYPE_3_WINS,
		10,// TYPE_BIG_CHICKEN,
	};
	
	public static int SCORE_BASE = 5;
	
	/**
	 * Seat of this result's hand, used to index m_game.m_hand and to work out the seat offset for
	 * seat winds and flowers.
	 */
	public int m_index = 0; 
	public Game m_game;
	public ObjectManager m_objectManager;

	
	/**
	 * Occurrence count per type id; a type scores only when its count is above zero, and some
	 * types are added several times to multiply their points.
	 */
	public int[] m_typeCount = new int[TOTAL_TYPE_COUNT];
	/**
	 * Groups of the winning hand, allocated once in init and reused; only the first
	 * m_winGroupCount entries are valid.
	 */
	public MahjongGroup[] m_winGroup = new MahjongGroup[MahjongHand.GROUP_COUNT];
	public int m_winGroupCount;
	/**
	 * One-based piece id, read as m_objectManager.m_objectArray[m_winPiece - 1]; zero means this
	 * hand has not won, which checkSeveralWins relies on.
	 */
	public int m_winPiece = 0;
	/**
	 * Selects the scoring path in checkWinningLv; any value other than TYPE_13YIELD,
	 * TYPE_16_NOT_MATCH or TYPE_8_PAIRS takes the plain full-hand path.
	 */
	public int m_specialWinType = 0;

	
	/**
	 * One-based piece ids of the flowers this hand holds; only the first m_flowerCount entries are
	 * read.
	 */
	public int []m_flower;
	public int m_flowerCount;
	
	/**
	 * Must run before any check, since the group slots are created here and every check
	 * dereferences m_game and m_objectManager.
	 */
	public void init(Game game, ObjectManager objManager, int index) 
	{
		m_index = index;
		m_game = game;
		m_objectManager = objManager;
		for (int i=0; i<MahjongHand.GROUP_COUNT; ++i) {
			m_winGroup[i] = new MahjongGroup();
		}
		m_winGroupCount = 0;
	}
	
	/**
	 * Clears counts, groups and the winning piece for a new round; m_specialWinType and the flower
	 * list are left as they are and must be set by the caller.
	 */
	public void reset() {
		for (int i=0; i<TOTAL_TYPE_COUNT; ++i) {
			m_typeCount[i] = 0;
		}
		m_winGroupCount = 0;
		m_winPiece = 0;
	}
	
	public void addType(int type) 
	{
		// Increments rather than sets, so calling it twice for one type doubles that type's
		// points.
		m_typeCount[type]++;
	}
	
	public void removeType(int type) 
	{
		// Zeroes the whole count, not one occurrence, so a type added several times is dropped
		// entirely.
		m_typeCount[type] = 0;
	}
	
	public void doDraw(Canvas canvas, int width, int height, Paint lPaint, int topX, int topY) {
	
		// Lays rows out in columns: each row is 20 pixels below the last, the score sits 100
		// pixels right of the label, and after six rows the next column starts 133 pixels right at
		// topY.
		int x = topX;
		int y = topY;
		String tmpStr;
		int score = 0;
		int rowCount = 0;
		lPaint.setARGB(255, 0, 0, 0);

		// list each scored type
		lPaint.setTextSize(14);
		lPaint.setTextAlign(Paint.Align.LEFT);
		// Walks every type id in order, so rows appear in id order, not by points.
		for (int i = 0; i < TOTAL_TYPE_COUNT; ++i) {
			if (m_typeCount[i] > 0) {
				// Row score uses the same formula as getWinScore so the listed rows add up to the
				// drawn total.
				score = m_typeCount[i] * TYPE_LEVEL[i];
				if (i == TYPE_CURR_SET_OWNER) {
					// The owner type counts one point for the first occurrence and TYPE_LEVEL for
					// each further one, and shows count minus one; with a count of 3 the score is
					// 1 + 2 * 2 = 5, shown as x2.
					score = 1 + (m_typeCount[i]-1) * TYPE_LEVEL[i];
					// Resource ids are reached by adding the type id to wintype_str01, so the
					// string ids must follow the type order with no gaps.
					tmpStr = m_game.m_res.getText(R.string.wintype_str01 + i) + "  x" + Integer.toString(m_typeCount[i]-1);
				} else {
					// Label comes from the string resource at wintype_str01 plus the type id, then
					// "  xN" with the occurrence count.
					tmpStr = m_game.m_res.getText(R.string.wintype_str01 + i) + "  x" + Integer.toString(m_typeCount[i]);
				}
				canvas.drawText(tmpStr, x, y, lPaint);
				tmpStr = Integer.toString(score);
				canvas.drawText(tmpStr, x+100, y, lPaint);
				y += 20; 
				rowCount++;
				if (rowCount >= 6) {
					rowCount = 0;
					y = topY; 
					x += 133;
				}
			}
		}
		// A column already holding five rows has no room for the blank gap plus the total, so the
		// total moves to a fresh column.
		if (rowCount >= 5) {
			rowCount = 0;
			y = topY; 
			x += 133;
		}

		// Leaves one blank row between the last type row and the total; with seven rows, the
		// seventh sits at topY of column two and the total lands at topY + 40.
		y += 20;
		rowCount++;
		// total score
		tmpStr = (String) m_game.m_res.getText(R.string.total_score_str);
		canvas.drawText(tmpStr, x, y, lPaint);				
		score = getWinScore();
		tmpStr = Integer.toString(score);
		canvas.drawText(tmpStr, x+100, y, lPaint);	

	}

	/**
	 * Sums count * TYPE_LEVEL over all types, with the owner type using 1 + (count - 1) * level;
	 * for example TYPE_SELF_WIN once (1) plus TYPE_ALL_SELF once (3) gives 4.
	 */
	public int getWinScore() {
		int score = 0;
		int totalScore = 0;
		for (int i = 0; i < TOTAL_TYPE_COUNT; ++i) {
			if (m_typeCount[i] > 0) {
				score = m_typeCount[i] * TYPE_LEVEL[i];
				if (i == TYPE_CURR_SET_OWNER) {
					score = 1 + (m_typeCount[i]-1) * TYPE_LEVEL[i];
				}
				totalScore += score;
			}
		}	
		
		return totalScore;
	}

	/**
	 * 13-yield and 16-no-match hands get only their own short checks; an eight-pairs hand adds its
	 * bonus and then also gets the full chain if its groups are complete.
	 */
	public void checkWinningLv() {
		if (m_specialWinType == TYPE_13YIELD) {
			checkWinning13Yield();
		} else if (m_specialWinType == TYPE_16_NOT_MATCH) {
			checkWinning16NotMatch();
		} else {
			if (m_specialWinType == TYPE_8_PAIRS) {
				checkWinning8Pairs();
			}
			// Every check below reads all GROUP_COUNT groups, so the chain runs only on a fully
			// grouped hand.
			if (m_winGroupCount == MahjongHand.GROUP_COUNT) {
				checkWinningSelfWin();
				// Must run before checkWinningNine, which removes TYPE_NO_WORD that this call may
				// add.
				checkWinningFlowerAndSeq3AndWord();
				checkWinningEye();
				// Must run before checkWinningSame3, which swaps the nine types set here for their
				// all-pung versions.
				checkWinningNine();
				checkWinningCurrSetOwner();
				checkWinningSame4();
				checkWinningSame3();
				checkWinningWordSpecial();
				checkWinningDragon();
				checkWinningSister();
				checkWinning4ToN();
				checkWinningSkyWin();			
			}
		}
	}
	
	/**
	 * A hand whose total is exactly 1 point has every count wiped and is scored as
	 * TYPE_BIG_CHICKEN alone, 10 points; it reads the finished total, so it belongs after
	 * checkWinningLv.
	 */
	public void checkBigChicken() {
		if (getWinScore() == 1) {
			for (int i = 0; i < TOTAL_TYPE_COUNT; ++i) {
				m_typeCount[i] = 0;
			}
			addType(TYPE_BIG_CHICKEN);
		}	
	}
	
	/**
	 * Counts how many of the four hands hold a winning piece; two winners add TYPE_2_WINS and
	 * three add TYPE_3_WINS, while one or four add nothing.
	 */
	public void checkSeveralWins() {
		int count = 0;
		for(int i=0; i<4; ++i) {
			if (m_game.m_hand[i].m_winningResult.m_winPiece > 0) {
				++count;
			}
		}
		if (count == 2) {
			addType(TYPE_2_WINS);
		} else if (count == 3) {
			addType(TYPE_3_WINS);
		}
	}
	
	public void checkWinning13Yield() {

		// The hand counts as self-drawn when the piece it last drew is the winning piece; the
		// game's flower flag then picks the flower variant.
		if (m_game.m_hand[m_index].m_getPiece == m_winPiece) { // 自摸
			if (m_game.m_flowerFlag) {
				addType(TYPE_FLOWER_SELF_WIN); 
			} else {
				addType(TYPE_SELF_WIN);
			}
		}
		
		checkWinningFlower();
		checkWinningCurrSetOwner();

		// This path skips all group-based checks, so only self-draw, flowers, the owner bonus and
		// the hand bonus are scored.
		addType(TYPE_13YIELD);		
	}
	
	public void checkWinning16NotMatch() {
		if (m_game.m_hand[m_index].m_getPiece == m_winPiece) { // 自摸
			if (m_game.m_flowerFlag) {
				addType(TYPE_FLOWER_SELF_WIN); 
			} else {
				addType(TYPE_SELF_WIN);
			}
		}
		
		checkWinningFlower();
		checkWinningCurrSetOwner();

		// 無對
		addType(TYPE_16_NOT_MATCH);		
	}
	
	public void checkWinning8Pairs() {
		// Resolves the one-based winning id to its piece object so its type and index can be
		// compared.
		MahjongPiece winP = m_objectManager.m_objectArray[m_winPiece-1];
		
		// is win piece
		boolean hasWin8Pairs = false;
		// The hand keeps a list of winning pieces for its eight-pairs shape; the bonus applies
		// only if the winning piece matches one by both type and index.
		for (int i = 0; i < m_game.m_hand[m_index].m_winPiece8PairCount; ++i) {
			if (winP.m_type == m_game.m_hand[m_index].m_winPieceType[i] && winP.m_index == m_game.m_hand[m_index].m_winPieceIndex[i]) {
				hasWin8Pairs = true;
				break;
			}
		}		
		
		if (hasWin8Pairs) {
			// When groups are complete the full chain in checkWinningLv scores self-draw, flowers
			// and owner itself, so they are added here only for incomplete hands to avoid counting
			// them twice.
			if (m_winGroupCount != MahjongHand.GROUP_COUNT) {
				if (m_game.m_hand[m_index].m_getPiece == m_winPiece) { // 自摸
					if (m_game.m_flowerFlag) {
						addType(TYPE_FLOWER_SELF_WIN); 
					} else {
						addType(TYPE_SELF_WIN);
					}
				}
				
				checkWinningFlower();
				checkWinningCurrSetOwner();				
			}

			// 八仙過海
			addType(TYPE_8_PAIRS);
		}
		
	}
	
	/**
	 * Used only on the special-hand paths; the full chain scores flowers inside
	 * checkWinningFlowerAndSeq3AndWord instead.
	 */
	public void checkWinningFlower() {
		MahjongPiece p;
		for (int i=0; i<m_flowerCount; ++i) {
			p = m_objectManager.m_objectArray[m_flower[i]-1];
			addFlowerType(p);
		}
	
	}
	
	public void checkWinningSelfWin() {
		int publicCount = 0;
		boolean b_winGroupPublic = false;
		boolean canAllSelf = true;
		boolean selfWin = false;
		boolean same3Win = false;
		boolean singleWin = false;
		
		// Per group: a public group that did not complete the hand rules out all-self and counts
		// as a meld; a public winning group means the win came from another player; a concealed
		// winning group means a self-draw.
		for (int i = 0; i < m_winGroupCount; ++i) {
			if (m_winGroup[i].m_public) {
				if (m_winGroup[i].m_winGroup == false) {
					canAllSelf = false;
					++publicCount;
				} else {
					b_winGroupPublic = true; // 全求人
				}
			} else {
				if (m_winGroup[i].m_winGroup) {
					selfWin = true;
				}
			}
			
			if (m_winGroup[i].m_winGroup) {
				if (m_winGroup[i].m_type == MahjongHand.GROUP_TYPE_SAME3) { // 雙碰
					same3Win = true;
				} else if (m_winGroup[i].m_type == MahjongHand.GROUP_TYPE_EYE) { // 單吊
					singleWin = true;
				} else if (m_winGroup[i].m_type == MahjongHand.GROUP_TYPE_SEQ3) {
					
					// The third piece of a winning sequence is treated as the winning piece.
					MahjongPiece p1 = m_objectManager.m_objectArray[m_winGroup[i].m_piece[0]-1];
					MahjongPiece p2 = m_objectManager.m_objectArray[m_winGroup[i].m_piece[1]-1];
					MahjongPiece winP = m_objectManager.m_objectArray[m_winGroup[i].m_piece[2]-1];
					
					// The winning piece is within one number of both other pieces only on a middle
					// wait, for example 4 completing 3 and 5, which counts as a single wait.
					if ((Math.abs(winP.m_index - p1.m_index) <= 1) && Math.abs(winP.m_index - p2.m_index) <= 1) {
						singleWin = true;
					} else { // edge wait with a 1 or 9
						// Otherwise a partner 1 or 9 means an edge wait, such as 3 completing 1
						// and 2; an open wait such as 2 completing 3 and 4 matches neither test.
						if (p1.m_index == 9 || p1.m_index == 1 || p2.m_index == 1 || p2.m_index == 9)
							singleWin = true;
					}
				}
			}

		}

		if (selfWin) { // 自摸
			// Two or more kongs in the game take priority over every other self-draw type.
			if (m_game.m_same4Count >= 2) {
				addType(TYPE_DOUBLE_SAME4_SELF_WIN); //雙槓上開花(槓上開槓)
			} else {
				if (canAllSelf) { // 門清自摸
					addType(TYPE_ALL_SELF_SELF_WIN);
					// Cleared so the plain TYPE_ALL_SELF below is not added as well.
					canAllSelf = false; // 先排除
				} else { // 花胡自摸 or 自摸分槓上開花
					if (m_game.m_same4Count == 1) {
						addType(TYPE_SAME4_SELF_WIN);
					} else {
						if (m_game.m_flowerFlag) {
							addType(TYPE_FLOWER_SELF_WIN); 
						} else {
							addType(TYPE_SELF_WIN);
						}
					}
				}
			}
		}
		
		if (canAllSelf) { // 門清
			addType(TYPE_ALL_SELF);
		}
		
		// With GROUP_COUNT - 1 melds and a discarded winning piece the hand is all-others; the
		// single-wait bonus is dropped since such a hand's last group is always a wait on one
		// piece.
		if (publicCount == (MahjongHand.GROUP_COUNT-1) && b_winGroupPublic) { // 全求人
			addType(TYPE_ALL_OTHERS);
			singleWin = false;
		} else if (publicCount == (MahjongHand.GROUP_COUNT-1) && b_winGroupPublic == false) { // 半求人
			addType(TYPE_HALF_OTHERS);
			singleWin = false; // 自摸優先
			// The half-others bonus replaces the plain self-draw point added just above.
			this.removeType(TYPE_SELF_WIN); // 自摸優先
		}
		
		// A pung completion takes precedence over the single-wait check.
		if (same3Win) { // 雙碰 
			addType(TYPE_DOUBLE_SAME3_WIN); 	
		} else if (singleWin) { // 單吊
			// A true single wait needs the hand to have had only one possible winning piece; more
			// than one makes it a false single wait.
			if (m_game.m_hand[m_index].m_winPieceCount == 1)
				addType(TYPE_SINGLE_WIN); 
			else 
				addType(TYPE_FALSE_SINGLE_WIN); 	
		}
		
	}
		
	public void checkWinningFlowerAndSeq3AndWord() {
		boolean seq3Flag = true;
		MahjongGroup grp;
		MahjongPiece p1, p;
		
		// Group tallies: slots 0 to 2 are the three suits by piece type, 3 winds, 4 dragons, 5
		// flowers.
		int []typeCount = new int[6];
		for (int i=0; i<6; ++i) {
			typeCount[i] = 0;
		}
		
		for (int i=0; i<m_winGroupCount; ++i) {
			grp = m_winGroup[i];
			// Each group is classified by its first piece, which is enough since a group's pieces
			// share a type.
			p1 = m_objectManager.m_objectArray[grp.m_piece[0]-1];
			if (p1.m_type == MahjongPiece.TYPE_4) {
				// Honour indexes 1 to 4 are winds and higher ones dragons, matching how
				// addWordType maps them onto TYPE_EAST onward.
				if (p1.m_index <= 4) {
					typeCount[3]++; // 風牌				
				} else {
					typeCount[4]++; // 字牌
				}
				
				// An honour pair scores nothing; only honour pungs and kongs get wind or dragon
				// points.
				if (grp.m_type != MahjongHand.GROUP_TYPE_EYE) {
					addWordType(p1);
				}
				
			} else {
				typeCount[p1.m_type-1]++;
			}
			
			if (grp.m_type != MahjongHand.GROUP_TYPE_SEQ3 && grp.m_type != MahjongHand.GROUP_TYPE_EYE) {
				// A single pung or kong rules out both sequence-only bonuses.
				seq3Flag = false;
			}			
		}
			
		// check flower		
		for (int i=0; i<m_flowerCount; ++i) {
			
			// Flowers are scored here for full hands because checkWinningFlower is not part of the
			// full chain.
			typeCount[5]++; // 花
			p = m_objectManager.m_objectArray[m_flower[i]-1];
			addFlowerType(p);
		}
		
		int suitCount = 0;
		if (typeCount[0] > 0) suitCount++;
		if (typeCount[1] > 0) suitCount++;
		if (typeCount[2] > 0) suitCount++;

		// Five doors need all three suits plus both winds and dragons; flowers are not required.
		if (typeCount[0] > 0 && typeCount[1] > 0 && typeCount[2] > 0
				&& typeCount[3] > 0 && typeCount[4] > 0)	{
			addType(TYPE_FIVE_DOOR_COMPLETE); // 五門齊
		}

				
		// Only sequences and a pair with no honours or flowers gives the big plain hand; the same
		// shape with honours or flowers gives the ordinary one.
		if (typeCount[3] == 0 && typeCount[4] == 0 
				&& typeCount[5] == 0 && seq3Flag) {
			addType(TYPE_BIG_SEQ3); // 大平胡
		} else  {
			if (seq3Flag)
				addType(TYPE_SEQ3); // 平胡
		}
			
		// The no-honour-no-flower bonus applies only when the hand is not all sequences, so it
		// never stacks with either plain-hand bonus.
		if (typeCount[3] == 0 && typeCount[4] == 0 
				&& typeCount[5] == 0 && !seq3Flag && suitCount > 1) {
			addType(TYPE_NO_WORD_FLOWER);
		}
		
		if (typeCount[3] == 0 && typeCount[4] == 0 && suitCount == 2) {
			addType(TYPE_ONE_DOOR_MISS); // 缺一門
		}
		
		if (typeCount[5] == 0 && (typeCount[3] > 0 || typeCount[4] > 0)) {
			addType(TYPE_NO_FLOWER); // 缺花
		}

		// No-honours scores only when flowers are held and all three suits appear;
		// checkWinningNine later removes it for hands with no terminals.
		if (typeCount[3] == 0 && typeCount[4] == 0 && typeCount[5] > 0 && suitCount == 3) {
			addType(TYPE_NO_WORD); // 無字
		}

		// No honours and one suit gives the full flush; honours plus one suit gives the half
		// flush, so at most one of the two applies.
		if (typeCount[3] == 0 && typeCount[4] == 0 && suitCount == 1) {
			addType(TYPE_ALL_SAME_COLOR); // 清一色
		}
		
		if ((typeCount[3] > 0 || typeCount[4] > 0) && suitCount == 1) {
			addType(TYPE_HALF_SAME_COLOR); // 混一色
		}
		
	}

	public void checkWinningEye() {
				
		MahjongGroup grp;
		MahjongPiece p1;
						
		// Only the first pair group is examined; the loop stops after it.
		for (int i=0; i<m_winGroupCount; ++i) {
			grp = m_winGroup[i];
			if (grp.m_type != MahjongHand.GROUP_TYPE_EYE) {
				continue;
			}
			p1 = m_objectManager.m_objectArray[grp.m_piece[0]-1];
			// Pairs of suit pieces numbered 2, 5 or 8 score the bonus; honour pairs never do.
			if (p1.m_type <= MahjongPiece.TYPE_3) {
				if (p1.m_index == 2 || p1.m_index == 5 || p1.m_index == 8) {
					addType(TYPE_ELEPHANT_EYE); // check 象眼
				}
			}
			break;
		}						
	}
	
	public void checkWinningNine() {
		MahjongGroup grp;
		MahjongPiece p;
		
		int pureNineCount = 0;
		int nineCount = 0;
		for (int i=0; i<m_winGroupCount; ++i) {
			grp = m_winGroup[i];
			// A group counts once as soon as any piece is an honour or a suit 1 or 9, so a 1-2-3
			// sequence counts; honour hits raise only nineCount while suit terminals raise both
			// counters.
			for (int j=0; j<grp.m_pieceCount; ++j) {
				p = m_objectManager.m_objectArray[grp.m_piece[j]-1];
				if (p.m_type > MahjongPiece.TYPE_3) {
					++nineCount;
					break;
				} else {
					if (p.m_index == 1 || p.m_index == 9) {
						++pureNineCount;
						++nineCount;
						break;
					}
				}
			}
		}
		// No group with a terminal or honour gives the no-terminals bonus, which replaces the
		// no-honours bonus.
		if (nineCount == 0) {
			addType(TYPE_NO_NINE); // 斷么九
			this.removeType(TYPE_NO_WORD); // 斷么九優先
		} else if (pureNineCount == MahjongHand.GROUP_COUNT) {
			addType(TYPE_ALL_NINE); // 清么九(大爛糊)
		} else if (nineCount == MahjongHand.GROUP_COUNT) {
			addType(TYPE_HALF_NINE); // 混么九(幺九)
		}
	}
	
	public void checkWinningCurrSetOwner() {
		// Resolves the winning piece so its owner, the player it came from, can be compared with
		// the current dealer seat.
		MahjongPiece p = m_objectManager.m_objectArray[m_winPiece-1];
			
		// 本圈
		if (m_index == m_game.m_currSet || p.m_ownerIndex == m_game.m_currSet) {
			// 莊 + 連莊 + 放槍
			for (int count=0; count<=m_game.m_currStayCount; ++count) {
				// Added m_currStayCount + 1 times; the draw and score code treat the first
				// occurrence as 1 point and each extra one as a consecutive-deal bonus.
				addType(TYPE_CURR_SET_OWNER);
			}
		}
	}
	
	public void checkWinningSame4() {
		MahjongGroup grp;
		for (int i=0; i<m_winGroupCount; ++i) {
			grp = m_winGroup[i];
			// Each kong scores once, by whether it is exposed or concealed.
			if (grp.m_type == MahjongHand.GROUP_TYPE_SAME4) {
				if (grp.m_public) {
					addType(TYPE_SAME4); // 明槓
				} else {
					addType(TYPE_SELF_SAME4); // 暗槓
				}
			}
		}											
	}
	
	public void checkWinningSame3() {
		MahjongGroup grp;
		MahjongPiece p;
		int same3Count = 0;
		int selfSame3Count = 0;
		boolean selfWin = false;
		
		int []brotherCount = new int[9];
		int [][]typeSame3 = new int[3][9];
		for (int i=0; i<9; ++i) {
			brotherCount[i] = 0;
			typeSame3[0][i] = 0;
			typeSame3[1][i] = 0;
			typeSame3[2][i] = 0;
		}
		
		int []oldYoungCount = new int[3];
		for (int i=0; i<3; ++i) {
			oldYoungCount[i] = 0;
		}
		
		for (int i=0; i<m_winGroupCount; ++i) {
			grp = m_winGroup[i];
			
			if (grp.m_type == MahjongHand.GROUP_TYPE_SAME3) {
				++same3Count;
				if (grp.m_public == false) {
					++selfSame3Count;
				}
			} else if (grp.m_type == MahjongHand.GROUP_TYPE_SAME4) {
				// Kongs count as concealed pungs here whether or not they are exposed.
				++same3Count;
				++selfSame3Count;
			}
			
			if (((grp.m_type == MahjongHand.GROUP_TYPE_SAME3) ||
			 (grp.m_type == MahjongHand.GROUP_TYPE_SAME4))) {
				p = m_objectManager.m_objectArray[grp.m_piece[0]-1];
				if (p.m_type <= MahjongPiece.TYPE_3) {
					// Pungs of the same number are tallied across suits for the matching-pung
					// bonuses, and 1 or 9 pungs per suit for the old-young bonus.
					brotherCount[p.m_index-1]++; // 對堂		
					if (p.m_index == 1 || p.m_index == 9) {
						oldYoungCount[p.m_type-1]++;
					}
					// Marks which numbers each suit has a pung of, for the consecutive-pung scan
					// below.
					typeSame3[p.m_type-1][p.m_index-1] = 1;
				}
			}
			
			if (grp.m_winGroup == true && grp.m_public == false) { // 自摸
				selfWin = true;
			}			
							
		}
		// Five pungs or kongs add the all-pung bonus and upgrade whichever terminal bonus
		// checkWinningNine already set to its all-pung version.
		if (same3Count == 5) { // 五刻成子
			addType(TYPE_SAME3_WIN); 
			if (m_typeCount[TYPE_HALF_NINE] > 0) {
				removeType(TYPE_HALF_NINE); 
				addType(TYPE_HALF_NINE_SAME3_WIN); 
			} else if (m_typeCount[TYPE_ALL_NINE] > 0) {
				removeType(TYPE_ALL_NINE); 
				addType(TYPE_ALL_NINE_SAME3_WIN); 
			}
		}
		
		if (selfSame3Count == 5) {
			if (selfWin) {
				addType(TYPE_5SELF_SELF_WIN_SAME3); // 五暗刻(五自摸五暗刻)
			} else {
				addType(TYPE_5SELF_SAME3); // 五暗刻
			}
		} else if (selfSame3Count == 4) {
			addType(TYPE_4SELF_SAME3); // 四暗刻
		} else if (selfSame3Count == 3) {
			addType(TYPE_3SELF_SAME3); // 三暗刻			
		} else if (selfSame3Count == 2) {
			addType(TYPE_2SELF_SAME3); // 二暗刻
		}	
		
		// The same number pung in two suits scores one bonus, in all three suits the larger one.
		for (int i=0; i<9; ++i) {
			if (brotherCount[i] == 3) {
				addType(TYPE_3BROTHER); // 三同刻		
			} else if (brotherCount[i] == 2) {
				addType(TYPE_BROTHER); // 對堂		
			}
		}	
		
		for (int i=0; i<3; ++i) {
			// A count of 2 means one suit has pungs of both 1 and 9.
			if (oldYoungCount[i] == 2) {
				addType(TYPE_SAME3_OLD_YOUNG); // 三老少
			}
		}
		
		// Scans each suit for runs of pung numbers; every position reaching a run length of 3 adds
		// one, so pungs of 3, 4, 5 and 6 in one suit add the bonus twice.
		for (int t=0; t<3; ++t) {
			int count = 0;
			for (int i=0; i<9; ++i) {
				if (typeSame3[t][i] == 0) {
					count = 0;
				} else {
					count++;
					if (count >= 3) {
						addType(TYPE_SAME3_SEQ); // 三連刻		
					}
							
				}
			}
		}
	}

	public void checkWinningWordSpecial() {
		
		MahjongGroup grp;
		MahjongPiece p;
		int dragonCount = 0, windCount = 0;
		for (int i=0; i<m_winGroupCount; ++i) {
			grp = m_winGroup[i];
			p = m_objectManager.m_objectArray[grp.m_piece[0]-1];
			if (p.m_type == MahjongPiece.TYPE_4) {
				if (p.m_index <= 4) { // 風牌							
					// Honour groups score 1 for a pair and 2 for a pung or kong, so three dragon
					// pungs total 6 and two dragon pungs plus a dragon pair total 5.
					if (grp.m_type == MahjongHand.GROUP_TYPE_EYE) {
						windCount++;
					} else {
						windCount+=2;
					}
				} else { // 字牌
					if (grp.m_type == MahjongHand.GROUP_TYPE_EYE) {
						dragonCount++;
					} else {
						dragonCount+=2;
					}
				}
			}
		}					
		if (dragonCount == 6) {
			addType(TYPE_BIG_3CIRCLE); // 大三元
		} else if (dragonCount == 5) {
			addType(TYPE_SMALL_3CIRCLE); // 小三元
		}
		
		// For winds, 8 is four pungs, 7 three pungs plus a pair, 6 three pungs and 5 two pungs
		// plus a pair.
		if (windCount == 8) {
			addType(TYPE_BIG_4HAPPY); // 大四喜
		} else if (windCount == 7) {
			addType(TYPE_SMALL_4HAPPY); // 小四喜
		} else if (windCount == 6) {
			addType(TYPE_BIG_3WIND); // 大三風
		} else if (windCount == 5) {
			addType(TYPE_SMALL_3WIND); // 小三風
		}
	}
	
	public void checkWinningDragon() {
	
		MahjongGroup grp;
		MahjongPiece p1, p2, p3;
		
		int []headCount = new int[3];
		int []headNonPublicCount = new int[3];
		int []bodyCount = new int[3];
		int []bodyNonPublicCount = new int[3];
		int []tailCount = new int[3];
		int []tailNonPublicCount = new int[3];
		int totalDragonCount = 0;
		
		for (int i=0; i<3; ++i) {
			headCount[i] = 0;
			bodyCount[i] = 0;
			tailCount[i] = 0;
			
			headNonPublicCount[i] = 0;
			bodyNonPublicCount[i] = 0;
			tailNonPublicCount[i] = 0;
		}
		
		for (int i=0; i<m_winGroupCount; ++i) {
			grp = m_winGroup[i];
			if (grp.m_type == MahjongHand.GROUP_TYPE_SEQ3) {
				
				p1 = m_objectManager.m_objectArray[grp.m_piece[0]-1];
				p2 = m_objectManager.m_objectArray[grp.m_piece[1]-1];
				p3 = m_objectManager.m_objectArray[grp.m_piece[2]-1];

				// Suit sequences are sorted into head (numbers 1 to 3), body (4 to 6) and tail (7
				// to 9) counts per suit, with a separate tally for concealed ones.
				if (p1.m_index <= 3 && p2.m_index <= 3 && p3.m_index <= 3) {
					headCount[p1.m_type-1]++;
					if (grp.m_public == false) {
						headNonPublicCount[p1.m_type-1]++;
					}
				} else if ((p1.m_index > 3 && p1.m_index <= 6) 
						&& (p2.m_index > 3 && p2.m_index <= 6) 
						&& (p3.m_index > 3 && p3.m_index <= 6)) {
					bodyCount[p1.m_type-1]++;
					if (grp.m_public == false) {
						bodyNonPublicCount[p1.m_type-1]++;
					}
				} else if ((p1.m_index > 6) 
						&& (p2.m_index > 6) 
						&& (p3.m_index > 6)) {
					tailCount[p1.m_type-1]++;
					if (grp.m_public == false) {
						tailNonPublicCount[p1.m_type-1]++;
					}
				}

			}
		}
		
		int darkCount = 0, lightCount = 0;
		for (int i=0; i<3; ++i) { // 一條龍
			// Each head-body-tail combination in one suit is a straight, so the product counts
			// them; two concealed 1-2-3 plus one 4-5-6 and one 7-8-9 give 2 * 1 * 1 = 2 concealed
			// straights.
			darkCount = headNonPublicCount[i] * bodyNonPublicCount[i] * tailNonPublicCount[i]; 
			totalDragonCount += darkCount;
			for (int j=0; j<darkCount; ++j) { // 暗一條龍
				addType(TYPE_DARK_1TYPE_DRAGON); 					
			}						
			// Exposed straights are all straights minus the concealed ones, so none is counted
			// twice.
			lightCount = headCount[i] * bodyCount[i] * tailCount[i] - darkCount;
			totalDragonCount += lightCount;
			for (int j=0; j<lightCount; ++j) { // 明一條龍
				addType(TYPE_LIGHT_1TYPE_DRAGON); 					
			}						
			
			// A head and tail in a suit without a body scores the two-sequence old-young bonus
			// once per head-tail pair.
			if (bodyCount[i] == 0) {
				int oldYoungCount = headCount[i] * tailCount[i];
				for (int j=0; j<oldYoungCount; ++j) { // 二老少
					addType(TYPE_SEQ3_OLD_YOUNG); 					
				}						
			}
		}
		
		int total3TypeDarkDragonCount = 0;
		// Mixed straights take head, body and tail from three different suits, so all six suit
		// orders are summed.
		total3TypeDarkDragonCount += headNonPublicCount[0] * bodyNonPublicCount[1] * tailNonPublicCount[2];
		total3TypeDarkDragonCount += headNonPublicCount[0] * bodyNonPublicCount[2] * tailNonPublicCount[1];	
		total3TypeDarkDragonCount += headNonPublicCount[1] * bodyNonPublicCount[0] * tailNonPublicCount[2];
		total3TypeDarkDragonCount += headNonPublicCount[1] * bodyNonPublicCount[2] * tailNonPublicCount[0];
		total3TypeDarkDragonCount += headNonPublicCount[2] * bodyNonPublicCount[0] * tailNonPublicCount[1];
		total3TypeDarkDragonCount += headNonPublicCount[2] * bodyNonPublicCount[1] * tailNonPublicCount[0];
		totalDragonCount += total3TypeDarkDragonCount;
		for (int j=0; j<total3TypeDarkDragonCount; ++j) { // 暗三步高
			addType(TYPE_DARK_3TYPE_DRAGON); 					
		}						

		int total3TypeLightDragonCount = 0;
		total3TypeLightDragonCount += headCount[0] * bodyCount[1] * tailCount[2];
		total3TypeLightDragonCount += headCount[0] * bodyCount[2] * tailCount[1];
		total3TypeLightDragonCount += headCount[1] * bodyCount[0] * tailCount[2];
		total3TypeLightDragonCount += headCount[1] * bodyCount[2] * tailCount[0]; 
		total3TypeLightDragonCount += headCount[2] * bodyCount[0] * tailCount[1];
		// The subtraction binds only to this last term, but the sum still ends up as all
		// three-suit straights minus the concealed ones.
		total3TypeLightDragonCount += headCount[2] * bodyCount[1] * tailCount[0] - total3TypeDarkDragonCount;
		totalDragonCount += total3TypeLightDragonCount;
		for (int j=0; j<total3TypeLightDragonCount; ++j) { // 一通三條龍(明三步高)
			addType(TYPE_LIGHT_3TYPE_DRAGON); 					
		}						

		int totalHead = headCount[0] + headCount[1] + headCount[2];
		int totalBody = bodyCount[0] + bodyCount[1] + bodyCount[2];
		int totalTail = tailCount[0] + tailCount[1] + tailCount[2];
		
		// Straights using any suits that were not counted above as one-suit or three-suit are
		// scored as two-suit straights.
		int total2TypeDragonCount = totalHead * totalBody * totalTail - totalDragonCount;
		for (int j=0; j<total2TypeDragonCount; ++j) { // 雜三步高(二通一條龍)
			addType(TYPE_2TYPE_DRAGON); 					
		}						
	
	}
	
	public void checkWinningSister() {
	
		MahjongGroup grp;
		MahjongPiece p1, p2, p3;		
		
		int [][]seqCount = new int[5][3];
		int []seqIndex = new int[5];
		int seqIndexCount = 0;
		for (int i=0; i<5; ++i) {
			seqCount[i][0] = 0;
			seqCount[i][1] = 0;
			seqCount[i][2] = 0;
			seqIndex[i] = 0;
		}
		
		for (int i=0; i<m_winGroupCount; ++i) {
			grp = m_winGroup[i];

			if (grp.m_type == MahjongHand.GROUP_TYPE_SEQ3) {
				p1 = m_objectManager.m_objectArray[grp.m_piece[0]-1];
				p2 = m_objectManager.m_objectArray[grp.m_piece[1]-1];
				p3 = m_objectManager.m_objectArray[grp.m_piece[2]-1];

				// Sequences of suit pieces are grouped by their lowest number, so the same run in
				// any suit lands in one slot, with counts kept per suit.
				if (p1.m_type < MahjongPiece.TYPE_4) { // 數字牌
					int minIndex = Math.min(p1.m_index, p2.m_index);
					minIndex = Math.min(minIndex, p3.m_index);
					int index = -1;
					for (int count=0; count<seqIndexCount; ++count) {
						if (seqIndex[count] == minIndex) {
							index = count;
							break;
						}
					}
					if (index == -1) {
						// At most five distinct starting numbers are tracked; a sixth stops the
						// scan of the remaining groups.
						if (seqIndexCount >= 5) {
							break;
						}
						index = seqIndexCount;
						seqIndex[seqIndexCount] = minIndex;
						seqIndexCount++;
					}
					seqCount[index][p1.m_type-1]++;
				}
			}

		}
						
		for (int count=0; count<seqIndexCount; ++count) {
										
			for (int t=0; t<3; ++t) {
				// Identical sequences in one suit score by how many repeat: two, three or four.
				if (seqCount[count][t] == 4) {
					addType(TYPE_4_1TYPE_SEQ3); // 四通紅
				} else if (seqCount[count][t] == 3) {
					addType(TYPE_3_1TYPE_SEQ3); // 三連環
				} else if (seqCount[count][t] == 2) {
					addType(TYPE_2_1TYPE_SEQ3); // 二怡紅
				}
			}
				
			// 七星連
			int type3seq3Count = seqCount[count][0] * seqCount[count][1] * seqCount[count][2];
			for (int j=0; j<type3seq3Count; ++j) { 
				addType(TYPE_3TYPE_SEQ3); 		
			}						
				
			// Without all three suits, each pair of suits sharing the run scores once per
			// combination; for example suit counts 2, 1, 0 give 2 * 1 = 2.
			if (type3seq3Count == 0) {
				// 連心環
				int type2seq3Count = 0;
				type2seq3Count += seqCount[count][0] * seqCount[count][1];
				type2seq3Count += seqCount[count][0] * seqCount[count][2];						
				type2seq3Count += seqCount[count][1] * seqCount[count][2];						
				for (int j=0; j<type2seq3Count; ++j) { 
					addType(TYPE_2TYPE_SEQ3); 		
				}						
			}
		}	
	}
	
	public void checkWinning4ToN() {
		MahjongGroup grp;
		MahjongPiece p;

		int []totalCount = new int[30];
		int []grpCount = new int[30];
		int []type = new int[30];
		int []index = new int[30];
		int count = 0;
		
		for (int i=0; i<30; ++i) {
			totalCount[i] = 0;
			grpCount[i] = 0;
			type[i] = 0;
			index[i] = 0;
		}
		
		for (int i=0; i<m_winGroupCount; ++i) {
			grp = m_winGroup[i];
			// Each distinct piece gets a tally slot; sequence pieces add 1 each, while other
			// groups add their whole piece count to their one piece's slot.
			if (grp.m_type == MahjongHand.GROUP_TYPE_SEQ3) {
				for (int k=0; k<3; ++k){
					p = m_objectManager.m_objectArray[grp.m_piece[k]-1];
					int myIndex = -1;
					for (int j=0; j<count; ++j) {
						if (type[j] == p.m_type && index[j] == p.m_index) {
							myIndex = j;
							break;
						}
					}
					if (myIndex == -1) {
						type[count] = p.m_type;
						index[count] = p.m_index;
						myIndex = count;
						count++;
					}
					grpCount[myIndex] ++;
					totalCount[myIndex] ++;
				}
			} else {
				p = m_objectManager.m_objectArray[grp.m_piece[0]-1];
				int myIndex = -1;
				for (int j=0; j<count; ++j) {
					if (type[j] == p.m_type && index[j] == p.m_index) {
						myIndex = j;
						break;
					}
				}
				if (myIndex == -1) {
					type[count] = p.m_type;
					index[count] = p.m_index;
					myIndex = count;
					count++;
				}
				grpCount[myIndex] ++;
				totalCount[myIndex] += grp.m_pieceCount;			
			}
		}
		
		for (int t=0; t<count; ++t) {
			// All four copies of one piece spread over 2, 3 or 4 groups score the matching bonus;
			// a pung of 5 plus a 4-5-6 sequence is 4 copies in 2 groups, while a kong alone is 4
			// in one group and scores nothing.
			if (totalCount[t] == 4) {
				if (grpCount[t] == 2) {
					addType(TYPE_4TO2); // 雙劈爪
				} else if (grpCount[t] == 3) {
					addType(TYPE_4TO3); // 三公臨門
				} else if (grpCount[t] == 4) {
					addType(TYPE_4TO4); // 四打飛
				}
			}
		}
					
	}

	public void checkWinningSkyWin() {
	
		// The number of discards across all four hands and their meld counts measure how early the
		// win came.
		int pieceCount = 0;
		int grpPublicCount = 0;
		for (int i=0; i<4; ++i) {
			pieceCount += m_game.m_hand[i].m_givePoolCount;
			grpPublicCount += m_game.m_hand[i].m_groupCount;
		}
		
		// No discards and no melds is a heaven win, at most one discard and no melds an earth win;
		// with melds these cases fall to the five-turn bonus.
		if (pieceCount <= 0) {
			if (grpPublicCount == 0) {
				addType(TYPE_SKY_WIN); // 天胡
			} else {
				addType(TYPE_5_WIN); // 五搶
			}
		} else if (pieceCount <= 1) {
			if (grpPublicCount == 0) {
				addType(TYPE_LAND_WIN); // 地胡 
			} else {
				addType(TYPE_5_WIN); // 五搶
			}
		} else {		
			// Otherwise up to 5, 7 or 10 discards scores the matching early-win bonus; more than
			// 10 scores nothing.
			if (pieceCount <= 5) { // 五搶
				addType(TYPE_5_WIN);
			} else if (pieceCount <= 7) { // 七搶
				addType(TYPE_7_WIN);
			} else if (pieceCount <= 10) { // 十巡
				addType(TYPE_10_WIN);
			}
		}
		
	}

	public void addWordType(MahjongPiece p) {
		if (p.m_type == MahjongPiece.TYPE_4) { // 字
			// Honour index 1 maps to TYPE_EAST and each next index to the next type, so indexes 5
			// to 7 land on the three dragon types; every honour pung scores this once.
			addType(TYPE_EAST + p.m_index-1); // 取決字
			if (p.m_index <= 4) { // 計算風
				// A wind scores again when it matches the round wind, taken as the current round
				// modulo 4.
				if (p.m_index-1 == m_game.m_currRound%4) {// 場風
					addType(TYPE_EAST + p.m_index-1);
				}
				// 座風						
				int needIndex = m_index - (m_game.m_currSet%4);
				if (needIndex < 0) needIndex += 4;
				if (needIndex == p.m_index-1) {
					addType(TYPE_EAST + p.m_index-1);
				}									
			} else {	// 計算字
				// Dragon pungs always score a second time, so each is worth 2 points.
				addType(TYPE_EAST + p.m_index-1);
			}
		}
	 }
		
	public void addFlowerType(MahjongPiece p) {
		if (p.m_type == MahjongPiece.TYPE_5) {
			addType(TYPE_FLOWER); // 花
			
			// 帶根
			int needIndex = m_index - (m_game.m_currSet%4);
			if (needIndex < 0) needIndex += 4;
			// A flower scores again when its index minus one, modulo 4, equals the seat offset;
			// flower index 6 gives 5 % 4 = 1, matching offset 1.
			if (needIndex == (p.m_index-1) % 4) {
				addType(TYPE_FLOWER); // 帶根
			}	
		}
	}
}
