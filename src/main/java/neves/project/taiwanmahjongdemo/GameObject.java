package neves.project.taiwanmahjongdemo;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A drawable object of the game table. Its face and highlight frame are typed arrays loaded at
 * density 240, so a frame is drawn at its pixel size times scale times 160/240.
 */
public class GameObject {
	public Game m_game;
	public int m_index = 0;
	public float m_posX = 0.0f;
	public float m_posY = 0.0f;
	/**
	 * 0 normal, 1 raised (selected).
	 */
	public int m_status = 0;
	/**
	 * Non-zero while highlighted; Game.setPieceHighLight keeps at most one piece highlighted.
	 */
	public int m_highLightStatus = 0;

	public UIComponentAnimatedGraphics m_graphics = null;
	public UIComponentAnimatedGraphics m_highlight = null;

	/**
	 * Runs inside Game's constructor, before any resource exists, so it loads nothing.
	 */
	public void init(Game game) {
		m_game = game;
		m_posX = 0.0f;
		m_posY = 0.0f;
		m_status = 0;
		m_highLightStatus = 0;
	}

	/**
	 * Replaces the face and the highlight frame with the given typed arrays.
	 */
	public void initGraphics(Resources res, int faceId, int highlightId) {
		m_graphics = new UIComponentAnimatedGraphics();
		m_graphics.init(res, faceId, 240);
		m_highlight = new UIComponentAnimatedGraphics();
		m_highlight.init(res, highlightId, 240);
	}

	public void setPos(float x, float y) {
		m_posX = x;
		m_posY = y;
	}

	public void setStatus(int status) {
		m_status = status;
	}

	public void doDraw(Canvas canvas, int width, int height, Paint paint, float camX, float camY, float scale) {
		if (m_graphics == null) {
			return;
		}
		drawFrame(canvas, m_graphics, paint, camX, camY, scale);
		if (m_highLightStatus != 0) {
			drawFrame(canvas, m_highlight, paint, camX, camY, scale);
		}
	}

	private void drawFrame(Canvas canvas, UIComponentAnimatedGraphics g, Paint paint, float camX, float camY, float scale) {
		if (g.m_count == 0) {
			return;
		}
		float w = g.m_bitmap[0].getWidth() * scale * 160f / g.m_density;
		float h = g.m_bitmap[0].getHeight() * scale * 160f / g.m_density;
		g.draw(canvas, m_posX - camX, m_posY - camY, m_posX - camX + w, m_posY - camY + h, paint, true);
	}

	public boolean isTouched(float x, float y) {
		if (m_graphics == null || m_graphics.m_count == 0) {
			return false;
		}
		float w = m_graphics.m_bitmap[0].getWidth() * 160f / m_graphics.m_density;
		float h = m_graphics.m_bitmap[0].getHeight() * 160f / m_graphics.m_density;
		return x >= m_posX && x <= m_posX + w && y >= m_posY && y <= m_posY + h;
	}

	public void doProcess(long deltaTime) {
		if (m_graphics != null) {
			m_graphics.process(deltaTime);
		}
	}
}
