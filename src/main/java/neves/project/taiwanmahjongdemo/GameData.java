package neves.project.taiwanmahjongdemo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's saved progress. A first run starts at level 1 with everything else 0.
 */
public class GameData {
	private static final String PREFS_NAME = "userdata";

	public int m_money = 0;
	/**
	 * Demo wait left, in ms, before Start works again.
	 */
	public long m_demoTimer = 0;
	public int m_level = 1;
	public int m_exp = 0;
	public int m_ballCount = 0;

	private SharedPreferences m_prefs;

	public GameData(Context c) {
		m_prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void loadUserData() {
		m_money = m_prefs.getInt("money", 0);
		m_demoTimer = m_prefs.getLong("demoTimer", 0);
		m_level = m_prefs.getInt("level", 1);
		m_exp = m_prefs.getInt("exp", 0);
		m_ballCount = m_prefs.getInt("ballCount", 0);
	}

	public void saveUserData() {
		m_prefs.edit()
			.putInt("money", m_money)
			.putLong("demoTimer", m_demoTimer)
			.putInt("level", m_level)
			.putInt("exp", m_exp)
			.putInt("ballCount", m_ballCount)
			.commit();
	}
}
