/*
 * Draws the game's main menu screen and turns touches on it into actions. The screen shows a
 * background, title art, the player's money total, the demo time left and a set of buttons. A
 * RefreshHandler posts a delayed message every m_frameDuration ms while the view is visible. Each
 * message calls update(), which reschedules the next message and advances the demo timer, and then
 * invalidate() triggers onDraw. The start and help buttons play a view animation and store the
 * chosen action in m_action, which onAnimationEnd applies by hiding the menu and showing the next
 * screen. m_gameInterface and m_game must be set and initGraphics called before the view is drawn
 * or touched, because onDraw and onTouchEvent use the components without null checks.
 */
package neves.project.taiwanmahjongdemo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.papaya.social.PPYSocial;

import net.iharder.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UIMainMenu extends View implements Animation.AnimationListener{
	public static final int ACTION_NEW_GAME = 1;
	public static final int ACTION_RANKING = 2;
	public static final int ACTION_HELP = 3;
	/**
	 * Delay in milliseconds between redraw messages, so the loop runs at most about 200 times a
	 * second.
	 */
	public static long m_frameDuration = 5;
	
	/**
	 * Button positions in canvas pixels. They are read only by initGraphics, so changing them
	 * later does not move buttons that already exist.
	 */
	public static int BUTTON_MORE_GAMES_X = 440 - 60;
	public static int BUTTON_MORE_GAMES_Y =  5;
	
	public static int BUTTON_SCORE_X = 330;
	public static int BUTTON_SCORE_Y =  0;
	
	public static int BUTTON_SCORE2_X = 330;
	public static int BUTTON_SCORE2_Y =  40;
	
	public static int BUTTON_START_X = 340;
	public static int BUTTON_START_Y = 80;
	
	public static int BUTTON_HELP_X =  340;
	public static int BUTTON_HELP_Y = 140;	
	
	public static int BUTTON_BUY_FULL_X =  290;
	public static int BUTTON_BUY_FULL_Y = 200;
	
	public static int BUTTON_EXIT_X =  340;
	public static int BUTTON_EXIT_Y = 260;
	
	/**
	 * Button sizes that pair with the positions above; both score buttons use BUTTON_SCORE_WIDTH
	 * and BUTTON_SCORE_HEIGHT.
	 */
	public static int BUTTON_START_WIDTH = 100;
	public static int BUTTON_START_HEIGHT = 53;
	
	public static int BUTTON_HELP_WIDTH = 100;
	public static int BUTTON_HELP_HEIGHT = 53;
	
	public static int BUTTON_BUY_FULL_WIDTH = 200;
	public static int BUTTON_BUY_FULL_HEIGHT = 53;
	
	public static int BUTTON_EXIT_WIDTH = 100;
	public static int BUTTON_EXIT_HEIGHT = 53;
	
	public static int BUTTON_MORE_GAMES_WIDTH = 100;
	public static int BUTTON_MORE_GAMES_HEIGHT = 40;

	public static int BUTTON_SCORE_WIDTH = 133;
	public static int BUTTON_SCORE_HEIGHT = 40;
	
	public static int BUTTON_WIDTH = 200;
	public static int BUTTON_HEIGHT = 53;
	
	public LinearLayout m_ad = null;
	
	public Game m_game;	
	/**
	 * Wall-clock time of the last updateFrameTime call; it stays zero until the first call, which
	 * only records baselines.
	 */
	private long m_lastFrameTime;
	/**
	 * Time of the last saveUserData call, used to limit saves to one every 2 seconds.
	 */
	private long m_lastSaveTime;
		
	public GameInterface m_gameInterface;
	
	/**
	 * True while a transition animation is running; it blocks a second animation from starting
	 * until onAnimationEnd or Show clears it.
	 */
	public boolean m_animFlag = false;

	public UIComponentAnimatedGraphics m_bg = null;	
	public UIComponentAnimatedGraphics m_title = null;
	public UIComponentAnimatedGraphics m_info = null;
	
	public UIComponentButton m_buttonStart = null;		
	public UIComponentButton m_buttonHelp = null;
	public UIComponentButton m_buttonBuyFull = null;
	public UIComponentButton m_buttonExit = null;
	public UIComponentButton m_buttonMoreGames = null;
	public UIComponentButton m_buttonScore = null;
	public UIComponentButton m_buttonScore2 = null;

	/**
	 * Action applied when the animation ends; only ACTION_NEW_GAME and ACTION_HELP have an effect
	 * there.
	 */
	public int m_action = 0; 
	
	private RefreshHandler mRedrawHandler = new RefreshHandler();
			
	public UIMainMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Builds every graphic and button. It must run before free, onDraw or onTouchEvent, since
	 * those dereference these fields directly.
	 */
	public void initGraphics(){
		m_bg = new UIComponentAnimatedGraphics();
		m_bg.init(this.m_gameInterface.m_game.m_res, R.array.titleBG, 240);
		
		m_title = new UIComponentAnimatedGraphics();
		m_title.init(this.m_gameInterface.m_game.m_res, R.array.title, 240);
		
		m_info = new UIComponentAnimatedGraphics();
		m_info.init(this.m_gameInterface.m_game.m_res, R.array.info2, 240);
		
		m_buttonStart = new UIComponentButton();
		m_buttonStart.init(BUTTON_START_X, BUTTON_START_Y, BUTTON_START_WIDTH, BUTTON_START_HEIGHT);
		m_buttonStart.initGraphics(this.m_gameInterface.m_game.m_res, R.array.btnstartn, R.array.btnstartd, R.array.btnstartd, R.array.btnstartdisable);
		
		m_buttonHelp = new UIComponentButton();
		m_buttonHelp.init(BUTTON_HELP_X, BUTTON_HELP_Y, BUTTON_HELP_WIDTH, BUTTON_HELP_HEIGHT);
		m_buttonHelp.initGraphics(this.m_gameInterface.m_game.m_res, R.array.btnhelpn, R.array.btnhelpd, R.array.btnhelpd, R.array.btnhelpn);
		
		m_buttonBuyFull = new UIComponentButton();
		m_buttonBuyFull.init(BUTTON_BUY_FULL_X, BUTTON_BUY_FULL_Y, BUTTON_BUY_FULL_WIDTH, BUTTON_BUY_FULL_HEIGHT);
		m_buttonBuyFull.initGraphics(this.m_gameInterface.m_game.m_res, R.array.btnbuyfulln, R.array.btnbuyfulld, R.array.btnbuyfulld, R.array.btnbuyfulln);

		m_buttonExit = new UIComponentButton();
		m_buttonExit.init(BUTTON_EXIT_X, BUTTON_EXIT_Y, BUTTON_EXIT_WIDTH, BUTTON_EXIT_HEIGHT);
		m_buttonExit.initGraphics(this.m_gameInterface.m_game.m_res, R.array.btnexitn, R.array.btnexitd, R.array.btnexitd, R.array.btnexitn);	

		m_buttonMoreGames = new UIComponentButton();
		m_buttonMoreGames.init(BUTTON_MORE_GAMES_X, BUTTON_MORE_GAMES_Y, BUTTON_MORE_GAMES_WIDTH, BUTTON_MORE_GAMES_HEIGHT);
		m_buttonMoreGames.initGraphics(this.m_gameInterface.m_game.m_res, R.array.moregames, R.array.moregames, R.array.moregames, R.array.moregames);	

		m_buttonScore = new UIComponentButton();
		m_buttonScore.init(BUTTON_SCORE_X, BUTTON_SCORE_Y, BUTTON_SCORE_WIDTH, BUTTON_SCORE_HEIGHT);
		m_buttonScore.initGraphics(this.m_gameInterface.m_game.m_res, R.array.score, R.array.scored, R.array.scored, R.array.score);		

		m_buttonScore2 = new UIComponentButton();
		m_buttonScore2.init(BUTTON_SCORE2_X, BUTTON_SCORE2_Y, BUTTON_SCORE_WIDTH, BUTTON_SCORE_HEIGHT);
		m_buttonScore2.initGraphics(this.m_gameInterface.m_game.m_res, R.array.score2, R.array.score2d, R.array.score2d, R.array.score2);
	}
	
	/**
	 * Releases every component built by initGraphics; calling it before initGraphics throws a
	 * NullPointerException.
	 */
	public void free()
	{
		m_bg.free();
		m_title.free();
		m_info.free();
		m_buttonStart.free();
		m_buttonHelp.free();
		m_buttonBuyFull.free();
		m_buttonExit.free();	
		m_buttonScore.free();
		m_buttonScore2.free();
		m_buttonMoreGames.free();
	}


	/**
	 * Starts the refresh loop and clears m_animFlag, so a menu shown again after a transition
	 * accepts clicks. Any exception while showing the ad layout is caught here.
	 */
	public void Show()
	{
		this.setVisibility(VISIBLE);
		mRedrawHandler.sleep(m_frameDuration);
		m_animFlag = false; 
    	try{
    		if(this.m_gameInterface.m_ad != null)
    		{
        		this.m_gameInterface.m_ad.setVisibility(VISIBLE);
    		}
    	}catch(Exception e)
    	{
    		e.toString();
    	}

	}
	
	/**
	 * Restarts the refresh loop only when visible, so a hidden menu does not start polling.
	 */
	public void unpause()
	{
		if(this.getVisibility() == VISIBLE)
		{
			mRedrawHandler.sleep(m_frameDuration);
		}
	}
	
	/**
	 * Hiding is enough to stop the loop, because the next update() sees INVISIBLE and posts no new
	 * message.
	 */
	public void Hide()
	{
		this.setVisibility(INVISIBLE);
	}

	
    /**
     * Reschedules before it does any work, so the loop keeps running. Once the view is not
     * visible, nothing is rescheduled and the loop ends.
     */
    public void update() {
		if(this.getVisibility() == VISIBLE)
		{
			mRedrawHandler.sleep(m_frameDuration);
			updateFrameTime();
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = this.getWidth();
		int height = this.getHeight();
		int x;
		int y;
	    // A new paint is made for each frame: black, anti-aliased, size 20 and centered, and it is
	    // shared by every draw call below.
	    Paint mLinePaint = new Paint();
	    mLinePaint.setAntiAlias(true);
	    mLinePaint.setARGB(0xff, 0, 0, 0);
	    mLinePaint.setTextSize(20);
	    mLinePaint.setTextAlign(Paint.Align.CENTER);
	    		
		RectF rect = new RectF(0,0,0,0);
		// The background is stretched to the full view size, while the other items sit at fixed
		// pixel offsets.
		m_bg.draw(canvas, 0, 0, width, height, mLinePaint, false);	
		
		m_title.draw(canvas, 60, 60, width, height, mLinePaint, false);
		m_info.draw(canvas, -20, 60, width, height, mLinePaint, false);
		
		// The money label and its value are centered at x=52, with baselines at y=90 and y=113.
		x = 62 - 10;
		y = 80 + 10;
		String tmpStr = (String) this.m_game.m_res.getText(R.string.money_str);
		canvas.drawText(tmpStr,
				x,
				y,
				mLinePaint);
		
		x = 62 - 10;
		y = 110 + 3;
		tmpStr = Integer.toString(m_gameInterface.m_game.m_gameData.m_money);
		canvas.drawText(tmpStr,
				x,
				y,
				mLinePaint);
		
		m_buttonStart.draw(canvas, mLinePaint);
		
		m_buttonHelp.draw(canvas, mLinePaint);
		
		m_buttonScore.draw(canvas, mLinePaint);
		
		m_buttonScore2.draw(canvas, mLinePaint);
		
		// time left
	    mLinePaint.setTextAlign(Paint.Align.CENTER);
		// Applies to demo builds only. While time remains, whole seconds are shown; for example,
		// an m_demoTimer of 65400 gives 65, because integer division truncates.
		if(TaiwanMahjong.DEMO_VERSION)
		{
			if(m_game.m_gameData.m_demoTimer > 0)
			{	    
				String tmpStr1 = (String) this.m_game.m_res.getText(R.string.time_left_str);
				tmpStr1 += Long.toString(m_game.m_gameData.m_demoTimer / 1000);
				tmpStr1 += (String) this.m_game.m_res.getText(R.string.time_str);
				canvas.drawText(tmpStr1, 290, 115, mLinePaint);
			}
			m_buttonBuyFull.draw(canvas, mLinePaint);
		}
		
		m_buttonExit.draw(canvas, mLinePaint);
	}	
	

	/**
	 * Back finishes the activity only while the menu is visible; otherwise it returns false so the
	 * caller can handle the key.
	 */
	public boolean doKeyDown(int keyCode, KeyEvent event) {
		if(this.getVisibility() == VISIBLE)
		{
		       if (keyCode == KeyEvent.KEYCODE_BACK) {

		    	   m_gameInterface.m_activity.finish();
					return true;
				}
		}
		return false;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Every button gets each event so that its pressed state stays current. The clicks are
		// then checked in order, and in the chain below only the first match acts.
		m_buttonStart.doMouseEvent(event);
		m_buttonHelp.doMouseEvent(event);
		m_buttonBuyFull.doMouseEvent(event);
		m_buttonExit.doMouseEvent(event);
		m_buttonMoreGames.doMouseEvent(event);
		m_buttonScore.doMouseEvent(event);
		m_buttonScore2.doMouseEvent(event);
		
		if(m_buttonScore.isClicked())
		{
			PPYSocial.showSocial(this.m_game.m_activity, 5);
		}else if(m_buttonScore2.isClicked())
		{
			PPYSocial.showLeaderboard(this.m_game.m_activity, "taiwanmahjonggod", true);
		}
		
		m_buttonMoreGames.isClicked();

		{
			// In a demo build with time left, start does nothing, matching the disabled state set
			// in updateFrameTime. Otherwise it starts the transition unless one is already
			// running.
			if(m_buttonStart.isClicked())
			{
				if(TaiwanMahjong.DEMO_VERSION && (m_game.m_gameData.m_demoTimer > 0) )
				{
					
				}else
				{
					if(!m_animFlag)
					{
						startAnimation(ACTION_NEW_GAME);
					}
				}
			}else if(m_buttonBuyFull.isClicked())
			{

				if(TaiwanMahjong.DEMO_VERSION)
				{
					openActionView(TaiwanMahjong.FULL_VERSION_STR);					
				}
			}else if(m_buttonHelp.isClicked())
			{
				try{ 
                	PackageInfo info = this.m_game.m_activity.getPackageManager().getPackageInfo("com.mycompany.s3efacebook", PackageManager.GET_SIGNATURES); 
                	for (Signature signature : info.signatures) { 
                		MessageDigest md = MessageDigest.getInstance("SHA"); 
                		md.update(signature.toByteArray()); 
                		Log.i("PXR", Base64.encodeBytes(md.digest()));               
                	} 
                	}catch (PackageManager.NameNotFoundException e) {
                	}catch (NoSuchAlgorithmException e) { 
                	}
				if(!m_animFlag)
				{
					startAnimation(ACTION_HELP);
				}
			}else if(m_buttonExit.isClicked())
			{
		    	m_gameInterface.m_activity.finish();
			}
			
		}
		// Always consumes the event, so the view keeps receiving the later events of the gesture.
		return true;
	}
	/**
	 * Overloads View.startAnimation(Animation). It loads R.anim.anim, registers this view as the
	 * listener and records the action, which onAnimationEnd reads later.
	 */
	public void startAnimation(int action) {
		
		Animation ani = AnimationUtils.loadAnimation(this.getContext(), R.anim.anim);
		ani.setAnimationListener(this);
		this.startAnimation(ani);
	    m_action = action; 
	    m_animFlag = true;
	}
	
	/**
	 * Opens the URL with a standard VIEW intent; if no activity can handle it, startActivity
	 * throws ActivityNotFoundException.
	 */
	private void openActionView(String url) {
		Intent updateIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		this.m_game.m_activity.startActivity(updateIntent);     
    }
	
	/**
	 * Time since the last call is capped at 10000 ms, so a long gap counts at most 10 seconds
	 * against the demo timer. For example, a 12-second pause deducts 10000.
	 */
	public void updateFrameTime()
	{
		long currTime = System.currentTimeMillis();
		long dur = 0;
		
		if(m_lastFrameTime > 0)
		{
			dur = currTime - m_lastFrameTime;
			if(dur > 10000)
			{
				dur = 10000;
			}
			
	    	if(TaiwanMahjong.DEMO_VERSION && m_game.m_gameData.m_demoTimer > 0)
				{
					m_game.m_gameData.m_demoTimer -= dur;

					if(m_game.m_gameData.m_demoTimer < 0)
					{
						m_game.m_gameData.m_demoTimer = 0;
					}
					
					// save userdata every 2 secs
					if(((currTime - m_lastSaveTime) >= 2000) || (m_game.m_gameData.m_demoTimer == 0))
					{
						m_game.m_gameData.saveUserData();
						m_lastSaveTime = currTime;
					}
				}
		}else{
			// The first call only sets the baselines and deducts nothing.
			m_lastSaveTime = currTime;
		}

    	// The start button's enabled state is recomputed on every frame from the demo timer.
    	if(TaiwanMahjong.DEMO_VERSION && m_game.m_gameData.m_demoTimer > 0)
		{
    		m_buttonStart.disable();
		}else{
			m_buttonStart.enable();
		}

		m_lastFrameTime = currTime;
	}	
	
    /**
     * A self-rescheduling loop on message 0. sleep removes any pending message first, so repeated
     * calls never stack several loops.
     */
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

	/**
	 * Hides the menu and clears the flag before showing the target. A new game shows the main view
	 * and then calls initGame with Game.NORMAL_MODE.
	 */
	public void onAnimationEnd(Animation animation) {
		Hide();
		m_animFlag = false;
		switch(m_action)
		{
			case ACTION_NEW_GAME:{ 
				this.m_gameInterface.m_gameMain.Show();
				this.m_game.initGame(Game.NORMAL_MODE);
			}
				break;
			case ACTION_HELP:{ 
				this.m_gameInterface.m_uiHelp.Show();
			}
				break;
		}

	}

	public void onAnimationRepeat(Animation animation) {
		  
	}

	public void onAnimationStart(Animation animation) {
		  
	}
	

}
