/*
 * A single mahjong tile that stores a type (TYPE_1 to TYPE_5) and a rank in the inherited m_index.
 * It draws itself by letting the parent draw first, then writing a black text label centred on the
 * tile. The label is the rank followed by a per-type resource string, except for TYPE_4, which
 * uses a per-rank string. It also answers rectangular hit tests.
 */
package neves.project.taiwanmahjongdemo;

import android.graphics.Canvas;
import android.graphics.Paint;

public class MahjongPiece extends GameObject {
	/**
	 * Holds one of the TYPE_ constants and picks the label branch in doDraw; any other value draws
	 * an empty label.
	 */
	public int m_type;
	public int m_ownerIndex = 0; 
	
	public static int TYPE_1 = 1;
	public static int TYPE_2 = 2;
	public static int TYPE_3 = 3;
	public static int TYPE_4 = 4;
	public static int TYPE_5 = 5;
		
	public static int TYPE_COUNT = 5; 
	
	public static int PIECE_WIDTH = 24;
	public static int PIECE_HEIGHT = 33;	
	/**
	 * The touch area is twice PIECE_HEIGHT tall, so taps below the tile's text centre area still
	 * hit this piece.
	 */
	public static int PIECE_DETECT_HEIGHT = 66;

	
	
	/**
	 * The rank range depends on the type as ObjectManager assigns it: 1-9 for types 1-3, 1-7 for
	 * type 4 and 1-8 for type 5.
	 */
	public void initMahjong(int type, int index) {
		m_type = type; 
		m_index = index;
	}

	
	@Override
	public void doDraw(Canvas canvas, int width, int height, Paint paint, float camX, float camY, float scale) {
		super.doDraw(canvas, width, height, paint, camX, camY, scale);
		paint.setARGB(0xFF, 0x0, 0x0, 0x0);//画笔颜色设置为黑色  
		paint.setTextAlign(Paint.Align.CENTER);
		
		// For example, type 2 with rank 3 gives "3" followed by type2_str.
		String tmpStr="";
		if( m_type == TYPE_1 ){
			tmpStr = tmpStr + Integer.toString(m_index);
			tmpStr = tmpStr + (String) m_game.m_res.getText(R.string.type1_str);
		}else if( m_type == TYPE_2 ){
			tmpStr = tmpStr + Integer.toString(m_index);
			tmpStr = tmpStr + (String) m_game.m_res.getText(R.string.type2_str);
		}else if( m_type == TYPE_3 ){
			tmpStr = tmpStr + Integer.toString(m_index);
			tmpStr = tmpStr + (String) m_game.m_res.getText(R.string.type3_str);
		}else if( m_type == TYPE_4 ){
			// Relies on the TYPE_4 string ids being consecutive: m_index 1 maps to type4_str1 and
			// 7 to type4_str1+6.
			tmpStr = tmpStr + (String) m_game.m_res.getText(R.string.type4_str1+m_index-1);
		}else if( m_type == TYPE_5 ){
			tmpStr = tmpStr + Integer.toString(m_index);
			tmpStr = tmpStr + (String) m_game.m_res.getText(R.string.type5_str);
		}		
		// The x and y are the tile's screen-relative corner plus half its scaled size; x is
		// centred by Align.CENTER, and y is the text baseline.
		canvas.drawText(tmpStr, m_posX - camX + PIECE_WIDTH * scale / 2, m_posY - camY + PIECE_HEIGHT * scale / 2, paint);
	}
	
	@Override
	public boolean isTouched(float posX, float posY) {
		// The test uses unscaled sizes and inclusive edges, so with m_posX 100 any x from 100 to
		// 124 hits.
		if ((posX >= m_posX) && (posX <= m_posX + PIECE_WIDTH) && (posY >= m_posY) && (posY <= m_posY + PIECE_DETECT_HEIGHT)) {
			return true;
		}
		return false;
	}	
}
