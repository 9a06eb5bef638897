/*
 * Main activity of the game: onCreate builds the Game and GameInterface, links them to each other
 * and to the menu, help and game views from the layout, then sets up the AdWhirl ad bar and Papaya
 * Social. Lifecycle calls are passed on to the game (pause, unpause, hide, free), key presses go
 * to the interface first, and onCreateDialog builds the game's confirmation dialogs by id, whose
 * buttons change m_game.m_stage and switch views. onActivityResult continues Bluetooth setup and
 * Facebook sharing. Shared state includes the static orientation fields, written by the sensor
 * listener, and m_lastClickedAdTime, written by the ad layout and read in onPause.
 */
package neves.project.taiwanmahjongdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.papaya.social.PPYSocial;
import com.tapfortap.AdView;

//=========================================================================================
public class TaiwanMahjong extends Activity implements AdWhirlLayout.AdWhirlInterface, AdView.AdViewListener
{
    private GameInterface       m_gameInterface;
    private Game                m_game;
    private MyDialog            dialog = null;
    private Boolean             m_startedFlag = false;    
    private MyOrientationListener myOrientationListener;
    /**
     * Wall-clock milliseconds of the last touch-down on the ad bar while the main menu was
     * visible. onPause compares it with the current time; while it is still 0 the 2000 ms test
     * there cannot pass.
     */
    public  long                m_lastClickedAdTime = 0;
    
    // Component instances
    public static ComponentRes m_componentRes = new ComponentRes();
    
    // Orientation
    public static int           m_orientation = 0;
    /**
     * Starts at the NORMAL value; NORMAL and MIRROR are the two values named for it.
     */
    public static int           m_trueOrientation = 1;
    public static final int     NORMAL = 1;
    public static final int     MIRROR = 2;
    
    // Ad Whirl
    public AdWhirlLayoutInterceptClick  m_adWhirl;
    
    // Demo version
    public static boolean       DEMO_VERSION = true;
    /**
     * Parsed into a Uri for an ACTION_VIEW intent by the buy buttons of the demo game-over dialog
     * and the not-enough-money dialog.
     */
    public static String        FULL_VERSION_STR = "market://search?q=pname:neves.project.taiwanmahjong";
    
//------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView below, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Orientation listener
        myOrientationListener = new MyOrientationListener(this);
        // Enabled before any view exists. Until onDestroy disables it, every sensor callback
        // overwrites the static m_orientation.
        myOrientationListener.enable();
        
        // Inflates the layout that holds UIMainMenu, UIHelp, GameMain and the ad container; every
        // findViewById call below depends on this having run.
        setContentView(R.layout.main);

        // Create & store resources of all components
        m_componentRes.init(getResources());
                
        // Init the game
        m_game = new Game();
        m_game.m_res = getResources();
        m_game.m_activity = this;
        m_game.initGameData(this);
        m_game.initSoundManager(this);
        m_game.initGraphics();
        
        // Create game interface
        m_gameInterface = new GameInterface();
        m_gameInterface.m_activity = this;
        m_gameInterface.m_game = m_game;
        // The game's back link to the interface is only assigned here, after initGameData,
        // initSoundManager and initGraphics have already run.
        m_game.m_gameInterface = m_gameInterface;
        
        // Main menu
        m_gameInterface.m_uiMainMenu = (UIMainMenu)findViewById(R.id.UIMainMenu);
        // Each view gets both references before its own init call, so initGraphics and init run
        // with the game and interface attached.
        m_gameInterface.m_uiMainMenu.m_gameInterface = m_gameInterface;
        m_gameInterface.m_uiMainMenu.m_game = m_game;
        m_gameInterface.m_uiMainMenu.initGraphics();
        
        // Help
        m_gameInterface.m_uiHelp = (UIHelp)findViewById(R.id.UIHelp);
        m_gameInterface.m_uiHelp.m_gameInterface = m_gameInterface;
        m_gameInterface.m_uiHelp.m_game = m_game;
        m_gameInterface.m_uiHelp.init();
        
        // GameMain
        m_gameInterface.m_gameMain = (GameMain)findViewById(R.id.GameMain);
        // GameMain only receives its references here; no init call is made for it in this method.
        m_gameInterface.m_gameMain.m_game = m_game;
        m_gameInterface.m_gameMain.m_gameInterface = m_gameInterface;

        // AdWhirl
        m_gameInterface.m_ad = (LinearLayout)findViewById(R.id.ad_whirl);
        // 1000*60*5 = 300000 ms, so a fetched ad configuration is reused for five minutes.
        AdWhirlManager.setConfigExpireTimeout(1000*60*5);
        String KEY_AD_WHIRL;
        // The key is chosen from DEMO_VERSION once, at creation; changing the flag later does not
        // swap the ad key.
        if (DEMO_VERSION == true)
        {
            KEY_AD_WHIRL = "YOUR_ADWHIRL_DEMO_KEY";
        }
        else
        {
            KEY_AD_WHIRL = "YOUR_ADWHIRL_FULL_KEY";
        }
        int kWidth = 320;
        int kHeight = 52;
        // Sizes scale with density: 2.0 gives a 640x104 px ad area, 1.5 gives 480x78 and 0.75
        // gives 240x39.
        float d = getResources().getDisplayMetrics().density;
        // The subclass records ad clicks for onPause; setAdWhirlInterface routes AdWhirl's generic
        // callbacks to this activity.
        m_adWhirl = new AdWhirlLayoutInterceptClick(this, KEY_AD_WHIRL);
        m_adWhirl.setAdWhirlInterface(this);
        // The casts truncate toward zero, so a density of 1.33 gives 425.6 -> 425 px wide and
        // 69.16 -> 69 px high.
        m_adWhirl.setMaxWidth((int)(kWidth*d));
        m_adWhirl.setMaxHeight((int)(kHeight*d));
        LinearLayout.LayoutParams adParams2 = new LinearLayout.LayoutParams((int)(kWidth*d), (int)(kHeight*d));
        m_adWhirl.setGravity(Gravity.BOTTOM);
        m_gameInterface.m_ad.addView(m_adWhirl, adParams2);
        // Requests a redraw of the container after the ad layout is added.
        m_gameInterface.m_ad.invalidate();

        // The main menu shares this same container through its own m_ad field.
        m_gameInterface.m_uiMainMenu.m_ad = m_gameInterface.m_ad;
        
        // Papaya Social
        PPYSocial.initWithConfig(this, new PPYSocial.Config() {
            @Override
            public String getApiKey() {
                return "YOUR_PAPAYA_API_KEY";
            }
                            
            @Override
            public String getPreferredLanguage() {
                return "en";
            }

            public String getAndroidMapsAPIKey() {
                return "";
            }
        });
    }
    
//------------------------------------------------------------------------------------------
    @Override
    protected Dialog onCreateDialog (int id) 
    {
        // Dialogs shown with showDialog are created once per id and then reused by the platform,
        // so text chosen at creation, such as the demo title picked from the timer, stays as it
        // was the first time that id was shown. An id with no case returns null.
        Dialog dialog = null;
        AlertDialog.Builder builder;
        AlertDialog alertDialog;
        String str;
        
        switch (id)
        {
            // Game over dialog
            case Game.GAME_OVER_DIALOG_ID:
                builder = new AlertDialog.Builder(this);
                // setCancelable(false) keeps the back key from closing the dialog, so one of the
                // two buttons has to be pressed; the same holds for every dialog here.
                builder.setMessage(getResources().getText(R.string.game_over_dialog_title))
                .setCancelable(false)
                .setPositiveButton(getResources().getText(R.string.game_over_dialog_continue_btn), new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        // MyDialog pauses the game right after showing this dialog, so both the
                        // game and GameMain are unpaused before play resumes.
                        dialog.cancel();                        
                        m_game.unpause();
                        m_gameInterface.m_gameMain.unpause();
                        
                        // Single play restarts directly; multiplayer reinitialises and then sends
                        // each side back to its connection stage.
                        if (m_game.m_playMode == Game.SINGLE_MODE)
                        {
                            // Restart game
                            m_game.restartGame();                        
                        }
                        else
                        {
                            m_game.reinitGame();
                            // A client re-enters the connecting stage and sends its ready message
                            // with argument 0, while a server returns to the starting stage to
                            // wait for it.
                            if (m_game.m_multiMode == Game.CLIENT)
                            {
                                m_game.m_stage = Game.CONNECTING_SERVER;
                                m_game.sendMessageReadyFromClient(0);
                            }
                            else
                            {
                                m_game.m_stage = Game.SERVER_STARTING;
                            }
                        }
                    }
                })
                .setNegativeButton(getResources().getText(R.string.game_over_dialog_menu_btn), new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        // Returning to the menu sets the stage to -1 and stops the connection
                        // before GameMain is hidden and the menu shown; the other menu buttons
                        // below follow the same order.
                        dialog.cancel();
                        
                        // Go back to main menu
                        m_game.m_stage = -1;
                        m_game.stopConnection();
                        m_gameInterface.m_gameMain.Hide();
                        m_gameInterface.m_uiMainMenu.Show();
                    }
                });
                
                alertDialog = builder.create();
                dialog = alertDialog;
                break;
            
            // Game over dialog for DEMO version
            case 3:
                builder = new AlertDialog.Builder(this);
                
                // The timer is compared with 5*60*1000 = 300000: a value of 300001 or more picks
                // the second title, anything up to 300000 picks the first.
                if (m_game.m_gameData.m_demoTimer > 5*60*1000)
                {
                    str = (String)getResources().getText(R.string.game_over_demo_dialog_title2);
                }
                else
                {
                    str = (String)getResources().getText(R.string.game_over_demo_dialog_title);
                }
                builder.setMessage(str)
                .setCancelable(false)
                .setPositiveButton(getResources().getText(R.string.game_over_buy_full_btn), new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        // The view switch to the menu happens before the intent starts, so the
                        // menu is already showing when the user returns. startActivity throws
                        // ActivityNotFoundException if no app handles the intent.
                        dialog.cancel();
                        
                        // Go back to main menu
                        m_game.m_stage = -1;
                        m_gameInterface.m_gameMain.Hide();
                        m_gameInterface.m_uiMainMenu.Show();

                        // Redirect to full version market page
                        Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(FULL_VERSION_STR));
                        startActivity(updateIntent);
                    }
                })
                .setNegativeButton(getResources().getText(R.string.game_over_dialog_menu_btn), new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        dialog.cancel();
                        
                        // Go back to main menu
                        m_game.m_stage = -1;
                        m_game.stopConnection();
                        m_gameInterface.m_gameMain.Hide();
                        m_gameInterface.m_uiMainMenu.Show();
                    }
                });
                
                alertDialog = builder.create();
                dialog = alertDialog;
                break;
                
            // Back to main menu dialog
            case Game.BACK_MAIN_MENU_DIALOG_ID:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getText(R.string.back_main_menu_dialog_title))
                .setCancelable(false)
                .setPositiveButton(getResources().getText(R.string.continue_btn), new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getResources().getText(R.string.game_over_dialog_menu_btn), new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        dialog.cancel();
                        
                        // Go back to main menu
                        m_game.m_stage = -1;
                        m_game.stopConnection();
                        m_gameInterface.m_gameMain.Hide();
                        m_gameInterface.m_uiMainMenu.Show();
                    }
                });
                
                alertDialog = builder.create();
                dialog = alertDialog;
                break;
                
            // Start mahjong god mode
            case Game.MAHJONG_GOD_DIALOG_ID:
                builder = new AlertDialog.Builder(this);
                // The message is four resource strings, with the start score, entry fee and book
                // fee each appended after its label and followed by a newline.
                str = (String)getResources().getText(R.string.mahjong_god_dialog_title1);
                str += "\n\n";
                str += (String)getResources().getText(R.string.mahjong_god_dialog_title2);
                str += Integer.toString(MahjongHand.START_SCORE); 
                str += "\n";
                str += (String)getResources().getText(R.string.mahjong_god_dialog_title3);
                str += Integer.toString(Game.MAHJONG_GOD_ENTER_FEE); 
                str += "\n";
                str += (String)getResources().getText(R.string.mahjong_god_dialog_title4);
                str += Integer.toString(Game.MAHJONG_GOD_BOOK_FEE); 
                str += "\n";
                builder.setMessage(str)
                .setCancelable(false)
                .setPositiveButton(getResources().getText(R.string.mahjong_god_continue_btn), new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        // Mode and stage are set before enterMahjongGodPlayMode runs; the dialog
                        // is closed only afterwards.
                        m_game.m_gameMode = Game.MAHJONG_GOD_MODE;
                        m_game.m_stage = Game.SELECT_PLAY_MODE; 
                        m_game.enterMahjongGodPlayMode();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getResources().getText(R.string.game_over_dialog_menu_btn), new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        dialog.cancel();
                        
                        // Go back to main menu
                        m_game.m_stage = -1;
                        m_game.stopConnection();
                        m_gameInterface.m_gameMain.Hide();
                        m_gameInterface.m_uiMainMenu.Show();
                    }
                });
                
                alertDialog = builder.create();
                dialog = alertDialog;
                break;
                
            // Mahjong god not enough money
            case 6:
                builder = new AlertDialog.Builder(this);
                // Same text as the mahjong god dialog, followed by a blank line and the
                // not-enough-money notice.
                str = (String)getResources().getText(R.string.mahjong_god_dialog_title1);
                str += "\n\n";
                str += (String)getResources().getText(R.string.mahjong_god_dialog_title2);
                str += Integer.toString(MahjongHand.START_SCORE); 
                str += "\n";
                str += (String)getResources().getText(R.string.mahjong_god_dialog_title3);
                str += Integer.toString(Game.MAHJONG_GOD_ENTER_FEE); 
                str += "\n";
                str += (String)getResources().getText(R.string.mahjong_god_dialog_title4);
                str += Integer.toString(Game.MAHJONG_GOD_BOOK_FEE); 
                str += "\n\n";
                str += (String)getResources().getText(R.string.mahjong_god_not_enough_money); 
                builder.setMessage(str)
                .setCancelable(false)
                .setPositiveButton(getResources().getText(R.string.mahjong_god_play_normal_mode), new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        // Mode and stage are set to fixed literal values and the dialog closes;
                        // nothing else is called.
                        m_game.m_gameMode = 1;
                        m_game.m_stage = 9; 
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getResources().getText(R.string.game_over_buy_full_btn), new DialogInterface.OnClickListener() 
                {
                    // Despite its position as the negative button, this carries the buy label: it
                    // returns to the menu and then opens the full version page.
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        dialog.cancel();
                        
                        // Go back to main menu
                        m_game.m_stage = -1;
                        m_game.stopConnection();
                        m_gameInterface.m_gameMain.Hide();
                        m_gameInterface.m_uiMainMenu.Show();
                        
                        // Redirect to full version market page
                        Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(FULL_VERSION_STR));
                        startActivity(updateIntent);
                    }
                });
                
                alertDialog = builder.create();
                dialog = alertDialog;
                break;
                
            // Facebook share confirmation
            case Game.UPLOAD_TO_FACEBOOK_DIALOG_ID:
                builder = new AlertDialog.Builder(this);
                str = (String)getResources().getText(R.string.facebook_dialog_title);
                builder.setMessage(str)
                .setCancelable(false)
                .setPositiveButton(getResources().getText(R.string.facebook_dialog_yes_btn), new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        // The choice is only recorded in game fields: yes sets the confirm flag,
                        // no resets the share status to 0.
                        m_game.m_shareConfirmFlag = true;
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getResources().getText(R.string.facebook_dialog_no_btn), new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        m_game.m_shareStatus = 0;
                        dialog.cancel();
                    }
                });
                
                alertDialog = builder.create();
                dialog = alertDialog;
                break;
                
            // Our Hand is from Mahjong god
            case Game.MAHJONG_GOD_FINISH_DIALOG_ID:
                builder = new AlertDialog.Builder(this);
                str = (String)getResources().getText(R.string.game_over_mahjong_god_title);
                builder.setMessage(str)
                .setCancelable(false)
                .setPositiveButton(getResources().getText(R.string.game_over_dialog_menu_btn), new DialogInterface.OnClickListener() 
                {
                    // Single-button dialog whose only way out is back to the main menu.
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        dialog.cancel();
                        
                        // Go back to main menu
                        m_game.m_stage = -1;
                        m_game.stopConnection();
                        m_gameInterface.m_gameMain.Hide();
                        m_gameInterface.m_uiMainMenu.Show();
                    }
                });
                
                alertDialog = builder.create();
                dialog = alertDialog;
                break;
        }
        
        return dialog;
    }
    
//------------------------------------------------------------------------------------------
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) 
    { 
        boolean result = false; 
 
        // When the interface does not consume the key, the framework's own handling decides.
        if (m_gameInterface.doKeyDown(keyCode, event) == true) 
        { 
            result = true; 
        } 
        else 
        { 
            result = super.onKeyDown(keyCode, event); 
        } 
        
        return result; 
    }
    
//------------------------------------------------------------------------------------------
    @Override protected void onPause() 
    {
        super.onPause();
        // The game pauses on every onPause, whether or not the ad penalty below applies.
        m_game.pause();
        
        // Leaving shortly after an ad click in the demo costs play time
        if (System.currentTimeMillis() - m_lastClickedAdTime < 2000 && DEMO_VERSION == true && m_game.m_gameData.m_demoTimer > 0)
        {
            // The penalty is 30000 and the result is floored at 0: a timer of 20000 becomes -10000
            // and is then set to 0.
            m_game.m_gameData.m_demoTimer -= 30000;
            
            if (m_game.m_gameData.m_demoTimer < 0)
            {
                m_game.m_gameData.m_demoTimer = 0;
            }
             
            // Saving after the floor keeps a negative value out of the stored user data.
            m_game.m_gameData.saveUserData();
            
            // Requests the next ad straight away, so the clicked ad is replaced.
            m_adWhirl.rotateThreadedNow();
        }
    }
    
//------------------------------------------------------------------------------------------
    @Override protected void onResume() 
    {
        super.onResume();
        m_game.unpause();
        m_gameInterface.unpause();

        // Set here and in onConfigurationChanged; nothing in this class reads it.
        m_startedFlag = true;
    }  
  
//------------------------------------------------------------------------------------------
    @Override protected void onStop() 
    {
        super.onStop();
        // Every view is hidden when the activity leaves the screen; onResume does not show them
        // again, that is left to the interface's unpause.
        m_gameInterface.hideAll();
    }    

//------------------------------------------------------------------------------------------
    @Override protected void onDestroy() 
    {
        super.onDestroy();
        // The listener is disabled first so no orientation callback arrives while the objects
        // below are being freed.
        myOrientationListener.disable();
        m_gameInterface.free();
        m_game.free();
        // m_componentRes is static and outlives this activity; freeing it here is balanced by the
        // init call in the next onCreate.
        m_componentRes.free();
        // Only a hint to the runtime; collection is not guaranteed to happen.
        System.gc();
    }    

//------------------------------------------------------------------------------------------
    @Override public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        
        m_startedFlag = true;
    }

//------------------------------------------------------------------------------------------
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Request codes 1, 3 and 4 continue Bluetooth steps; the last case forwards the result to
        // the facebook object. Unknown codes are ignored.
        switch (requestCode) 
        {
            case 1:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) 
                {
                    connectDevice(data, true);
                } 
                else
                {
                    // The toast shows for any non-OK result, but the stage reverts only for a
                    // multiplayer client.
                    Toast.makeText(this, "Fail to connect to server.", Toast.LENGTH_SHORT).show();
                    
                    if (m_game.m_playMode == Game.MULTI_MODE && m_game.m_multiMode == Game.CLIENT)
                    {
                        m_game.m_stage = Game.SELECT_MULTI_MODE;
                    }
                }
            break;
            
            case 3:
                // When the request to enable Bluetooth returns
                if (m_game.m_blueToothManager.isEnabled() == false)
                {
                    m_game.m_stage = Game.SELECT_PLAY_MODE;
                } 
            break;
            
            case 4:
                // Only a discoverable adapter starts the connection service; otherwise the player
                // is sent back to choosing a multiplayer role.
                if (m_game.m_blueToothManager.isDiscoverable() == true)
                {
                    // Server start to listen Bluetooth connection
                    m_game.m_stage = Game.SERVER_STARTING;
                    m_game.m_connectionService.start();
                }
                else
                {
                    m_game.m_stage = Game.SELECT_MULTI_MODE;
                }
            break;
            
            case 0x7fa9:
                m_game.facebook.authorizeCallback(requestCode, resultCode, data); 
                // The screenshot upload runs after authorizeCallback whatever resultCode was
                // returned.
                m_game.uploadScreenShotToFB();
            break;
        }
    }

//------------------------------------------------------------------------------------------
    private void connectDevice(Intent data, boolean secure) 
    {
        // Get the device MAC address
        String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        
        // Get the BluetoothDevice object
        BluetoothDevice device = m_game.m_blueToothManager.m_bluetoothAdapter.getRemoteDevice(address);
        
        // Attempt to connect to the device
        m_game.m_connectionService.connect(device);
    }

//------------------------------------------------------------------------------------------
    public void changeOrientation(int ori)
    {
        // Stores the raw sensor value; OrientationEventListener reports degrees from 0 to 359, or
        // ORIENTATION_UNKNOWN (-1) when the device lies flat.
        m_orientation = ori;
    }
    
    /**
     * Name entry dialog that watches the input_name_field text box, handling its key presses and
     * clicks and capping its length.
     */
    class MyDialog extends Dialog implements android.view.View.OnClickListener, android.view.View.OnKeyListener, TextWatcher
    {
        public MyDialog(Context context) 
        {
            super(context);
        }
        
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) 
        {
            EditText t = (EditText)findViewById(R.id.input_name_field);
            
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_ENTER:
                    // Consuming Enter keeps it from reaching the text box, so no newline can be
                    // typed into the name; other keys return false and are handled normally.
                    return true;
            }
            
            return false;
        }
        
        /**
         * Drops every character below 32, the control characters, so "ab\ncd" becomes "abcd"; an
         * empty string gives an empty result.
         */
        public String removeCharacters(String str) 
        {
            StringBuffer filtered = new StringBuffer();
            for (int i = 0; i < str.length(); i++) 
            {
                char c = str.charAt(i);
                if (c < 32) continue;
                filtered.append(c);
            }
            return filtered.toString();
        }
        
        public void onClick(View v) 
        {
            EditText t = (EditText)findViewById(R.id.input_name_field);
            
            // The outer dialog field is dismissed first, then the game-over dialog is shown and
            // the game paused again, leaving that dialog's continue button to unpause it.
            dialog.dismiss();
            m_game.unpause();
            m_gameInterface.m_gameMain.unpause();
            
            showDialog(Game.GAME_OVER_DIALOG_ID);
            m_game.pause();
        }
        
        public void onStop() 
        {
            m_game.unpause();
            m_gameInterface.m_gameMain.unpause();
            
            // Same steps as onClick except that no dismiss is made, since the dialog is already
            // stopping.
            showDialog(Game.GAME_OVER_DIALOG_ID);
            m_game.pause();
        }

        public void afterTextChanged(Editable s) 
        {
            EditText t = (EditText)findViewById(R.id.input_name_field);
            String str = t.getText().toString();
            int strLength = 0;
            int endI = 0;
            
            // Multi-byte characters count double towards the 14 limit
            for (int i = 0; i < str.length(); i++) 
            {
                StringBuffer buff = new StringBuffer();
                buff.append(str.charAt(i));
                // Each character is encoded with the default charset (UTF-8 on Android); one that
                // needs more than one byte, such as a CJK character, counts as 2 of the 14 allowed
                // units, ASCII as 1.
                if (buff.toString().getBytes().length > 1) 
                {
                    strLength += 2;
                }
                else
                {
                    strLength += 1;
                }
                if (strLength > 14)
                {
                    // Once the budget is passed, endI points at the current character, so the cut
                    // always lands just before the last character. Thirteen ASCII letters plus one
                    // CJK character total 15, endI is 13, and the CJK character is removed.
                    endI = i;
                }
                else
                {
                    endI = i+1;
                }
            }
            
            if (strLength > 14)
            {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < endI; i++) 
                {
                    char c = str.charAt(i);
                    buffer.append(c);
                }
                // setText fires this watcher again, so a long paste is trimmed one character per
                // pass: 16 ASCII letters become 15, then 14, and the pass at 14 changes nothing,
                // which ends the recursion.
                t.setText(buffer.toString());
                // Replacing the text resets the cursor, so it is moved back to the end.
                t.setSelection(t.getText().length());
            }
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after) 
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) 
        {
        }
        
        
    }
    
    private class MyOrientationListener extends OrientationEventListener 
    {
        public MyOrientationListener(Context context) 
        {
            super(context);
        }

		@Override
		public void onOrientationChanged(int orientation) 
		{
			// Every sensor callback goes through changeOrientation, so the static field tracks the
			// device continuously while the listener is enabled.
			changeOrientation(orientation);
		}

    }
    
    class AdWhirlLayoutInterceptClick extends AdWhirlLayout 
    { 
        public AdWhirlLayoutInterceptClick(Activity activity, String keyAdWhirl) 
        { 
          super(activity, keyAdWhirl); 
        } 

        @Override 
        public boolean onInterceptTouchEvent(MotionEvent ev) 
        { 
           // Only ACTION_DOWN is examined, so a single tap is recorded once rather than on every
           // move or up event.
           switch(ev.getAction()) 
           { 
            case MotionEvent.ACTION_DOWN:
            {
                // Remember ad clicks made while the main menu is shown
                if (m_gameInterface.m_uiMainMenu.getVisibility() == View.VISIBLE)
                {
                    // Clicks are recorded only while the main menu is visible; taps during play
                    // leave the time unchanged and cannot trigger the onPause penalty.
                    m_lastClickedAdTime = System.currentTimeMillis();
                }
             }
                break; 
           } 
           // The result always comes from the base class, so recording a click never stops the
           // touch from reaching the ad.
           return super.onInterceptTouchEvent(ev); 
       } 
    } 

	@Override
	public void adWhirlGeneric() 
	{
	}
    
	/**
	 * Builds a Tap for Tap ad view 320 by 50 scaled by density, two units shorter than the 52-high
	 * ad area set up in onCreate, and puts it in place of the AdWhirl layout's current children.
	 */
	public void callTapForTap()
	{
		float d = getResources().getDisplayMetrics().density;
		int ab_width = 320;
		int ab_height = 50;
		
		AdView adView = new AdView(this);
		adView.setListener(this);
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)(ab_width*d), (int)(ab_height*d));
		adView.setLayoutParams(params);
		adView.setAppId("YOUR_TAPFORTAP_APP_ID");

		// removeAllViewsInLayout skips the layout request; the addView that follows requests one,
		// so the new ad is laid out once.
		m_adWhirl.removeAllViewsInLayout();
		m_adWhirl.addView(adView);
		adView.loadAds();
	}

	@Override
	public void didFailToReceiveAd(String reason) 
	{
		// On failure, AdWhirl moves on to the next ad network.
		m_adWhirl.rollover();
	}

	@Override
	public void didReceiveAd() 
	{
		// On success the rollover state is reset and the next rotation is scheduled after the
		// usual delay.
		m_adWhirl.adWhirlManager.resetRollover();
		m_adWhirl.rotateThreadedDelayed();
	}
// END CLASS
}
//=========================================================================================
