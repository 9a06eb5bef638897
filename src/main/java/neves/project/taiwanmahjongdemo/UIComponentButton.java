/*
 * Implements a touch button whose look comes from up to five animated graphics chosen by the
 * current state. doMouseEvent turns touch events into state changes through mouseDown, mouseUp,
 * mouseDownMove and mouseNormal, and records a click in m_button_state for isClicked to report.
 * Normal buttons click when released while still pressed; checkbox buttons toggle between down and
 * normal on each touch down. Callers call init and initGraphics before draw, and read isClicked
 * right after passing an event in, since normal buttons clear the click at the start of the next
 * event.
 */
package neves.project.taiwanmahjongdemo;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

public class UIComponentButton {
	public int m_type=TYPE_NORMAL;
	public int m_state=0;
	private int m_lastState=0;
	private int m_button_state=0;
	public static final int BUTTON_NORMAL=0;
	public static final int BUTTON_OVER=1;
	public static final int BUTTON_DOWN=2;
	public static final int BUTTON_DISABLE=3;
	public static final int BUTTON_PRESSED=4;
	public static final int TYPE_NORMAL=1;
	public static final int TYPE_CHECKBOX=2;
	public static final int BUTTON_STATE_CLICK=1;
	private int m_x=0,m_y=0,m_width=0,m_height=0;
	private String m_name;

	//0 normal
	//1 mouse over
	protected UIComponentAnimatedGraphics m_graphics[]=new UIComponentAnimatedGraphics[5];
	
	public void init(int x,int y,int width,int height) {
		m_x=x;
		m_y=y;
		m_width=width;
		m_height=height;
	}
	
	public void setType(int t) {
		m_type=t;
	}
	
	/**
	 * Only ids greater than 0 create graphics; the down id also fills the pressed slot, and
	 * unfilled slots stay null.
	 */
	public void initGraphics(Resources res,int normalID,int overID,int downID,int disableID) {
		for(int i=0;i<5;i++) m_graphics[i]=null;
		if (normalID>0) {
			m_graphics[BUTTON_NORMAL]=new UIComponentAnimatedGraphics();
			m_graphics[BUTTON_NORMAL].init(res,normalID,240);			
		}
		
		if (overID>0) {
			m_graphics[BUTTON_OVER]=new UIComponentAnimatedGraphics();
			m_graphics[BUTTON_OVER].init(res,overID,240);
		}
		
		if (downID>0) {
			m_graphics[BUTTON_DOWN]=new UIComponentAnimatedGraphics();
			m_graphics[BUTTON_DOWN].init(res,downID,240);

			//同時設定下壓按鈕
			m_graphics[BUTTON_PRESSED]=new UIComponentAnimatedGraphics();
			m_graphics[BUTTON_PRESSED].init(res,downID,240);
		}
		
		if (disableID>0) {
			m_graphics[BUTTON_DISABLE]=new UIComponentAnimatedGraphics();
			m_graphics[BUTTON_DISABLE].init(res, disableID,240);
		}
	}
	
	public void free() {
		for(int i=0;i<5;i++) if (m_graphics[i]!=null) m_graphics[i].free();
	}
	
	public void setName(String n) {
		m_name=n;
	}
	
	public void draw(Canvas c,Paint lPaint) {
		UIComponentAnimatedGraphics useGraphics;
		// A state with no graphics falls back to the normal graphics, which therefore must be
		// loaded.
		if (m_graphics[m_state]==null) useGraphics=m_graphics[BUTTON_NORMAL];
		else useGraphics=m_graphics[m_state];
		// With scale false only the top-left corner is used, so the frame is drawn at its natural
		// bitmap size.
		useGraphics.draw(c,m_x,m_y,m_x+m_width-1,m_y+m_height-1, lPaint,false);
		lPaint.setARGB(255,0,0,0);
		lPaint.setTextAlign(Paint.Align.CENTER);
		// The label is centred horizontally, with the baseline 5 pixels below the vertical centre.
		if (m_name!=null) c.drawText(m_name,0,m_name.length(),m_x+m_width/2,m_y+m_height/2+5,lPaint);
	}
	
	public boolean detect(int x,int y) {
		// Both edges count as inside, so the hit area is one pixel wider and taller than width and
		// height.
		return (x>=m_x)&&(x<=m_x+m_width)&&(y>=m_y)&&(y<=m_y+m_height);
	}
	
	public void doMouseEvent(MotionEvent event) {
		// Clearing here means a click from one event is reported only until the next event reaches
		// this button.
		if (m_type==TYPE_NORMAL) m_button_state=0;
		
		// A disabled button ignores all events until enable() is called.
		if (m_state==BUTTON_DISABLE) return;
		
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			if (detect((int)event.getX(),(int)event.getY())) {
				if (m_type==TYPE_NORMAL) mouseDown();
				else if (m_type==TYPE_CHECKBOX) {
					// A touch on a checkbox that is already down switches it off; otherwise it
					// switches on and m_button_state becomes 1.
					if (m_state==BUTTON_DOWN) {
						//要觸發開關
						mouseUp();
						m_button_state=0;
					}
					else {
						mouseDown();
						m_button_state=1;
					}
				}
			}
		}
		else if (event.getAction()==MotionEvent.ACTION_UP) {
			if (m_type==TYPE_NORMAL) {
				// A click counts only if the finger is released while the button is still down;
				// dragging off calls mouseNormal, which cancels it.
				if (m_state==BUTTON_DOWN) {
					mouseUp();
					m_button_state=BUTTON_STATE_CLICK;
				}
				else {
					mouseUp();
				}
			}
		}
		else if (event.getAction()==MotionEvent.ACTION_MOVE) {
			if (m_type==TYPE_NORMAL) {
				if (detect((int)event.getX(),(int)event.getY())) mouseDownMove();
				else mouseNormal();
			}
		}
	}
	
	public void disable() {
		m_state=BUTTON_DISABLE;
	}
	
	public void enable() {
		// Only a disabled button is returned to normal, so enable does not clear a pressed or
		// checked state.
		if (m_state==BUTTON_DISABLE) m_state=BUTTON_NORMAL;
	}
	
	public boolean isClicked() {
		return (m_button_state==BUTTON_STATE_CLICK);
	}
	
	public void mouseDown() {
		m_state=BUTTON_DOWN;
		m_lastState=BUTTON_DOWN;
	}
	
	public void mouseUp() {
		m_state=BUTTON_NORMAL;
		m_lastState=BUTTON_NORMAL;
		m_button_state=0;
	}
	
	public void mouseDownMove() {
		// mouseNormal does not change m_lastState, so sliding back onto a button still held
		// restores the down state.
		if (m_lastState==BUTTON_DOWN) m_state=BUTTON_DOWN;			
	}
	
	public void mouseNormal() {
		m_state=BUTTON_NORMAL;
	}

}
