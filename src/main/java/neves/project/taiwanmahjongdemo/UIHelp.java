/*
 * Shows a paged help screen as a View drawn over a background, a help panel, the current help page
 * image and next and previous buttons. Show starts a redraw loop in which RefreshHandler calls
 * update, which reposts itself while the view is visible, and then invalidates the view. Touch
 * events go to both buttons; a click moves m_currPage and loadNewPage frees the pages already
 * loaded before loading the new one. Graphics are loaded lazily with m_bg as the loaded flag, and
 * Hide frees them and clears that flag.
 */
package neves.project.taiwanmahjongdemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class UIHelp extends View {
	public static long m_frameDuration = 5;
	public Game m_game;
	public GameInterface m_gameInterface;
	public int m_offsetX = 0;
	private int NEXT_BUTTON_X = 306;
	private int NEXT_BUTTON_Y = 260;
	private int PREV_BUTTON_X = 173;
	private int PREV_BUTTON_Y = 260;
	public static int NEXT_BUTTON_WIDTH = 53;
	public static int NEXT_BUTTON_HEIGHT = 53;
	public static int PREV_BUTTON_WIDTH = 53;
	public static int PREV_BUTTON_HEIGHT = 53;
	public static int HELP_COUNT=10;

	public UIComponentAnimatedGraphics m_bg = null;
	public UIComponentAnimatedGraphics m_helpBG = null;

	//許多的help
	public UIComponentAnimatedGraphics[] m_help=new UIComponentAnimatedGraphics[HELP_COUNT];
	public UIComponentButton m_btnNext = null;
	public UIComponentButton m_btnPrev = null;
	public int m_currPage=0;

	/**
	 * Drives redraws: each message calls update, which schedules the next message, then
	 * invalidates, giving a redraw about every m_frameDuration ms while visible.
	 */
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			UIHelp.this.update();
			UIHelp.this.invalidate();
		}

		public void sleep(long delayMillis) {
			// Removing pending messages first keeps only one redraw message queued even when sleep
			// is called from several places.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	public void initGraphics() {
		reinitGraphics();
	}

	public void reinitGraphics() {
		// m_bg being null means nothing is loaded; free() sets it back to null so the next Show
		// reloads everything.
		if (m_bg == null) {
			m_bg=new UIComponentAnimatedGraphics();
			m_bg.init(m_game.m_res, R.array.mainBG,240);
			m_helpBG=new UIComponentAnimatedGraphics();
			m_helpBG.init(m_game.m_res, R.array.helpBG,240);
			m_help[0]=new UIComponentAnimatedGraphics();
			m_help[0].init(m_game.m_res, R.array.help1,240);
			m_btnNext = new UIComponentButton();
			m_btnNext.init(NEXT_BUTTON_X+m_offsetX, NEXT_BUTTON_Y, NEXT_BUTTON_WIDTH,NEXT_BUTTON_HEIGHT);
			// The same array is passed for every state, so the button looks the same when pressed.
			m_btnNext.initGraphics(m_game.m_res, R.array.btnnextn,R.array.btnnextn, R.array.btnnextn,R.array.btnnextn);
			m_btnPrev = new UIComponentButton();
			m_btnPrev.init(PREV_BUTTON_X+m_offsetX,PREV_BUTTON_Y, PREV_BUTTON_WIDTH,PREV_BUTTON_HEIGHT);
			m_btnPrev.initGraphics(m_game.m_res, R.array.btnprevn,R.array.btnprevn, R.array.btnprevn,R.array.btnprevn);
		}
	}

	public void free() {
		if (m_bg != null) {
			m_bg.free();
			m_helpBG.free();
			m_btnNext.free();
			m_btnPrev.free();
			// Only the current page needs freeing here, because loadNewPage frees the other pages
			// each time the page changes.
			m_help[m_currPage].free();
			m_bg = null;
		}
	}

	public void init() {
	}

	public UIHelp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void Show() {
		setVisibility(View.VISIBLE);
		mRedrawHandler.sleep(m_frameDuration);
		// The offset is set before initGraphics so the buttons are placed with it, e.g. the next
		// button at 306-30 = 276.
		if (Game.m_displaymetrics.widthPixels<=480) m_offsetX=-30; //這支手機解析度太低，所以左右向中間縮
		if (m_gameInterface.m_ad!=null) m_gameInterface.m_ad.setVisibility(View.INVISIBLE);
		m_currPage=0;
		initGraphics();

	}

	public void unpause() {
		if (getVisibility() == View.VISIBLE) {
			mRedrawHandler.sleep(m_frameDuration);
		}
	}

	public void Hide() {
		setVisibility(View.INVISIBLE);
		free();
	}

	public void update() {
		if (getVisibility() == View.VISIBLE) {
			mRedrawHandler.sleep(m_frameDuration);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();
		int h = getHeight();
		Paint mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setARGB(255, 0, 0, 0);


		new RectF(0, 0, 0, 0);

		// With scale false each layer is drawn at natural size starting at m_offsetX, and w and h
		// are unused.
		m_bg.draw(canvas, m_offsetX+0,0,w,h, mLinePaint,false);
		m_helpBG.draw(canvas, m_offsetX+0,0,w,h, mLinePaint,false);
		m_help[m_currPage].draw(canvas, m_offsetX+0,0,w,h, mLinePaint,false);
		// The next button is hidden on the last page and the previous button on the first.
		if (m_currPage+1<HELP_COUNT) m_btnNext.draw(canvas, mLinePaint);
		if (m_currPage>0) m_btnPrev.draw(canvas, mLinePaint);

	}

	public boolean doKeyDown(int keyCode, KeyEvent event) {
		if (getVisibility() == View.VISIBLE) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Hide();
				m_gameInterface.m_uiMainMenu.Show();
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both buttons receive every event; the next button is checked first, so if both report a
		// click only the next one acts.
		m_btnNext.doMouseEvent(event);
		m_btnPrev.doMouseEvent(event);
		
		if (m_btnNext.isClicked()) {
			if (m_currPage+1<HELP_COUNT) {
				m_currPage++;
				loadNewPage();
			}
		}
		else if (m_btnPrev.isClicked()) {
			if (m_currPage>0) {
				m_currPage--;
				loadNewPage();
			}
		}
		
		return true;
	}
	
	public void loadNewPage() {
		for(int i=0;i<HELP_COUNT;i++) if (m_help[i]!=null) m_help[i].free();
		TaiwanMahjong.m_componentRes.free();
		m_help[m_currPage]=new UIComponentAnimatedGraphics();
		// The page's array id is taken as help1 plus the page index, so page 2 uses help1+2.
		m_help[m_currPage].init(m_game.m_res, R.array.help1+m_currPage,240);
	}

}
