/*
 * Holds the frames of one animation loaded from a typed-array resource and picks which frame to
 * show from the time accumulated by process(). Callers call init before any draw or hit test, then
 * feed elapsed time through process; each draw and isTouched derive the current frame from that
 * total. Position and scale are stored in fields for isTouched, while the draw methods also take
 * position and size as arguments. Sizes are converted by 160 divided by the load density, so
 * frames loaded at 240 draw at two thirds of their pixel size when scaled.
 */
package neves.project.taiwanmahjongdemo;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class UIComponentAnimatedGraphics {
	public Bitmap[] m_bitmap=null;
	public int m_count=0;    //一共幾偵	
	public float m_x,m_y;
	private long m_frameDuration = 100;    //每偵多久
	private long m_currDuration = 0;     //到目前為止經過多久
	private RectF m_rect=new RectF(0,0,0,0);
	public float m_scale=1;    //縮放比率
	public int m_density=160;

	public void init(Resources res,int id,int density) {
		TypedArray ani = res.obtainTypedArray(id);
    	m_count=ani.length();
		m_bitmap=new Bitmap[m_count];
		m_density=density;
		for(int i=0;i<m_count;i++) {
			ani.getResourceId(i, 0);
			// Each entry of the typed array is loaded at the given density by the shared resource
			// loader in TaiwanMahjong.
			m_bitmap[i] =TaiwanMahjong.m_componentRes.loadRes(ani,i,density);
		}		
		ani.recycle();
	}

	//把動畫所有偵的圖形都設為Null，以釋出記憶體
	public void free() {
		for(int i=0;i<m_count;i++) {
			m_bitmap[i]=null;
		}		
	}

	public void process(long frameDuration) {
		m_currDuration+=frameDuration;
	}

	public void setXY(float x,float y) {
		m_x=x;
		m_y=y;
	}

	public void setScale(float scale) {
		m_scale=scale;
	}

	public void draw(Canvas c, Paint lPaint,float topX,float topY,float scale) {
		// The frame index is the elapsed time in whole frame periods, wrapped by the frame count;
		// for example 350 ms elapsed with 100 ms frames and 3 frames gives 3 % 3 = frame 0.
		int useIndex = (int) ((m_currDuration / m_frameDuration) % m_count);
		if (scale!=1) {
			// Width becomes pixels times scale times 160 over density, e.g. a 90 px frame at scale
			// 2 and density 240 becomes 90*2*160/240 = 120.
			float w=m_bitmap[useIndex].getWidth()*scale*160f/m_density;
			float h=m_bitmap[useIndex].getHeight()*scale*160f/m_density;
			m_rect.set(m_x-topX,m_y-topY,m_x-topX+w,m_y-topY+h);
			c.drawBitmap(m_bitmap[useIndex], null, m_rect,lPaint);	
		}
		else
			c.drawBitmap(m_bitmap[useIndex], m_x-topX, m_y-topY,lPaint);
	}

	//可以自由調整所有資料大小
	public void draw(Canvas c, float x1,float y1,float x2,float y2, Paint lPaint,boolean scale) {
		if (m_count==0) return;
		int useIndex = (int) ((m_currDuration / m_frameDuration) % m_count);
		if (scale) {
			m_rect.set(x1, y1, x2, y2);
			c.drawBitmap(m_bitmap[useIndex], null, m_rect,lPaint);	
		}
		else
			c.drawBitmap(m_bitmap[useIndex], x1, y1, lPaint);
	}

	//判斷座標是否觸摸到圖形有顯示的部分
	public boolean isTouched(float x,float y) {
		int useIndex = (int) ((m_currDuration / m_frameDuration) % m_count);
		float w=m_bitmap[useIndex].getWidth()*m_scale*160f/m_density;
		float h=m_bitmap[useIndex].getHeight()*m_scale*160f/m_density;
		
		if (x<m_x||x>=(m_x+w)||y<m_y||y>=(m_y+h)) return false;
		
		boolean touched=false;
		float _x,_y;
		// Maps the screen point back to bitmap pixel coordinates by undoing the density and scale
		// conversion used for w and h.
		_x=(x-m_x)*m_density/160f/m_scale;
		_y=(y-m_y)*m_density/160f/m_scale;
		try {
			// getPixel throws IllegalArgumentException for coordinates outside the bitmap; the
			// catch leaves touched false. A pixel with alpha 0 counts as not touched.
			int c=m_bitmap[useIndex].getPixel((int)_x,(int)_y);            
			int alpha=Color.alpha(c);
			touched=(alpha>0);
		} catch (IllegalArgumentException ex) {
			
		};
		return touched;
	}
}
