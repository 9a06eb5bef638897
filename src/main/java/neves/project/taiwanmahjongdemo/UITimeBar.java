/*
 * Draws a horizontal time bar: an animated background with a foreground drawable wrapped in a
 * ClipDrawable, which shows only part of its width from the left. The visible share is set through
 * setLevel. initGraphics must run before setLevel or doDraw.
 */
package neves.project.taiwanmahjongdemo;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

public class UITimeBar {
	
	public UIComponentAnimatedGraphics m_timebarBG = null;
	
	public Drawable m_timeBar = null;
	public ClipDrawable m_clipDrawable = null;
	
	public int m_x;
	public int m_y;

	public void initGraphics(Resources res, int timebarBG_id, int timebar_id){
		m_timebarBG = new UIComponentAnimatedGraphics();
		m_timebarBG.init(res, timebarBG_id, 240);
		m_timeBar = res.getDrawable(timebar_id);
		m_clipDrawable = new ClipDrawable(m_timeBar, Gravity.TOP | Gravity.LEFT, ClipDrawable.HORIZONTAL);
		
	}

	
	public void setPos(int x, int y)
	{
		m_x = x;
		m_y = y;
	}
					
	
	/**
	 * ClipDrawable levels run from 0 to 10000; for example, 5000 shows the left half of the bar.
	 */
	public void setLevel(int lv)
	{

		m_clipDrawable.setLevel(lv);	
	}
	
	public void doDraw(Canvas canvas, int width, int height, Paint lPaint)
	{

		m_timebarBG.draw(canvas, m_x, m_y, 0, 0, lPaint, false);
		
		// The bounds come from the bar's intrinsic size at m_x and m_y, so the bar is drawn at its
		// natural size.
		m_clipDrawable.setBounds(m_x, m_y, m_x + m_timeBar.getIntrinsicWidth(), m_y + m_timeBar.getIntrinsicHeight());
		
		// Draw it to the canvas.
		m_clipDrawable.draw(canvas);
	}
}
