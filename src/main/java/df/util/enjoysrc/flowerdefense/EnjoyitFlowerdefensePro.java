/*
 * Static helpers that link the game to its sound settings, local coin balances, level locking and
 * shop purchases. Sound options are kept in the "options" SharedPreferences and pushed into Sound.
 * Silver and gold balances live in a key-value file under the app's data directory and are spent
 * before the game's own cash. A 12-row star table decides locks: a level opens when the level
 * before it has three stars. Shop flows store the target object in static fields, send a message
 * to the menu activity, and finish when the payment callbacks run. Call initCtx before any UI
 * helper and initConfigFilePath before any coin method.
 */
package df.util.enjoysrc.flowerdefense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.cmgame.billing.api.GameInterface;

import df.util.Util;
import df.util.android.ApplicationUtil;
import df.util.android.LogUtil;
import df.util.android.PreferenceUtil;
import df.util.android.ResourceUtil;
import df.util.enjoyad.universal.EnjoyitUniversalMenu;
import df.util.type.ConfigKeyValueFile;
import df.util.type.NumberUtil;
import df.util.type.StringUtil;

import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.objects.GameObjectFactory;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.scenes.Shop;
import dy.android.at.flowerdefense.wave.WaveConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class EnjoyitFlowerdefensePro {
	static final String  TAG = Util.toTAG(EnjoyitFlowerdefensePro.class);
	
	/**
	 * Purchase codes; buyCoinsSuccess switches on these to pick which balance to credit or which
	 * flag to set.
	 */
	public static final int MSG_BUY_20_SILVER_COINS = 0xf;
    public static final int MSG_BUY_200_GOLD_COINS = 0x10;
    public static final int MSG_BUY_450_GOLD_COINS = 0x11;
    public static final int MSG_BUY_LEVEL = 0x12;

    
    /**
     * Preference flag that buyCoinsSuccess sets when the level purchase succeeds.
     */
    public static final String KEY_PAID_LEVEL = "key.buy.level";  //已经支付的关卡，布尔值
	/**
	 * Preference flag that makes the starting gold in initConfigFilePath a one-time grant.
	 */
	public static final String KEY_HAVE_INIT_GOLD   = "have.init.gold";
	/**
	 * Keys inside the local config file, not in SharedPreferences.
	 */
	private static final String KEY_GOLD_COINS = "key.gold.coins";
    private static final String KEY_SILVER_COINS = "key.silver.coins";



	
    private static final boolean IS_TEST = true;

	/**
	 * Shop object and category saved by shopBuyItemBuduiAndKongjiang; updateCoin and
	 * updateWhenBuyItemSuccess read them later.
	 */
	private static Shop  updateObjectOfShop = null;
	private static int   updateArgumentOfCurrentSuperCategory = 0;
	/**
	 * Set by the payment success callbacks and read by updateWhenBuyItemSuccess.
	 */
	private static boolean   isBuyItemSuccess  = false;
	/**
	 * Armed per purchase and cleared after onUpgradeOK, so the upgrade is applied at most once per
	 * purchase.
	 */
	private static boolean   isNeedUpdateWhenBuyItem = false;
	/**
	 * Factory and unit tag saved by shopBuyItemShibing so that buyItemShibingSuccess can price and
	 * create the same unit later.
	 */
	private static GameObjectFactory  updateObjectOfGameObjectFactory = null;
	private static int   updateArgumentOfCreateObjectTag = 0;
    /**
     * getChildPngAbsolutePath and isNeedSplitPngByPlist combine these two paths.
     */
    private static String mParentPngPath = null;
    private static String mChildPngName = null;
    private static String   mConfigFilePath = null;
    
    /**
     * Cast to Activity by every runOnUiThread helper, so it must hold an Activity; no-arg
     * readMusicOptions also uses it.
     */
    private static Context  mCtx = null;
    
    //关卡
    private static String[][]  mLevelStarsList = new String[][]{
    	new String[]{"jingjigu", "0", "0", "0"},
		new String[]{"juewangzhifeng", "0", "0", "0"},
		new String[]{"zuzhouzhidi", "0", "0", "0"},
		
		new String[]{"bingfengya", "0", "0", "0"},
		new String[]{"chijishan", "0", "0", "0"},
		new String[]{"baisependi", "0", "0", "0"},
		
		new String[]{"sijishidi", "0", "0", "0"},
		new String[]{"pofushuangqiao", "0", "0", "0"},
		new String[]{"siwangxiaojing", "0", "0", "0"},

		new String[]{"aisusitianyuan", "0", "0", "0"},
		new String[]{"cangbaoxiangwan", "0", "0", "0"},
		new String[]{"wangzhezhidi", "0", "0", "0"},
    };
    
    /**
     * Must run before promptDlg, exitDlg, updateCoin and buyItemShibingSuccess, because those
     * dereference mCtx.
     */
    public static void initCtx(Context ctx) {
    	mCtx = ctx;
    	
    	EnjoyitUniversalMenu.screenLightOn(ctx);  //点亮屏幕，保持
    }
    
    /**
     * Builds the balance file path inside the app's private data directory. On first run it seeds
     * gold to 50 and sets the preference flag, so later calls keep whatever balance exists.
     */
    protected static void initConfigFilePath(Context ctx) {
    	mConfigFilePath = "/data/data/" + ctx.getPackageName() + "/local_config.txt";
    	
    	if (!PreferenceUtil.readRecord(ctx, KEY_HAVE_INIT_GOLD, false)) {
    	    ConfigKeyValueFile.setProfileString(mConfigFilePath, KEY_GOLD_COINS, Integer.toString(50));
    	    
	    	PreferenceUtil.saveRecord(ctx, KEY_HAVE_INIT_GOLD, true);
    	}
    }
    
    /**
     * Follows the billing SDK's music switch. When on, music is 0.5 and effects 0.75; when off,
     * both volumes are 0. The result is then persisted and applied.
     */
    public static void initMusicOption(Context ctx) {
    	boolean  isMusicEnabled = GameInterface.isMusicEnabled();
    	LogUtil.v(TAG, "onCreate, ", "isMusicEnabled = ", isMusicEnabled);
    	Sound.sfxEnabled = isMusicEnabled;
    	Sound.musicEnabled = isMusicEnabled;
    	if (isMusicEnabled) {
    		Sound.volumeMusic = 0.5f;
    		Sound.volumeSfx = 0.75f;
    	} else {
    		Sound.volumeMusic = 0.0f;
    		Sound.volumeSfx = 0.0f;
    	}
    	
    	saveMusicOption(ctx);
    }
    
    public static void setMusicOption(Context ctx, int progress) {
    	// Progress 0–100 maps linearly to both volumes, e.g. 40 gives 0.4. Any progress above 0
    	// enables both channels.
    	Sound.volumeMusic = progress / 100.0f;
    	Sound.volumeSfx = progress / 100.0f;
		Sound.musicEnabled = progress > 0;
		Sound.sfxEnabled = progress > 0;
    	
    	saveMusicOption(ctx);
    }
    
    // 获取音乐选项, 该值为0-100, 0表示关闭, 100表示全开
    public static int getMusicProgress(Context ctx) {
    	// Reloads the stored values first, so the result reflects what was saved. The cast
    	// truncates, e.g. 0.333 gives 33.
    	readMusicOptions(ctx);
    	
		LogUtil.d( TAG, "getMusicProgress, Sound.volumeMusic = ", Sound.volumeMusic, 
				", Sound.musicEnabled = ", Sound.musicEnabled);
		return (int) (Sound.volumeMusic * 100.0f);
    }
    
    public static void saveMusicOption(Context ctx) {
		LogUtil.d( TAG, "saveMusicOption, Sound.volumeMusic = ", Sound.volumeMusic, 
				", Sound.musicEnabled = ", Sound.musicEnabled);
        // commit writes synchronously before the new volumes and settings are pushed into Sound.
        SharedPreferences.Editor editor = ctx.getApplicationContext().getSharedPreferences("options",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("musicEnabled", Sound.musicEnabled);
        editor.putFloat("volumeMusic", Sound.volumeMusic);
        editor.putBoolean("sfxEnabled", Sound.sfxEnabled);
        editor.putFloat("volumeSfx", Sound.volumeSfx);
        editor.commit();
        
        Sound.updateVolumes();
        Sound.updateSettings();
    }
    
    public static void readMusicOptions() {
    	EnjoyitFlowerdefensePro.readMusicOptions(mCtx);
    }
    
    public static void readMusicOptions(Context ctx) {
        SharedPreferences sharedpreferences = ctx.getApplicationContext().getSharedPreferences("options",
                Context.MODE_PRIVATE);
        // Each missing key falls back to the current Sound value, so a first run with no stored
        // options changes nothing.
        Sound.musicEnabled = sharedpreferences.getBoolean("musicEnabled", Sound.musicEnabled);
        Sound.volumeMusic = sharedpreferences.getFloat("volumeMusic", Sound.volumeMusic);
        Sound.sfxEnabled = sharedpreferences.getBoolean("sfxEnabled", Sound.sfxEnabled);
        Sound.volumeSfx = sharedpreferences.getFloat("volumeSfx", Sound.volumeSfx);
        
		LogUtil.d( TAG, "readMusicOptions, Sound.volumeMusic = ", Sound.volumeMusic,
		    "Sound.musicEnabled = ", Sound.musicEnabled);
    }
	
    public static void saveParentPngAbsolutePath(String path) {
    	mParentPngPath = path;
    }

    /**
     * Only the name is stored; the path is joined later in getChildPngAbsolutePath.
     */
    public static void saveChildPngFileName(String childPnagName) {
    	mChildPngName = childPnagName;
    	
		ArrayList<String>  lis = new ArrayList<String>();
		lis.toString();
    }
    
    /**
     * False when no child name is set or it belongs to a map screen (tiles_/objects_mapscreen_
     * prefix); true otherwise.
     */
    public static boolean isNeedSplitPngByPlist() {
    	if (StringUtil.empty(mChildPngName)) {
    		return false;
    	}
    	if (mChildPngName.startsWith("tiles_mapscreen_") || mChildPngName.startsWith("objects_mapscreen_")) {
    		return false;
    	}
		return true;
    }
	
    public static String getChildPngAbsolutePath() {
    	String   absolutePath = null;
    	
    	// Returns null unless both parts are non-empty and end in ".png".
    	if (StringUtil.empty(mParentPngPath) || StringUtil.empty(mChildPngName)) {
    		return absolutePath;
    	}
    	if (!mParentPngPath.endsWith(".png") || !mChildPngName.endsWith(".png")) {
    		return absolutePath;
    	}
    	
    	// Drops the parent's ".png" to form a directory, e.g. parent "/a/atlas.png" and child
    	// "tree.png" give "/a/atlas/tree.png". A parent named exactly ".png" leaves an empty
    	// prefix and yields null.
    	String  path = mParentPngPath.substring(0, mParentPngPath.length() - ".png".length());
    	if (!StringUtil.empty(path)) {
    		absolutePath = path + "/" + mChildPngName;
    	}
    	
    	return absolutePath;
    }
    
    public static int paySilverCoins(int currentCashVal, int decrease) {
    	// Spends stored silver first and takes any shortfall from the passed cash. Example: stored
    	// 30, decrease 50 leaves local -20, so cash 100 becomes 80 and stored becomes 0. With
    	// stored 80 the cash is untouched and stored becomes 30. Returned cash is clamped at 0.
    	String  localGold = ConfigKeyValueFile.getProfileString( mConfigFilePath, KEY_SILVER_COINS, "0");
    	
    	int localValue = NumberUtil.toInt(localGold);
    	localValue -= decrease;
    	if (localValue < 0) {
    		currentCashVal += localValue;
    		localValue = 0;
    	}
    	if (currentCashVal < 0) {
    		currentCashVal = 0;
    	}
    	
    	ConfigKeyValueFile.setProfileString( mConfigFilePath, KEY_SILVER_COINS, Integer.toString(localValue));
		return currentCashVal;
    }
    
    public static int getAllSilverCoins(int currentCashVal) {
    	// Spendable silver is the stored balance plus the in-game cash.
    	String  localSilver = ConfigKeyValueFile.getProfileString( mConfigFilePath, KEY_SILVER_COINS, "0");
    	
    	return NumberUtil.toInt(localSilver) + currentCashVal;
    }
    
    public static int payGoldCoins(int gloryCoinsVal, int decrease) {
    	// Same split as paySilverCoins, applied to stored gold and the game's glory coins.
    	String  localGold = ConfigKeyValueFile.getProfileString( mConfigFilePath, KEY_GOLD_COINS, "0");
    	
    	int localValue = NumberUtil.toInt(localGold);
    	localValue -= decrease;
    	if (localValue < 0) {
    		gloryCoinsVal += localValue;
    		localValue = 0;
    	}
    	if (gloryCoinsVal < 0) {
    		gloryCoinsVal = 0;
    	}
    	
    	ConfigKeyValueFile.setProfileString( mConfigFilePath, KEY_GOLD_COINS, Integer.toString(localValue));
    	return gloryCoinsVal;
    }
    
    public static int getAllGoldCoins(int gloryCoinsVal) {
    	// Spendable gold is the stored balance plus the game's glory coins.
    	String  localGold = ConfigKeyValueFile.getProfileString( mConfigFilePath, KEY_GOLD_COINS, "0");
    	
    	return NumberUtil.toInt(localGold) + gloryCoinsVal;
    }
    
    //购买成功
	static boolean buyCoinsSuccess(Context ctx, int moneyType) {
    	// Adds 20 silver, 200 gold or 450 gold to the file, or marks the level as paid. Unknown
    	// codes are logged and return false. Only EnjoyitFlowerdefenseProPayCallback calls this,
    	// on a successful payment.
    	boolean  success = true;
    	int  val = 0;
    	switch (moneyType) {
			case MSG_BUY_20_SILVER_COINS:  {
		    	val = NumberUtil.toInt(ConfigKeyValueFile.getProfileString( mConfigFilePath, KEY_SILVER_COINS, "0"));
		    	val += 20;
		    	ConfigKeyValueFile.setProfileString( mConfigFilePath, KEY_SILVER_COINS, Integer.toString(val));
				break;
			}
			
			case MSG_BUY_200_GOLD_COINS:  {
		    	val = NumberUtil.toInt(ConfigKeyValueFile.getProfileString( mConfigFilePath, KEY_GOLD_COINS, "0"));
		    	val += 200;
		    	ConfigKeyValueFile.setProfileString( mConfigFilePath, KEY_GOLD_COINS, Integer.toString(val));
				break;
			}
			case MSG_BUY_450_GOLD_COINS:  {
		    	val = NumberUtil.toInt(ConfigKeyValueFile.getProfileString( mConfigFilePath, KEY_GOLD_COINS, "0"));
		    	val += 450;
		    	ConfigKeyValueFile.setProfileString( mConfigFilePath, KEY_GOLD_COINS, Integer.toString(val));
				break;
			}
			
			case MSG_BUY_LEVEL: {
				PreferenceUtil.saveRecord(ctx, KEY_PAID_LEVEL, true);
				break;
			}
			default:  {
				Log.e(TAG, "buyCoinsSuccess " +  moneyType);
				success = false;
				break;
			}
    	}
    	return success;
    }
    
    //配置关
    protected static boolean isBuyCoinsLevel(Context ctx, int moneyType) {
		// Returns false for every code, so the paid-level branch in isClickLockedLevel never
		// returns early.
		return false;
    }
    
    //解锁全部关
    public static boolean isUnlockedByVoid() {
		return true;
    }
    
    //是否锁着
    public static boolean isLockedByName(String subLevelName, int difficultIndex, int star) {
    	// Records the star count for this level, then checks the level before it. The table is
    	// read as 3 groups of 4 rows, and difficultIndex selects star column 1–3. The first row is
    	// never locked. For row 4 (i=1, j=0) the previous row is i=0, j=3, which is row 3. A name
    	// not in the table returns true.
    	boolean  bRet = false;
    	
    	setLevelStarByName(subLevelName, difficultIndex, star);
    	Log.i(TAG, "isLockedByName subLevelName = " +subLevelName+ ", difficultIndex = " +difficultIndex+ ", star = " +star);
    	setLevelStarByName(subLevelName, difficultIndex, star);
     
     	for (int largMapIndex=0; largMapIndex<3 ; ++largMapIndex) {
    		for (int smallMapIndex=0; smallMapIndex<4 ; ++smallMapIndex) {
    			if (StringUtil.equals(subLevelName, mLevelStarsList[largMapIndex*4+smallMapIndex][0])) {
    				int  i = largMapIndex;
    				int  j = smallMapIndex;
    				
    				if (i==0 && j==0) {
    					return bRet;
    				}
    				
    				// 上一关
    				if (j==0) {
    					i--;
    					j=3;
    				} else {
    					j--;
    				}
    				
    				int  intVal = getLevelStarByName(mLevelStarsList[i*4+j][0], difficultIndex);
    				// Three stars on the previous level unlock this one; fewer keep it locked.
    				if (intVal >= 3) {
    					return bRet;
    				} else {
    					return true;
    				}
    			}
    		}
    	}
    	
    	return true;
    }
    
    //是否锁着
    public static boolean isLockedByName(String subLevelName, int difficultIndex) {
    	// This overload checks the level's own stars, not the previous level's. Only the first row
    	// is open regardless of stars.
    	return !StringUtil.equals(subLevelName, mLevelStarsList[0][0]) 
    		&& getLevelStarByName(subLevelName, difficultIndex) < 3;
    }
    /**
     * Returns the stars of the first row with a matching name, or 0 when no row matches. The star
     * strings are parsed on each call.
     */
    public static int getLevelStarByName(String subLevelName, int difficultIndex) {
    	int  intVal = 0;
    	for (int i=0; i<mLevelStarsList.length; ++i) {
    		String  name = mLevelStarsList[i][0];
    		
    		if (StringUtil.equals(subLevelName, name)) {
    			String  star = mLevelStarsList[i][difficultIndex];
    			
    			intVal = NumberUtil.toInt(star);
    			break;// for i
    		}
    	}
    	
    	return intVal;
    }
    /**
     * Overwrites the column in every row with that name and stores the value as a string.
     */
    public static void setLevelStarByName(String subLevelName, int difficultIndex, int star) {
    	Log.i(TAG, "setLevelStarByName subLevelName = " +subLevelName+ ", difficultIndex = " +difficultIndex+ ", star = " +star);
    	
    	for (int i=0; i<mLevelStarsList.length; ++i) {
    		String  name = mLevelStarsList[i][0];
    		
    		if (StringUtil.equals(subLevelName, name)) {
    			mLevelStarsList[i][difficultIndex] = Integer.toString(star);
    		}
    	}
    }
	
	//点击锁住的关
	public static boolean isClickLockedLevel(String subLevelName, int difficultIndex) {
    	// Uses the same previous-level rule as isLockedByName but does not record stars. It also
    	// shows the lock dialog when a level is blocked. A name not in the table returns true
    	// without a dialog.
    	boolean  bRet = false;
    	
    	for (int largMapIndex=0; largMapIndex<3 ; ++largMapIndex) {
    		for (int smallMapIndex=0; smallMapIndex<4 ; ++smallMapIndex) {
    			if (StringUtil.equals(subLevelName, mLevelStarsList[largMapIndex*4+smallMapIndex][0])) {
    				int  i = largMapIndex;
    				int  j = smallMapIndex;
    				
    				if (i==0 && j==0) {
    					return bRet;
    				}
    				
    				// 上一关
    				if (j==0) {
    					i--;
    					j=3;
    				} else {
    					j--;
    				}
    				
    				//关卡付费
        			int level_one_easy_stars = getLevelStarByName(mLevelStarsList[0][0], 1);
        			int level_one_medium_stars = getLevelStarByName(mLevelStarsList[0][0], 2);
        			int level_one_hard_stars = getLevelStarByName(mLevelStarsList[0][0], 3);
        			//第一关任一难度有星
    				if (level_one_easy_stars > 0 || level_one_medium_stars > 0 || level_one_hard_stars > 0) {
        				// Consulted only after the first level has stars on any difficulty.
        				if (isBuyCoinsLevel(mCtx, MSG_BUY_LEVEL)) {
        					return true;
        				}
    				}
    				
    				int  intVal = getLevelStarByName(mLevelStarsList[i*4+j][0], difficultIndex);
    				if (intVal >= 3) {
    					return bRet;
    				} else {
    					//show lock dialog
    					promptDlg();
    					// The dialog is posted to the UI thread, so it appears after this method
    					// has already returned true.
    					return true;
    				}
    			}
    		}
    	}
    	
    	return true;
	}

	//定制对话框
	private static void promptDlg() {
		((Activity) mCtx).runOnUiThread (
			new Runnable() {
				@Override
				public void run() {
					Context ctx = mCtx;
		            // A full-screen translucent dialog. Its layout and button ids are resolved by
		            // name at runtime, so those resources must exist in the package.
		            final Dialog  dlg =new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		            
		            int layoutId = ResourceUtil.getLayoutResourceIdFromName(ctx, "enjoyit_locked_dlg");
		            View  dlgEntryView = LayoutInflater.from(ctx).inflate(layoutId, null);
		            dlg.setContentView(dlgEntryView);
		            
		            int okBtnId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_locked_btn");
		            Button okBtnView = (Button) dlgEntryView.findViewById(okBtnId);
		            okBtnView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dlg.dismiss();
						}
					});
		            
		            dlg.show();
				}
			}
        );
	}
	
	//退出对话框
	public static void exitDlg() {
		// Confirming exits the app through ApplicationUtil.exitApp; cancelling only dismisses the
		// dialog.
		final Context ctx = mCtx;
		((Activity) mCtx).runOnUiThread (
			new Runnable() {
				@Override
				public void run() {
					final AlertDialog  dlg = new AlertDialog.Builder(ctx).create();
					dlg.setMessage("返回主菜单？");
					dlg.setButton("确定", new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.i(TAG, "haitag exit ctx = " +ctx+ ", ctx = " +ctx.toString()+ ", ctx = " +((Activity) ctx).getClass().getName());
							ApplicationUtil.exitApp(ctx);
						}
					});
					dlg.setButton2("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dlg.dismiss();
						}
					});
					dlg.show();
				}
			}
		);
	}
	

	//update coins
	public static void updateCoin() {
		((Activity) mCtx).runOnUiThread (
			new Runnable() {
				@Override
				public void run() {
					// Acts only when the stored object's runtime class is exactly Shop, then calls
					// updateCoins by reflection. Any exception is logged. It needs
					// shopBuyItemBuduiAndKongjiang to have run first.
					if (StringUtil.equals("dy.android.at.flowerdefense.scenes.Shop", updateObjectOfShop.getClass().getName())) {
						try {
							String  cName = updateObjectOfShop.getClass().getName();
							Class<?>  clz = Class.forName(cName);
							Method  m = clz.getMethod("updateCoins");
							m.invoke(updateObjectOfShop);
						} catch (Exception e) {
							Log.e(TAG, "updateCoin e = " +e.getMessage());
							e.printStackTrace();
						}
					}
				}
			}
		);
	}

	public static void shop(Object obj) {
		// Logs only; no shop screen is opened.
		LogUtil.d( TAG, new String[] {"shop", ", disabled"});
	}

	public static void shopBuyItemBuduiAndKongjiang(Object obj, int currentSuperCategory) {
		// Resets the success flag and arms the update before messaging the menu activity. Category
		// 99 sends 42, any other category sends 41. The result returns through buyItemBuduiSuccess
		// or buyItemKongjiangSuccess, then updateWhenBuyItemSuccess.
		updateObjectOfShop = (Shop) obj;
		updateArgumentOfCurrentSuperCategory = currentSuperCategory;
		isBuyItemSuccess = false;
		isNeedUpdateWhenBuyItem = true;
		
		LogUtil.d( TAG, "shopBuyItemBuduiAndKongjiang, "
				, ", updateObjectOfShop = ", updateObjectOfShop
				, ", currentSuperCategory = ", updateArgumentOfCurrentSuperCategory);
		
		if (currentSuperCategory == 99) {
			EnjoyitFlowerdefenseMenuActivity.sendMessage(42);
		} else {
			EnjoyitFlowerdefenseMenuActivity.sendMessage(41);
		}
	}
	
	//现金不足时提示
	public static void shopBuyItemShibing(Object obj, int objectTag) {
		updateObjectOfGameObjectFactory = (GameObjectFactory) obj;
		updateArgumentOfCreateObjectTag = objectTag;
		
		LogUtil.d( TAG, "shopBuyItemBuduiAndKongjiang, "
				, ", updateObjectOfGameObjectFactory = ", updateObjectOfGameObjectFactory
				, ", updateArgumentOfCreateObjectTag = ", updateArgumentOfCreateObjectTag);
		
		// Looks up the unit by tag and prices it with the player faction's factory costs. Message
		// 43 is sent only when the cost exceeds current cash.
		WaveConfig.UnitTypes units = updateObjectOfGameObjectFactory.objects[updateArgumentOfCreateObjectTag];
		int costs = Level.sharedInstance().playerFraction.factoryCosts.get(units);
		if (costs > Level.sharedInstance().currentCash()) {
			EnjoyitFlowerdefenseMenuActivity.sendMessage(43);
		}
	}
	
	//关闭 布兑 空tai
	public static void updateWhenBuyItemSuccess() {
		// Needs a stored shop, a reported success and an armed flag. Clearing the flag makes
		// repeated calls do nothing until the next purchase.
		if (updateObjectOfShop != null && isBuyItemSuccess && isNeedUpdateWhenBuyItem) {
			LogUtil.d( TAG, "updateWhenBuyItemSuccess, "
					, "onUpgradeOk"
					, ", updateObjectOfShop = ", updateObjectOfShop
					, ", currentSuperCategory = ", updateArgumentOfCurrentSuperCategory);
			
			updateObjectOfShop.onUpgradeOK();
			isNeedUpdateWhenBuyItem = false;
		}
	}
	
	//回调： 支付成功 布兑
	public static void buyItemBuduiSuccess() {
		LogUtil.d( TAG, new String[] {"buyItemBuduiSuccess"});
		// Only sets the flag; updateWhenBuyItemSuccess does the update.
		isBuyItemSuccess = true;
	}
	
	//回调： 支付成功 空tai
	public static void buyItemKongjiangSuccess() {
		LogUtil.d( TAG, new String[] {"buyItemKongjiangSuccess"});
		isBuyItemSuccess = true;
	}
	
	//回调： 支付成功 士兵
	public static void buyItemShibingSuccess() {
		LogUtil.d( TAG, new String[] {"buyItemShibingSuccess"});
		
		((Activity) mCtx).runOnUiThread (
			new Runnable() {
				@Override
				public void run() {
					LogUtil.d( TAG, new String[] {"buyItemShibingSuccess", ", run()"});
					
					// Reuses the factory and tag saved by shopBuyItemShibing. It adds the unit's
					// cost to stored silver before createUnit runs on the UI thread.
					WaveConfig.UnitTypes units = updateObjectOfGameObjectFactory.objects[updateArgumentOfCreateObjectTag];
					int costs = Level.sharedInstance().playerFraction.factoryCosts.get(units);
					int  val = NumberUtil.toInt(ConfigKeyValueFile.getProfileString( mConfigFilePath, KEY_SILVER_COINS, "0"));
					val += costs;
					ConfigKeyValueFile.setProfileString( mConfigFilePath, KEY_SILVER_COINS, Integer.toString(val));
					
					updateObjectOfGameObjectFactory.createUnit(updateArgumentOfCreateObjectTag);
				}
			}
		);
    }
	
	//配置 选择最有价值的加载提示
	public static int toSelectMostValueableLoadingHint() {
		// Returns 0 for the blue faction, 1 for red, and 0 otherwise. Any throwable, such as a
		// failed profile lookup, also leaves 0.
		int  index = 0;
		
		try {
			int  factionType = UserProfile.currentProfile().getCurrentFaction();
			if (factionType == GameConfig.FactionList.FactionBlue.ordinal()) {
				index = 0;
			} else if (factionType == GameConfig.FactionList.FactionRed.ordinal()) {
				index = 1;
			}
		} catch (Throwable thr) {
			
		}
		
		return index;
	}
	
	//语言资源目录
	public static String toLanguageDirectory() {
		// Returns the same directory for every call.
		String  str = "screens/";
		return str;
	}
}
