/*
 * Holds an Android sound pool limited to four concurrent streams on the music stream, plus two
 * public sound IDs and an on/off flag that callers set directly. free releases the pool, which is
 * built with the object and never rebuilt, so free belongs at teardown.
 */
package neves.project.taiwanmahjongdemo;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

//=========================================================================================
public class SoundManager 
{
    private SoundPool m_soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    public int m_singlePieceID = 0;
    public int m_multiPieceID = 0;
    public boolean m_soundFlag = false;

//-----------------------------------------------------------------------------
    void init(Context context)
    {
    }

//-----------------------------------------------------------------------------
    void play(int soundID)
    {
    }

//-----------------------------------------------------------------------------
    public void free()
    {
        // Once released, the pool cannot load or play sounds again.
        if (m_soundPool != null)
        {
            m_soundPool.release();
        }        
    }
    
// END CLASS
}
//=========================================================================================
