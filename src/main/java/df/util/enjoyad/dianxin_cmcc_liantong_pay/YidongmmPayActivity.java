/*
 * Drives a single in-app purchase through the mm.purchasesdk Purchase SDK behind a full-screen
 * activity with a translucent button. Callers first run init to configure the shared Purchase
 * instance, then call checkPayYidongmmOnlyOnce. That method validates its input and refuses while
 * another purchase is running or when the item is already recorded as bought. Otherwise it stores
 * the order details in static fields and starts the activity. onCreate places the order, the SDK
 * reports to the static CPurchaseListener, and the listener posts a message to the static Handler,
 * which sets the shared status, saves a record on success and finishes the activity. onDestroy
 * then reports the outcome to the caller's IPayCallback and resets the status to E_INIT so another
 * purchase can start.
 */
package df.util.enjoyad.dianxin_cmcc_liantong_pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import df.util.Util;
import df.util.android.LogUtil;
import df.util.android.PreferenceUtil;
import df.util.type.StringUtil;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

/**
 * 移动mm的支付类
 */
public class YidongmmPayActivity extends Activity {

    public static final String TAG = Util.toTAG(YidongmmPayActivity.class);
    
    //使用 Log 来显示测试结果
    private static final boolean IS_TEST = false;

    /**
     * Message codes posted to mHand. handleMessage switches on them and treats any other value as
     * an unknown error reported as a cancel.
     */
    private static final int MSG_PAY_FAIL = 9, MSG_PAY_SUCCESS = 10, MSG_PAY_CANCEL = 11, MSG_PAY_HAVE_PAID = 12, MSG_PAY_ERROR = 13;
    
    /**
     * Preference file name passed to readRecord when checking whether payName was already bought.
     */
    private static final String KEY_PAY_FILE = "dy.game.inform710";
    
    /**
     * Order details are static because the caller sets them in checkPayYidongmmOnlyOnce before the
     * activity instance exists. onCreate and onDestroy read them back.
     */
    private static String mPayName = null;
    private static String mPayCode = null;
    private static IPayCallback mPayResultCallBack = null;
    /**
     * Shared purchase state. E_INIT means idle, and any other value makes checkPayYidongmmOnlyOnce
     * refuse a new order with E_PAYING until onDestroy resets it.
     */
    private static EPayStatus mPayStatus = EPayStatus.E_INIT;

    private static int mPayCount = 0;
    private static boolean mInitSuccessFlag = false;

    /**
     * Set by init. payFunction calls order on it, so init must have succeeded before a purchase
     * starts.
     */
    private static Purchase mPurchase = null;
    /**
     * Created for each activity in payFunction and read by the static listener, which has no other
     * way to reach the activity.
     */
    private static Handler mHand = null;
    private static CPurchaseListener mListener = new CPurchaseListener();

    private Button mPayBtn = null;

    private ProgressDialog mProgressDialog = null;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Window features must be requested before setContentView, which is why this comes ahead
        // of the layout code.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        RelativeLayout.LayoutParams parames = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        parames.addRule(RelativeLayout.CENTER_IN_PARENT);
        parames.setMargins(0, 0, 0, 0);

        mPayBtn = new Button(this);
        mPayBtn.setTextSize(30);
        mPayBtn.setTextColor(Color.rgb(0xff, 0xff, 0xfe));
        mPayBtn.setBackgroundColor(Color.argb(0x28, 0x00, 0x00, 0x01));
        // Tapping the screen ends the flow. Unless the handler has already recorded success, the
        // status becomes E_FAIL, so onDestroy reports a failure, even for a tap while the order is
        // still in progress.
        mPayBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mPayStatus != EPayStatus.E_SUCCESS && mPayStatus != EPayStatus.E_HAVE_PAID) {
                    mPayStatus = EPayStatus.E_FAIL;
                }
                YidongmmPayActivity.this.finish();
            }
        });

        RelativeLayout lay = new RelativeLayout(this);
        lay.setBackgroundColor(0x00000000);
        lay.addView(mPayBtn, parames);

        setContentView(lay);

        // Starts the order as soon as the screen exists. The result arrives later through the
        // listener and the handler.
        payFunction(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Maps the final status to one of onSuccess, onFail or onCancel. E_PAYING, left when the
        // activity closes without a result, only gets a log line. onFinish follows in every case.
        // Relies on mPayResultCallBack having been set by checkPayYidongmmOnlyOnce.
        if (EPayStatus.E_SUCCESS == mPayStatus) {
            mPayResultCallBack.onSuccess(mPayName);
        } else if (EPayStatus.E_FAIL == mPayStatus) {
            mPayResultCallBack.onFail(mPayStatus, mPayName);
        } else if (EPayStatus.E_CANCEL == mPayStatus) {
            mPayResultCallBack.onCancel(mPayName);
        } else {
            Log.e(TAG, "onDestroy mPayName " + mPayName);
        }
        mPayResultCallBack.onFinish(mPayStatus, mPayName);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        // Resetting to E_INIT frees the single purchase slot. Without it every later
        // checkPayYidongmmOnlyOnce call would return E_PAYING.
        mPayStatus = EPayStatus.E_INIT;

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back and volume keys are consumed, so the user can leave only by tapping the screen or
        // through a billing result that finishes the activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }    

    /**
     * 初始化函数
     * @param act Activity
     * @param appId app id
     * @param appKey app key
     * @return 初始化是否成功
     */
    public static boolean init(final Activity act, final String appId, final String appKey) {
        // setAppInfo must precede init. A failure in either step returns false before the status
        // is reset.
        mPurchase = Purchase.getInstance();
        try {
            mPurchase.setAppInfo(appId, appKey);
        } catch (Exception e) {
            LogUtil.e(TAG, "haitag init setAppInfo e " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        try {
            mPurchase.init(act, new CPurchaseListener());
            mInitSuccessFlag = true;
        } catch (Exception e) {
            LogUtil.e(TAG, "haitag init e " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        // Success also resets the shared status, clearing any purchase left marked as in progress.
        mPayStatus = EPayStatus.E_INIT;
        LogUtil.i(TAG, "haitag mm init ok ");
        return true;
    }

    /**
     * 退出函数
     * @param act Activity
     * @return 总是 true
     */
    public static boolean exit(final Activity act) {
        return true;
    }
    
    private void showProgressDialog() {
        // The dialog is created once per activity and reused. onDestroy dismisses it and drops the
        // reference.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("计费中，请稍候.....");
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showToast(final String msg) {
        final Context act = this;
        // Posts to the UI thread so the toast can be shown whatever thread calls this.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    private void payFunction(final Context ctx) {
        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // UI thread. This lets handleMessage touch views and finish the activity even when the SDK
        // calls the listener from another thread.
        mHand = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                // Every outcome closes the spinner before the status is set.
                dismissProgressDialog();
                LogUtil.i(TAG, "haitag handleMessage msg.what "  + msg.what + ", " + msg.arg1);
                switch (msg.what) {
                    case MSG_PAY_FAIL:
                        mPayStatus = EPayStatus.E_FAIL;
                        mPayBtn.setText("支付失败，点击屏幕返回游戏");
                        showToast("支付失败。订购结果: " + msg.arg1);
                        YidongmmPayActivity.this.finish();
                        break;
                    case MSG_PAY_SUCCESS:
                        // 计费成功的处理。存档
                        PreferenceUtil.saveRecord(ctx, mPayName, true);
                        mPayStatus = EPayStatus.E_SUCCESS;
                        mPayBtn.setText("支付成功");
                        showToast("支付成功: " + msg.arg1);
                        YidongmmPayActivity.this.finish();
                        break;
                    case MSG_PAY_HAVE_PAID:
                        // 计费成功的处理。存档
                        PreferenceUtil.saveRecord(ctx, mPayName, true);
                        // Treated as a success, so onDestroy calls onSuccess rather than only
                        // logging.
                        mPayStatus = EPayStatus.E_SUCCESS;
                        mPayBtn.setText("已经支付过");
                        showToast("已经支付过: " + msg.arg1);
                        YidongmmPayActivity.this.finish();
                        break;
                    case MSG_PAY_CANCEL:
                        mPayStatus = EPayStatus.E_CANCEL;
                        mPayBtn.setText("取消支付，点击屏幕返回游戏");
                        showToast("取消支付");
                        YidongmmPayActivity.this.finish();
                        break;
                    case MSG_PAY_ERROR:
                        mPayStatus = EPayStatus.E_FAIL;
                        mPayBtn.setText("支付参数错误，点击屏幕返回游戏");
                        showToast("支付错误");
                        YidongmmPayActivity.this.finish();
                        break;
                    // Unknown codes end as a cancel, not a failure.
                    default:
                        LogUtil.e(TAG, "haitag 未知错误 " + msg.what + msg.arg1);
                        mPayStatus = EPayStatus.E_CANCEL;
                        mPayBtn.setText("未知错误，点击屏幕返回游戏");
                        showToast("未知错误，点击屏幕返回游戏");
                        YidongmmPayActivity.this.finish();
                        break;
                }
            }
        };
        showProgressDialog();
        try {
            LogUtil.i(TAG, "haitag mPayCode = " + mPayCode + ", mPayCount = " + mPayCount);
            // mPayCount is always 1 here, as set by checkPayYidongmmOnlyOnce. If order throws,
            // MSG_PAY_ERROR goes through the same handler, so the activity still finishes and
            // onDestroy reports onFail.
            mPurchase.order(ctx, mPayCode, mPayCount, mListener);
        } catch (Exception e) {
            mHand.sendEmptyMessage(MSG_PAY_ERROR);
            LogUtil.e(TAG, "haitag payFunction e " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 监听器。其中计费的结果是在onBillingFinish() 中得知。
     */
    static class CPurchaseListener implements OnPurchaseListener {
        @Override
        public void onAfterApply() {
            LogUtil.i(TAG, "haitag onAfterApply");
        }

        @Override
        public void onAfterDownload() {
            LogUtil.i(TAG, "haitag onAfterDownload");
        }

        @Override
        public void onBeforeApply() {
            LogUtil.i(TAG, "haitag onBeforeApply");
        }

        @Override
        public void onBeforeDownload() {
            LogUtil.i(TAG, "haitag onBeforeDownload");
        }

        @SuppressWarnings("rawtypes")
        @Override
        public void onBillingFinish(final int paramInt, final HashMap paramHashMap) {
            LogUtil.d(TAG, "haitag billing finish, status code = " + paramInt);
            String result = "订购结果：";
            // Codes 102 and 104 are routed as success and 222 as cancel. Any other code is posted
            // as MSG_PAY_FAIL, with the code carried in arg1 for the toast.
            if ((paramInt == 102) || (paramInt == 104)) {
                if (paramHashMap == null) {
                    return;
                }
                result = result + "订购成功";
                // Map values are cast to String, so a value of another type would throw
                // ClassCastException here.
                String leftday = (String) paramHashMap.get("LeftDay");
                if (leftday != null && leftday.trim().length() != 0) {
                    result = result + ",剩余时间 :" + leftday;
                }

                String OrderId = (String) paramHashMap.get("OrderId");
                if (OrderId != null && OrderId.trim().length() != 0) {
                    result = result + ",OrderID:" + OrderId;
                }

                String payCode = (String) paramHashMap.get("Paycode");
                if (payCode != null && payCode.trim().length() != 0) {
                    result = result + ",Paycode:" + payCode;
                }

                String tradeID = (String) paramHashMap.get("TradeID");
                if (tradeID != null && tradeID.trim().length() != 0) {
                    result = result + ",tradeID:" + tradeID;
                }

                String OrderType = (String) paramHashMap.get("OrderType");
                if (OrderType != null && OrderType.trim().length() != 0) {
                    result = result + ",ORDERTYPE:" + OrderType;
                }
                // arg1 carries the raw status code so the handler's toast can show it.
                Message msg = new Message();
                msg.what = MSG_PAY_SUCCESS;
                msg.arg1 = paramInt;
                mHand.sendMessage(msg);

            } else if (paramInt == 222) {
                Message msg = new Message();
                msg.what = MSG_PAY_CANCEL;
                msg.arg1 = paramInt;
                mHand.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = MSG_PAY_FAIL;
                msg.arg1 = paramInt;
                mHand.sendMessage(msg);
            }

        }

        @SuppressWarnings("rawtypes")
        @Override
        public void onQueryFinish(final int paramInt, final HashMap paramHashMap) {
            LogUtil.i(TAG, "haitag onQueryFinish");
        }

        @Override
        public void onInitFinish(final int paramInt) {
            // getReason turns the init status code into text, which is only logged.
            String result = "初始化结果：" + Purchase.getReason(paramInt);
            LogUtil.i(TAG, "haitag onInitFinish " + result);
        }
    }
    
    public static EPayStatus checkPayYidongmmOnlyOnce(final Activity act, final String payName, final String payCode,
            final IPayCallback callBack) {
        // Checks run in order: bad arguments, a purchase already running, then a stored record for
        // payName in KEY_PAY_FILE. For example, a second call made while the first activity is
        // still open returns E_PAYING and starts nothing.
        EPayStatus result;
        if (act == null || StringUtil.empty(payCode) || callBack == null) {
            Log.e(TAG, "checkPayYidongmm param error");
            result = EPayStatus.E_PARAME_ERROR;
        } else if (EPayStatus.E_INIT != mPayStatus) {
            Log.e(TAG, "checkPayYidongmm 有计费未完成");
            result = EPayStatus.E_PAYING;
        } else if (PreferenceUtil.readRecord(act, KEY_PAY_FILE, payName, false)) {
            Log.e(TAG, "checkPayYidongmm 已经支付过");
            result = EPayStatus.E_HAVE_PAID;
        } else {
            // The status is claimed before startActivity so that a repeat call in between is
            // refused. The returned E_PAYING only means the flow started, and the outcome reaches
            // callBack later.
            mPayStatus = EPayStatus.E_PAYING;
            mPayCode = payCode;
            mPayCount = 1;
            mPayName = payName;
            mPayResultCallBack = callBack;

            act.startActivity(new Intent(act, YidongmmPayActivity.class));
            result = EPayStatus.E_PAYING;
        }
        return result;
    }
}
