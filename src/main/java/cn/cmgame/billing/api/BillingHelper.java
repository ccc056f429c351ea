/*
 * Drives login ahead of ordering. startBilling chooses one of three paths: the billing dialog, a
 * login request that is retried, or a token login that may first need an SMS exchange. Each path
 * ends either in showBillingDialog or in reportLoginState, which asks BillingSdk to request an
 * order. The static userToken is shared by all instances: sendBubSms clears it, validateSavedToken
 * and waitForSmsResult set it, and requestTokenLogin sends it, so a token must be loaded before a
 * token login runs. Accounts and tokens are stored as encrypted hex through CipherUtil in
 * PrefsHelper stores, which each instance creates on first use.
 */
package cn.cmgame.billing.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import cn.cmgame.billing.net.Request;
import cn.cmgame.billing.net.RequestParams;
import cn.cmgame.billing.model.LoginParams;
import cn.cmgame.billing.model.UserInfo;
import cn.cmgame.billing.model.UserToken;
import cn.cmgame.billing.response.LoginResponse;
import cn.cmgame.billing.ui.BillingDialog;
import cn.cmgame.billing.util.Const;
import cn.cmgame.billing.util.FlagRecord;
import cn.cmgame.sdk.callback.ResultCallback;
import cn.cmgame.sdk.sms.SimUtils;
import cn.cmgame.sdk.sms.SmsSender;
import cn.cmgame.sdk.util.CipherUtil;
import cn.cmgame.sdk.util.PayloadCodec;
import cn.cmgame.sdk.util.PrefsHelper;
import cn.cmgame.sdk.util.ResourceHelper;
import cn.cmgame.sdk.util.Util2;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class BillingHelper {

	private Context mContext;
	private LoginParams config;
	private PrefsHelper accountPrefs;
	private PrefsHelper rememberPrefs;
	/**
	 * Shared by all instances. It is null until a saved token is decrypted or a fetched token
	 * arrives, and sendBubSms resets it to null on every send.
	 */
	private static String userToken;
	/**
	 * Set by every successful login response. isLoggedIn only tests it for null.
	 */
	private UserInfo loginResult;
	
	/** 自动登录，登录失败次数。 */
	private int loginAttempts = 0;
	/** 短信发送，尝试次数。 */
	private int smsAttempts = 0;
	/** 最大短信尝试次数。 */
	private static final int MAX_SMS_ATTEMPTS = 3;
	/** 自动登录，重试次数。 */
	private static final int MAX_LOGIN_ATTEMPTS = 2;
	/** 获取短信结果的重试间隔时间 8s */	
	private static final int RETRY_DELAY_MS = 8000;
	
	/**
	 * Reads the charge config from the BillingSdk singleton once; every login request takes
	 * contentId and channelId from it.
	 */
	public BillingHelper(Context context) {
		mContext = context;
		config = BillingSdk.getInstance().getChargeConfig();
	}
	
	public void startBilling() {
		// With no SIM card, or while roaming, no login is attempted and the dialog opens at once.
		// Otherwise BillingSdk.useAutoLogin picks between the plain login request and the
		// token/SMS path.
		if (!SimUtils.hasSimCard(mContext) || Util2.isRoaming(mContext)) {
			showBillingDialog();
		} else {
			if (BillingSdk.useAutoLogin()) {
				autoLogin();
			} else {
				login();
			}
		}
	}
	
	/**
	 * 显示计费对话框
	 */
	private void showBillingDialog() {
		// Any failure while building or showing the dialog is only printed, so callers carry on as
		// if the dialog had been shown.
		try {
			BillingDialog dialog = new BillingDialog(mContext,
					ResourceHelper.getStyleId("Theme_billing_dialog"));
			dialog.attachContext(mContext);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自动登录
	 */
	private void autoLogin() {
		// With MAX_LOGIN_ATTEMPTS at 2, the first failure sets loginAttempts to 1 and retries, and
		// the second sets it to 2 and shows the dialog, so at most two requests are sent. A
		// success resets the count to 0.
		requestLogin(new ResultCallback() {

			@Override
			public void onSuccess(Object property) {
				loginAttempts = 0;
				reportLoginState();
			}

			@Override
			public void onFailure(String errorMsg) {
				++loginAttempts;
				if (loginAttempts < MAX_LOGIN_ATTEMPTS) {
					autoLogin();
				} else {
					// 若重试登录失败则显示计费对话框
					showBillingDialog();
				}
			}
		});
	}

	/**
	 * loginType 1 sends only the content and channel ids, with no credentials. The response's
	 * UserInfo is stored in loginResult before the callback runs.
	 */
	private void requestLogin(final ResultCallback callback) {
		RequestParams params = new RequestParams();
		params.put("loginType", "1");
		params.put("gameId", "");
		params.put("contentId", config.getContentId());
		params.put("channelId", config.getChannelId());
		params.put("globalAuth", "true");
		params.put("gamePlayerAuth", "1");

		(new Request(params) {

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public String getBaseUrl() {
				return "";
			}

			@Override
			public String getUrl() {
				return "http://billing.example/egsb/access/login";
			}

			@Override
			public void onSuccess(Object response) {
				try {
					LoginResponse result = (LoginResponse) response;
					loginResult = result.getUserInfo();
					
					callback.onSuccess(loginResult);
				} catch (Exception e) {
					e.printStackTrace();
					// A response that is not a LoginResponse goes through this request's own
					// onFailure, so the callback receives the unexpected-format message.
					onFailure(ResourceHelper.getString("gc_unexpected_response_format"));
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				if (callback != null) {
					callback.onFailure(errorMsg);
				}
			}
		}).execute();
	}

	public void login() {
		// 是否已保存登录用的Token。
		if (hasSavedToken()) {
			loginWithToken();
		} else {
			sendBubSms(true);
		}
	}

	/**
	 * Unlike autoLogin this path has no retry: any failure of the token login opens the dialog
	 * directly.
	 */
	private void loginWithToken() {
		requestTokenLogin(new ResultCallback() {

			@Override
			public void onSuccess(Object property) { 
				reportLoginState();
			}

			@Override
			public void onFailure(String errorMsg) {
				showBillingDialog();
			}
		});
	}

	/**
	 * The same request as requestLogin but with loginType 2 plus the shared userToken, which is
	 * null unless a token was loaded or fetched first.
	 */
	private void requestTokenLogin(final ResultCallback callback) {
		RequestParams params = new RequestParams();
		params.put("loginType", "2");
		params.put("gameId", "");
		params.put("contentId", config.getContentId());
		params.put("channelId", config.getChannelId());
		params.put("userToken", userToken);
		params.put("globalAuth", "true");
		params.put("gamePlayerAuth", "1");

		(new Request(params) {

			@Override
			public String getBaseUrl() {
				return "";
			}

			@Override
			public String getUrl() {
				return "http://billing.example/egsb/access/login";
			}

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public void onSuccess(Object response) {
				try {
					LoginResponse result = (LoginResponse) response;
					loginResult = result.getUserInfo();
					
					callback.onSuccess(loginResult);
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(ResourceHelper.getString("gc_unexpected_response_format"));
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				if (callback != null) {
					callback.onFailure(errorMsg);
				}
			}
		}).execute();
	}

	/**
	 * loginType 3 sends the given account and password, and the caller's callback receives the
	 * result.
	 */
	public void loginWithAccount(final String account, String password, final ResultCallback callback) {
		RequestParams params = new RequestParams();
		params.put("loginType", "3");
		params.put("gameId", "");
		params.put("contentId", config.getContentId());
		params.put("channelId", config.getChannelId());
		params.put("account", account);
		params.put("password", password);
		params.put("globalAuth", "true");
		params.put("gamePlayerAuth", "1");

		(new Request(params) {

			@Override
			public String getBaseUrl() {
				return "";
			}

			@Override
			public String getUrl() {
				return "http://billing.example/egsb/access/login";
			}

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public void onSuccess(Object result) {
				if (callback != null) {
					try {
						LoginResponse response = (LoginResponse) result;
						loginResult = response.getUserInfo();
						// The account is saved only when the remember setting decrypts to exactly
						// "true".
						if ("true".equals(getRememberAccount())) {
							saveLastAccount(account);
						}
						
						callback.onSuccess(response.getUserInfo());
					} catch (Exception e) {
						e.printStackTrace();
						onFailure(ResourceHelper.getString("gc_unexpected_response_format"));
					}
				} 
				// Runs after the callback branch in every case, including a null callback and a
				// response cast that failed.
				reportLoginState();
			}

			@Override
			public void onFailure(String errorMsg) {
				if (callback != null) {
					callback.onFailure(errorMsg);
				} else {
					// With no callback, the failure goes to Request's own default handling.
					super.onFailure(errorMsg);
				}
			}
		}).execute();
	}

	/**
	 * 发送计费短信
	 * @param loginFirst 发送后是否等待获取Token并登录
	 */
	public void sendBubSms(boolean loginFirst) {
		// Returns silently, with no callback and no dialog, when any of these holds: no SIM,
		// roaming, an empty device id or user key, or no charge config.
		if (!SimUtils.hasSimCard(mContext) || Util2.isRoaming(mContext)) {
			return;
		}

		String tm = BillingSdk.getDeviceId(false);
		String userKey = Const.userKey;
		if (TextUtils.isEmpty(tm) || TextUtils.isEmpty(userKey) || (BillingSdk.getInstance() == null)
				|| (BillingSdk.getInstance().getChargeConfig() == null)) {
			return;
		}

		// Resets the retry counter and the shared token, so waitForSmsResult starts from zero and
		// cannot pick up a token from an earlier send.
		smsAttempts = 0;
		userToken = null;
		// The header depends on loginFirst and is added after encoding, so only the body is
		// encoded.
		String header = loginFirst ? "BUB@T|" : "BUB@|";
		// The random code is kept in Const as well as placed in the message body.
		Const.randomCode = randomDigits(4);
		String brand = Build.BRAND;
		brand = Util2.fixLength(brand, 10);
		String model = Build.MODEL;
		model = Util2.fixLength(model, 12);
		String version = String.valueOf(Build.VERSION.SDK_INT);
		String networkId = "" + BillingSdk.getNetworkId();
		
		String channelId = BillingSdk.getInstance().getChargeConfig().getChannelId();
		String contentId = BillingSdk.getInstance().getChargeConfig().getContentId();
		// Joins nine fields with '@' in a fixed order: user key, random code, device id, SDK
		// level, channel id, content id, brand, model and network id.
		String data = Util2.formatPlaceholders("{0}@{1}@{2}@{3}@{4}@{5}@{6}@{7}@{8}", 
				new String[] { userKey, Const.randomCode, tm, version, channelId, contentId, brand, model, networkId});
		
		Util2.logDebug("GameSDK", "Start send message raw:" + data);
		data = PayloadCodec.encode(data);
		data = header + data;
		Util2.logDebug("GameSDK", "Start send message:" + data);
		
		try {
			// A SecurityException is printed. In that case the send date is not saved and no token
			// wait starts.
			SmsSender.sendSms(mContext, "10600000", data, null, 20 * 1000);
			
			// Saving today's key lets checkDailySms skip any further send on the same day.
			BillingSdk.saveSetting("LAST_TIME", todayKey(true));
			if (loginFirst) {
				waitForSmsResult();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends at most one non-login SMS per calendar day. A missing LAST_TIME, or a key from another
	 * day, triggers sendBubSms(false).
	 */
	public void checkDailySms() {
		String lastTime = BillingSdk.loadSetting("LAST_TIME");
		if (TextUtils.isEmpty(lastTime) || !lastTime.equals(todayKey(true))) {
			sendBubSms(false);
		}
	}

	/**
	 * Builds year-month-day-flag with a one-based month and no zero padding, so March appears as
	 * "3". Both callers pass true, so the key always ends in "-true".
	 */
	private static String todayKey(boolean sending) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		String year = String.valueOf(cal.get(Calendar.YEAR));
		String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
		String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		return year + "-" + month + "-" + day + "-" + sending;
	}

	/**
	 * On a multi-SIM device, slot 0 is tried and then slot 1, stopping at the first valid token.
	 * Otherwise index -1 is used.
	 */
	private boolean hasSavedToken() {
		boolean hasToken = false;
		if (SimUtils.hasMultipleSim()) {
			// 如果双卡就获取其中的imsi信息查看是否可用登录
			if (!hasToken) {
				hasToken |= validateSavedToken(0);
			}
			if (!hasToken) {
				hasToken |= validateSavedToken(1);
			}
		} else {
			hasToken = validateSavedToken(-1);
		}

		return hasToken;
	}

	/**
	 * 检查是否保存有登录时必须使用到的Token。
	 */
	private boolean validateSavedToken(int simIndex) {
		Util2.logDebug("GameSDK", "Validate token[" + simIndex + "] saved in local file...");
		String imsi = SimUtils.getImsi(mContext);
		String keyUserToken = imsi + "_TOKEN";
		String keyImsi = imsi + "_IMSI"; 
		
		// Prepare reading token from local accounts file.
		PrefsHelper.Reader reader = getAccountPrefs().getReader();
		try {
			String equipId = reader.getString(keyUserToken, null);
			String key = reader.getString(keyImsi, null);
			if (TextUtils.isEmpty(equipId) || TextUtils.isEmpty(key)
					|| TextUtils.isEmpty(imsi) || !imsi.equals(key)) {
				return false;
			}

			userToken = CipherUtil.decryptToString(CipherUtil.fromHexString(equipId));
		} finally {
			// The reader is completed on every path, including the early false return and a
			// decryption exception.
			reader.complete();
		}

		return true;
	}

	/**
	 * Failures 1 and 2 repost this method through a new Handler after 8000 ms, and the third shows
	 * the dialog, so at most three fetches run. new Handler() binds to the calling thread's
	 * Looper, so the callback must run on a thread that has one.
	 */
	private void waitForSmsResult() {
		UserToken.fetchUserToken(new UserToken.TokenCallback() {

			@Override
			public void onFailure(String errorMsg) {
				++smsAttempts;
				if (smsAttempts == MAX_SMS_ATTEMPTS) {
					showBillingDialog();
					return;
				} 
				
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						waitForSmsResult();
					}
				}, RETRY_DELAY_MS);
			}

			@Override
			public void onSuccess(UserToken token) {
				smsAttempts = 0;
				// A success with an empty token resets the counter but saves nothing, does not log
				// in and shows nothing.
				if (!TextUtils.isEmpty(token.getToken()))
				{
					token.setSessionId(Const.userKey);

					userToken = token.getToken();
					saveToken(token);
					
					loginWithToken();
				}
			}
		});
	}

	/**
	 * 将token写入到文件中
	 * @param token 要保存的token
	 */
	private void saveToken(UserToken token) {
		// Writes only when the token and its session id are both non-empty. The token is UTF-8
		// encoded, encrypted to hex and stored under the user key plus "_TOKEN", with the user key
		// itself stored under "_IMSI". Any exception is printed and nothing is committed.
		try {
			if (token != null && !TextUtils.isEmpty(token.getToken())
					&& !TextUtils.isEmpty(token.getSessionId())) {
				// Save token
				PrefsHelper.Editor editor = getAccountPrefs().getEditor();
				byte[] bytes = token.getToken().getBytes("UTF-8"); //$NON-NLS-1$
				String tokenStr = CipherUtil.encryptToHex(bytes);
				editor.putString(Const.userKey + "_TOKEN", tokenStr); //$NON-NLS-1$
				editor.putString(Const.userKey + "_IMSI", Const.userKey);
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each position is an independent digit from 0 to 9, and leading zeros are kept: a limit of 4
	 * may give "0093".
	 */
	protected String randomDigits(int limit) {
		Random random = new Random();
		StringBuffer numbers = new StringBuffer();
		for (int i = 0; i < limit; ++i) {
			numbers.append(String.valueOf(random.nextInt(10)));
		}
		
		return numbers.toString();
	}

	/**
	 * Returns null when no account is stored, otherwise the decrypted value. The reader is
	 * completed even if decryption throws.
	 */
	public String getLastAccount() {
		PrefsHelper accountPrefs = getAccountPrefs();
		PrefsHelper.Reader reader = accountPrefs.getReader();
		try {
			String account = reader.getString("last_logged_in_account", null);
			if (account != null) {
				account = CipherUtil.decryptToString(CipherUtil.fromHexString(account));
			}
			return account;
		} finally {
			reader.complete();
		}
	}

	/**
	 * Reads from the remember store. loginWithAccount compares the result with "true".
	 */
	public String getRememberAccount() {
		String isRemember = null;
		PrefsHelper accountPrefs = getRememberPrefs();
		PrefsHelper.Reader reader = accountPrefs.getReader();
		try {
			isRemember = reader.getString("is_remember_account", null);
			if (isRemember != null) {
				isRemember = CipherUtil.decryptToString(CipherUtil.fromHexString(isRemember));
			}
			return isRemember;
		} finally {
			reader.complete();
		}
	}

	/**
	 * If a different non-empty account is stored, its entry is first removed and committed through
	 * a separate editor. The new account is then written and this editor committed.
	 */
	public void saveLastAccount(String account) {
		PrefsHelper accountPrefs = getAccountPrefs();
		PrefsHelper.Editor editor = accountPrefs.getEditor();

		String lastAccount = getLastAccount();
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(lastAccount) && !lastAccount.equals(account)) {
			clearLastAccount();
		}

		try {
			writeAccount(editor, account);
		} finally {
			editor.commit();
		}
	}

	/**
	 * A null account or an encryption failure is caught and printed, and the key is left
	 * unchanged.
	 */
	private void writeAccount(PrefsHelper.Editor editor, String account) {
		try {
			byte[] bytes = account.getBytes("UTF-8"); //$NON-NLS-1$
			account = CipherUtil.encryptToHex(bytes);

			editor.putString("last_logged_in_account", account);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears a different stored value, then stores the given string encrypted under
	 * is_remember_account. A null argument throws inside the try, so only the commit runs.
	 */
	public void saveRememberAccount(String account) {
		PrefsHelper accountPrefs = getRememberPrefs();
		PrefsHelper.Editor editor = accountPrefs.getEditor();

		try {
			String isAccount = getRememberAccount();
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(isAccount) && !isAccount.equals(account)) {
				clearRememberAccount();
			}
			byte[] bytes = account.getBytes("UTF-8");
			account = CipherUtil.encryptToHex(bytes);
			editor.putString("is_remember_account", account);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			editor.commit();
		}
	}

	public void clearLastAccount() {
		PrefsHelper accountPrefs = getAccountPrefs();
		PrefsHelper.Editor editor = accountPrefs.getEditor();
		try {
			editor.remove("last_logged_in_account");
		} finally {
			editor.commit();
		}
	}

	public void clearRememberAccount() {
		PrefsHelper accountPrefs = getRememberPrefs();
		PrefsHelper.Editor editor = accountPrefs.getEditor();
		try {
			editor.remove("is_remember_account");
		} finally {
			editor.commit();
		}
	}
	
	/**
	 * Uses the saved flag's sign when BillingSdk reports an order and a flag record exists.
	 * Otherwise it requests the order with an empty sign.
	 */
	private void reportLoginState() {
		if (BillingSdk.isOrdered()) {
			FlagRecord flag = BillingSdk.loadRoFlag();
			if (flag != null) {
				String sign = flag.getSign();
				BillingSdk.getInstance().requestOrder(sign);
				return;
			}
		}
		
		BillingSdk.getInstance().requestOrder("");
	}

	public PrefsHelper getAccountPrefs() {
		// Created on first use and reused afterwards. getRememberPrefs builds a separate instance
		// the same way.
		if (accountPrefs == null) {
			accountPrefs = new PrefsHelper(mContext);
		}
		return this.accountPrefs;
	}

	public PrefsHelper getRememberPrefs() {
		if (rememberPrefs == null) {
			rememberPrefs = new PrefsHelper(mContext);
		}
		return this.rememberPrefs;
	}
	
	public UserInfo getLoginResult() {
		return loginResult;
	}
	
	public boolean isLoggedIn() {
		return getLoginResult() != null;
	}
}
