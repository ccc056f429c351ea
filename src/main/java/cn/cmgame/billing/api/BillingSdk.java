/*
 * Central static entry point of an Android billing SDK. One shared instance loads encrypted XML
 * configuration from assets and registers model definitions with ElementFactory so the
 * configuration and server responses can be parsed. It then starts a background network check
 * whose result arrives on mainHandler. Billing requests pass gating checks before a BillingDialog
 * is posted to the handler: an activation flag in preferences, the order state from a server
 * query, and a local free-charge quota. Settings live encrypted in the "game_data" preferences and
 * are scoped by subscriber id and a charge-config cache key, so setup or initializeApp must run
 * first.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.cmgame.billing.model.ConfigExtend;
import cn.cmgame.billing.model.ConsumeInfo;
import cn.cmgame.billing.model.ConsumerCodeInfo;
import cn.cmgame.billing.model.DiscountInfo;
import cn.cmgame.billing.model.GameItem;
import cn.cmgame.billing.model.ImageInfo;
import cn.cmgame.billing.model.LoginParams;
import cn.cmgame.billing.model.OrderQuery;
import cn.cmgame.billing.model.PayChannel;
import cn.cmgame.billing.model.PromotionInfo;
import cn.cmgame.billing.model.UserInfo;
import cn.cmgame.billing.model.UserToken;
import cn.cmgame.billing.net.BillingSender;
import cn.cmgame.billing.net.ProductCallback;
import cn.cmgame.billing.response.ChargeCodeResponse;
import cn.cmgame.billing.response.ConsumerCodeListResponse;
import cn.cmgame.billing.response.GameDownloadResponse;
import cn.cmgame.billing.response.LoginResponse;
import cn.cmgame.billing.response.LowestDiscountResponse;
import cn.cmgame.billing.response.MessageResponse;
import cn.cmgame.billing.response.RecommendGameInfoResponse;
import cn.cmgame.billing.response.RecommendGameListResponse;
import cn.cmgame.billing.response.SubscribeAuthResponse;
import cn.cmgame.billing.response.SubscribeGamePlayerResponse;
import cn.cmgame.billing.response.SubscribeResponse;
import cn.cmgame.billing.response.UpdateVersionResponse;
import cn.cmgame.billing.response.UserTokenResponse;
import cn.cmgame.billing.ui.BillingDialog;
import cn.cmgame.billing.ui.ConfirmDialog;
import cn.cmgame.billing.util.Const;
import cn.cmgame.billing.util.FlagRecord;
import cn.cmgame.billing.util.ImageCache;
import cn.cmgame.sdk.callback.ResultCallback;
import cn.cmgame.sdk.model.BaseModel;
import cn.cmgame.sdk.model.ElementFactory;
import cn.cmgame.sdk.network.HttpRequest;
import cn.cmgame.sdk.network.NetworkChangeReceiver;
import cn.cmgame.sdk.sms.SimUtils;
import cn.cmgame.sdk.util.BillingContext;
import cn.cmgame.sdk.util.CipherUtil;
import cn.cmgame.sdk.util.DesCipher;
import cn.cmgame.sdk.util.NetworkUtil;
import cn.cmgame.sdk.util.ResourceHelper;
import cn.cmgame.sdk.util.Util2;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BillingSdk extends BillingContext {
	/**
	 * Names handed to BillingSender; SIGNATURE_KEY_NAME also serves as the fallback key for
	 * billing results when no cache key can be built.
	 */
	private static final String SIGNATURE_KEY_NAME = "Signature-OF-Key";
	private static final String SIGNATURE_SECRET_NAME = "Signature-OF-Secret";

	/**
	 * Values stored under the per-code activation setting; isActivated compares against
	 * FLAG_ACTIVATED ignoring case, so FLAG_INACTIVE, a missing value or anything else reads as
	 * not activated.
	 */
	private static final String FLAG_ACTIVATED = "cmgc_ch";
	private static final String FLAG_INACTIVE = "cmgc_sh";

	/**
	 * Replaced by every setup or initializeApp call and set to null by release, which is why the
	 * static methods test getInstance() before use.
	 */
	private static BillingSdk instance;
	private LoginParams chargeConfig;
	private ConsumeInfo consumeInfo;
	private ConfigExtend extendConfig;
	/**
	 * Consume codes read from ConsumeCodeInfo.xml; initializeApp throws unless this list is
	 * non-empty.
	 */
	private List<ConsumerCodeInfo> consumeItems;

	private ImageCache imageCache;

	private static GameInterface.BillingCallback billingCallback;

	/**
	 * Results keyed by the charge config's cache key for a consume code; getBillingResult removes
	 * an entry when it returns it, so each result can be read once.
	 */
	private Map<String, String> billingResults = new HashMap<String, String>();
	/**
	 * Time in milliseconds of the last accepted attempt per key, used by isRateLimited and cleared
	 * by clearRateLimit(s).
	 */
	private Map<String, Long> timestamps = new HashMap<String, Long>();

	/**
	 * putUnityValue stores under the raw key, while takeUnityValue looks up buildCacheKey(key), so
	 * a value only comes back when it was stored under that built key.
	 */
	private Map<String, String> pendingValues = new HashMap<String, String>();

	private BillingSender sender;

	/**
	 * Set to true by requestOrder when the product list contains its fixed product code; the shown
	 * code never sets it back to false.
	 */
	private boolean hasOrderedFlag = false;
    // 0: not queried, 1: ordered, 2: no order found, 3: query failed
    private int orderState = 0;

	/**
	 * Static, so it survives release and a later re-initialisation.
	 */
	private static boolean musicEnabled;

	/**
	 * Unity target object and method set by doBillingForUnity; sendToUnity does nothing while
	 * either is empty.
	 */
	private String unityObject;
	private String unityMethod;

	// what -1: network check failed, what 0: network available
	private static Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped before the helper is set and after release, when the instance
			// or its activity is gone.
			if (BillingSdk.getInstance() == null
					|| BillingSdk.getInstance().activity == null
					|| BillingSdk.getInstance().getHelper() == null)
				return;
			// startStateCheck sends no object, so its messages fall back to the instance's own
			// activity.
			Activity token = (Activity) msg.obj;
			if (token == null) {
				token = BillingSdk.getInstance().activity;
			}
			// For -1 the helper's daily SMS check runs first, then the confirm dialog;
			// startStateCheck leaves arg1 at 0, so showConfirmDialog is not forced and is skipped
			// when the no-network tip is enabled.
			if (msg.what == -1) {
				BillingSdk.getInstance().getHelper().checkDailySms();
				showConfirmDialog(token, msg.arg1 == 1, null);
			} else if (msg.what == 0) {
				if (!BillingSdk.getInstance().getHelper().isLoggedIn())
					BillingSdk.getInstance().getHelper().startBilling();
				BillingSdk.getInstance().sendGameLog();
			}
		}
	};
	private LowestDiscountResponse goodsQuery;
	private Const.ExitType exitType;
	private String extraData;
	private BillingHelper helper;
	private OrderQuery orderQuery;

	public BillingSdk(Activity activity) {
		super(activity);
	}

	public BillingSdk(Context context) {
		super(context);
	}

	/**
	 * Reads three encrypted asset files in order: the charge config (Charge.xml, or ChargeCMGC.xml
	 * when that is empty), the consume codes, then the extended config. Each parsed object is kept
	 * only when it has the expected type. An exception in any step ends the method, so the later
	 * fields stay null; initializeApp then throws for the missing billing information.
	 */
	private void loadConfig(Context context) {
		try {
			String xmlText = Util2.readAssetText(context, "Charge.xml");
			if (TextUtils.isEmpty(xmlText)) {
				xmlText = Util2.readAssetText(context, "ChargeCMGC.xml");
			}
			byte[] xmlData = CipherUtil.decryptCbcHex(xmlText);
			// Every '&' is rewritten as "&amp;" before parsing, because a bare ampersand is not
			// valid in XML text.
			Object object = Util2.parseResponse(new String(xmlData).replace(
					"&", "&amp;").getBytes("UTF-8"));
			if (object instanceof LoginParams) {
				chargeConfig = (LoginParams) object;
			}
			xmlText = Util2.readAssetText(context, "ConsumeCodeInfo.xml");
			xmlData = CipherUtil.decryptCbcHex(xmlText);
			object = Util2.parseResponse(xmlData);
			if (object instanceof ConsumeInfo) {
				setConsumeInfo((ConsumeInfo) object);
				consumeItems = getConsumeInfo().getConsumeCodes();
			}
			xmlText = Util2.readAssetText(context, "CMGC/ConfigExtend.xml");
			// This file uses a different decoding path: hex to bytes, then decryptToString, rather
			// than decryptCbcHex.
			xmlText = CipherUtil.decryptToString(CipherUtil.fromHexString(xmlText));
			object = Util2.parseResponse(xmlText.getBytes("UTF-8"));
			if (object != null && object instanceof ConfigExtend) {
				setExtendConfig((ConfigExtend) object);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lighter start-up that only needs a Context: no network receiver, no state check and no image
	 * loading. It builds the sender directly instead of in startStateCheck. registerModels must
	 * precede loadConfig because parsing builds the registered types.
	 */
	public static void setup(Context context) {
		registerModels();
		instance = new BillingSdk(context);
		getInstance().loadConfig(context);
		getInstance().setHelper(new BillingHelper(context));

		// Const.subscriberId is the prefix of every setting key, so it must be set before any
		// loadSetting or saveSetting call.
		Const.subscriberId = SimUtils.getSubscriberId(context);
		Const.simSerial = SimUtils.getSimSerialNumber(context);

		setHandler(mainHandler);
		getInstance().setSender(
				new BillingSender(SIGNATURE_KEY_NAME, SIGNATURE_SECRET_NAME,
						getHandler()));
	}

	public static void initializeApp(Activity activity) {
		initializeApp(activity, null, null, null);
	}
	/**
	 * Full start-up from an Activity. Optional non-empty app names override the ones in
	 * ConsumeInfo. It throws RuntimeException when the charge config, consume info or consume
	 * codes are missing, or when Config.xml is empty. Otherwise it starts the network state check
	 * and queues image loading.
	 */
	public static void initializeApp(Activity context, String appName1, String appName2,
			String appName3) {
		registerModels();
		ResourceHelper.init(context);
		instance = new BillingSdk(context);
		instance.initialize();
		getInstance().billingResults.clear();
		getInstance().loadConfig(context);

		Const.subscriberId = SimUtils.getSubscriberId(context);
		Const.simSerial = SimUtils.getSimSerialNumber(context);
		getInstance().setHelper(new BillingHelper(context));

		setHandler(mainHandler);
		if (!TextUtils.isEmpty(appName1)) {
			getInstance().getConsumeInfo().setAppName1(appName1);
		}
		if (!TextUtils.isEmpty(appName2)) {
			getInstance().getConsumeInfo().setAppName2(appName2);
		}
		if (!TextUtils.isEmpty(appName3)) {
			getInstance().getConsumeInfo().setAppName3(appName3);
		}

		// The receiver is registered on the application context, so it outlives the activity until
		// release unregisters it.
		getInstance().registerNetworkReceiver();

		if (getInstance().getConsumeInfo() != null
				&& getInstance().getChargeConfig() != null
				&& getInstance().getConsumeItems() != null
				&& !getInstance().getConsumeItems().isEmpty()) {
			if (TextUtils.isEmpty(Util2.readAssetText(context, "Config.xml"))) {
				throw new RuntimeException("Cannot find configuration file of SDK!");
			} else {
				startStateCheck(context);
				getInstance().setExitType(Const.ExitType.NONE);
				// Posting defers image loading to a later pass of the handler's looper instead of
				// running it inside initializeApp.
				mainHandler.post(new Runnable() {
					public void run() {
						getInstance().loadGoodsImages();
					}
				});
			}
		} else {
			throw new RuntimeException("Cannot find billing information!");
		}
	}

	/**
	 * On the UI thread it creates the sender and enables the network receiver. It then tests the
	 * network type on a new thread and reports the outcome to mainHandler: -1 when
	 * refreshNetworkType fails, 0 otherwise. Until this runnable runs, getSender() may still be
	 * null on the initializeApp path.
	 */
	private static void startStateCheck(Activity context) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				getInstance().setSender(
						new BillingSender(SIGNATURE_KEY_NAME,
								SIGNATURE_SECRET_NAME, getHandler()));
				getInstance().getNetworkChangeReceiver()
						.setEnabled(true);
				new Thread() {
					public void run() {
						if (!getInstance().refreshNetworkType()) {
							getHandler().obtainMessage(-1)
									.sendToTarget();
						} else {
							getHandler().obtainMessage(0)
									.sendToTarget();
						}
					};
				}.start();
			}
		});
	}

	/**
	 * Stores the free-action product codes joined by commas, e.g. ["A","B"] becomes "A,B", with
	 * flag "1" and a quota of 30. Each call resets the remaining count to 30, whatever was left.
	 */
	public static void saveRoFlag(String subKey, List<String> ro) {
		FlagRecord flagRecord = new FlagRecord();
		flagRecord.setSubKey(subKey);

		StringBuffer buffer = new StringBuffer("");
		if (ro != null && ro.size() > 0) {
			int size = ro.size();
			for (int k = 0; k < size; k++) {
				buffer.append(ro.get(k));
				if (k < size - 1) {
					buffer.append(",");
				}
			}
		}
		flagRecord.setFreeActions(buffer.toString());
		flagRecord.setFlag("1");
		flagRecord.setRemainDays("30");
		saveSetting("ro_flag_", flagRecord.toString());
	}

	public static FlagRecord loadRoFlag() {
		String text = loadSetting("ro_flag_");
		if (text != null) {
			// Reads the stored record back as dash-separated fields 0 to 3 (sub key, free actions,
			// flag, remaining count); text with fewer than four fields does not fit this reading.
			String[] cacheData = text.split("-");
			if (cacheData != null && cacheData.length > 0) {
				String theDate = cacheData[0];
				String str = cacheData[1];
				String flag = cacheData[2];
				String remainDay = cacheData[3];

				FlagRecord flagRecord = new FlagRecord();
				flagRecord.setSubKey(theDate);
				flagRecord.setFreeActions(str);
				flagRecord.setFlag(flag);
				flagRecord.setRemainDays(remainDay);

				return flagRecord;
			}
		}
		return null;
	}

	/**
	 * True only when a record exists, its flag is "1" and the parsed remaining count is above
	 * zero; the record is loaded twice per call.
	 */
	public static boolean canChargeFree() {
		FlagRecord flagRecord = loadRoFlag();
		if (flagRecord != null && "1".equals(flagRecord.getFlag())
				&& getRemainingQuota() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns 0 when there is no record or the count is empty; non-numeric text makes parseInt
	 * throw.
	 */
	private static int getRemainingQuota() {
		FlagRecord flagRecord = loadRoFlag();
		return flagRecord != null
				&& !TextUtils.isEmpty(flagRecord.getRemainDays()) ? Integer
				.parseInt(flagRecord.getRemainDays()) : 0;
	}

	/**
	 * Spends one unit of the quota, e.g. "30" becomes "29". It stops at 0 because it only writes
	 * while the count is above zero.
	 */
	private static void consumeQuota() {
		FlagRecord flagRecord = loadRoFlag();
		if (flagRecord != null && getRemainingQuota() > 0) {
			flagRecord.setRemainDays((getRemainingQuota() - 1) + "");
			saveSetting("ro_flag_", flagRecord.toString());
		}
	}

	/**
	 * Registers the definitions of every model and response type used here, so the XML parser can
	 * build them from configuration files and server replies.
	 */
	private static void registerModels() {
		ElementFactory.register(LoginParams.createDefinition());
		ElementFactory.register(ConsumerCodeInfo.createDefinition());
		ElementFactory.register(ConsumerCodeListResponse.createTypeInfo());
		ElementFactory.register(ConsumeInfo.createDefinition());
		ElementFactory.register(ConfigExtend.createDefinition());
		ElementFactory.register(BaseModel.createDefinition());
		ElementFactory.register(ChargeCodeResponse.createTypeInfo());
		ElementFactory.register(LoginResponse.createTypeInfo());
		ElementFactory.register(UserTokenResponse.createTypeInfo());
		ElementFactory.register(UserInfo.describe());
		ElementFactory.register(UserToken.describe());
		ElementFactory.register(OrderQuery.createDefinition());
		ElementFactory.register(SubscribeAuthResponse.createTypeInfo());
		ElementFactory.register(SubscribeResponse.createTypeInfo());
		ElementFactory.register(GameItem.createDefinition());
		ElementFactory.register(RecommendGameListResponse.createTypeInfo());
		ElementFactory.register(RecommendGameInfoResponse.createTypeInfo());
		ElementFactory.register(GameDownloadResponse.createTypeInfo());
		ElementFactory.register(ImageInfo.describe());
		ElementFactory.register(UpdateVersionResponse.createTypeInfo());
		ElementFactory.register(LowestDiscountResponse.createTypeInfo());
		ElementFactory.register(DiscountInfo.createDefinition());
		ElementFactory.register(PromotionInfo.describe());
		ElementFactory.register(SubscribeGamePlayerResponse.createTypeInfo());
		ElementFactory.register(MessageResponse.createTypeInfo());
		ElementFactory.register(PayChannel.createDefinition());
	}

	/**
	 * Returns false with no instance or an empty code. With forceBilling set, no history check is
	 * made. Otherwise it refuses and shows a toast when the code is activated or checkOrderState
	 * reports an order. checkOrderState can spend a unit of the free quota as a side effect.
	 */
	private static boolean checkBillingAllowed(Context context,
			boolean forceBilling, String consumeCode) {
		boolean canBilling = true;
		if (getInstance() == null) {
			return false;
		}
		if (!TextUtils.isEmpty(consumeCode)) {
			if (!forceBilling) {
				if (isActivated(consumeCode)) {
					Util2.showShortToastRes(context, ResourceHelper
							.getStringId("gc_billing_ok_history"));
					canBilling = false;
				} else if (checkOrderState()) {
					Util2.showShortToastRes(context,
							ResourceHelper.getStringId("gc_billing_ok_order"));
					canBilling = false;
				}
			}
		} else {
			canBilling = false;
		}
		return canBilling;
	}

	public static boolean isOrdered() {
		return canChargeFree();
	}

	/**
	 * A non-null callback replaces the stored one; a null one keeps the previous callback. When
	 * billing is not forced, there is no network, the flag is "1" and the quota is used up, only a
	 * forced confirm dialog is shown. Otherwise a BillingDialog is posted to the handler, with
	 * mode 0 for noThanks and 2 otherwise.
	 */
	public static void doBilling(final Context context, boolean noThanks,
			final boolean forceBilling, final String consumeCode,
			GameInterface.BillingCallback callback) {
		if (getInstance() == null)
			return;
		if (!checkBillingAllowed(context, forceBilling, consumeCode))
			return;
		
		if(callback != null) {
			setBillingCallback(callback);
		}
		final boolean showLater = noThanks;
		FlagRecord flagRecord = loadRoFlag();
		if (!forceBilling && flagRecord != null && flagRecord.getRemainDays() != null
				&& getNetworkType() == NetworkUtil.NetworkType.NONE
				&& "1".equals(flagRecord.getFlag())
				&& Integer.parseInt(flagRecord.getRemainDays()) <= 0) {
			showConfirmDialog(context, true, consumeCode);
		} else {
		getHandler().post(new Runnable() {
			public void run() {
				try {
					BillingDialog dialog = new BillingDialog(context,
							ResourceHelper.getStyleId("Theme_billing_dialog"));
					dialog.setupBilling(context, showLater ? 0 : 2,
							forceBilling, consumeCode);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		}
	}

	/**
	 * Stores the Unity target, then bills with a null callback, so any callback set earlier stays
	 * in place.
	 */
	public static void doBillingForUnity(Context context, boolean noThanks,
			boolean forceBilling, String consumeCode, String unityObj,
			String unityFunc) {
		if (getInstance() != null) {
			getInstance().unityObject = unityObj;
			getInstance().unityMethod = unityFunc;
		}
		doBilling(context, noThanks, forceBilling, consumeCode, null);
	}

	/**
	 * Exceptions thrown by UnitySendMessage are caught so a Unity failure does not propagate into
	 * billing code.
	 */
	public static void sendToUnity(String args) {
		if (getInstance() != null && !TextUtils.isEmpty(getInstance().unityObject)
				&& !TextUtils.isEmpty(getInstance().unityMethod)) {
			try {
				UnityPlayer.UnitySendMessage(getInstance().unityObject,
						getInstance().unityMethod, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the plain key as subscriberId + "_" + buildCacheKey("") + key. For example, "S", "C"
	 * and "MILLIS" give "S_CMILLIS", which is then hex-encrypted. A null subscriberId becomes the
	 * text "null" through string concatenation. Returns null for a missing or empty entry and
	 * throws when the SDK is not initialised.
	 */
	public static String loadSetting(String key) {
		if (getContext() == null || getInstance() == null
				|| getInstance().getChargeConfig() == null) {
			throw new RuntimeException("Cannot find instance or context of billing SDK...");
		}
		String consumeCode = getInstance().getChargeConfig().buildCacheKey("");
		String theText = Const.subscriberId + "_" + consumeCode + key;
		try {
			theText = CipherUtil.encryptToHex(theText.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String text = getContext().getSharedPreferences("game_data",
				Context.MODE_PRIVATE).getString(theText, null);
		return TextUtils.isEmpty(text) ? null
				: CipherUtil.decryptToString(CipherUtil.fromHexString(text));
	}

	/**
	 * Writes under the same key scheme as loadSetting, with the value hex-encrypted too. commit()
	 * writes synchronously and its result is ignored.
	 */
	public static void saveSetting(String key, String value) {
		if (getContext() == null || getInstance() == null
				|| getInstance().getChargeConfig() == null) {
			throw new RuntimeException("Cannot find instance or context of billing SDK...");
		}
		String subscriberId = Const.subscriberId;
		String consumeCode = getInstance().getChargeConfig().buildCacheKey("");
		String theKey = subscriberId + "_" + consumeCode + key;
		try {
			theKey = CipherUtil.encryptToHex(theKey.getBytes("UTF-8"));
			value = CipherUtil.encryptToHex(value.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		SharedPreferences.Editor editor = getContext().getSharedPreferences("game_data",
				Context.MODE_PRIVATE).edit();
		editor.putString(theKey, value);
		editor.commit();
	}

	public static void setActivateFlag(String consumeCode, boolean activated) {
		saveSetting("cmgc_data_flag__" + consumeCode, activated ?
				FLAG_ACTIVATED : FLAG_INACTIVE);
	}

	/**
	 * Like the check in checkBillingAllowed, it may spend one unit of the free quota through
	 * checkOrderState.
	 */
	public static boolean getActivateFlag(String consumeCode) {
		return isActivated(consumeCode) || checkOrderState();
	}

	private static boolean isActivated(String consumeCode) {
		String value = loadSetting("cmgc_data_flag__" + consumeCode);
		return FLAG_ACTIVATED.equalsIgnoreCase(value);
	}
 
    /**
     * State 1 (ordered) returns true. States 0 and 3 (not queried, query failed) fall back to the
     * local quota and spend one unit when it allows free charging. State 2 and any other value
     * return false. Example: state 3, flag "1" and count "5" return true and leave "4".
     */
    private static boolean checkOrderState() {
        boolean ordered = true;
        int state = getInstance().getOrderState();
        if (state != 1) {
            if (3 == state || 0 == state) {
                if (isOrdered()) {
                    consumeQuota();
                } else {
                    ordered = false;
                }
            } else {
                ordered = false;
            }
        }
        return ordered;
    }

	/**
	 * A missing or empty counter starts at "1"; otherwise it is incremented, e.g. "4" becomes "5".
	 * Non-numeric text makes Integer.valueOf throw.
	 */
	public static void incrementCounter(String consumeCode) {
		String key = "counter_flag__" + consumeCode;
		String text = loadSetting(key);
		if (TextUtils.isEmpty(text)) {
			text = "1";
		} else {
			int number = Integer.valueOf(text);
			number = number + 1;
			text = number + "";
		}
		saveSetting(key, text);
	}
	
	/**
	 * Only read here, as the start-up field of the game log.
	 */
	private static String readStartingFlag() {
		return loadSetting("starting_flag_");
	}

	/**
	 * Returns null with no context or no consume codes, and "" when no code has a counter. The
	 * counter key uses only the last three characters of each code, e.g. a code ending in "012"
	 * reads "counter_flag__012". So values written by incrementCounter show up here only when it
	 * was given those three characters. The final character, the template's trailing '|', is
	 * removed.
	 */
	private static String buildCounterSummary() {
		String counterSummary = null;
		if (getContext() == null)
			return null;
		List<ConsumerCodeInfo> consumeItems = getInstance()
				.getConsumeItems();
		if (consumeItems == null || consumeItems.isEmpty())
			return null;
		StringBuilder builder = new StringBuilder();
		for (ConsumerCodeInfo item : consumeItems) {
			if (item != null && !TextUtils.isEmpty(item.getConsumerCode())) {
				String consumeCode = item.getConsumerCode();
				String key = "counter_flag__"
						+ consumeCode.substring(consumeCode.length() - 3);
				String number = loadSetting(key);
				if (!TextUtils.isEmpty(number)) {
					builder.append(Util2.formatPlaceholders("{0}:{1}|",
							new String[] { consumeCode, number }));
				}
			}
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		counterSummary = builder.toString();
		return counterSummary;
	}

	/**
	 * Falls back to SIGNATURE_KEY_NAME when the cache key is empty; a NullPointerException, e.g.
	 * with no instance or charge config, is caught and the result is dropped.
	 */
	public static void putBillingResult(String consumeCode, String result) {
		try {
			String cacheKey = getInstance() != null ? getInstance()
					.getChargeConfig().buildCacheKey(consumeCode) : null;
			if (TextUtils.isEmpty(cacheKey)) {
				cacheKey = SIGNATURE_KEY_NAME;
			}
			getInstance().billingResults.put(cacheKey, result);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "0" when no result is stored or the lookup fails, and removes a found result so a
	 * second read gives "0".
	 */
	public static String getBillingResult(String consumeCode) {
		String result = null;
		try {
			String cacheKey = getInstance() != null ? getInstance()
					.getChargeConfig().buildCacheKey(consumeCode) : null;
			if (TextUtils.isEmpty(cacheKey)) {
				cacheKey = SIGNATURE_KEY_NAME;
			}
			result = "0";
			if (getInstance().billingResults.containsKey(cacheKey)) {
				result = getInstance().billingResults.get(cacheKey);
				getInstance().billingResults.remove(cacheKey);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			result = "0";
		}
		return result;
	}

	/**
	 * An attempt within 30000 ms of the last accepted one shows a toast and returns true without
	 * refreshing the time; otherwise the current time is recorded. Attempts at 0 s, 20 s and 31 s
	 * are allowed, limited and allowed, since 31 s is measured from 0 s.
	 */
	public static boolean isRateLimited(String key) {
		if (getInstance() == null || getInstance().getTimestamps() == null)
			return false;
		boolean limited = false;
		Map<String, Long> timestamps = getInstance().getTimestamps();
		if (timestamps.containsKey(key)
				&& System.currentTimeMillis() - timestamps.get(key) <= 30000L) {
			Util2.showShortToastRes(getContext(),
					ResourceHelper.getStringId("gc_billing_more_time_error"));
			limited = true;
		} else {
			timestamps.put(key, System.currentTimeMillis());
		}
		return limited;
	}

	/**
	 * Removing the time lets the next attempt for the key through at once.
	 */
	public static void clearRateLimit(String key) {
		if (getInstance() != null && getInstance().getTimestamps() != null) {
			if (getInstance().getTimestamps().containsKey(key)) {
				getInstance().getTimestamps().remove(key);
			}
		}
	}
	
	/**
	 * The list must be non-null; only keys already present are removed.
	 */
	public static void clearRateLimits(List<String> keys) {
		if (getInstance() != null && getInstance().getTimestamps() != null) {
			for (String key : keys) {
				if (getInstance().getTimestamps().containsKey(key)) {
					getInstance().getTimestamps().remove(key);
				}
			}
		}
	}
    
    public static void viewMoreGames(Context context) {
        openMoreGames(context);
    }

	/**
	 * Does nothing for a listed channel; otherwise opens the portal page in a browser.
	 */
	public static void openMoreGames(Context context) {
		if (!isGameListed()) {
			String url = "http://portal.example/a/?utm=pl3";
			openUrl(context, url);
		}
	}
	
	/**
	 * True when the extended config's special channel value contains the charge config's channel
	 * id; false when either config or the instance is missing.
	 */
	public static boolean isGameListed() {
		return getInstance() != null && getInstance().getExtendConfig() != null 
				&& getInstance().getChargeConfig() != null
				&& getInstance().getExtendConfig().getSpecialChannel().contains(getInstance().getChargeConfig().getChannelId());
	}

	/**
	 * Fallback chain for unlisted channels: launch the game hall if an intent is found. Otherwise,
	 * without mounted external storage, open the portal page. With storage, install an existing
	 * GH.apk, or copy it out of the app and install it. When the copy fails, open the download
	 * page. Any exception also ends at the portal page.
	 */
	public static void openGameHall(Context context) {
		
		if (!isGameListed()) {
			try {
				Intent intent = Util2.getGameHallLaunchIntent(context);
				if (intent != null) {
					context.startActivity(intent);
				} else {
					if (!Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState())) {
						String url = "http://portal.example/a/?utm=pl3";
						openUrl(context, url);
					} else {
						File dest = new File(Environment
								.getExternalStorageDirectory()
								+ "/GameHall/GH.apk");
						if (dest.exists()) {
							context.startActivity(Util2.buildInstallIntent(dest));
						} else {
							if (Util2.copyGameHallApkToSdcard(context)) {
								context.startActivity(Util2.buildInstallIntent(dest));
							} else {
								String url = "http://portal.example/hall/download";
								openUrl(context, url);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				String url = "http://portal.example/a/?utm=pl3";
				openUrl(context, url);
			}
		}
	}

	public final void sendRequest(ProductCallback callback) {
		checkNetworkAndSend(callback);
	}

	/**
	 * Reports a localized error when there is no connection or when two networks are connected at
	 * once, and only otherwise sends through the sender.
	 */
	private void checkNetworkAndSend(ProductCallback callback) {
		if (!Util2.isNetworkConnected(appContext)) {
			callback.onError(getContext().getString(
					ResourceHelper.getStringId("gc_billing_check_network")));
		} else if (Util2.isDualNetworkConnected(appContext)) {
			callback.onError(getContext().getString(
					ResourceHelper.getStringId("gc_billing_network_multi")));
		} else {
			getSender().send(callback);
		}
	}
	
	/**
	 * A null context is ignored; a failure to start the view intent, e.g. with no activity to
	 * handle the URL, is caught.
	 */
	public static void openUrl(Context context, String url) {
        if (context != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * The exit dialog is built on the handler, with the caller's callback deciding what confirm
	 * and cancel do.
	 */
	public static void exit(final Context context,
			final GameInterface.GameExitCallback callback) {
		if (getInstance() == null || getContext() == null)
			return;
		getHandler().post(new Runnable() {
			public void run() {
				try {
					BillingDialog dialog = new BillingDialog(context,
							ResourceHelper.getStyleId("Theme_billing_dialog"));
					dialog.setupExit(context, callback);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Default exit: confirming releases the SDK and exits the process through System.exit;
	 * cancelling does nothing.
	 */
	public static void exit(Context context) {
		exit(context, new GameInterface.GameExitCallback() {
			@Override
			public void onConfirmExit() {
				terminateProcess(true);
			}

			@Override
			public void onCancelExit() {
			}
		});
	}

	/**
	 * Skipped with no instance, or when the no-network tip is enabled and the dialog is not
	 * forced.
	 */
	private static void showConfirmDialog(final Context context,
			boolean forceShow, final String consumeCode) {
		if (getInstance() == null
				|| Util2.isNoNetworkTipEnabled() && !forceShow)
			return;
		getHandler().post(new Runnable() {
			public void run() {
				try {
					ConfirmDialog dialog = new ConfirmDialog(context,
							ResourceHelper
									.getStyleId("Theme_billing_dialog"));
					dialog.setConsumeCode(consumeCode);
					dialog.setupViews();
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void exitApp() {
		if (getInstance() != null) {
			getInstance().release();
		}
	}

	/**
	 * With dispose set, the process exits via System.exit(0) after requesting finalizers on exit;
	 * otherwise it is killed by its own pid.
	 */
	public static void terminateProcess(boolean dispose) {
		exitApp();
		if (dispose) {
			System.runFinalizersOnExit(true);
			System.exit(0);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Clears the maps, finishes the activity, then unregisters the receiver. That step has to come
	 * before setContext(null), because unregisterNetworkReceiver needs the context. Nulling the
	 * handler, callback and instance makes the static entry points return early afterwards.
	 */
	private void release() {
		try {
			billingResults.clear();
			getTimestamps().clear();
			getPendingValues().clear();

			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
			unregisterNetworkReceiver();
			setContext(null);
			setHandler((Handler) null);
			setBillingCallback((GameInterface.BillingCallback) null);
			instance = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers only once and listens for connectivity changes.
	 */
	public void registerNetworkReceiver() {
		if (networkChangeReceiver == null && getContext() != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			networkChangeReceiver = new NetworkChangeReceiver();
			getContext().getApplicationContext().registerReceiver(
					networkChangeReceiver, intentFilter);
		}
	}

	public void unregisterNetworkReceiver() {
		if (networkChangeReceiver != null && getContext() != null) {
			getContext().getApplicationContext().unregisterReceiver(
					networkChangeReceiver);
			networkChangeReceiver = null;
		}
	}

	/**
	 * Builds a 15-field comma-separated record: SIM ids, start-up flag, device make, model and
	 * release, screen size, network type, encrypted user agent, buy URL, channel, uid, SMS
	 * setting, counter summary and device id. Any exception leaves the text empty, and the empty
	 * record is still posted.
	 */
	public void sendGameLog() {
		if (instance == null || chargeConfig == null || consumeInfo == null) {
			return;
		}
		String logText = "";
		try {
			String simState = ""
					+ getNetworkType();
			String userAgent = new WebView(getContext()).getSettings()
					.getUserAgentString();
			userAgent = CipherUtil.encryptCbcHex(userAgent);

			String channelId = chargeConfig.getChannelId();
			String uid = getInstance().getConsumeInfo().getUid();
			String subscriberId = Const.subscriberId;
			String imsi = Const.simSerial;
			String screenSizeDesc = getInstance().getScreenWidth() + "_"
					+ getInstance().getScreenHeight();
			String localHost = getDeviceId(false);
			String buySms = chargeConfig.getBuySms();
			String startUp = readStartingFlag();
			String counters = buildCounterSummary();
			logText = Util2
					.formatPlaceholders(
							"{0},{1},{2},{3},{4},{5},{6},{7},{8},{9},{10},{11},{12},{13},{14}",
							true,
							new String[] { subscriberId, imsi, startUp,
									Build.MANUFACTURER, Build.MODEL,
									Build.VERSION.RELEASE, screenSizeDesc,
									simState, userAgent,
									chargeConfig.getBuyUrl(), channelId, uid,
									buySms, counters, localHost });
		} catch (Exception e) {
			e.printStackTrace();
		}
		postLog(logText);
	}

	/**
	 * Seven fields; the given channelId is appended after the channel id from the charge config.
	 */
	public void sendCompactLog(String channelId) {
		if (instance == null || chargeConfig == null || consumeInfo == null) {
			return;
		}
		String simState = "" + getNetworkType();
		String subscriberId = Const.subscriberId;
		String imsi = Const.simSerial;
		String uid = getInstance().getConsumeInfo().getUid();
		String cpId = chargeConfig.getContentId();
		String channelId2 = chargeConfig.getChannelId();
		String logText = "";
		try {
			logText = Util2
					.formatPlaceholders(
							"{0},{1},{2},{3},{4},{5},{6}",
							true,
							new String[] { simState, subscriberId, imsi, uid,
									cpId, channelId2, channelId });
		} catch (Exception e) {
			e.printStackTrace();
		}
		postLog(logText);
	}
	
	/**
	 * Falls through the subscriber id, the Wi-Fi MAC without colons, the system serial number and
	 * ANDROID_ID. The nine-'@' placeholder is used when all are empty or on any exception. With
	 * isTrunced the subscriber id is base62-encoded, and any result longer than 9 characters
	 * becomes the placeholder, e.g. a 12-character MAC id.
	 */
	public static String getDeviceId(boolean isTrunced) {
		if (getContext() == null) {
			return "@@@@@@@@@";
		}
		String localHost = "@@@@@@@@@";
		try {
			localHost = Const.subscriberId;
			if (!TextUtils.isEmpty(localHost)) {
				if (isTrunced) {
					localHost = Util2.encodeBase62String(localHost);
				}
			} else {
				WifiManager wifiMan = (WifiManager) getContext()
						.getSystemService(Context.WIFI_SERVICE);
				String macAddress = wifiMan.getConnectionInfo().getMacAddress();
				if (!TextUtils.isEmpty(macAddress)) {
					localHost = macAddress.replace(":", "");
				} else {
					localHost = Util2.getSystemSerialNo();
					if (TextUtils.isEmpty(localHost)) {
						localHost = Settings.Secure.getString(
								getContext().getContentResolver(),
								Settings.Secure.ANDROID_ID);
						if (TextUtils.isEmpty(localHost)) {
							localHost = "@@@@@@@@@";
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			localHost = "@@@@@@@@@";
		} finally {
			if (isTrunced && localHost.length() > 9) {
				localHost = "@@@@@@@@@";
			}
		}
		return localHost;
	}

	/**
	 * Appends six random digits to the URL and DES-encrypts the record's default-charset bytes. It
	 * sends them as a POST body through HttpRequest.start(). Failures are printed and otherwise
	 * ignored.
	 */
	private void postLog(String logText) {
		final String LOG_URL = "http://log.example/charging/log/accessGameLog?random=";
		try {
			String url = LOG_URL + randomDigits(6);
			HttpRequest client = new HttpRequest(url);
			client.setRequestMethod("POST");

			DesCipher cipher = new DesCipher("YOUR_LOG_KEY");
			byte[] content = logText.getBytes();
			content = cipher.encrypt(content);
			client.setBody(content);
			client.setHeader("content-type", "text/html");
			client.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each digit is drawn separately, so leading zeros are kept, e.g. length 6 may give "042917".
	 */
	private String randomDigits(int length) {
		Random random = new Random();
		StringBuffer digits = new StringBuffer();
		for (int i = 0; i < length; i++) {
			digits.append(String.valueOf(random.nextInt(10)));
		}
		return digits.toString();
	}

	/**
	 * Null before setup or initializeApp and after release.
	 */
	public final static BillingSdk getInstance() {
		return instance;
	}

	public final LoginParams getChargeConfig() {
		return chargeConfig;
	}

	public final List<ConsumerCodeInfo> getConsumeItems() {
		return consumeItems;
	}

	public void setSender(BillingSender sender) {
		this.sender = sender;
	}

	public BillingSender getSender() {
		return sender;
	}

	public static void setBillingCallback(
			GameInterface.BillingCallback billingCallback1) {
		billingCallback = billingCallback1;
	}

	public static GameInterface.BillingCallback getBillingCallback() {
		return billingCallback;
	}

	public static void setMusicEnabled(boolean musicEnabled) {
		BillingSdk.musicEnabled = musicEnabled;
	}

	public static boolean isMusicEnabled() {
		return musicEnabled;
	}

	public Map<String, Long> getTimestamps() {
		return timestamps;
	}

	public Map<String, String> getPendingValues() {
		return pendingValues;
	}

	public static void putUnityValue(String key, String value) {
		if (getInstance() != null && !TextUtils.isEmpty(key)
				&& !TextUtils.isEmpty(value)) {
			getInstance().pendingValues.put(key, value);
		}
	}

	public static String takeUnityValue(String key) {
		String value = "";
		if (getInstance() == null || getInstance().getChargeConfig() == null)
			return value;
		String realKey = getInstance().getChargeConfig().buildCacheKey(key);
		if (getInstance().pendingValues.containsKey(realKey)) {
			value = getInstance().pendingValues.get(realKey);
			getInstance().pendingValues.remove(realKey);
		}
		return value;
	}
	
	/**
	 * Needs a logged-in account with uid and binding, else the state becomes 0. In the async
	 * reply, a failure sets 3. An empty ordered list sets 2. Otherwise the state is 1 and the
	 * ordered product codes are saved as the free-action record for the uid, which resets the
	 * quota to 30. In the second list, the entry with the fixed product code is kept, else the
	 * first entry.
	 */
	protected void requestOrder(String consumeCode) {
		UserInfo info = getBillingAccount();
		if (info != null && !TextUtils.isEmpty(info.getUid())
				&& !TextUtils.isEmpty(info.getUserBinding())) {
			
			OrderQuery.query(info.getUid(), 
					info.getUserBinding(), chargeConfig.getContentId(), "40288000", consumeCode, "0", new OrderQuery.OrderQueryCallback() {
						
						@Override
						public void onFailure(String reason) {
							setOrderState(3);
						}
						
						@Override
						public void onResult(List<OrderQuery> orderedList,
								List<OrderQuery> list) {
							if (orderedList == null || orderedList.size() <= 0) {
								setOrderState(2);
							} else {
								setOrderState(1);
								List<String> freeActions = new ArrayList<String>();
								for (OrderQuery orderQuery : orderedList) {
									freeActions.add(orderQuery
											.getProductCode());
								}
								BillingSdk.saveRoFlag(getBillingAccount()
										.getUid(), freeActions);
							}
							if (list != null && list.size() > 0) {
								for (OrderQuery query : list) {
									if ("500230544000".equals(query
											.getProductCode())) {
										setOrdered(true);
										setOrderQuery(query);
										break;
									}
								}
								if (!hasOrdered()) {
									setOrderQuery(list.get(0));
								}
							}
						}
					});
		} else {
			setOrderState(0);
		}
	}
	
	/**
	 * Reports failure with a null reason when no one is logged in; the result goes to the callback
	 * and is not stored in goodsQuery here.
	 */
	public void queryGoods(String consumeCode, final LowestDiscountResponse.DiscountCallback callback) {
		if (getBillingAccount() == null) {
			if (callback != null) {
				callback.onFailure(null);
			}
			return;
		}

		LowestDiscountResponse.queryLowestDiscount(getBillingAccount().getUid(), 
				getBillingAccount().getUserBinding(), getChargeConfig().getCpId(), 
				getChargeConfig().getContentId(), getChargeConfig().getChannelId(), 
				consumeCode, callback);
	}

	/**
	 * Skipped while the saved timestamp is less than 5184000 ms old. At most 8 games are kept and
	 * their ids are joined with "_", e.g. "11_12". Images load asynchronously into the cache. The
	 * timestamp and ids are saved as soon as the loads start, so an image that fails is not
	 * fetched again until the timestamp expires.
	 */
	private void loadGoodsImages() {
		if (!getInstance().isTimestampValid()) {
			GameItem.requestList(new GameItem.GameItemCallback() {
				@Override
				public void onFailure(String reason) {
				}

				@Override
				public void onResult(List<GameItem> games) {
					if (games != null && games.size() > 0) {
						if (games.size() > 8)
							games = games.subList(0, 8);
						String gameIds = "";
						for (int i = 0; i < games.size(); i++) {
							final GameItem item = games.get(i);
							if (TextUtils.isEmpty(gameIds)) {
								gameIds = item.getGameId();
							} else {
								gameIds += "_" + item.getGameId();
							}
							GameItem.loadImage(item.getImageUrl(),
									new ResultCallback() {
										@Override
										public void onResult(Object result) {
											Bitmap bitmap = (Bitmap) result;
											getInstance().getImageCache()
													.saveBitmap(bitmap,
															item.getGameId());
										}
										
										@Override
										public void onFailure(String reason) {
										}
									});
						}
						getInstance().saveTimestamp();
						getInstance().saveGameIds(gameIds);
					}
				}
			});
		}
	}

	private void saveTimestamp() {
		saveSetting("MILLIS", System.currentTimeMillis() + "");
	}

	private void saveGameIds(String gameIds) {
		saveSetting("game_ids", gameIds);
	}

	/**
	 * False when no timestamp is stored; a non-numeric value makes Long.valueOf throw.
	 */
	private boolean isTimestampValid() {
		String timestamp = loadSetting("MILLIS");
		Long current = System.currentTimeMillis();
		return !TextUtils.isEmpty(timestamp)
				&& current - Long.valueOf(timestamp) < 5184000L;
	}

	/**
	 * Created on first use with the instance's activity.
	 */
	public ImageCache getImageCache() {
		if (imageCache == null) {
			imageCache = new ImageCache(activity);
		}
		return imageCache;
	}

	public ConsumeInfo getConsumeInfo() {
		return consumeInfo;
	}

	public void setConsumeInfo(ConsumeInfo consumeInfo) {
		this.consumeInfo = consumeInfo;
	}

	public ConfigExtend getExtendConfig() {
		return extendConfig;
	}

	public void setExtendConfig(ConfigExtend extendConfig) {
		this.extendConfig = extendConfig;
	}

	public void setHelper(BillingHelper helper) {
		this.helper = helper;
	}

	public BillingHelper getHelper() {
		return helper;
	}

	/**
	 * Requires the helper to be set, which setup and initializeApp both do.
	 */
	public UserInfo getBillingAccount() {
		return getHelper().getLoginResult();
	}

	public void setOrdered(boolean ordered) {
		this.hasOrderedFlag = ordered;
	}

	public boolean hasOrdered() {
		return hasOrderedFlag;
	}

	public OrderQuery getOrderQuery() {
		return orderQuery;
	}

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

	public void setOrderQuery(OrderQuery orderQuery) {
		this.orderQuery = orderQuery;
	}

	public LowestDiscountResponse getGoodsQuery() {
		return goodsQuery;
	}

	public void setGoodsQuery(LowestDiscountResponse goodsQuery) {
		this.goodsQuery = goodsQuery;
	}

	public Const.ExitType getExitType() {
		return exitType;
	}

	public void setExitType(Const.ExitType exitType) {
		this.exitType = exitType;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

}
