package neves.project.taiwanmahjongdemo;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Links the activity, the game and the three screens: main menu, help and the game screen.
 */
public class GameInterface {
	public Activity m_activity;
	public Game m_game;
	public UIMainMenu m_uiMainMenu;
	public UIHelp m_uiHelp;
	public GameMain m_gameMain;
	public LinearLayout m_ad = null;

	/**
	 * The screen hideAll took down, shown again by unpause.
	 */
	private View m_hiddenScreen = null;

	/**
	 * Offers the key to the visible screen. Help's Back shows the menu, so the menu is asked only
	 * when help did not take the key.
	 */
	public boolean doKeyDown(int keyCode, KeyEvent event) {
		if (m_uiHelp.doKeyDown(keyCode, event)) {
			return true;
		}
		if (m_uiMainMenu.doKeyDown(keyCode, event)) {
			return true;
		}
		if (m_gameMain.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
			m_activity.showDialog(Game.BACK_MAIN_MENU_DIALOG_ID);
			return true;
		}
		return false;
	}

	public void unpause() {
		if (m_hiddenScreen != null) {
			m_hiddenScreen.setVisibility(View.VISIBLE);
			m_hiddenScreen = null;
		}
		m_uiMainMenu.unpause();
		m_uiHelp.unpause();
		m_gameMain.unpause();
	}

	/**
	 * Hiding a screen stops its redraw loop.
	 */
	public void hideAll() {
		View[] screens = { m_uiMainMenu, m_uiHelp, m_gameMain };
		for (View v : screens) {
			if (v.getVisibility() == View.VISIBLE) {
				m_hiddenScreen = v;
				v.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void free() {
		m_uiMainMenu.free();
		m_uiHelp.free();
	}
}
