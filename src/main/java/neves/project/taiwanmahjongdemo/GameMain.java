package neves.project.taiwanmahjongdemo;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The game screen. While visible it runs the game and redraws it on a timer through
 * RefreshHandler, as the main menu does.
 */
public class GameMain extends View {
	public static long m_frameDuration = 5;
	public Game m_game;
	public GameInterface m_gameInterface;

	private RefreshHandler mRedrawHandler = new RefreshHandler();

	public GameMain(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void Show() {
		setVisibility(VISIBLE);
		mRedrawHandler.sleep(m_frameDuration);
	}

	public void unpause() {
		if (getVisibility() == VISIBLE) {
			mRedrawHandler.sleep(m_frameDuration);
		}
	}

	/**
	 * Hiding stops the loop. The game's graphics stay, since the activity owns them.
	 */
	public void Hide() {
		setVisibility(INVISIBLE);
	}

	public void update() {
		if (getVisibility() == VISIBLE) {
			mRedrawHandler.sleep(m_frameDuration);
			m_game.doProcess(getWidth(), getHeight());
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		m_game.doDraw(canvas, getWidth(), getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return m_game.doTouch(event);
	}

	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			update();
			invalidate();
		}

		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};
}
