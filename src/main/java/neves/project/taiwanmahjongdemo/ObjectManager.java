/*
 * Owns the full 144-tile set and a shuffled draw pile of tile ids. init builds every tile, assigns
 * types, ranks and images in a fixed order, fills the pile and shuffles it. randomPiece then pops
 * ids from the end of the pile. Touch lookup, per-frame processing and status resets all walk the
 * same array.
 */
package neves.project.taiwanmahjongdemo;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ObjectManager {
	/**
	 * 144 tiles: 3 types × 9 ranks × 4 copies, plus 7 type-4 ranks × 4, plus 8 single type-5
	 * tiles.
	 */
	public static final int OBJECT_COUNT = 144;
	public Game m_game;
	public float m_topX = 0.0f;
	public float m_topY = 0.0f;
	public MahjongPiece[] m_objectArray = new MahjongPiece[OBJECT_COUNT];
	
	/**
	 * Stores 1-based ids (array index + 1), so 0 can mean "pile empty" in randomPiece; the top of
	 * the pile is at m_stackCount-1.
	 */
	public int[] m_stack = new int[OBJECT_COUNT];
	public int m_stackCount;
	
	public void init(Game game) {
		m_game = game;
		m_topX = 0.0f;
		m_topY = 0.0f;
		
		initObjectArray();
	}

	public void initObjectArray() {
		for (int i=0; i<OBJECT_COUNT; i++) {
			m_objectArray[i] = new MahjongPiece();
			m_objectArray[i].init(m_game);
		}
		// Array layout: 0-35 type 1, 36-71 type 2, 72-107 type 3, 108-135 type 4, 136-143 type 5.
		int idx = 0;
		//type1
		for (int j=1; j<=9; j++){
			for (int i=0; i<4; i++) {
				m_objectArray[idx].initMahjong( MahjongPiece.TYPE_1, j );//将1-9置于type1上 
				m_objectArray[idx].initGraphics(m_game.m_res, R.array.mjt1r+(j-1), R.array.piecehigh);//将图片跟刚才放入的数字对应起来 
				idx++;
			}
		}
		//type2
		for (int j=1; j<=9; j++){
			for (int i=0; i<4; i++) {
				m_objectArray[idx].initMahjong( MahjongPiece.TYPE_2, j );
				m_objectArray[idx].initGraphics(m_game.m_res, R.array.mjw1+(j-1), R.array.piecehigh);
				idx++;
			}
		}		
		//type3
		for (int j=1; j<=9; j++){
			for (int i=0; i<4; i++) {
				m_objectArray[idx].initMahjong( MahjongPiece.TYPE_3, j );
				m_objectArray[idx].initGraphics(m_game.m_res, R.array.mjs1+(j-1), R.array.piecehigh);
				idx++;
			}
		}	
		//type4
		for (int j=1; j<=4; j++){
			for (int i=0; i<4; i++) {
				m_objectArray[idx].initMahjong( MahjongPiece.TYPE_4, j );
				m_objectArray[idx].initGraphics(m_game.m_res, R.array.mjf1+(j-1), R.array.piecehigh);
				idx++;
			}
		}
		//type4
		for (int j=5; j<=7; j++){
			for (int i=0; i<4; i++) {
				m_objectArray[idx].initMahjong( MahjongPiece.TYPE_4, j );
				// Relies on consecutive array ids: j=5 gives mjd1 and j=7 gives mjd1+2.
				m_objectArray[idx].initGraphics(m_game.m_res, R.array.mjd1+(j-1)-4, R.array.piecehigh);
				idx++;
			}
		}		
		//type5
		for (int j=1; j<=8; j++){
			m_objectArray[idx].initMahjong( MahjongPiece.TYPE_5, j );
			m_objectArray[idx].initGraphics(m_game.m_res, R.array.mjh1+(j-1), R.array.piecehigh);
			idx++;
		}
		
		for (int k=0; k < OBJECT_COUNT ; k++) {
			m_stack[k] = k+1;
		}
		
		shuffle();
	}	
	
	public void shuffle() {
		// Setting the count back to full returns all 144 ids to the pile; tiles already drawn keep
		// the status randomPiece gave them.
		m_stackCount = OBJECT_COUNT;
		for (int idx=0; idx<m_stackCount; idx++) {
			// Each position is swapped with a random position anywhere in the whole pile.
			int randIndex = Game.m_random.nextInt(m_stackCount);
			int tmp = m_stack[randIndex];
			m_stack[randIndex] = m_stack[idx];
			m_stack[idx] = tmp;
		}
	}
	
	public int randomPiece() {
		// Returns 0 when the pile is empty, which is never a valid id.
		if (m_stackCount <= 0) {
			return 0;
		}
		// With 144 left this returns m_stack[143] and sets status 0 on tile m_objectArray[id-1].
		int result = m_stack[m_stackCount-1];
		m_objectArray[result-1].setStatus( 0 );
		m_stackCount--;
		return result;
	}
		
	public float convertPos(float val) {
		// Scales from a 480 basis to 320, e.g. 240 becomes 160.
		return 320.0f * val / 480.0f;
	}
	
	public void setTopXY(float x, float y) {
		m_topX = x;
		m_topY = y;
	}
	
	public GameObject getObjectByXY(float x, float y ) {
		for (int i=0; i<OBJECT_COUNT; i++) {
			if (m_objectArray[i] == null) {
				continue;
			}		
		// Adding the top offset turns view coordinates into tile coordinates. The first match in
		// array order wins, so where tiles overlap, the lower index is returned.
		if ( m_objectArray[i].isTouched(m_topX+x, m_topY+y) ) {			
				return m_objectArray[i];
			}
		}
		return null;
	}
	
	public void doDraw(Canvas canvas, int tileWidth, int tileHeight, Paint paint) {
		for (int i = 0; i < OBJECT_COUNT; i++) {
			if (m_objectArray[i] == null) {
				continue;
			}
		}
	}
	
	public void doProcess(int tileWidth, int tileHeight, long deltaTime) {
		for (int i = 0; i < OBJECT_COUNT; i++) {
			if (m_objectArray[i] == null) {
				continue;
			}
			m_objectArray[i].doProcess(deltaTime);
		}
	}
	
	public void resetStatus() {
		for (int i = 0; i < OBJECT_COUNT; i++) {
			if (m_objectArray[i] == null) {
				continue;
			}
			// Only tiles with status 1 are set back to 0; other statuses are left alone.
			if (m_objectArray[i].m_status == 1) {
				m_objectArray[i].setStatus(0);
			}
		}
	}
}
