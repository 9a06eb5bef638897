/*
 * Keeps one seat's mahjong state: concealed pieces, drawn piece, flowers, exposed groups,
 * discards, score and debts to other seats, with every piece held as a 1-based id into
 * m_objectManager.m_objectArray. findWinPiece sorts the hand into per-type buckets and searches
 * for waiting pieces, pushing trial groups onto the m_resultGroup stack so that addWinPiece can
 * copy a finished decomposition into m_winningResult once setWinPiece names the winning piece. The
 * AI methods rate shapes with calcScoreForOneType and test a discard, pon or chi by removing
 * pieces, scoring, then re-adding and resorting. init must run first, since it creates the group
 * objects.
 */
package neves.project.taiwanmahjongdemo;

import android.graphics.Canvas;
import android.graphics.Paint;

public class MahjongHand {

	//定数
	public static int HAND_COUNT = 17;
	/**
	 * Added to y in resetPos for seat 0 when a piece's m_status is non-zero, so selected pieces
	 * sit 10 units higher.
	 */
	public static int SELECTED_OFFSET_Y = -10;
	/**
	 * Starting m_score, assigned by each init call.
	 */
	public static int START_SCORE = 500;
	/**
	 * Capacity of m_group and m_resultGroup; hasWinPiece() treats a hand as complete when exposed
	 * plus result groups reach this count.
	 */
	public static int GROUP_COUNT = 6;
	/**
	 * Scale for seat 0's discards, used both for their spacing in resetPos and for drawing them in
	 * doDraw.
	 */
	public static float OUT_PIECE_SCALE = 0.8f;
	/**
	 * Values stored in MahjongGroup.m_type; pair-and-pair waits push two-piece groups with type 0,
	 * which addWinGroup resolves later.
	 */
	public static int GROUP_TYPE_SAME3 = 1;
	public static int GROUP_TYPE_SAME4 = 2;
	public static int GROUP_TYPE_SEQ3 = 3;
	public static int GROUP_TYPE_EYE = 4;
	/**
	 * Values of m_tactics chosen by aiThinkTactics; getTacticBonus pays out only for the one
	 * currently chosen.
	 */
	public static int TACTICS_SAME3 = 1;
	public static int TACTICS_HALF_SAME_COLOR = 2;
	public static int TACTICS_ALL_SAME_COLOR = 3;
	
	/**
	 * Rows are seat numbers. Column 0 is the x offset of seat 0's hand and column 1 the x offset
	 * of each seat's discard row; column 2 is not read in this class.
	 */
	public static float HAND_OFFSETX[][] = {
			{0, 82, 0},
			{0, 0, 0},
			{0, 0, 0},
			{0, 56, 0},			
	};
	
	/**
	 * Rows are seat numbers. Column 0 is added to the hand y of seats 1 to 3 and column 1 is the y
	 * offset of the discard row; column 2 is not read in this class.
	 */
	public static float HAND_OFFSETY[][] = {
			{-30, -75, 0},
			{-30, -82, 0},
			{-30, -56, 0},
			{-30, -82, 0},
	};
	
	/**
	 * Only the newest this-many discards of a seat get positions in resetPos. Seats 1 and 3 split
	 * them into two rows: with 16, the row breaks after the eighth piece shown.
	 */
	public static int MAX_GIVE_POOL_PIECE_COUNT[] = {
			12,
			16,
			12,
			16
	};
	
	/**
	 * Flowers plus exposed-group pieces allowed on one row in resetPos before the next group wraps
	 * to a new row; a group is kept whole on one row.
	 */
	public static int MAX_SHOW_PIECE_COUNT[] = {
			16,
			12,
			16,
			12
	};
	
	//変数
	public Game m_game;
	/**
	 * Owner of the piece objects; a piece id n is looked up at m_objectArray[n-1], so id 0 stands
	 * for no piece throughout.
	 */
	public ObjectManager m_objectManager;
	public String m_name = null; // プレイヤー名
	public int m_id = 0;
	/**
	 * Seat number 0 to 3; picks the layout branch in resetPos and doDraw, and indexes the debt
	 * arrays of other hands.
	 */
	public int m_index = 0;
	public int m_score = 0; // プレイヤーポイント
	/**
	 * Per winner seat, points this hand has already taken out of its own m_score but not yet
	 * credited to that seat; the matching Count array says how many losses built it up, and
	 * updateOutstandingScore pays it out when it finds the count at 3.
	 */
	public int m_outstandingScore[] = new int[4];
	public int m_outstandingScoreCount[] = new int[4];
	/**
	 * Concealed pieces only; a freshly drawn piece waits in m_getPiece until givePiece or the AI
	 * code merges it.
	 */
	public int m_hand[] = new int[HAND_COUNT];
	public int m_handCount = 0; // 牌の数
	/**
	 * Id of the piece just drawn, or 0 when none is pending.
	 */
	public int m_getPiece = 0;
	public int m_flower[]; // 花牌(配列)
	public int m_flowerCount; // 花牌の数
	/**
	 * Declared groups, including concealed kongs made by same4self; their count is m_groupCount
	 * and the objects are created in init.
	 */
	public MahjongGroup m_group[];
	public int m_groupCount;
	public int m_givePiece = 0; // 捨てた牌
	/**
	 * Each discard of this seat in order; resetPos positions only the newest few but doDraw draws
	 * them all.
	 */
	public int m_givePool[];
	public int m_givePoolCount;
	/**
	 * Scratch stack for the wait search: helpers push groups with addResultGroup and roll back by
	 * restoring m_resultGroupCount to a saved value.
	 */
	public MahjongGroup m_resultGroup[];
	public int m_resultGroupCount;
	public int m_winPieceCount;
	/**
	 * Set by findWinPieceSpecial8Pairs to m_winPieceCount right after its waits are added.
	 */
	public int m_winPiece8PairCount;
	/**
	 * Parallel arrays giving type and index of each waiting piece kind, without duplicates;
	 * addWinPiece stops adding at HAND_COUNT entries.
	 */
	public int m_winPieceType[];
	public int m_winPieceIndex[];
	/**
	 * Flower bonuses already awarded this round; getFlowerScoreCount compares against it so a
	 * bonus is reported once.
	 */
	public int m_flowerScoreCount;
	public MahjongWinningResult m_winningResult; // 結果
	/**
	 * -1 when no device is attached, which is the only case in which randomizeAILevel changes
	 * m_aiLevel.
	 */
	public int m_connectionIndex; // 接続しているデバイスの番号
	public boolean m_showWinButton; //勝ち点ボタンの表示
	public boolean m_readyFlag; // レディ
	public int m_aiLevel; // 電脳レベル
	
	//テンパイ関連
	public boolean m_canWinFlag;
	
	//進攻策略関係
	public int m_tactics;
	/**
	 * Piece type (1 to 4) that the colour tactics aim at; left unchanged when m_tactics falls back
	 * to 0.
	 */
	public int m_tacticsType;
	/**
	 * Visible piece counts indexed [type-1][index-1] for types 1 to 4, rebuilt by
	 * updateOutPieceCount and read by formOneGroup2.
	 */
	public int[][] m_outPieceCount;
	
	/**
	 * Chi shape: 0 keeps the called piece as the highest of the run, 1 in the middle, 2 as the
	 * lowest, matching the offsets in seq3.
	 */
	public int m_seqType; // 順子の種類
	/**
	 * Piece id last marked for a self kong by set4SameSelfPieceUp.
	 */
	public int m_same4Piece; // 四個の同じ牌
	
	//画像関連
	public float m_scale;
	/**
	 * Spacing factor for the concealed row of seats 1 to 3, while m_scale sizes their flowers,
	 * groups and discards.
	 */
	public float m_handScale;
	
	/**
	 * Allocates the arrays but leaves the MahjongGroup slots null; init fills them, so groups
	 * can't be used before init.
	 */
	public MahjongHand() {
		// Per-type buckets used by the wait search and AI scoring, declared beside sort() further
		// down.
		m_sortHand = new int[MahjongPiece.TYPE_COUNT][HAND_COUNT];
		m_sortHandCount = new int[MahjongPiece.TYPE_COUNT];
		m_group = new MahjongGroup[GROUP_COUNT];
		m_flower = new int[8];
		m_givePool = new int[100];
		m_givePoolCount = 0;
		m_resultGroup = new MahjongGroup[GROUP_COUNT];
		m_resultGroupCount = 0;
		m_winPieceCount = 0;
		m_winPiece8PairCount = 0;
		m_winPieceType = new int[HAND_COUNT];
		m_winPieceIndex = new int[HAND_COUNT];
	    m_winningResult = new MahjongWinningResult();
	    m_connectionIndex = -1;
		m_showWinButton = false;
	    m_readyFlag = false;
	    m_aiLevel = 0;
	    m_tactics = 0;
	    m_tacticsType = 0;
	    m_outPieceCount = new int[4][9];
	    m_seqType = 0;
	    m_same4Piece = 0;
	    m_flowerScoreCount = 0;
		m_canWinFlag = true;
	    m_scale = 1.0f;
	    m_handScale = 1.0f;
	}

	// 開始時に初期化
	public void init(Game game, ObjectManager objManager, int index) {
		m_game = game;
		m_objectManager = objManager;
		m_index = index;
		
		//値の初期化
		for(int i = 0 ; i < GROUP_COUNT ; i++){
			// Fresh group objects on each call, so a repeated init drops groups from an earlier
			// game.
			m_group[i] = new MahjongGroup();
			m_resultGroup[i] = new MahjongGroup();
		}
		m_groupCount = 0;
		m_resultGroupCount = 0;
		// m_winningResult is set up here before resetHand, which calls its reset.
		m_winningResult.init(game, objManager, m_index);		
		m_score = START_SCORE;
		
		// Debts toward all four seat slots start at zero.
		for(int i = 0 ; i < 4 ; i++){
			m_outstandingScore[i] = 0;
			m_outstandingScoreCount[i] = 0;
		}
		
		//コンピューター用は縮小表示
		if(m_index != 0){
			// Seats 1 to 3 shrink: 0.8 for flowers, groups and discards, 0.6 for the spacing of
			// the concealed row.
			m_scale = 0.8f;
			m_handScale = 0.6f;
		}		
		
		// Round state is cleared last; the score and debts set above survive later resetHand
		// calls.
		resetHand();
	}
	
	// AIレベルをランダムに決める
	public void randomizeAILevel(int level){
		// 接続されていないプレイヤーのみ
		if(m_connectionIndex < 0){			
			// The draw is split into bands at 4000, 6000, 8000 and 9000; e.g. a draw of 7500 fails
			// the first two tests and lands in the third band, giving level - 1.
			int randIndex = Game.m_random.nextInt(10000);
			// デフォルト40%
			if(randIndex <= 4000){
				m_aiLevel = level;
			}
			// 20%
			else if(randIndex <= 6000){
				m_aiLevel = level + 1;
			}
			// 20%
			else if(randIndex <= 8000){
				m_aiLevel = level - 1;
			}
			// 10%
			else if(randIndex <= 9000){
				m_aiLevel = level + 2;
			}
			// 10%
			else{
				m_aiLevel = level - 2;
			}
			
			// 範囲制限
			if(m_aiLevel < 1){
				m_aiLevel = 1;
			}
			if(m_aiLevel > Game.MAX_LEVEL){
				m_aiLevel = Game.MAX_LEVEL;
			}
		}
	}

	// 手牌に追加
	public void addPiece(int index) {
		// Appends at the end without sorting; once HAND_COUNT pieces are held the call does
		// nothing.
		if(m_handCount < HAND_COUNT){
			m_hand[m_handCount] = index;
			++m_handCount;
			// Only a positive id tags the piece object with this seat as owner.
			if(index > 0){
				MahjongPiece p = m_objectManager.m_objectArray[index-1];
				p.m_ownerIndex = m_index;
			}
		}
	}
	
	// 手牌から削除
	public void removePiece(int index) {
		// Removes only the first entry equal to the id, shifting later entries left so the order
		// is kept; an absent id changes nothing.
		for(int i = 0 ; i < m_handCount ; i++){
			if(m_hand[i] == index){
				for(int j = i ; j < m_handCount - 1 ; j++){
					m_hand[j] = m_hand[j+1];
				}
				--m_handCount;
			    break;
			}
		}
	}
	
	// 初期化
	public void resetHand(){
		// Clears only counters; the arrays keep old values, which the counts hide. m_score, debts
		// and AI level carry over.
		m_handCount = 0;
		m_groupCount = 0;
		m_resultGroupCount = 0;
		m_winPieceCount = 0;
		m_winPiece8PairCount = 0;
		m_flowerCount = 0;
		m_getPiece = 0;
		m_givePiece = 0;
		m_seqType = 0;
		m_same4Piece = 0;
		m_givePoolCount = 0;
		m_canWinFlag = true;
		m_showWinButton = false;
		m_flowerScoreCount = 0;
		m_winningResult.reset();
	}
	
	/**
	 * Row type-1 holds that type's piece ids in ascending id order, m_sortHandCount[type-1] of
	 * them; rebuilt by each sort() call.
	 */
	public int m_sortHand[][];
	public int m_sortHandCount[];

	// 手牌を並べ替え、種類ごとに分ける
	public void sort(){

		// Bubble sort of m_hand by id. The pair and run scans below compare only neighbouring
		// entries, so they depend on this order.
		for(int i = 0 ; i < m_handCount - 1 ; i++){
			for(int j = 0 ; j < m_handCount - 1 - i ; j++){
				if(m_hand[j] > m_hand[j+1]){
					int temp = m_hand[j];
					m_hand[j] = m_hand[j+1];
					m_hand[j+1] = temp;
				}
			}
		}
		
		// All buckets are cleared so pieces gone since the last call don't linger.
		for(int i = 0 ; i < MahjongPiece.TYPE_COUNT ; i++){
			for(int j = 0 ; j < HAND_COUNT ; j++){
				m_sortHand[i][j] = 0;
			}
			m_sortHandCount[i] = 0;
		}
		
		// Each piece goes into the bucket for its m_type, keeping the id order from m_hand.
		for(int i = 0 ; i < m_handCount ; i++){
		    MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];				    		
			m_sortHand[p.m_type-1][m_sortHandCount[p.m_type-1]] = m_hand[i];                
	        m_sortHandCount[p.m_type-1]++;			    		 
		}
		
		for(int i = 0 ; i < MahjongPiece.TYPE_COUNT ; i++){
			for(int j = 0 ; j < m_sortHandCount[i] - 1 ; j++){
				for(int k = 0 ; k < m_sortHandCount[i] - 1 - j ; k++){
					if(m_sortHand[i][k] > m_sortHand[i][k+1]){
						int temp = m_sortHand[i][k];
						m_sortHand[i][k] = m_sortHand[i][k+1];
						m_sortHand[i][k+1] = temp;
					}
				}
			}
		}
	}
	
	// 手牌末尾の花牌の数
	public int getFlowerCountInHand(){
		// Counts TYPE_5 pieces from the end of the hand and stops at the first other type, so
		// TYPE_5 pieces that are not at the tail are not counted.
		int count = 0;
		for(int i = m_handCount-1 ; i >= 0 ; i--){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];
			if(p.m_type != MahjongPiece.TYPE_5){
				break;
			}
			++count;
		}
		return count;
	}

	// 手牌末尾の花牌を出す
	public int showFlower(){
		int count = 0;
		for(int i = m_handCount-1 ; i >= 0 ; i--){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];
			if(p.m_type != MahjongPiece.TYPE_5){
				break;
			}
						
			// Taking from the tail needs no shifting: the flower moves to m_flower and the count
			// shrinks past it.
			addFlower(m_hand[i]);
			--m_handCount;
			++count;
		}
		return count;
	}

	//花牌を追加
	public void addFlower(int p){
		// Appends to m_flower, which has room for eight.
		m_flower[m_flowerCount++] = p;
	}
	
	//花牌の得点数の増分を返す
	public int getFlowerScoreCount(){
		int scoreGain = 0;
		// fCount below is only 0 or 1, so once one bonus is recorded this block can add nothing
		// more.
		if(m_flowerScoreCount < 2){
			int[] f = new int[8];
			for(int i = 0 ; i < 8 ; i++){
				f[i] = 0;
			}
			for(int i = 0 ; i < m_flowerCount ; i++){
				MahjongPiece p = m_objectManager.m_objectArray[m_flower[i]-1];
				// Marks the flower's m_index (1 to 8) as held.
				f[p.m_index-1] = 1;	
			}
			
			int fCount = 0;
			// Each of the four positions k needs flower index k or k+4 held; e.g. flowers with
			// indexes 1, 6, 3 and 8 cover all four and give a gain of 1.
			if(	(f[0] == 1 || f[4] == 1) && 
				(f[1] == 1 || f[5] == 1) && 
				(f[2] == 1 || f[6] == 1) && 
				(f[3] == 1 || f[7] == 1)){
				fCount = 1;
			}
			
			if(fCount > m_flowerScoreCount){
				scoreGain =  fCount - m_flowerScoreCount;
				m_flowerScoreCount = fCount;
			}
			
		}
		return scoreGain;
	}

	// 待ち牌をリセット
	public void resetWinPiece(){
		// Also clears the special win type, since each special check sets it again when it
		// matches.
		m_winPieceCount = 0;
		m_winningResult.m_specialWinType = 0;
		m_winPiece8PairCount = 0;
	}
	
	// 待ち牌を検索
	public void findWinPiece(){
		// sort() must run first: the bucket counts and contents it builds drive each check below.
		sort();
		m_resultGroupCount = 0;
		resetWinPiece();
		
		// g3, g31 and g32 count non-empty buckets whose size leaves remainder 0, 1 or 2 when
		// divided by 3.
		int g3 = 0;
		int g31 = 0;
		int g32 = 0;
		
		for(int i = 0 ; i < MahjongPiece.TYPE_COUNT ; i++){
			if(m_sortHandCount[i] == 0){
				continue;
			}
			if(m_sortHandCount[i] % 3 == 0){
				++g3;
			}else if(m_sortHandCount[i] % 3 == 1){
				++g31;
			}else if(m_sortHandCount[i] % 3 == 2){
				++g32;
			}
		}
		
		//特殊チェック
		findWinPieceSpecial1();
		findWinPieceSpecial2();
		findWinPieceSpecial8Pairs();
		
		// A regular wait needs one bucket of 3n+1 with none of 3n+2, or two of 3n+2 with none of
		// 3n+1, or only 3n buckets. E.g. sizes 6,4,3,3 pass with g31 = 1; sizes 5,5,3,3 pass with
		// g32 = 2; sizes 4,4,5,3 stop here.
		if(g31 > 1){
			return;
		}else{
			if(g31 == 1){
				if(g32 > 0){
					return;	
				}
			}else{
				if(g32 > 2 || g32 == 1){
					return;
				}	
			}
		}
		
		// Each 3n bucket must split entirely into sets; the groups it pushes stay on m_resultGroup
		// so later completion checks count them. One failure ends the search with no regular
		// waits.
		for(int i = 0 ; i < MahjongPiece.TYPE_COUNT ; i++){
			if(m_sortHandCount[i] == 0){
				continue;
			}
			if(m_sortHandCount[i] % 3 == 0){
				int rc = addGroup(i);
				if(rc == 0){
					return;
				}
			}
		}
		
		//num%3=1
		if(g31 == 1){
			for(int i = 0 ; i < MahjongPiece.TYPE_COUNT ; i++){
				if(m_sortHandCount[i] % 3 == 1){
					addGroup(i);
				}
			}
		}	
			
		//num%3=2
		if(g32 == 2){
			int g32index1 = -1;
			int g32index2 = -1;
			
			for(int i = 0 ; i < MahjongPiece.TYPE_COUNT ; i++){
				if(m_sortHandCount[i] % 3 == 2){
					if(g32index1 == -1){
						g32index1 = i;
					}else{
						g32index2 = i;
						break;
					}
				}
			}
			addGroup32(m_sortHand[g32index1], m_sortHandCount[g32index1], 
					m_sortHand[g32index2], m_sortHandCount[g32index2],
					true);
			// The swapped call passes false so the pair-plus-pair case, already covered by the
			// first call, is not searched twice.
			addGroup32(m_sortHand[g32index2], m_sortHandCount[g32index2],
					m_sortHand[g32index1], m_sortHandCount[g32index1],
					false);			
		}
	}
	
	//十三么の待ち牌
	public void findWinPieceSpecial1(){
		// Only a hand with no exposed groups can take this shape.
		if(m_groupCount != 0){
			return;
		}
		
		// Slots 0-6 stand for TYPE_4 indexes 1-7 and slots 7-12 for index 1 and 9 of buckets 0-2
		// in turn; only the first 13 entries are used. Extra copies go to remain, and a fifth
		// extra piece ends the check.
		int[] slot = new int[23];
		int[] remain = new int[23];
		int remainCount = 0;
		
		for(int i = 0 ; i < 13 ; i++){
			slot[i] = 0;
			remain[i] = 0;
		}
		
		//字牌
		for(int i = 0 ; i < m_sortHandCount[MahjongPiece.TYPE_4-1] ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[m_sortHand[MahjongPiece.TYPE_4-1][i]-1];
			if(slot[p.m_index-1] == 0){
				++slot[p.m_index-1];
			}else{
				if(remainCount < 4){
					remain[remainCount++] = m_sortHand[MahjongPiece.TYPE_4-1][i];
				}else{
					return;
				}
			}
		}
		
		//数牌の1と9
		for(int i = 0 ; i < 3 ; i++){
			for(int j = 0 ; j < m_sortHandCount[i] ; j++){
				boolean addToRemain = false;
				
				// A 1 fills slot 7+2i and a 9 fills slot 8+2i; any other index, or a second copy,
				// becomes an extra piece.
				MahjongPiece p = m_objectManager.m_objectArray[m_sortHand[i][j]-1];
				if(p.m_index == 1){
					if(slot[7+i*2] == 0){
						++slot[7+i*2];
					}else{
						addToRemain = true;
					}
				}else if(p.m_index == 9){
					if(slot[7+i*2+1] == 0){
						++slot[7+i*2+1];
					}else{
						addToRemain = true;
					}
				}else{
					addToRemain = true;
				}
				
				if(addToRemain){
					if(remainCount < 4){
						remain[remainCount++] = m_sortHand[i][j];
					}else{
						return;
					}
				}
			}
		}
		
		//remain
		if(remainCount == 3){
			MahjongPiece p1 = m_objectManager.m_objectArray[remain[0]-1];
			MahjongPiece p2 = m_objectManager.m_objectArray[remain[1]-1];
			MahjongPiece p3 = m_objectManager.m_objectArray[remain[2]-1];
			boolean rc = canFormGroup(p1, p2, p3);
			
			if(rc){
				for(int i = 1 ; i <= 7 ; i++){
					addWinPiece(MahjongPiece.TYPE_4, i);
				}
				
				for(int i = MahjongPiece.TYPE_1 ; i <= MahjongPiece.TYPE_3 ; i++){
					addWinPiece(i, 1);
					addWinPiece(i, 9);    
				}
				
				m_winningResult.m_specialWinType = MahjongWinningResult.TYPE_13YIELD;
			}else{
				if(p1.m_type == MahjongPiece.TYPE_4 || p1.m_index == 1 || p1.m_index == 9){
					if(formGroupTwoPiece(p2, p3)){
						m_winningResult.m_specialWinType = MahjongWinningResult.TYPE_13YIELD;
						return;
					}
				}
				
				if(p2.m_type == MahjongPiece.TYPE_4 || p2.m_index == 1 || p2.m_index == 9){
					if(formGroupTwoPiece(p1, p3)){
						m_winningResult.m_specialWinType = MahjongWinningResult.TYPE_13YIELD;
						return;
					}
				}
				
				if(p3.m_type == MahjongPiece.TYPE_4 || p3.m_index == 1 || p3.m_index == 9){
					if(formGroupTwoPiece(p1, p2)){
						m_winningResult.m_specialWinType = MahjongWinningResult.TYPE_13YIELD;
						return;
					}
				}
			}
		}else if(remainCount == 4){
			MahjongPiece p1 = m_objectManager.m_objectArray[remain[0]-1];
			MahjongPiece p2 = m_objectManager.m_objectArray[remain[1]-1];
			MahjongPiece p3 = m_objectManager.m_objectArray[remain[2]-1];
			MahjongPiece p4 = m_objectManager.m_objectArray[remain[3]-1];
			boolean canFormGroup = false;
			
			//1: p1(self), 2/3/4, group
			if(p1.m_type == MahjongPiece.TYPE_4 || p1.m_index == 1 || p1.m_index == 9){
				if(canFormGroup(p2, p3, p4)){
					canFormGroup = true;
				}
			}
			
			//2: p2(self), 1/3/4, group
			if(!canFormGroup){
				if(p2.m_type == MahjongPiece.TYPE_4 || p2.m_index == 1 || p2.m_index == 9){
					if(canFormGroup(p1, p3, p4)){
						canFormGroup = true;
					}
				}
			}

			//3: p3(self), 1/2/4, group
			if(!canFormGroup){
				if(p3.m_type == MahjongPiece.TYPE_4 || p3.m_index == 1 || p3.m_index == 9){
					if(canFormGroup(p1, p2, p4)){
						canFormGroup = true;
					}
				}
			}
			
			//4: p4(self), 1/2/3, group
			if(!canFormGroup){
				if(p4.m_type == MahjongPiece.TYPE_4 || p4.m_index == 1 || p4.m_index == 9){
					if(canFormGroup(p1, p2, p3)){
						canFormGroup = true;
					}
				}
			}
			
			if(canFormGroup){
				// Slot i maps back to its piece: 0-6 are TYPE_4 index i+1, then index 1 and 9 of
				// TYPE_1, TYPE_2 and TYPE_3 in turn.
				for(int i = 0 ; i < 13 ; i++){
					if(slot[i] == 0){
						if( i < 7 ){
							addWinPiece(MahjongPiece.TYPE_4, i+1);
						}else if( i == 7 ){
							addWinPiece(MahjongPiece.TYPE_1, 1);
						}else if( i == 8 ){
							addWinPiece(MahjongPiece.TYPE_1, 9);
						}else if( i == 9 ){
							addWinPiece(MahjongPiece.TYPE_2, 1);
						}else if( i == 10 ){
							addWinPiece(MahjongPiece.TYPE_2, 9);
						}else if( i == 11 ){
							addWinPiece(MahjongPiece.TYPE_3, 1);
						}else if( i == 12 ){
							addWinPiece(MahjongPiece.TYPE_3, 9);
						}

						m_winningResult.m_specialWinType = MahjongWinningResult.TYPE_13YIELD;
						break;
					}
				}
			}
		}
	}
	
	//十六不搭の待ち牌
	public void findWinPieceSpecial2(){
		// Needs no exposed groups. Accepts TYPE_4 pieces with at least six distinct kinds and suit
		// pieces at least three apart within a suit, allowing one duplicate in the whole hand and
		// one short spot.
		if(m_groupCount != 0){
			return;
		}
		
		int[] slot = new int[17];
		int slotCount = 0;
		int[] remain = new int[30];
		boolean pairFlag = false;
		boolean hasMissingPiece = false;
		int missingPieceIndex = 0;
		int missingPieceType = 0;
		
		for(int i = 0 ; i < 7 ; i++){
			slot[i] = 0;
		}
		for(int i = 0 ; i < 20 ; i++){
			remain[i] = 0;
		}
		
		//字牌
		for(int i = 0 ; i < m_sortHandCount[MahjongPiece.TYPE_4-1] ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[m_sortHand[MahjongPiece.TYPE_4-1][i]-1];
			if(slot[p.m_index-1] == 0){
				++slot[p.m_index-1];
				++slotCount;
			}else if(slot[p.m_index-1] >= 1){
				if(pairFlag){
					return;
				}else{
					++slot[p.m_index-1];
					pairFlag = true;
				}
			}
		}
		
		// Six distinct TYPE_4 kinds mark the absent one as the hand's shortage and its wait.
		if(slotCount < 6){
			return;
		}else if(slotCount == 6){
			for(int i = 0 ; i < 7 ; i++){
				if(slot[i] == 0){
					missingPieceType = MahjongPiece.TYPE_4;
					missingPieceIndex = i + 1;
					break;
				}
			}	
			hasMissingPiece = true;
		}
		
		//数牌
		for(int i = 0 ; i < 3 ; i++){
			int currIndex = -1;
			int count = 0;
			
			for(int j = 0 ; j < m_sortHandCount[i] ; j++){
				MahjongPiece p = m_objectManager.m_objectArray[m_sortHand[i][j]-1];
				if(currIndex == -1){
					currIndex = p.m_index;
					++count;
				}else{
					// Sorted order puts copies next to each other, so an equal index is the
					// duplicate and isn't counted again.
					if(currIndex == p.m_index){
						if(pairFlag){
							return;
						}
						pairFlag = true;
					}else{
						// Neighbouring distinct indexes must differ by more than 2; e.g. 1 then 4
						// passes, 1 then 3 ends the check.
						if( (p.m_index - currIndex) > 2 ){
							++count;
							currIndex = p.m_index;
						}else{
							return;
						}
					}
				}
			}
			
			// Each suit bucket needs at least two such pieces (three is the most that fit); a suit
			// with two is the shortage, allowed only if the TYPE_4 pieces didn't already claim it.
			if(count < 2){
				return;
			}else if(count == 2){
				if(hasMissingPiece){
					return;
				}
				missingPieceType = i+1;
				hasMissingPiece = true;
			}
		}
		
		//makeup missing piece
		if(hasMissingPiece){
			m_winningResult.m_specialWinType = MahjongWinningResult.TYPE_16_NOT_MATCH;
			
			if(missingPieceIndex > 0){		
				addWinPiece(missingPieceType, missingPieceIndex);
			}else{
				// For a short suit each index at least 3 away from every held piece is a wait;
				// e.g. holding 1 and 5 gives 8 and 9.
				for(int i = 1 ; i <= 9 ; i++){
					boolean rc = true;
					for(int j = 0 ; j < m_sortHandCount[missingPieceType-1] ; j++){
						MahjongPiece p = m_objectManager.m_objectArray[m_sortHand[missingPieceType-1][j]-1];
						if( Math.abs(p.m_index-i) <= 2){
							rc = false;
							break;
						}
					}
					
					if(rc){						
						addWinPiece(missingPieceType, i);
					}
				}						
			}
		}else{
			// No shortage: the wait list becomes all seven TYPE_4 kinds plus each suit kind
			// already held.
			for(int i = 1 ; i <= 7 ; i++){
				addWinPiece(MahjongPiece.TYPE_4, i);
			}
			for(int i = 0 ; i < 3 ; i++){
				for(int j = 0 ; j < m_sortHandCount[i] ; j++){
					MahjongPiece p = m_objectManager.m_objectArray[m_sortHand[i][j]-1];
					addWinPiece(p.m_type, p.m_index);
				}
			}
			m_winningResult.m_specialWinType = MahjongWinningResult.TYPE_16_NOT_MATCH;
		}
	}
	
	//八対の待ち牌
	public void findWinPieceSpecial8Pairs(){
		if(m_groupCount != 0){
			return;
		}
		
		// Tracks up to eight distinct kinds with their copy counts; a ninth kind ends the check.
		// Java zero-fills pairCount.
		int[] pairCount = new int[18];
		int[] pairIndex = new int[18];
		int[] pairType = new int[18];
		int count = 0;
		
		for(int i = 0 ; i < 4 ; i++){
			for(int j = 0 ; j < m_sortHandCount[i] ; j++){
				MahjongPiece p = m_objectManager.m_objectArray[m_sortHand[i][j]-1];
				
				int index = -1;
				for(int k = 0 ; k < count ; k++){
					if(p.m_type == pairType[k] && p.m_index == pairIndex[k]){
						index = k;
						break;
					}
				}
				
				if(index == -1){
					if(count < 8){
						pairIndex[count] = p.m_index;
						pairType[count] = p.m_type;
						index = count;
						++count;
					}else{
					    return;
					}
				}
				
				++pairCount[index];
			}
		}
		
		int realPairCount = 0;
		for(int i = 0 ; i < count ; i++){
			// Four copies count as two pairs; two or three copies count as one.
			if(pairCount[i] == 4){
				realPairCount += 2;
			}else{
				if(pairCount[i] >= 2){
					++realPairCount;
				}
			}
		}
		// Eight pairs: each held kind is a wait. Seven: each single kind is the wait, e.g. counts
		// 2,2,2,2,2,2,3,1 wait on the last kind; with no single, each kind held three times
		// becomes the wait.
		if(realPairCount >= 7){		
			if(realPairCount == 8){
				//8組
				for(int i = 0 ; i < count ; i++){
					addWinPiece(pairType[i], pairIndex[i]);
				}
			}else{
				//7組、単騎
				for(int i = 0 ; i < count ; i++){	
					if(pairCount[i] == 1){
					    addWinPiece(pairType[i], pairIndex[i]);
					}
				}	
				
				if(m_winPieceCount == 0){
					for(int i = 0 ; i < count ; i++){				
						if(pairCount[i] == 3){
						    addWinPiece(pairType[i], pairIndex[i]);
						}						
					}					
				}
			}	
			
			// This count also includes waits added earlier by the two other special checks.
			m_winPiece8PairCount = m_winPieceCount;
			m_winningResult.m_specialWinType = MahjongWinningResult.TYPE_8_PAIRS;
		}
	}
	
	//2枚で組を作れるなら待ち牌を追加
	public boolean formGroupTwoPiece(MahjongPiece p1, MahjongPiece p2){
		// Adds the waits that turn two same-type pieces into a set: a pair waits on its own kind,
		// a gap of 2 on the middle index, neighbours on both outer indexes inside 1-9 (3 and 4
		// wait on 2 and 5; 8 and 9 only on 7). Returns false and adds nothing for any other two
		// pieces.
		boolean result = false;
		
		if(p1.m_type == p2.m_type){
			//対子
			if(p1.m_index == p2.m_index){
				addWinPiece(p1.m_type, p1.m_index);
				result = true;
			//嵌張
			}else if(p1.m_index == p2.m_index + 2 || p1.m_index + 2 == p2.m_index){
				addWinPiece(p1.m_type, (p1.m_index + p2.m_index) / 2);
				result = true;
			//両面
			}else if(p1.m_index == p2.m_index + 1){
				if(p1.m_index + 1 <= 9){
					addWinPiece(p1.m_type, p1.m_index+1);
				}
				if(p2.m_index - 1 > 0){
					addWinPiece(p1.m_type, p2.m_index-1);
				}
				result = true;
			//両面
			}else if(p2.m_index == p1.m_index + 1){
				if(p2.m_index + 1 <= 9){
					addWinPiece(p1.m_type, p2.m_index+1);
				}
				if(p1.m_index - 1 > 0){
					addWinPiece(p1.m_type, p1.m_index-1);
				}
				result = true;
			}
		}
		
		return result;
	}
	
	//3枚で組を形成できるか
	public boolean canFormGroup(MahjongPiece p1, MahjongPiece p2, MahjongPiece p3){
		// True for three same-type pieces that are all equal or three consecutive indexes in any
		// order; e.g. 5, 3, 4 passes and 3, 4, 6 fails.
		boolean result = true;
		
		if(p1.m_type != p2.m_type || p1.m_type != p3.m_type){
			result = false;
		}else{
			if( 
					//刻子
					(p1.m_index == p2.m_index && p1.m_index == p3.m_index) ||
					
					//順子
					(p1.m_index + 1 == p2.m_index && p1.m_index + 2 == p3.m_index) ||
					(p1.m_index + 2 == p2.m_index && p1.m_index + 1 == p3.m_index) ||
					(p2.m_index + 1 == p1.m_index && p2.m_index + 2 == p3.m_index) ||
					(p2.m_index + 2 == p1.m_index && p2.m_index + 1 == p3.m_index) ||
					(p3.m_index + 1 == p1.m_index && p3.m_index + 2 == p2.m_index) ||
					(p3.m_index + 2 == p1.m_index && p3.m_index + 1 == p2.m_index)
			  ){
				result = true;
            }else{
				result =  false;
            }
		}
		
		return result;
	}
	
	public int addGroup(int i){
		// Dispatches on bucket size: 3n goes to addGroup3 (0 fail, 1 split, 2 complete hand), 3n+1
		// to addGroup31. Empty buckets and 3n+2 sizes return 0.
		int result = 0;
		if(m_sortHandCount[i] == 0){
			result = 0;
		}else if(m_sortHandCount[i] % 3 == 0){
			result = addGroup3(m_sortHand[i], m_sortHandCount[i]);
		}else if(m_sortHandCount[i] % 3 == 1){
			result = addGroup31(m_sortHand[i], m_sortHandCount[i]);
		}
		return result;
	}
	
	//startIndex以降の対子を探し、残りをremainに入れる
	public int findPair(int handArray[], int startIndex, int count, int pair[], int remain[]){
		// Finds the first piece from startIndex whose m_index equals the one before it, puts the
		// two ids in pair and every other id of the whole array in remain, and returns the second
		// piece's position. A match can't be at position 0, so 0 means no pair. Callers resume at
		// the result plus 1: for indexes 2,2,2,5,5 the first call returns 1 and a call from 2
		// returns 4.
		int remainCount = 0;
		int lastPieceIndex = 0;
		int lastPiece = 0;
		int lastPiecePos = 0;
		int foundPair = 0;
		
		for(int i = startIndex ; i < count ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[handArray[i]-1];
			if(p.m_index == lastPieceIndex){
				pair[0] = lastPiece;
				pair[1] = handArray[i];
				lastPiecePos = i;
				foundPair = 1;
				break;
            }
			lastPiece = handArray[i];
			lastPieceIndex = p.m_index;
		}
		
		if(foundPair == 1){
			for(int i = 0 ; i < count ; i++){
				if(handArray[i] != pair[0]){
					if(handArray[i] != pair[1]){
						remain[remainCount++] = handArray[i];
					}
				}
			}
			return lastPiecePos;
		}else{
			return 0;
		}
	}
	
	//2種類が3n+2枚の場合の待ち牌を検索
	public int addGroup32(int hand1Array[], int count1, int hand2Array[], int count2, boolean checkPair){
		// Saved stack height; each attempt pushes on top of it and resets to it, so a failed or
		// finished attempt leaves no groups behind.
		int oldResult1Count = m_resultGroupCount;	
	    
		int[] remain1 = new int[count1];
    	int[] remain2 = new int[count2];
    	int[] pair1 = new int[2];
    	int[] pair2 = new int[2];
    	
		int pair1LastPos = 0;
		
		while(true){
    	    m_resultGroupCount = oldResult1Count;
    	    // Each pair of hand1 is tried as the eye, and the rest of hand1 must split into sets.
    	    // Returns 1 once hand1 has no further pair.
    	    pair1LastPos = findPair(hand1Array, pair1LastPos, count1, pair1, remain1);
    	    if(pair1LastPos == 0){
    	    	m_resultGroupCount = oldResult1Count;
    	    	return 1;
    	    }else{
				int remain1Count = count1 - 2;
    			pair1LastPos++;
    			int rc = addGroup3(remain1, remain1Count);
    			if(rc == 0 && remain1Count != 0){
    				continue;
    			}
    			
    			int oldResult2Count = m_resultGroupCount;
    			// Pair-and-pair wait: a pair in hand2 with the rest of hand2 in sets makes both
    			// pair kinds waits.
    			if(checkPair){
    				//hand2の対子
    				int pair2LastPos = 0;
                    
    				while(true){
                        m_resultGroupCount = oldResult2Count;
                        
                        pair2LastPos = findPair(hand2Array, pair2LastPos, count2, pair2, remain2);
    				    if(pair2LastPos == 0){
    				    	m_resultGroupCount = oldResult2Count;
    				    	break;
    				    }else{    				    	
        				    int remain2Count = count2 - 2;
        					pair2LastPos++;

        					rc = addGroup3(remain2, remain2Count);
        					if(rc != 0 || remain2Count == 0){
        						MahjongPiece pObj1 = m_objectManager.m_objectArray[pair1[0]-1];	
        				        MahjongPiece pObj2 = m_objectManager.m_objectArray[pair2[0]-1];	
            					// Groups are pushed before addWinPiece because, if the winning
            					// piece matches, addWinPiece copies the stack at that moment. Both
            					// pairs carry type 0 so addWinGroup can turn the matching one into
            					// a triplet.
            					addResultGroup(pair1[0], pair1[1], 0, 0);		
            					addResultGroup(pair2[0], pair2[1], 0, 0);		

            					addWinPiece(pObj1.m_type, pObj1.m_index);	            				    
            				    addWinPiece(pObj2.m_type, pObj2.m_index);
        					}
        					
                        	m_resultGroupCount = oldResult2Count;
    				    }
    				}
    			}

    	        //hand2の搭子
    			int index = 0;
    			// Pair-plus-partial-run wait: each distinct non-TYPE_4 index of hand2 is tried
    			// with a later distinct index at most 2 above it, and the rest of hand2 must split
    			// into sets. E.g. hand2 3,4,7,8,9: 3 with 4 leaves 7,8,9 and gives waits 2 and 5,
    			// while the other tries leave no sets.
    			int cIndex1 = 0;
    				
                while(index < count2){                    	
                	MahjongPiece pObj1 = m_objectManager.m_objectArray[hand2Array[index]-1];      
                	//字牌を飛ばす
                	if(pObj1.m_type == MahjongPiece.TYPE_4){
                		index++;
                		continue;
                	}
                	
                	//同じ数字を飛ばす
                	if(pObj1.m_index != cIndex1){
                		cIndex1 = pObj1.m_index;
                		
    			    	pair2[0] = hand2Array[index];
    			    	
    			    	int cIndex2 = 0;
        				for(int j = index + 1; j < count2 ; j++){
                        	MahjongPiece pObj2 = m_objectManager.m_objectArray[hand2Array[j]-1];      

                        	//同じ数字を飛ばす
                        	if(pObj2.m_index == cIndex2 || pObj2.m_index == cIndex1){
                        		continue;
                        	}
                        	
                        	cIndex2 = pObj2.m_index;                           	

        	                // Later pieces only grow, so once the gap passes 2 the inner loop
        	                // stops.
        	                if(cIndex2 <= cIndex1 + 2){
        	                	pair2[1] = hand2Array[j];                	                    	
        	                	
        	                    //残りで組を形成できるか
        	                	int remain2Count = 0;
        	                	for(int k = 0 ; k < count2 ; k++){
        	                		if(hand2Array[k] != pair2[0]){
        	                			if(hand2Array[k] != pair2[1]){
        	                				remain2[remain2Count++] = hand2Array[k];
        	        		            }
        	        	            }
        	                    }
        	                	
        						rc = addGroup3(remain2, remain2Count);
        						if(rc != 0 || remain2Count == 0){
        							pObj2 = m_objectManager.m_objectArray[pair2[0]-1];	
            						// The eye from hand1 and the two-piece run are pushed before
            						// addWinPiece so a matching winning piece copies them;
            						// addWinGroup later adds the winning piece to the SEQ3 pair.
            						addResultGroup(pair1[0], pair1[1], 0, GROUP_TYPE_EYE);		
            						addResultGroup(pair2[0], pair2[1], 0, GROUP_TYPE_SEQ3);	
            	            			
             	        	        // A gap of 2 waits on the middle index, a gap of 1 on both
             	        	        // outer indexes inside 1-9.
             	        	        if( cIndex2 - cIndex1 == 2 ){
								    	addWinPiece(pObj2.m_type, cIndex1 + 1);	
									}else{
										if(cIndex1 - 1 > 0){
									         addWinPiece(pObj2.m_type, cIndex1 - 1);
										}
										if(cIndex2 + 1 <= 9){
											addWinPiece(pObj2.m_type, cIndex2 + 1);
										}
									}
        						}
        						
        	                	m_resultGroupCount = oldResult2Count;
        	                }else{
                        		break;	
                        	}
        				}
                	}
    			    
    			    index++;
                }
    			
                m_resultGroupCount = oldResult2Count;
    		}
            
    		m_resultGroupCount = oldResult1Count;
		}
	}
	
	//3n+1枚の場合の待ち牌を検索
	public int addGroup31(int handArray[], int count){
		// Looks for waits in a 3n+1 bucket three ways: single-piece eye, two pairs, and eye plus
		// partial run. Each multi-piece input returns 0; the waits reach the caller only through
		// addWinPiece.
		int oldResultCount = m_resultGroupCount;
				
		//単騎
		if(count == 1){
			MahjongPiece p = m_objectManager.m_objectArray[handArray[0]-1];	
		
		    addResultGroup(handArray[0], 0, 0, GROUP_TYPE_EYE);		
		    addWinPiece(p.m_type, p.m_index);
		    
			m_resultGroupCount = oldResultCount;
			return 2;
		}
		
		int remain[] = new int[count];
		int remain2[] = new int[count];
		int pair1[] = new int[2];
		int pair2[] = new int[2];
		
		//1枚を除いて残りが組になるか
		int lastPieceIndex = 0;
		// Single wait: remove one copy of each distinct index in turn; if the rest splits into
		// sets, that kind is a wait. E.g. 3,4,5,7 without 7 leaves the run 3,4,5, so 7 is a wait.
		for(int i = 0 ; i < count ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[handArray[i]-1];
			
			if(p.m_index != lastPieceIndex){
				lastPieceIndex = p.m_index;
				
				int p1 = handArray[i];
				int remainCount = 0;
				for(int j = 0 ; j < count ; j++){
					if(handArray[j] != p1){
						remain[remainCount++] = handArray[j];
					}
				}
				
				int rc = addGroup3(remain, remainCount);
				if(rc != 0){
					addResultGroup(handArray[i], 0, 0, GROUP_TYPE_EYE);		
					addWinPiece(p.m_type, p.m_index);
				}
				
				m_resultGroupCount = oldResultCount;
			}
		}
		
		//対子2組
		int pair1LastPos = 0;
    	// Two-pair wait: two pairs of different indexes with the rest in sets make both kinds
    	// waits; e.g. 2,2,6,6 waits on 2 and 6.
    	while(true){
            m_resultGroupCount = oldResultCount;            
            
    		pair1LastPos = findPair(handArray, pair1LastPos, count, pair1, remain);
    		
    		if(pair1LastPos == 0){
    			break;
    		}
    		
			int remain1Count = count - 2;
			pair1LastPos++;
			
			int pair2LastPos = 0;
			int remain2Count = 0;
			while(true){
				pair2LastPos = findPair(remain, pair2LastPos, remain1Count, pair2, remain2);
        		if(pair2LastPos == 0){
        			break;
        		}
        		
        		remain2Count = remain1Count - 2;
        		if(remain2Count < 0){
        			break;
        		}
 
                MahjongPiece pObj1 = m_objectManager.m_objectArray[pair1[0]-1];	
		        MahjongPiece pObj2 = m_objectManager.m_objectArray[pair2[0]-1];	
        		// A second pair of the same index, as with four copies, is skipped.
        		if(pObj1.m_index == pObj2.m_index){
        			pair2LastPos++;
        			continue;
        		}
        		
        		int rc = addGroup3(remain2, remain2Count);
				// Nothing is recorded when the rest fails to split; an empty rest passes.
				if(rc == 0 && remain2Count != 0){
				}else{
					addResultGroup(pair1[0], pair1[1], 0, 0);		
					addResultGroup(pair2[0], pair2[1], 0, 0);		
				        
				    addWinPiece(pObj1.m_type, pObj1.m_index);	            				    
				    addWinPiece(pObj2.m_type, pObj2.m_index);
				}
				
		        m_resultGroupCount = oldResultCount;
				
				pair2LastPos++;
        	}

			
    		m_resultGroupCount = oldResultCount;            
		}
		
		//対子と搭子
		pair1LastPos = 0;
    	// Eye plus partial run: each pair is the eye, then distinct non-TYPE_4 indexes of the rest
    	// are tried with a later index at most 2 higher, and the remainder must split into sets.
    	while(true){
            m_resultGroupCount = oldResultCount;
            
    		pair1LastPos = findPair(handArray, pair1LastPos, count, pair1, remain);
    		
    		if(pair1LastPos == 0){
    			break;
    		}
    		
			int remain1Count = count - 2;
			pair1LastPos++;
			
			int remain2Count = 0;
			int cIndex1 = 0;
			
			for(int i = 0 ; i < remain1Count ; i++){
				MahjongPiece pObj1 = m_objectManager.m_objectArray[remain[i]-1];      
            	
            	//字牌を飛ばす
            	if(pObj1.m_type == MahjongPiece.TYPE_4){
            		continue;
            	}
            	
            	//同じ数字を飛ばす
            	if(pObj1.m_index != cIndex1){
            		cIndex1 = pObj1.m_index;
            		
			    	pair2[0] = remain[i];
			    	
        		    int rc = 0;
        		    int cIndex2 = 0;

    				for(int j = i + 1; j < remain1Count ; j++){
                    	MahjongPiece pObj2 = m_objectManager.m_objectArray[remain[j]-1];      
                    	
                    	//同じ数字を飛ばす
                    	if(pObj2.m_index == cIndex2 || pObj2.m_index == cIndex1){
                    		continue;
                    	}
                    	
                    	cIndex2 = pObj2.m_index;                           	                       	
                    	
	                    if(cIndex2 <= cIndex1 + 2){
	                    	pair2[1] = remain[j];                	                    	
	                    	
	                        //残りで組を形成できるか
	                    	remain2Count = 0;
	                    	for(int k = 0 ; k < remain1Count ; k++){
	                    		if(remain[k] != pair2[0]){
	                    			if(remain[k] != pair2[1]){
	                    				remain2[remain2Count++] = remain[k];
	        			            }
	        		            }
	        	            }
	                    	
	    					rc = addGroup3(remain2, remain2Count);
	    					if(rc != 0 || remain2Count == 0){
    	    					addResultGroup(pair1[0], pair1[1], 0, GROUP_TYPE_EYE);		
    	    					addResultGroup(pair2[0], pair2[1], 0, GROUP_TYPE_SEQ3);	
    	            				
     	        		        // E.g. 4 and 6 wait on 5; 1 and 2 only on 3.
     	        		        if( cIndex2 - cIndex1 == 2 ){
							    	addWinPiece(pObj1.m_type, cIndex1 + 1);	
								}else{
									if(cIndex1 - 1 > 0){
								         addWinPiece(pObj1.m_type, cIndex1 - 1);
									}
									if(cIndex2 + 1 <= 9){
										addWinPiece(pObj1.m_type, cIndex2 + 1);
									}
								}
	    					}
	    					
                        	m_resultGroupCount = oldResultCount;
	                    }else{
                    		break;	
                    	}
    				}
            	}
			}

    		m_resultGroupCount = oldResultCount;
		}		
		
		return 0;
	}
	
	//3枚ずつ刻子か順子に分けられるか
	public int addGroup3(int handArray[], int count){		
		// Takes the first piece and tries a triplet, then a run starting at it, recursing on the
		// rest. Returns 0 when no split exists, otherwise hasWinPiece(); groups are pushed only
		// after the rest succeeds, so a failure pushes none.
		if(count == 0){
			return 1;
		}
		
		int[] l3 = new int[3];
		int l3Count = 0;
		// Callers pass 0 or a multiple of 3; a count of 1 or 2 would make this length negative.
		int[] remain = new int[count-3];
		int remainCount = 0;
		
		l3[l3Count++] = handArray[0];
		MahjongPiece p1 = m_objectManager.m_objectArray[handArray[0]-1];
		
        //刻子
		for(int i = 1 ; i < count ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[handArray[i]-1];
			
			if(p.m_index == p1.m_index){
				l3[l3Count++] = handArray[i];
			}
			
			if(l3Count == 3){
				break;
            }
		}
		
		if(l3Count == 3){
			// Starts at 1 because l3[0] is handArray[0]; the other two are left out by id.
			for(int i = 1 ; i < count ; i++){
				if(handArray[i] != l3[1] && handArray[i] != l3[2]){
					remain[remainCount++] = handArray[i];
				}
			}
			
			int rc = 0;
			if(remainCount > 0){
				rc = addGroup3(remain, remainCount);
			}
			
			// The rest's groups are already on the stack, so this group lands above them.
			if(remainCount == 0 || rc != 0){
				addResultGroup(l3[0], l3[1], l3[2], GROUP_TYPE_SAME3);		
				
			    return hasWinPiece();
            }
		}
		
		//順子
		l3Count = 1;
		// A run takes the first later pieces with index +1 and then +2; e.g. 2,3,3,4,4,5 takes
		// 2,3,4 and leaves 3,4,5.
		int checkIndex = p1.m_index;
		for(int i = 1 ; i < count ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[handArray[i]-1];
			
			//字牌は順子にならない
			if(p.m_type == MahjongPiece.TYPE_4){
				break;
			}
			
			if(p.m_index == checkIndex + 1){
				l3[l3Count++] = handArray[i];
				checkIndex++;
			}
			
			if(l3Count == 3){
				break;
            }
		}
		
		if(l3Count == 3){
				// remain was filled by the triplet attempt, so it is rebuilt.
				remainCount = 0;
			for(int i = 1 ; i < count ; i++){
				if(handArray[i] != l3[1] && handArray[i] != l3[2]){
					remain[remainCount++] = handArray[i];
				}
			}
			
			int rc = 0;
			if(remainCount > 0){
				rc = addGroup3(remain, remainCount);
			}
			
			if(remainCount == 0 || rc != 0){
				addResultGroup(l3[0], l3[1], l3[2], GROUP_TYPE_SEQ3);		

			    return hasWinPiece();
            }
		}
		
		return 0;		
	}
	
	public void addResultGroup(int piece1, int piece2, int piece3, int type){
		// Pushes onto the stack; unused slots get id 0 and pushes past GROUP_COUNT are dropped.
		if(m_resultGroupCount < GROUP_COUNT){
			MahjongGroup grp = m_resultGroup[m_resultGroupCount];
	    	grp.reset();
	    	
	    	grp.addPiece(piece1);
	    	grp.addPiece(piece2);
	    	grp.addPiece(piece3);
	    	grp.m_type = type;
	    	
	    	m_resultGroupCount++;
		}
	}
	
	public int hasWinPiece(){
		// 2 when exposed plus result groups fill all six, e.g. 2 exposed and 4 found; otherwise 1.
		if(m_resultGroupCount + m_groupCount == GROUP_COUNT){
			return 2;
		}
		
		return 1;
	}
	
	//待ち牌を追加
	public void addWinPiece(int type, int index){
		// Skips a kind already listed and stops at HAND_COUNT entries.
		boolean newFlag = true;
		for(int i = 0 ; i < m_winPieceCount ; i++){
			if(m_winPieceType[i] == type && m_winPieceIndex[i] == index){
				newFlag = false;
			}
		}
		
		if(newFlag){
			if(m_winPieceCount >= HAND_COUNT){
				return;
			}
			
			m_winPieceType[m_winPieceCount] = type;
			m_winPieceIndex[m_winPieceCount] = index;
			m_winPieceCount++;	
		}
		
		//和了牌と一致したら和了の組を追加
		if(m_winningResult.m_winPiece > 0){
    		MahjongPiece winP = m_objectManager.m_objectArray[m_winningResult.m_winPiece-1];	
			if(winP.m_type == type && winP.m_index == index){
				if(m_winningResult.m_winGroupCount == 0){
					addWinGroup();
				}
			}			
		}
	}
	
	public void setWinPiece(int piece){
		// The winning piece must be set before the search so addWinPiece can capture the groups
		// while they are still on the stack.
		m_winningResult.m_winPiece = piece;
		findWinPiece();
		checkWinningLv();
	}
	
	//和了の組を追加
	public void addWinGroup(){
		MahjongPiece winP = m_objectManager.m_objectArray[m_winningResult.m_winPiece-1];	
		// Builds the final group list: exposed groups first, then the stack, where partial groups
		// are completed with the winning piece.
		m_winningResult.m_winGroupCount = 0;
		
		//公開の組を追加
		for(int i = 0 ; i < m_groupCount ; i++){
			m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].reset();
			m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].copy(m_group[i]);
			m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].m_public = true;
			m_winningResult.m_winGroupCount++;
		}
		
		//結果グループを追加
		for(int i = 0 ; i < m_resultGroupCount ; i++){
			m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].reset();
			m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].copy(m_resultGroup[i]);
			m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].m_public = false;
			
			// A one-piece group is a single wait; adding the winning piece makes it the eye.
			if(m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].m_pieceCount == 1){
				m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].addPiece(m_winningResult.m_winPiece);
				m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].m_winGroup = true;
				m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].m_type = GROUP_TYPE_EYE;
				
				// Marked public when the winning piece is not the one this seat drew.
				if(m_winningResult.m_winPiece != m_getPiece){
					m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].m_public = true;
				}
			}else if(m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].m_pieceCount == 2){
				// Two-piece EYE groups stay as they are; SEQ3 pairs take the winning piece; type-0
				// pairs from the pair-and-pair search become a triplet if they match the winning
				// piece, otherwise the eye.
				if(m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].m_type != GROUP_TYPE_EYE){
					if(m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].m_type == GROUP_TYPE_SEQ3){
						m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].addPiece(m_winningResult.m_winPiece);
						m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].m_winGroup = true;
						if(m_winningResult.m_winPiece != m_getPiece){
							m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].m_public = true;
						}
					}else{
						MahjongPiece p = m_objectManager.m_objectArray[m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].m_piece[0]-1];	
				        if(p.m_type == winP.m_type && p.m_index == winP.m_index){
					        m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].addPiece(m_winningResult.m_winPiece);
					        m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].m_winGroup = true;
					        m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].m_type = GROUP_TYPE_SAME3;
							if(m_winningResult.m_winPiece != m_getPiece){
								m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].m_public = true;
							}
				        }else{
				        	m_winningResult.m_winGroup[m_winningResult.m_winGroupCount].m_type = GROUP_TYPE_EYE;	
				        }
					}    				
				}
			}
			
			m_winningResult.m_winGroupCount++;
		}
		
		//花牌
		m_winningResult.m_flower = m_flower;
		m_winningResult.m_flowerCount = m_flowerCount;
	}
	
	//和了時の座標
	public void resetPosForWinning(float startX, float startY){
		// Lays out one hand row from (startX, startY), the winning piece 20 units past it, and a
		// second row of flowers then exposed groups, wrapping to a new row when a group would push
		// the row past 20 pieces.
		float x = startX;
		float y = startY;
		
		//手牌の座標
		for(int i = 0 ; i < m_handCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];
			p.setPos(x, y);
			x += MahjongPiece.PIECE_WIDTH;
		}
		
		MahjongPiece p = m_objectManager.m_objectArray[m_winningResult.m_winPiece-1];
		p.setPos(x+20, y);
		x = startX;
		y = startY + MahjongPiece.PIECE_HEIGHT;
		
		//花牌の座標
		for(int i = 0 ; i < m_flowerCount ; i++){
			m_objectManager.m_objectArray[m_flower[i]-1].setPos(x, y);
			x += MahjongPiece.PIECE_WIDTH;
		}
		
		if(m_flowerCount > 0){
			x += 2;
		}
		
		//副露の座標
		int currCount = m_flowerCount;
		for(int i = 0 ; i < m_groupCount ; i++){
			MahjongGroup grp = m_group[i];			
			
			if(grp.m_pieceCount + currCount > 20){
				currCount = 0;
				x = startX;
				y += MahjongPiece.PIECE_HEIGHT;
			}
			
			for(int j = 0 ; j < grp.m_pieceCount ; j++){
				m_objectManager.m_objectArray[grp.m_piece[j]-1].setPos(x, y);
				x += MahjongPiece.PIECE_WIDTH;
			}
			x += 2;
			currCount += grp.m_pieceCount;
		}
	}
	
	/**
	 * Positions one seat's pieces, with a branch per seat index; rows sit at or above startY,
	 * groups wrap past MAX_SHOW_PIECE_COUNT, and only the newest MAX_GIVE_POOL_PIECE_COUNT
	 * discards get new positions, so older ones keep earlier ones.
	 */
	public void resetPos(float startX, float startY) {
		
		//計算座標
		float x = startX;
		float y = startY;
		
		// Seat 0: flowers and groups on the row above startY, the hand two rows up, the drawn
		// piece 20 units right of the hand, selected pieces raised by SELECTED_OFFSET_Y.
		if(m_index == 0){
			x = startX;
			y = startY - MahjongPiece.PIECE_HEIGHT;
			
			//花牌の座標
			for(int i = 0 ; i < m_flowerCount ; i++){
				MahjongPiece p = m_objectManager.m_objectArray[m_flower[i]-1];
				if(p.m_status == 0){
					p.setPos(x, y);
				}else{
					p.setPos(x, SELECTED_OFFSET_Y + y);
				}
				x += MahjongPiece.PIECE_WIDTH;
			}
			
			if(m_flowerCount > 0){
				x += 2;
			}
			
			//副露の座標
			int currCount = m_flowerCount;
			boolean hasTwoLine = false;
			for(int i = 0 ; i < m_groupCount ; i++){
				MahjongGroup grp = m_group[i];			
				
				if(grp.m_pieceCount + currCount > MAX_SHOW_PIECE_COUNT[m_index]){
					currCount = 0;
					x = startX;
					y = y - MahjongPiece.PIECE_HEIGHT;
					hasTwoLine = true;
				}
				
				for(int j = 0 ; j < grp.m_pieceCount ; j++){
					MahjongPiece p = m_objectManager.m_objectArray[grp.m_piece[j]-1];
					p.setPos(x, y);
					x += MahjongPiece.PIECE_WIDTH;
				}
				x += 2;
				currCount += grp.m_pieceCount;
			}
			
			//手牌の座標
			float oldX = x;
			x = startX + HAND_OFFSETX[m_index][0];
			y = startY - MahjongPiece.PIECE_HEIGHT * 2 - 5;
			
			// If groups took two rows, the hand starts 20 units after the last group instead of at
			// its usual offset.
			if(hasTwoLine){
				x = oldX + 20;
			}
			
			for(int i = 0 ; i < m_handCount ; i++){
				MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];	
				if(p.m_status == 0){
					p.setPos(x, y);
				}else{
					p.setPos(x, SELECTED_OFFSET_Y + y);
				}
				x += MahjongPiece.PIECE_WIDTH;
			}

			//ツモ牌の座標
			if(m_getPiece > 0){
				MahjongPiece p = m_objectManager.m_objectArray[m_getPiece - 1];
				if(p.m_status == 0){
					p.setPos(20 + x, y);
				}else{
					p.setPos(20 + x, SELECTED_OFFSET_Y + y);
				}
			}
			
			//捨て牌の座標
			int i = m_givePoolCount - MAX_GIVE_POOL_PIECE_COUNT[m_index];
			// Start at the oldest discard still shown: with 15 discards and a limit of 12, i
			// begins at 3.
			if(i < 0){
				i = 0;
			}
			x = (int)(HAND_OFFSETX[m_index][1] + startX);
			// Casting to int truncates the offset sum before the row height is taken off.
			y = (int)(HAND_OFFSETY[m_index][1] + startY) - MahjongPiece.PIECE_HEIGHT *  OUT_PIECE_SCALE;
			for(; i < m_givePoolCount ; i++){
				MahjongPiece pool = m_objectManager.m_objectArray[m_givePool[i]-1];
				pool.setPos(x, y);
				x += MahjongPiece.PIECE_WIDTH *  OUT_PIECE_SCALE;
			}
			
		}else if(m_index == 1){
			//手牌の座標
			for(int i = 0 ; i < m_handCount ; i++){
				// Seat 1: the hand row sits at startY shifted by HAND_OFFSETY and spaced by
				// m_handScale, with flowers and groups one scaled row above.
				MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];	
				p.setPos(x, y + HAND_OFFSETY[m_index][0]);
				x += MahjongPiece.PIECE_WIDTH * m_handScale;
			}
			
			//花牌の座標
			x = startX;
			y = startY - MahjongPiece.PIECE_HEIGHT * m_scale - 5;
			for(int i = 0 ; i < m_flowerCount ; i++){
				MahjongPiece p = m_objectManager.m_objectArray[m_flower[i]-1];
				p.setPos(x, y);
				x += MahjongPiece.PIECE_WIDTH * m_scale;
			}
			
			if(m_flowerCount > 0){
				x += 2;
			}
			
			//副露の座標
			int currCount = m_flowerCount;
			for(int i = 0 ; i < m_groupCount ; i++){
				MahjongGroup grp = m_group[i];			
				
				if(grp.m_pieceCount + currCount > MAX_SHOW_PIECE_COUNT[m_index]){
					currCount = 0;
					x = startX;
					y = y - MahjongPiece.PIECE_HEIGHT * m_scale;
				}
				
				for(int j = 0 ; j < grp.m_pieceCount ; j++){
					MahjongPiece p = m_objectManager.m_objectArray[grp.m_piece[j]-1];
					p.setPos(x, y);
					x += MahjongPiece.PIECE_WIDTH * m_scale;
				}
				x += 2;
				currCount += grp.m_pieceCount;
			}
			
			//捨て牌の座標
			int i = m_givePoolCount - MAX_GIVE_POOL_PIECE_COUNT[m_index];
			if(i < 0){
				i = 0;
			}
			x = (int)(HAND_OFFSETX[m_index][1] + startX);
			y = (int)(HAND_OFFSETY[m_index][1] + startY) - MahjongPiece.PIECE_HEIGHT * m_scale;
			int startI = i;
			for(; i < m_givePoolCount ; i++){
				MahjongPiece p = m_objectManager.m_objectArray[m_givePool[i]-1];
				p.setPos(x, y);
				x += MahjongPiece.PIECE_WIDTH * m_scale;
				// After half the limit, e.g. the eighth of 16 shown, discards continue on a new
				// row above.
				if(i - startI == MAX_GIVE_POOL_PIECE_COUNT[m_index] / 2 - 1){
					x = (int)(HAND_OFFSETX[m_index][1] + startX);
					y -= MahjongPiece.PIECE_HEIGHT * m_scale;
				}
			}
			
		}else if(m_index == 2){
			// Seat 2: like seat 0 but scaled by m_scale and m_handScale, without a drawn piece or
			// selection offset.
			x = startX;
			y = startY - MahjongPiece.PIECE_HEIGHT * m_scale;
			
			//花牌の座標
			for(int i = 0 ; i < m_flowerCount ; i++){
				MahjongPiece p = m_objectManager.m_objectArray[m_flower[i]-1];
				p.setPos(x, y);
				x += MahjongPiece.PIECE_WIDTH * m_scale;
			}
			
			if(m_flowerCount > 0){
				x += 2;
			}
			
			//副露の座標
			int currCount = m_flowerCount;
			boolean hasTwoLine = false;
			for(int i = 0 ; i < m_groupCount ; i++){
				MahjongGroup grp = m_group[i];			
				
				if(grp.m_pieceCount + currCount > MAX_SHOW_PIECE_COUNT[m_index]){
					currCount = 0;
					x = startX;
					y = y - MahjongPiece.PIECE_HEIGHT * m_scale;
					hasTwoLine = true;
				}
				
				for(int j = 0 ; j < grp.m_pieceCount ; j++){
					MahjongPiece p = m_objectManager.m_objectArray[grp.m_piece[j]-1];
					p.setPos(x, y);
					x += MahjongPiece.PIECE_WIDTH * m_scale;
				}
				x += 2;
				currCount += grp.m_pieceCount;
			}
			
			//手牌の座標
			float oldX = x;
			x = startX;
			y = startY - MahjongPiece.PIECE_HEIGHT * m_scale - 5 - 20;
			
			if(hasTwoLine){
				x = oldX + 20;
			}
			
			for(int i = 0 ; i < m_handCount ; i++){
				MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];	
				p.setPos(x, y + HAND_OFFSETY[m_index][0]);
				x += MahjongPiece.PIECE_WIDTH * m_handScale;
			}
			
			//捨て牌の座標
			int i = m_givePoolCount - MAX_GIVE_POOL_PIECE_COUNT[m_index];
			if(i < 0){
				i = 0;
			}
			x = (int)(HAND_OFFSETX[m_index][1] + startX);
			y = (int)(HAND_OFFSETY[m_index][1] + startY) - MahjongPiece.PIECE_HEIGHT * m_scale;
			for(; i < m_givePoolCount ; i++){
				MahjongPiece p = m_objectManager.m_objectArray[m_givePool[i]-1];
				p.setPos(x, y);
				x += MahjongPiece.PIECE_WIDTH * m_scale;
			}
			
		}else if(m_index == 3){
			//手牌の座標
			for(int i = 0 ; i < m_handCount ; i++){
				// Seat 3 repeats the seat 1 layout with its own table rows.
				MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];	
				p.setPos(x, y + HAND_OFFSETY[m_index][0]);
				x += MahjongPiece.PIECE_WIDTH * m_handScale;
			}
			
			//花牌の座標
			x = startX;
			y = startY - MahjongPiece.PIECE_HEIGHT * m_scale - 5;
			for(int i = 0 ; i < m_flowerCount ; i++){
				MahjongPiece p = m_objectManager.m_objectArray[m_flower[i]-1];
				p.setPos(x, y);
				x += MahjongPiece.PIECE_WIDTH * m_scale;
			}
			
			if(m_flowerCount > 0){
				x += 2;
			}
			
			//副露の座標
			int currCount = m_flowerCount;
			for(int i = 0 ; i < m_groupCount ; i++){
				MahjongGroup grp = m_group[i];			
				
				if(grp.m_pieceCount + currCount > MAX_SHOW_PIECE_COUNT[m_index]){
					currCount = 0;
					x = startX;
					y = y - MahjongPiece.PIECE_HEIGHT * m_scale;
				}
				
				for(int j = 0 ; j < grp.m_pieceCount ; j++){
					MahjongPiece p = m_objectManager.m_objectArray[grp.m_piece[j]-1];
					p.setPos(x, y);
					x += MahjongPiece.PIECE_WIDTH * m_scale;
				}
				x += 2;
				currCount += grp.m_pieceCount;
			}
			
			//捨て牌の座標
			int i = m_givePoolCount - MAX_GIVE_POOL_PIECE_COUNT[m_index];
			if(i < 0){
				i = 0;
			}
			x = (int)(HAND_OFFSETX[m_index][1] + startX);
			y = (int)(HAND_OFFSETY[m_index][1] + startY) - MahjongPiece.PIECE_HEIGHT * m_scale;
			int startI = i;
			for(; i < m_givePoolCount ; i++){
				MahjongPiece p = m_objectManager.m_objectArray[m_givePool[i]-1];
				p.setPos(x, y);
				x += MahjongPiece.PIECE_WIDTH * m_scale;
				if(i - startI == MAX_GIVE_POOL_PIECE_COUNT[m_index] / 2 - 1){
					x = (int)(HAND_OFFSETX[m_index][1] + startX);
					y -= MahjongPiece.PIECE_HEIGHT * m_scale;
				}
			}
			
		}
	}
	
	//和了の表示
	public void doDrawWin(Canvas canvas, int width, int height, Paint lPaint){
		//手牌を描く
		for(int i = 0 ; i < m_handCount ; i++){
			// Draws at scale 1 the pieces placed by resetPosForWinning.
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];
			p.doDraw(canvas, width, height, lPaint, 0, 0, 1);
		}	
		
		//花牌を描く
		for(int i = 0 ; i < m_flowerCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[m_flower[i]-1];
			p.doDraw(canvas, width, height, lPaint, 0, 0, 1);
		}
		
		//副露を描く
		for(int i = 0 ; i < m_groupCount ; i++){
			MahjongGroup grp = m_group[i];
			
			for(int j = 0 ; j < grp.m_pieceCount ; j++){
				MahjongPiece p = m_objectManager.m_objectArray[grp.m_piece[j]-1];
				p.doDraw(canvas, width, height, lPaint, 0, 0, 1);
			}
		}
		
		//和了牌を描く
		MahjongPiece p = m_objectManager.m_objectArray[m_winningResult.m_winPiece-1];
		p.doDraw(canvas, width, height, lPaint, 0, 0, 1);
	}
	
	public void doDraw(Canvas canvas, int width, int height, Paint lPaint) {
		// Seat 0 draws discards, hand, drawn piece, flowers and groups; other seats draw only
		// flowers, groups and discards, so their concealed pieces are not drawn here.
		if(m_index == 0){
			//捨て牌を描く
			for(int i = 0 ; i < m_givePoolCount ; i++){
				MahjongPiece p = m_objectManager.m_objectArray[m_givePool[i]-1];
				p.doDraw(canvas, width, height, lPaint, 0, 0, OUT_PIECE_SCALE);
			}
			
			//手牌を描く
			for(int i = 0 ; i < m_handCount ; i++){
				MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];
				p.doDraw(canvas, width, height, lPaint, 0, 0, m_scale);
			}	
			
			//ツモ牌を描く
			if(m_getPiece > 0){
    			MahjongPiece p = m_objectManager.m_objectArray[m_getPiece-1];
    			p.doDraw(canvas, width, height, lPaint, 0, 0, m_scale);
			}
			
			//花牌を描く
			for(int i = 0 ; i < m_flowerCount ; i++){
				MahjongPiece p = m_objectManager.m_objectArray[m_flower[i]-1];
				p.doDraw(canvas, width, height, lPaint, 0, 0, m_scale);
			}
			
			//副露を描く
			for(int i = 0 ; i < m_groupCount ; i++){
				MahjongGroup grp = m_group[i];
				
				for(int j = 0 ; j < grp.m_pieceCount ; j++){
					MahjongPiece p = m_objectManager.m_objectArray[grp.m_piece[j]-1];
					p.doDraw(canvas, width, height, lPaint, 0, 0, m_scale);
				}
			}
			
		}else{
			//花牌を描く
			for(int i = 0 ; i < m_flowerCount ; i++){
				MahjongPiece p = m_objectManager.m_objectArray[m_flower[i]-1];
				p.doDraw(canvas, width, height, lPaint, 0, 0, m_scale);
			}
			
			//副露を描く
			for(int i = 0 ; i < m_groupCount ; i++){
				MahjongGroup grp = m_group[i];
				
				for(int j = 0 ; j < grp.m_pieceCount ; j++){
					MahjongPiece p = m_objectManager.m_objectArray[grp.m_piece[j]-1];
					p.doDraw(canvas, width, height, lPaint, 0, 0, m_scale);
				}
			}
			
			//捨て牌を描く
			if(m_givePoolCount - 1 < 0){				
			}
			for(int i = 0 ; i < m_givePoolCount ; i++){
				MahjongPiece p = m_objectManager.m_objectArray[m_givePool[i]-1];
				p.doDraw(canvas, width, height, lPaint, 0, 0, m_scale);
			}
		}
	}

	
	public int getObjectByXY(float x, float y) {
		// Hand pieces are tested before the drawn piece, so the first hit in hand order wins;
		// returns 0 when nothing is touched.
		for(int i = 0 ; i < m_handCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i] - 1];
			if(p.isTouched(x, y)) {
    			return m_hand[i];
			}
		}
		
		if(m_getPiece > 0){
			MahjongPiece p = m_objectManager.m_objectArray[m_getPiece - 1];
			if(p.isTouched(x, y)) {
				return m_getPiece;
			}
		}		
		return 0;
	}

	public void resetStatus() {
		// Sets status 0 on the concealed pieces and the drawn piece, undoing selection marks.
		for(int i = 0 ; i < m_handCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i] - 1];
			p.setStatus(0);
		}
		
		if(m_getPiece > 0){
			MahjongPiece p = m_objectManager.m_objectArray[m_getPiece - 1];
			p.setStatus(0);
		}		
	}
	
	//AI
	public void resetPieceCount(){
		for(int i = 0 ; i < 4 ; i++){
			for(int j = 0 ; j < 9 ; j++){
				m_outPieceCount[i][j] = 0;
			}
		}
	}

	//見えている牌の数を数える
	public void updateOutPieceCount(){
		// Counts this seat's hand and drawn piece, plus the groups and discards of the four hands
		// in m_game.m_hand.
		resetPieceCount();
		
		//自分の手牌
		for(int i = 0 ; i < m_handCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i] - 1];
			++m_outPieceCount[p.m_type - 1][p.m_index - 1];
		}
		if(m_getPiece > 0){
			MahjongPiece p = m_objectManager.m_objectArray[m_getPiece - 1];
			++m_outPieceCount[p.m_type - 1][p.m_index - 1];
		}
		
		//全員の副露と捨て牌
		for(int i = 0 ; i < 4 ; i++){
			MahjongHand hand = m_game.m_hand[i];
			
			for(int j = 0 ; j < hand.m_groupCount ; j++){
				for(int k = 0 ; k < hand.m_group[j].m_pieceCount ; k++){
					MahjongPiece p = m_objectManager.m_objectArray[hand.m_group[j].m_piece[k] - 1];
					++m_outPieceCount[p.m_type - 1][p.m_index - 1];
				}
			}
			
			for(int j = 0 ; j < hand.m_givePoolCount ; j++){
				MahjongPiece p = m_objectManager.m_objectArray[hand.m_givePool[j] - 1];
				++m_outPieceCount[p.m_type - 1][p.m_index - 1];
			}
		}
	}
	
	
	//AI進攻策略を考え
	public void aiThinkTactics(){
		// Below level 3 m_tactics keeps its previous value.
		if(m_aiLevel < 3){
			return;
		}
		
		m_tactics = 0;
		
		int pairCount = 0;
		int seq3Count = 0;
		int[] typeCount = new int[4];
		int[] typeOutCount = new int[4];
		for(int i = 0 ; i < 4 ; i++){
			typeCount[i] = 0;
			typeOutCount[i] = 0;
		}
		
		//副露を数える
		for(int i = 0 ; i < m_groupCount ; i++){
			// Triplets and kongs count as pairs, other groups as runs; each group adds 3 to its
			// type in both tallies, even a kong.
			if(m_group[i].m_type == GROUP_TYPE_SAME3 || m_group[i].m_type == GROUP_TYPE_SAME4){
				pairCount++;
			}else{
				seq3Count++;
			}
			
			MahjongPiece p = m_objectManager.m_objectArray[m_group[i].m_piece[0]-1];
			typeCount[p.m_type - 1] += 3;
			typeOutCount[p.m_type - 1] += 3;
        }
		
		//手牌を数える
		MahjongPiece lastP = null;
		int lastPieceCount = 0;
		// Each second adjacent copy of a kind in m_hand counts one pair; a third or fourth copy
		// adds none.
		for(int i = 0 ; i < m_handCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i] - 1];			
			typeCount[p.m_type - 1] += 1;
			
			if(lastP == null || lastP.m_type != p.m_type || lastP.m_index != p.m_index){
				lastP = p;
				lastPieceCount = 1;
			}else{
				lastPieceCount++;
				if(lastPieceCount == 2){
					pairCount++;
				}
			}
		}
		
		// Checks run in this order, so a colour tactic found below replaces SAME3, and
		// all-one-type replaces half colour.
		if(pairCount >= 5 && seq3Count == 0){
			m_tactics = TACTICS_SAME3;
		}
		
		int totalOutCount = typeOutCount[0] + typeOutCount[1] + typeOutCount[2];

		for(int i = 0 ; i < 3 ; i++){
			// Half colour: a suit plus TYPE_4 pieces reach 12 and every exposed suit group is in
			// that suit; e.g. 9 pieces of suit 1 and 3 TYPE_4 pieces with nothing exposed qualify.
			if(typeCount[i] + typeCount[3] >= 12 && totalOutCount == typeOutCount[i]){
				m_tacticsType = (i+1);
				m_tactics = TACTICS_HALF_SAME_COLOR;
				break;
			}
		}
		
		totalOutCount += typeOutCount[3];
		for(int i = 0 ; i < 4 ; i++){
			// All one type: a single type alone reaches 12 and holds every exposed group.
			if(typeCount[i] >= 12 && totalOutCount == typeOutCount[i]){
				m_tacticsType = (i+1);
				m_tactics = TACTICS_ALL_SAME_COLOR;
				break;
			}
		}
	}
	
	//AI 捨て牌を選択する
	public void aiThinkGivePiece(int lastPiece){
		// Chooses m_givePiece without discarding it.
		m_givePiece = 0;
		
		updateOutPieceCount();
		
		aiThinkTactics();
		
		// Seat 0 skips this block and falls through to the drawn-piece or random choice.
		if(m_index != 0){
			//直前の字牌と同じ1枚だけの字牌を捨てる
			if(lastPiece > 0){
				// A TYPE_4 piece just discarded, of which this seat holds one copy counting the
				// drawn piece, is thrown at once; lastPiece 0 skips this rule.
				MahjongPiece p = m_objectManager.m_objectArray[lastPiece-1];
				if(p.m_type == MahjongPiece.TYPE_4 && countPieceInHand(p.m_type, p.m_index) == 1){
					m_givePiece = findPieceInHand(p.m_type, p.m_index);
					return;
				}
			}				
			
			// The drawn piece is merged so it competes with the hand for the discard; it is taken
			// out again below.
			if(m_getPiece > 0){
				addPiece(m_getPiece);
			}			
		
			// Wait count left by the last search run before this call.
			int waitCount = m_winPieceCount;
			sort();
			
            aiThinkGivePieceAll();

            //待ち牌が減るならツモ牌を捨てる
            if(waitCount > 0 && m_givePiece > 0){
    	    	removePiece(m_givePiece);
    	    	findWinPiece();
    			int newWaitCount = m_winPieceCount;
    	    	addPiece(m_givePiece);
    	    	    	    
    	    	if(newWaitCount < waitCount){
    	    		if(m_getPiece > 0){
    	    			m_givePiece = 0;
    	    		}
    	    	}
            }
			
			if(m_getPiece > 0){
				removePiece(m_getPiece);
			}		

			// Reruns the search on the hand without the drawn piece so the wait list matches it
			// again.
			findWinPiece();
			
			if(m_givePiece > 0){
				return;
			}
		}
		
		// Fallback: throw the drawn piece, or a random concealed piece when none was drawn.
		if(m_getPiece > 0){
			MahjongPiece p = m_objectManager.m_objectArray[m_getPiece - 1];
			m_givePiece = m_getPiece;
		}else{
			int index = Game.m_random.nextInt(m_handCount);
			m_givePiece = m_hand[index];
		}
	}
	
	public boolean aiThinkGivePieceType4(){
		// Walks the sorted TYPE_4 bucket and picks the first kind held once; e.g. kinds E,E,S,W,W
		// give S. Returns false when no TYPE_4 kind is held singly, including an empty bucket.
		boolean result = true;
		MahjongPiece lastP = null;
		int count = 0;
		int lastPiece = 0;
		
		for(int i = 0 ; i < m_sortHandCount[MahjongPiece.TYPE_4 - 1] ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[m_sortHand[MahjongPiece.TYPE_4 - 1][i] - 1];
			if(lastP == null){
				lastPiece = m_sortHand[MahjongPiece.TYPE_4 - 1][i];
				lastP = p;
				count = 1;
			}else if(lastP.m_index == p.m_index){
				++count;
			}else{
				if(count != 1){
					lastPiece = m_sortHand[MahjongPiece.TYPE_4 - 1][i];
					lastP = p;
					count = 1;
				}else{
					m_givePiece = lastPiece;
					break;
				}
			}
		}
		
		if(count == 1){
			m_givePiece = lastPiece;
		}else{
			result = false;
		}
		
		return result;
	}
	
	public boolean aiThinkGivePieceSingle(){
		// Tries the suits from fewest to most pieces and stops at the first that offers an
		// isolated piece.
		int[] typeIndex = new int[3];
		int[] typeCount = new int[3];
		
		for(int i = 0 ; i < 3 ; i++){
			typeIndex[i] = i + 1;
			typeCount[i] = m_sortHandCount[i];
		}
		
		//枚数の少ない種類順に並べる
		for(int i = 0 ; i < 3 ; i++){
			for(int j = 0 ; j < 2 ; j++){
				if(typeCount[j] > typeCount[j+1]){
					int temp = typeIndex[j];
					typeIndex[j] = typeIndex[j+1];
					typeIndex[j+1] = temp;
					
					temp = typeCount[j];
					typeCount[j] = typeCount[j+1];
					typeCount[j+1] = temp;
				}
			}
		}
		
		boolean rc = false;
		for(int i = 0 ; i < 3 ; i++){
			rc = aiThinkGivePieceType1to3Single(typeIndex[i]);
			if(rc){
				break;
			}
		}
		
		return rc;
	}
	
	public boolean aiThinkGivePieceType1to3Single(int type){
		//孤立した牌から捨て牌を選択する
		int lastPiece = 0;
		// A piece is isolated when no other piece of the same suit, copies included, lies within 2
		// indexes. Among isolated pieces the highest getSinglePieceValue wins (5 scores 10, 1 or 9
		// scores 6), ties keep the first; returns false if none is isolated.
		int lastValue = 0;
		for(int i = 0 ; i < m_sortHandCount[type - 1] ; i++){
			MahjongPiece checkP = m_objectManager.m_objectArray[m_sortHand[type - 1][i] - 1];
			
			boolean hasConnected = false;
			for(int j = 0 ; j < m_sortHandCount[type - 1] ; j++){
				if(j == i){
					continue;
				}
				
				MahjongPiece p = m_objectManager.m_objectArray[m_sortHand[type - 1][j] - 1];
				if(Math.abs(p.m_index - checkP.m_index) <= 2){
					hasConnected = true;
					break;
				}
			}
			
			if(!hasConnected){
				int value = getSinglePieceValue(checkP.m_type, checkP.m_index);
				if(value > lastValue){
					lastValue = value;
					lastPiece = m_sortHand[type - 1][i];
				}
			}
		}
		
		boolean result;
		
		if(lastValue > 0){
			m_givePiece = lastPiece;
			result = true;
		}else{
			result = false;
		}
		
		return result;	
	}
	
	//抜いたときの点数の減りが最小の牌を捨てる
	public void aiThinkGivePieceAll(){
		// For each distinct kind, removing one copy and rescoring its bucket gives the loss; the
		// smallest loss wins, ties keeping the earlier kind. E.g. with no tactic bonus and open
		// waits, a suit bucket 2,3,4,9 scores 96 (run 90 plus single 6); dropping 9 loses 6 while
		// dropping 2 loses 46, so 9 is chosen.
		int scoreReduced = 99999;
		int pieceReduced = 0;
		
		int newCount;
		for(int type = MahjongPiece.TYPE_1 ; type <= MahjongPiece.TYPE_4 ; ++type){
			if(m_sortHandCount[type - 1] == 0){
				continue;
			}
			
			int totalScore = calcScoreForOneType(
					m_sortHand[type - 1], 
					m_sortHandCount[type - 1]);
			
			// Scratch copy of the bucket minus one piece, reused for each kind.
			int[] array = new int[m_sortHandCount[type - 1]];
			
			int lastPieceIndex = 0;
			for(int i = 0 ; i < m_sortHandCount[type - 1] ; i++){
				MahjongPiece p = m_objectManager.m_objectArray[m_sortHand[type - 1][i] - 1];
				
				// Copies of a kind give the same loss, so only the first is tried.
				if(p.m_index == lastPieceIndex){
					continue;
				}
				
				lastPieceIndex =  p.m_index;
				
				newCount = 0;
				for(int j = 0 ; j < m_sortHandCount[type - 1] ; j++){
					if(j == i){
						continue;
					}
					
					array[newCount++] = m_sortHand[type - 1][j];
				}
				
				int score = totalScore - calcScoreForOneType(array, newCount);
				
				if(score < scoreReduced){
					scoreReduced = score;
					pieceReduced = m_sortHand[type - 1][i];
				}
			}
		}
		
		if(pieceReduced > 0){
			m_givePiece = pieceReduced;
		}
	}
	
	public int calcScoreForAllType(){
		// Sum of calcScoreForOneType over the four type buckets as last sorted.
		int totalScore = 0;
		for(int type = MahjongPiece.TYPE_1 ; type <= MahjongPiece.TYPE_4 ; ++type){
			if(m_sortHandCount[type - 1] == 0){
				continue;
			}
			
			totalScore += calcScoreForOneType(
					m_sortHand[type - 1], 
					m_sortHandCount[type - 1]);
		}
		return totalScore;
	}
	
	public int calcScoreForOneType(int handArray[], int handCount){
		if(handCount == 0){
			return 0;
		}
		
		// Works on a copy because the group finders remove pieces from the array they are given.
		int[] remain = new int[handCount];
		int remainCount = handCount;
		for(int i = 0 ; i < remainCount ; i++){
			remain[i] = handArray[i];
		}
		
		int totalScore = 0;
        //3枚の組
        while(true){
			// Greedily takes sets while any remain, then two-piece groups, then scores what is
			// left singly.
			int score = formOneGroup3(remain, remainCount);
			if(score <= 0){
				break;
			}else{
				remainCount -= 3;
				totalScore += score;
			}
        }
        
        //2枚の組
        int[] group2 = new int[remainCount];
        int group2Count = 0;
        if(remainCount > 0){
        	while(true){
    			int score =  formOneGroup2(remain, remainCount, group2, group2Count);
    			if(score <= 0){
    				break;
    			}else{
    				remainCount -= 2;
    				group2Count += 2;
    				totalScore += score;
    			}
            }
        }
        
        //残りの1枚
        for(int i = 0 ; i < remainCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[remain[i] - 1];
			// A leftover suit piece within 2 of any piece in a two-piece group earns 5 more, once.
			totalScore += getSinglePieceValue(p.m_type, p.m_index);
			
			if(p.m_type != MahjongPiece.TYPE_4){
				for(int j = 0 ; j < group2Count ; j++){
					MahjongPiece tmpP = m_objectManager.m_objectArray[group2[j] - 1];
					if(Math.abs(tmpP.m_index - p.m_index) <= 2){
						totalScore += 5;
						break;
					}
				}
			}
        }
		
        return totalScore;
	}
	
	//刻子か順子を1組取り出して点数を返す
	public int formOneGroup3(int handArray[], int handCount){
		// Finds the first three equal indexes in a row and, separately, the first run a, a+1, a+2
		// scanning forward and skipping copies; whichever starts earlier is removed and scored.
		// E.g. 3,3,4,5 has no triplet, so the run 3,4,5 is removed, leaving one 3. Returns 0 and
		// leaves the array as is when neither exists.
		int[] same3Grp = new int[3];
		int same3GrpCount = 0;
		int same3GrpIndex = 0;
		int same3Index = 0;
		
		//刻子
		for(int i = 0 ; i < handCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[handArray[i] - 1];
			if(same3GrpCount == 0){
				same3Grp[same3GrpCount++] = handArray[i];
				same3GrpIndex = p.m_index;
				same3Index = i;
			}else if(same3GrpIndex == p.m_index){
				same3Grp[same3GrpCount++] = handArray[i];
				if(same3GrpCount == 3){
					break;
				}
			}else{
				same3GrpCount = 0;
				same3Grp[same3GrpCount++] = handArray[i];
				same3GrpIndex = p.m_index;
				same3Index = i;
			}
		}
		
		//順子
		int[] seq3Grp = new int[3];
		int seq3GrpCount = 0;
		int seq3GrpIndex = 0;
		int seq3Index = 0;
		for(int i = 0 ; i < handCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[handArray[i] - 1];
			
			// TYPE_4 pieces never start or extend a run.
			if(p.m_type == MahjongPiece.TYPE_4){
				break;
			}
			
			if(seq3GrpCount == 0){
				seq3Grp[seq3GrpCount++] = handArray[i];
				seq3GrpIndex = p.m_index;
				seq3Index = i;
			}else if(seq3GrpCount == 1){
				if(p.m_index - seq3GrpIndex == 0){
					continue;
				}else if(p.m_index - seq3GrpIndex == 1){
					seq3Grp[seq3GrpCount++] = handArray[i];
					continue;
				}else{
					seq3GrpCount = 0;
					seq3Grp[seq3GrpCount++] = handArray[i];
					seq3GrpIndex = p.m_index;
					seq3Index = i;
				}		
			}else if(seq3GrpCount == 2){
				if(p.m_index - seq3GrpIndex <= 1){
					continue;
				}else if(p.m_index - seq3GrpIndex == 2){
					seq3Grp[seq3GrpCount++] = handArray[i];
					break;
				}else{
					seq3GrpCount = 0;
					seq3Grp[seq3GrpCount++] = handArray[i];
					seq3GrpIndex = p.m_index;
					seq3Index = i;
				}
			}
		}
		
		//先に見つかった方を採用
		int[] grp = null;
		int grpCount = 0;
		if(seq3GrpCount == 3 && same3GrpCount == 3){
			// Ties go to the triplet.
			if(same3Index <= seq3Index){
				grp = same3Grp;
				grpCount = 3;
			}else{
				grp = seq3Grp;
				grpCount = 3;
			}
		}else if(seq3GrpCount == 3){
			grp = seq3Grp;
			grpCount = 3;
		}else if(same3GrpCount == 3){
			grp = same3Grp;
			grpCount = 3;
		}
		
		if(grpCount == 3){
			//配列から削除
			for(int i = 0 ; i < 3 ; i++){
				// handCount here is a local copy; the caller lowers its own count by 3.
				if(removeItemFromArray(handArray, handCount, grp[i])){
					handCount--;
				}
			}
			
			return calcScoreForGroup(grp, grpCount);
		}else{
			return 0;
		}
	}
	
	//対子か搭子を1組取り出して点数を返す
	public int formOneGroup2(int handArray[], int handCount, int group2Array[], int group2Count){
		// Like formOneGroup3 for two pieces: the first adjacent equal pair and the first two
		// distinct indexes at most 2 apart; the earlier one is removed, appended to group2Array at
		// group2Count and scored.
		int[] same2Grp = new int[2];
		int same2GrpCount = 0;
		int same2GrpIndex = 0;
		int same2Index = 0;
		
		//対子
		for(int i = 0 ; i < handCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[handArray[i] - 1];
			if(same2GrpCount == 0){
				same2Grp[same2GrpCount++] = handArray[i];
				same2GrpIndex = p.m_index;
				same2Index = i;
			}else if(same2GrpIndex == p.m_index){
				same2Grp[same2GrpCount++] = handArray[i];
				break;
			}else{
				same2GrpCount = 0;
				same2Grp[same2GrpCount++] = handArray[i];
				same2GrpIndex = p.m_index;
				same2Index = i;
			}
		}
		
		//搭子
		int[] seq2Grp = new int[2];
		int seq2GrpCount = 0;
		int seq2GrpIndex = 0;
		int seq2Index = 0;
		for(int i = 0 ; i < handCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[handArray[i] - 1];
			
			if(p.m_type == MahjongPiece.TYPE_4){
				break;
			}
			
			if(seq2GrpCount == 0){
				seq2Grp[seq2GrpCount++] = handArray[i];
				seq2GrpIndex = p.m_index;
				seq2Index = i;
			}else if(seq2GrpCount == 1){
				if(p.m_index - seq2GrpIndex == 0){
					continue;
				}else if(p.m_index - seq2GrpIndex > 2){
					seq2GrpCount = 0;
					seq2Grp[seq2GrpCount++] = handArray[i];
					seq2GrpIndex = p.m_index;
					seq2Index = i;
				}else{
					boolean hasPiece = false;
					
					//待ち牌がまだ残っているか
					if(p.m_index - seq2GrpIndex == 1){
	       				if(seq2GrpIndex - 1> 0){
	       					if(m_outPieceCount[p.m_type - 1][seq2GrpIndex - 1 - 1] < 4){
	       						hasPiece = true;
	       					}
	       				}
	       				if(p.m_index + 1 <= 9){
	       					if(m_outPieceCount[p.m_type - 1][p.m_index + 1 - 1] < 4){
	       						hasPiece = true;
	       					}
	       				}
					}else{
						if(m_outPieceCount[p.m_type - 1][seq2GrpIndex + 1 - 1] < 4){
       						hasPiece = true;
       					}
					}
       					
                    if(hasPiece || m_aiLevel < 6){
						seq2Grp[seq2GrpCount++] = handArray[i];
						break;
                    }
				}
			}
		}
		
		//先に見つかった方を採用
		int[] grp = null;
		int grpCount = 0;
		if(seq2GrpCount == 2 && same2GrpCount == 2){
			if(same2Index <= seq2Index){
				grp = same2Grp;
				grpCount = 2;
			}else{
				grp = seq2Grp;
				grpCount = 2;
			}
		}else if(seq2GrpCount == 2){
			grp = seq2Grp;
			grpCount = 2;
		}else if(same2GrpCount == 2){
			grp = same2Grp;
			grpCount = 2;
		}
		
		if(grpCount == 2){
			for(int i = 0 ; i < 2 ; i++){
				//配列から削除
				if(removeItemFromArray(handArray, handCount, grp[i])){
					handCount--;
				}
				
				// group2Count is a local copy; the caller adds 2 to its own.
				group2Array[group2Count++] = grp[i];
			}			
			
			return calcScoreForGroup(grp, grpCount);
		}else{
			return 0;	
		}		
	}
	
	public boolean removeItemFromArray(int array[], int count, int value){
		// Removes the last entry equal to value by shifting later entries left; count is not
		// changed here, so the caller lowers it when true is returned.
		for(int i = count - 1 ; i >= 0 ; i--){
			if(array[i] == value){
				for(int j = i ; j < count - 1 ; j++){
					array[j] = array[j+1];
				}
				return true;
			}
		}
		return false;
	}
		
	//AI : ポンするか
	public boolean aiThink3SamePiece(int piece){
		// Decides on a pon by comparing the score now with the score of the triplet plus the hand
		// left after the pon and its discard.
		MahjongPiece checkP = m_objectManager.m_objectArray[piece-1];
		
		// TYPE_4 pieces are always taken.
		if(checkP.m_type == MahjongPiece.TYPE_4){
			return true;
		}
		
		// No pon while the hand already has waits.
		if(m_winPieceCount > 0){
			return false;
		}
		
		updateOutPieceCount();
		
		//現在の点数
		int totalScore = calcScoreForAllType();
		
		int[] meld = new int[3];
		meld[0] = 0;
		meld[1] = 0;
		for(int i = 0 ; i < m_handCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i] - 1];
			if(p.m_type == checkP.m_type && p.m_index == checkP.m_index){
				if(meld[0] == 0){
					meld[0] = m_hand[i]; 
				}else{
					if(meld[1] == 0){
						meld[1] = m_hand[i]; 
					}else{
						break;
					}
				}
			}
		}
		
		// Two concealed copies are needed.
		if(meld[0] == 0 || meld[1] == 0){
			return false;
		}
		
		if(meld[0] > 0){
			removePiece(meld[0]);
		}
		if(meld[1] > 0){
			removePiece(meld[1]);
		}
		meld[2] = piece;
		
		//牌を選択する
		aiThinkGivePiece(0);

		// aiThinkGivePiece(0) above chose the discard for the reduced hand; passing 0 skips its
		// TYPE_4 rule.
		if(m_givePiece > 0){
			removePiece(m_givePiece);
		}
		sort();
		
		int newScore = calcScoreForGroup(meld, 3);
		
		newScore += calcScoreForAllType();
		
		//状態元に戻す
		if(meld[0] > 0){		
			// Puts back the removed pieces and the trial discard, then resorts.
			addPiece(meld[0]);
		}
		if(meld[1] > 0){		
			addPiece(meld[1]);
		}
		
		if(m_givePiece > 0){
			addPiece(m_givePiece);
		}
		
		m_givePiece = 0;
		
		sort();
	    boolean result;
		// Only a strictly higher score accepts the pon.
		if(newScore > totalScore){
			result = true;
		}else{
			result = false;
		}
		
		return result;
	}
	
	//AI : カンするか
	public boolean aiThink4SamePiece(int piece){
		// TYPE_4 kongs are always accepted; a suit kong is refused if another index of that suit
		// within 2 is held, e.g. holding 3 when the kong is of 5.
		MahjongPiece checkP = m_objectManager.m_objectArray[piece-1];
		
		if(checkP.m_type == MahjongPiece.TYPE_4){
			return true;
		}
		
		//近い数牌があればしない
		for(int i = 0 ; i < m_handCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i] - 1];
			if(p.m_index == checkP.m_index){
				continue;
			}
			
			if(p.m_type == checkP.m_type){
				if(Math.abs(p.m_index - checkP.m_index) <= 2){
					return false;
				}
			}
		}
		
		return true;
	}
	
	//AI : チーするか
	public boolean aiThink3SeqPiece(int piece){
		MahjongPiece checkP = m_objectManager.m_objectArray[piece-1];
		
		if(checkP.m_type == MahjongPiece.TYPE_4){
			return false;
		}
		
		updateOutPieceCount();
		
		// seq[k] holds a hand piece at index offset k-2 from the called piece, which sits in
		// seq[2]; e.g. calling 5 with 3, 4 and 6 held fills offsets -2 to +1.
		int[] seq = new int[5];
		for(int i = 0 ; i < 5 ; i++){
			seq[i] = 0;
		}
		seq[2] = piece;
		for(int i = 0 ; i < m_handCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i] - 1];
			if(p.m_type == checkP.m_type){
				int diff = p.m_index - checkP.m_index;
				if(Math.abs(diff) > 2 || diff == 0){
					continue;
				}
				
				seq[diff+2] = m_hand[i];
			}
		}
		
		int maxScore = 0;
		int count = 0;
		// A window of three filled slots ending at 2, 3 or 4 is chi shape 0, 1 or 2; the
		// best-scoring shape is stored in m_seqType.
		for(int i = 0 ; i < 5 ; i++){
			if(seq[i] > 0){
				++count;
			}else{
				count = 0;
			}
			
			if(count >= 3){
				if(i == 2){
					int score = aiThink3SeqPieceCalcScore(seq[0], seq[1], seq[2], piece);
					if(score > maxScore){
						maxScore = score;
						m_seqType = 0;
					}
				}else if(i == 3){
					int score = aiThink3SeqPieceCalcScore(seq[1], seq[2], seq[3], piece);
					if(score > maxScore){
						maxScore = score;
						m_seqType = 1;
					}	
				}else{
					int score = aiThink3SeqPieceCalcScore(seq[2], seq[3], seq[4], piece);
					if(score > maxScore){
						maxScore = score;
						m_seqType = 2;
					}
				}
			}
		}
		
		boolean result;
		if(maxScore > 0){
			result = true;
		}else{
			result = false;
		}
		
		return result;
	}
	
	public int aiThink3SeqPieceCalcScore(int p1, int p2, int p3, int outPiece){
		// Scores the hand after the chi and its discard as aiThink3SamePiece does; the called
		// piece is not in the hand, so it is neither removed nor re-added.
		if(p1 == 0 || p2 == 0 || p3 == 0){
			return 0;
		}
		
		//現在の点数
		int totalScore = calcScoreForAllType();
		
		if(p1 != outPiece){		
			removePiece(p1);
		}
		if(p2 != outPiece){		
			removePiece(p2);
		}
		if(p3 != outPiece){		
			removePiece(p3);
		}
		
		aiThinkGivePiece(0);

		if(m_givePiece > 0){
			removePiece(m_givePiece);
		}
		sort();
		int[] meld = new int[3];
		meld[0] = p1;
		meld[1] = p2;
		meld[2] = p3;
		int groupScore = calcScoreForGroup(meld, 3);
				
		int newScore = groupScore + calcScoreForAllType();
		
		//状態元に戻す
		if(p1 != outPiece){		
			addPiece(p1);
		}
		if(p2 != outPiece){		
			addPiece(p2);
		}
		if(p3 != outPiece){		
			addPiece(p3);
		}
		
		if(m_givePiece > 0){
			addPiece(m_givePiece);
		}
		
		m_givePiece = 0;
		
		sort();
		//5点以上増えなければ採用しない
		if(newScore < totalScore + 5){
			newScore = 0;
		}
		
		return newScore;
	}
	
	//ドロー
	public void getPiece(){		
		// randomPiece returning 0 means nothing was drawn; otherwise the piece becomes this seat's
		// drawn piece.
		m_getPiece = m_objectManager.randomPiece();
		
		if(m_getPiece > 0){
			MahjongPiece p = m_objectManager.m_objectArray[m_getPiece - 1];
			p.m_ownerIndex = m_index;
			
			// m_canWinFlag is set to true when the draw is not TYPE_5 and not a wait.
			if(p.m_type != MahjongPiece.TYPE_5 && !hasWinPiece(m_getPiece)){
				m_canWinFlag = true;
			}
		}
	}
	
	//放出
	public int givePiece(){
		// Throwing a concealed piece moves the drawn piece into the hand first; throwing the drawn
		// piece leaves the hand untouched. Either way the discard is appended to m_givePool and
		// both ids are cleared.
		if(m_givePiece != m_getPiece){
			if(m_getPiece > 0){
				addPiece(m_getPiece);
			}
			
			removePiece(m_givePiece);
		}
		int rc = m_givePiece;

		m_givePool[m_givePoolCount++] = m_givePiece;
		
		m_givePiece = 0;
		m_getPiece = 0;
		
		return rc;
	}

	public void same3(int piece){
		MahjongPiece checkP = m_objectManager.m_objectArray[piece-1];
		
		// The claimed piece goes in first, then two matching pieces from the hand.
		m_group[m_groupCount].reset();
		m_group[m_groupCount].addPiece(piece);
		
		int count = 0;
		// Scanning from the end lets removePiece shift entries without disturbing indexes still to
		// visit.
		for(int i = m_handCount - 1 ; i >= 0 ; i--){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];	
			if(checkP.m_type != p.m_type){
				continue;
			}
			
			if(checkP.m_index != p.m_index){
				continue;
			}
			
			m_group[m_groupCount].addPiece(m_hand[i]);
			
			removePiece(m_hand[i]);
			
			count++;
			if(count >= 2){
				break;
			}
		}
		m_group[m_groupCount].m_type = GROUP_TYPE_SAME3;
		m_groupCount++;		
		
		if(!hasWinPiece(piece)){
			m_canWinFlag = true;
		}
	}
		
	public void same4(int piece){	
		MahjongPiece checkP = m_objectManager.m_objectArray[piece-1];
		
		// Same as same3 but takes three hand copies to make a kong.
		m_group[m_groupCount].reset();
		m_group[m_groupCount].addPiece(piece);
		int count = 0;
		for(int i = m_handCount - 1 ; i >= 0 ; i--){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];	
			if(checkP.m_type != p.m_type){
				continue;
			}
			
			if(checkP.m_index != p.m_index){
				continue;
			}
			
			m_group[m_groupCount].addPiece(m_hand[i]);
			
			removePiece(m_hand[i]);
			
			count++;
			if(count >= 3){
				break;
			}
		}
		m_group[m_groupCount].m_type = GROUP_TYPE_SAME4;
		m_groupCount++;	
	}
	
	/**
	 * hasPieceTypeInGroup returns an exposed group's position plus 1, so 0 means there is no
	 * pon to extend.
	 */
	public void same4self(int piece){
		MahjongPiece checkP = m_objectManager.m_objectArray[piece-1];
		
		//既にポンした組があれば加槓
		int groupIndex = hasPieceTypeInGroup(GROUP_TYPE_SAME3, checkP.m_type, checkP.m_index);
		// Added kong: the piece joins the existing triplet group. If it was the drawn piece the
		// draw is cleared; otherwise the drawn piece joins the hand and the piece is removed from
		// it.
		if(groupIndex > 0){
			m_group[groupIndex - 1].addPiece(piece);
			m_group[groupIndex - 1].m_type = GROUP_TYPE_SAME4;
            
			if(m_getPiece == piece){
				m_getPiece = 0;
			}
			if(m_getPiece > 0){
				addPiece(m_getPiece);
			}
			m_givePiece = 0;
			
			removePiece(piece);
		}else{			
			//暗槓
			MahjongGroup grp = m_group[m_groupCount];
			// Concealed kong: each matching hand copy moves into a new group, plus the drawn piece
			// if it matches; a non-matching drawn piece joins the hand.
			grp.reset();
			
			for(int i = m_handCount - 1 ; i >= 0 ; i--){
				MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];
				
				if(checkP.m_type != p.m_type){
					continue;
				}
				
				if(checkP.m_index != p.m_index){
					continue;
				}
				
				grp.addPiece(m_hand[i]);
				removePiece(m_hand[i]);
			}
			
			if(m_getPiece > 0){
				MahjongPiece p = m_objectManager.m_objectArray[m_getPiece-1];
				if(checkP.m_type == p.m_type && checkP.m_index == p.m_index){
					grp.addPiece(m_getPiece);
				}else{
					addPiece(m_getPiece);
				}
				m_getPiece = 0;
			}
			
			m_givePiece = 0;
			grp.m_type = GROUP_TYPE_SAME4;
			m_groupCount++;
		}
	}
		
	public void seq3(int piece, int seqType){
		MahjongPiece checkP = m_objectManager.m_objectArray[piece-1];
		
		m_group[m_groupCount].reset();
		
		int count = 0;
		int offset1 = 0;
		int offset2 = 0;
		// seqType picks the offsets of the two hand pieces: 0 takes -2 and -1, 1 takes -1 and +1,
		// 2 takes +1 and +2. The group stores the first-offset piece, the called piece, then the
		// other.
		if(seqType == 0){
			offset1 = -2;
			offset2 = -1;
		}else if(seqType == 1){
			offset1 = -1;
			offset2 = 1;
		}else if(seqType == 2){
			offset1 = 1;
			offset2 = 2;
		}
		int p1 = 0;
		int p2 = 0;
		for(int i = m_handCount - 1 ; i >= 0 ; i--){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];	
			if(checkP.m_type != p.m_type){
				continue;
			}
			
			// The continue keeps one hand piece from filling both offsets.
			if(p1 == 0 && checkP.m_index + offset1 == p.m_index){
				p1 = m_hand[i];
				removePiece(m_hand[i]);
				count++;
				continue;
			}
			if(p2 == 0 && checkP.m_index + offset2 == p.m_index){
				p2 = m_hand[i];
				removePiece(m_hand[i]);
				count++;
			}
			
			if(count >= 2){
				break;
			}
		}
		
		m_group[m_groupCount].addPiece(p1);
		m_group[m_groupCount].addPiece(piece);
		m_group[m_groupCount].addPiece(p2);
		
		m_group[m_groupCount].m_type = GROUP_TYPE_SEQ3;
		m_groupCount++;
		
		
		if(!hasWinPiece(piece)){
			m_canWinFlag = true;
		}
	}
	
	//最後の捨て牌
	public int getLastGivePiece(){
		// 0 when nothing has been discarded.
		return m_givePoolCount == 0 ? 0 : m_givePool[m_givePoolCount - 1];
	}
	
	//最後の捨て牌を取り除く
	public void removeGivePiece(){
		// Drops only the newest discard from the count; the id stays in the array until
		// overwritten.
		if(m_givePoolCount > 0){
			--m_givePoolCount;
		}
	}
	
	//該当する副露の番号+1を返す
	public int hasPieceTypeInGroup(int grpType, int type, int index){		
		for(int i = 0 ; i < m_groupCount ; i++){
			MahjongGroup grp = m_group[i];
			
			if(grp.m_type != grpType){
				continue;
			}
			
			for(int j = 0 ; j < grp.m_pieceCount ; j++){
				MahjongPiece p = m_objectManager.m_objectArray[grp.m_piece[j]-1];	
				if(p.m_type == type && p.m_index == index){
					return (i + 1);
				}
			}
		}			
		
		return 0;
	}

	public int countPieceInHand(int type, int index){
		// Counts concealed copies plus the drawn piece.
		int count = 0;
		for(int i = 0 ; i < m_handCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];	
			if(p.m_type == type && p.m_index == index){
				++count;
			}
		}
		
		if(m_getPiece > 0){
			MahjongPiece p = m_objectManager.m_objectArray[m_getPiece-1];	
			if(p.m_type == type && p.m_index == index){
				++count;
			}
		}
	
		return count;
	}
	
	public int findPieceInHand(int type, int index){
		// Returns the first matching concealed id, else the drawn piece if it matches, else 0.
		for(int i = 0 ; i < m_handCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];	
			if(p.m_type == type && p.m_index == index){
				return m_hand[i];
			}
		}
		
		if(m_getPiece > 0){
			MahjongPiece p = m_objectManager.m_objectArray[m_getPiece-1];	
			if(p.m_type == type && p.m_index == index){
				return m_getPiece;
			}
		}
		
		return 0;
	}
	
	//AI : ポンできるか
	public boolean hasCombination3SameInHand(int piece){
		MahjongPiece checkP = m_objectManager.m_objectArray[piece-1];
		// Counts concealed copies only; the drawn piece is not checked.
		int count = 0;
		for(int i = 0 ; i < m_handCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];	
			if(checkP.m_type == p.m_type && checkP.m_index == p.m_index){
				++count;
			}
			
			if(count >= 2){
				return true;
			}
		}
		
		return false;
	}
	
	//AI : カンできるか
	public boolean hasCombination4SameInHand(int piece){
		MahjongPiece checkP = m_objectManager.m_objectArray[piece-1];
		// Three concealed copies are needed; the drawn piece is not checked.
		int count = 0;
		for(int i = 0 ; i < m_handCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];	
			if(checkP.m_type == p.m_type && checkP.m_index == p.m_index){
				++count;
			}
			
			if(count >= 3){
				return true;
			}
		}
		
		return false;
	}
	
	
	//AI : 自分でカンできる最初の牌
	public int findFirst4SameSelfInHand(){
		// Hand pieces are checked first, then the drawn piece; returns 0 if no kong is possible.
		for(int i = 0 ; i < m_handCount ; i++){
			if(has4SameSelfInHand(m_hand[i])){
				return m_hand[i];
			}
		}
		
		if(m_getPiece > 0 && has4SameSelfInHand(m_getPiece)){
			return m_getPiece;		
		}
		
		return 0;
	}
	
	//AI : 自分でカンできるか
	public boolean has4SameSelfInHand(int piece){
		MahjongPiece p = m_objectManager.m_objectArray[piece-1];	
		
		//ポン済み
		if(hasPieceTypeInGroup(GROUP_TYPE_SAME3, p.m_type, p.m_index) > 0){
			return true;
		}
		
		//手牌に4枚
		return countPieceInHand(p.m_type, p.m_index) == 4;
	}
	
	//AI : チーできるか
	public boolean hasCombination3SeqInHand(int piece){
		MahjongPiece checkP = m_objectManager.m_objectArray[piece-1];
		
		//字牌と花牌は順子にならない
		if(checkP.m_type == MahjongPiece.TYPE_4 || checkP.m_type == MahjongPiece.TYPE_5){
			return false;
		}
		
		//-2から+2までの有無
		int[] seq = new int[5];
		for(int i = 0 ; i < 5 ; i++){
			seq[i] = 0;
		}
		seq[2] = 1;
		for(int i = 0 ; i < m_handCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i] - 1];
			if(p.m_type == checkP.m_type){
				int diff = p.m_index - checkP.m_index;
				if(Math.abs(diff) > 2){
					continue;
				}				
				seq[diff+2] = 1;
			}
		}
		
		int count = 0;
		for(int i = 0 ; i < 5 ; i++){
			if(seq[i] == 1){
				++count;
			}else{
				count = 0;
			}
		
			if(count >= 3){
				return true;
			}
		}
		
		return false;
	}
	
	//AI : カンする牌を選択状態にする
	public void set4SameSelfPieceUp(int piece){
		MahjongPiece checkP = m_objectManager.m_objectArray[piece-1];	
		// Marks each matching hand copy and the drawn piece as selected (status 1), which resetPos
		// shows raised for seat 0.
		for(int i = m_handCount - 1 ; i >= 0 ; i--){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];	
			if(p.m_type != checkP.m_type){
				continue;
			}
			
			if(p.m_index != checkP.m_index){
				continue;
			}
			
			p.setStatus(1);
		}
		
		if(m_getPiece > 0){
			MahjongPiece p = m_objectManager.m_objectArray[m_getPiece-1];
			if(checkP.m_type == p.m_type && checkP.m_index == p.m_index){
				p.setStatus(1);
			}
		}
		
		m_same4Piece = piece;
	}
	
	//AI : チーする牌を選択状態にする
	public void setSeq3PieceUp(int piece, int seqType){
		MahjongPiece checkP = m_objectManager.m_objectArray[piece-1];
		
		int count = 0;
		int offset1 = 0;
		int offset2 = 0;
		if(seqType == 0){
			offset1 = -2;
			offset2 = -1;
		}else if(seqType == 1){
			offset1 = -1;
			offset2 = 1;
		}else if(seqType == 2){
			offset1 = 1;
			offset2 = 2;
		}
		int p1 = 0;
		int p2 = 0;
		// Uses the same offset search as seq3 but only marks the two pieces instead of removing
		// them.
		for(int i = m_handCount - 1 ; i >= 0 ; i--){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];	
			if(checkP.m_type != p.m_type){
				continue;
			}
			
			if(p1 == 0 && checkP.m_index + offset1 == p.m_index){
				p1 = m_hand[i];
				p.setStatus(1);
				count++;
				continue;
			}
			if(p2 == 0 && checkP.m_index + offset2 == p.m_index){
				p2 = m_hand[i];
				p.setStatus(1);
				count++;
			}
			
			if(count >= 2){
				break;
			}
		}
	}
	
	//AI : 指定の形でチーできるか
	public boolean canSetSeq3PieceUp(int piece, int seqType){
		MahjongPiece checkP = m_objectManager.m_objectArray[piece-1];
		
		int count = 0;
		int offset1 = 0;
		int offset2 = 0;
		if(seqType == 0){
			offset1 = -2;
			offset2 = -1;
		}else if(seqType == 1){
			offset1 = -1;
			offset2 = 1;
		}else if(seqType == 2){
			offset1 = 1;
			offset2 = 2;
		}
		int p1 = 0;
		int p2 = 0;
		for(int i = m_handCount - 1 ; i >= 0 ; i--){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i]-1];	
			if(checkP.m_type != p.m_type){
				continue;
			}
			
			if(p1 == 0 && checkP.m_index + offset1 == p.m_index){
				p1 = m_hand[i];
				count++;
				continue;
			}
			if(p2 == 0 && checkP.m_index + offset2 == p.m_index){
				p2 = m_hand[i];
				count++;
			}
			
			if(count >= 2){
				break;
			}
		}
		
		// True only when both offsets were found.
		return !(p1 <= 0 || p2 <= 0);
	}
	
	
	//待ち牌か
	public boolean hasWinPiece(int piece){
		// Id 0 is never a wait; otherwise the kind is looked up in the current wait list.
		if(piece == 0){
			return false;
		}
		
		MahjongPiece p = m_objectManager.m_objectArray[piece-1];					
		for(int i = 0 ; i < m_winPieceCount ; i++){
			if(p.m_type == m_winPieceType[i] && p.m_index == m_winPieceIndex[i]){
				return true;
			}
		}
					
		return false;
	}
	
	public void checkWinningLv(){
		m_winningResult.checkWinningLv();
	}	

	/**
	 * Called on a paying hand when wHand wins. Amounts in m_outstandingScore have already been
	 * taken from this hand's m_score but not yet given to the winner; once three losses to the
	 * same seat are recorded, the next call pays the holding out before recording the new loss.
	 */
	public void updateOutstandingScore(MahjongHand wHand){
		//3回目で精算
		if(m_outstandingScoreCount[wHand.m_index] == 3){
			wHand.m_score += m_outstandingScore[wHand.m_index];
			m_outstandingScoreCount[wHand.m_index] = 0;
			m_outstandingScore[wHand.m_index] = 0;
		}
		
		//和了者側の未精算分を半分ずつ分ける
		if(wHand.m_outstandingScoreCount[m_index] > 0){
			int score = wHand.m_outstandingScore[m_index] / 2;
			wHand.m_score += (wHand.m_outstandingScore[m_index] - score);
			m_score += score;
			wHand.m_outstandingScore[m_index] = 0;
			wHand.m_outstandingScoreCount[m_index] = 0;
		}
				
		//未精算分の半分を追加
		if(m_outstandingScoreCount[wHand.m_index] > 0){
			int score = (int)(m_outstandingScore[wHand.m_index] * 0.5);
			     
			m_score -= score;
			m_outstandingScore[wHand.m_index] += score;
		}

		// The new loss of win score plus SCORE_BASE goes into the holding, not to the winner yet.
		m_score -= (wHand.m_winningResult.getWinScore() + MahjongWinningResult.SCORE_BASE);
		m_outstandingScoreCount[wHand.m_index]++;
		m_outstandingScore[wHand.m_index] += (wHand.m_winningResult.getWinScore() + MahjongWinningResult.SCORE_BASE);
	}
	
	public void clearOutstandingScore(MahjongHand wHand){
		// Pays the whole held amount to wHand at once and clears it.
		if(m_outstandingScoreCount[wHand.m_index] != 0){
			wHand.m_score += m_outstandingScore[wHand.m_index];
			
			m_outstandingScoreCount[wHand.m_index] = 0;
			m_outstandingScore[wHand.m_index] = 0;
		}	
	}
	
	public void findSeq3PieceType(int piece){
		MahjongPiece checkP = m_objectManager.m_objectArray[piece-1];
		
		if(checkP.m_type == MahjongPiece.TYPE_4){
			return;
		}
		
		int[] seq = new int[5];
		for(int i = 0 ; i < 5 ; i++){
			seq[i] = 0;
		}
		// Same offset window as aiThink3SeqPiece without scoring: the first window found, lowest
		// first, sets m_seqType; nothing is set when no window exists.
		seq[2] = piece;
		for(int i = 0 ; i < m_handCount ; i++){
			MahjongPiece p = m_objectManager.m_objectArray[m_hand[i] - 1];
			if(p.m_type == checkP.m_type){
				int diff = p.m_index - checkP.m_index;
				if(Math.abs(diff) > 2 || diff == 0){
					continue;
				}
				
				seq[diff+2] = 1;
			}
		}
		
		int count = 0;
		for(int i = 0 ; i < 5 ; i++){
			if(seq[i] > 0){
				++count;
			}else{
				count = 0;
			}
			
			if(count >= 3){
				if(i == 2){
					m_seqType = 0;
				}else if(i == 3){
					m_seqType = 1;
				}else{
					m_seqType = 2;
				}
				
				return;
			}
		}
		
		return;
	}
	
	public int getTacticBonus(int tactics, int count, int type){
		int bonus = 0;
		
		// Only the tactic currently held pays. SAME3 gives 8 for three pieces and 5 otherwise; the
		// colour tactics give 8, 5 or 2 for three, two or one pieces, and only for the target type
		// (half colour also for TYPE_4).
		if(tactics != m_tactics){
			return 0;
		}
		
		
		if(m_tactics == TACTICS_SAME3){
			if(count == 3){
				bonus = 8;
			}else{
				bonus = 5;
			}
		}else if(m_tactics == TACTICS_HALF_SAME_COLOR){
			if(type == MahjongPiece.TYPE_4 || type == m_tacticsType){
				if(count == 3){
					bonus = 8;
				}else if(count == 2){
					bonus = 5;
				}else{
					bonus = 2;
				}
			}
		}else if(m_tactics == TACTICS_ALL_SAME_COLOR){
			if(type == m_tacticsType){
				if(count == 3){
					bonus = 8;
				}else if(count == 2){
					bonus = 5;
				}else{
					bonus = 2;
				}
			}
		}
		return bonus;
	}
	
	//組の点数を計算します
	public int calcScoreForGroup(int array[], int count){
		int score;
		int tacticBonus = 0;
		
		// Three pieces score 90, and a run whose array[0] has index 1, 4 or 7 gets 5 more from
		// level 3 up.
		if(count == 3){
			MahjongPiece p1 = m_objectManager.m_objectArray[array[0] - 1];
			MahjongPiece p2 = m_objectManager.m_objectArray[array[1] - 1];
			
			tacticBonus += getTacticBonus(TACTICS_HALF_SAME_COLOR, count, p1.m_type);
			tacticBonus += getTacticBonus(TACTICS_ALL_SAME_COLOR, count, p1.m_type);
			
			if(p1.m_index == p2.m_index){
				tacticBonus += getTacticBonus(TACTICS_SAME3, count, p1.m_type);
				
				score = tacticBonus + 90;
			}else{
				int bonus = 0;
				if(m_aiLevel >= 3 && (p1.m_index == 1 || p1.m_index == 4 || p1.m_index == 7)){				
					bonus = 5;
				}
				
				score = bonus + 90 + tacticBonus;
			}
		}else if(count == 2){
			MahjongPiece p1 = m_objectManager.m_objectArray[array[0] - 1];
			MahjongPiece p2 = m_objectManager.m_objectArray[array[1] - 1];
			
			tacticBonus += getTacticBonus(TACTICS_HALF_SAME_COLOR, count, p1.m_type);
			tacticBonus += getTacticBonus(TACTICS_ALL_SAME_COLOR, count, p1.m_type);
			
			if(p1.m_index == p2.m_index){
				tacticBonus += getTacticBonus(TACTICS_SAME3, count, p1.m_type);
				
				score = tacticBonus + 44;
			}else{
				int bonus = 0;
				if(p1.m_index + 1 == p2.m_index && p1.m_index != 1 && p2.m_index != 9){
					bonus = 4;
				}
				
				score = bonus + 40 + tacticBonus;
			}
		}else{
			MahjongPiece p1 = m_objectManager.m_objectArray[array[0] - 1];
			
			tacticBonus += getTacticBonus(TACTICS_HALF_SAME_COLOR, count, p1.m_type);
			tacticBonus += getTacticBonus(TACTICS_ALL_SAME_COLOR, count, p1.m_type);
			
			// One piece scores its getSinglePieceValue.
			score = getSinglePieceValue(p1.m_type, p1.m_index) + tacticBonus;
		}
		
		return score;
	}
	
	public int getSinglePieceValue(int type, int index){
		// TYPE_4 pieces score 5; others 10 minus the distance from 5, so 5 scores 10 and 1 or 9
		// score 6.
		if(type == MahjongPiece.TYPE_4){
			return 5;
		}
		
		return (10 - Math.abs(5-index));
	}
	
	//指定の牌を捨てた場合の待ち牌を求める
	public void updateWinPiece(int piece){
		// Simulates throwing piece: a concealed piece is swapped out for the drawn piece, the
		// search runs, then the hand is restored and resorted. The waits found stay in the wait
		// list and describe the hand after that discard.
		if(piece != m_getPiece){
			removePiece(piece);
			if(m_getPiece > 0){
				addPiece(m_getPiece);
			}
		}
		
		findWinPiece();
		
		//手牌を元に戻す
		if(piece != m_getPiece){
			if(m_getPiece > 0){
				removePiece(m_getPiece);
			}
			addPiece(piece);
		}
		
		sort();
	}
}
