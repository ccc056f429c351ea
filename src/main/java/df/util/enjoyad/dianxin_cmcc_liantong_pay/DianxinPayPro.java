/*
 * Wraps the SMS fee library for one purchase at a time, using a static status that blocks
 * overlapping requests. checkPayDianxin checks the arguments and the local paid record. It then
 * builds a listener and calls SMS.checkFee on the UI thread. The listener saves successful
 * purchases and passes each result to the IPayCallback. init and exit start and end the library
 * session, and exitDialog asks before quitting the app.
 */
package df.util.enjoyad.dianxin_cmcc_liantong_pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import cn.game189.sms.SMS;
import cn.game189.sms.SMSListener;

import df.util.Util;
import df.util.android.ApplicationUtil;
import df.util.android.LogUtil;
import df.util.android.PreferenceUtil;
import df.util.type.StringUtil;

/**
 * dianxin pay processor
 */
public class DianxinPayPro
{
	public static final String TAG = Util.toTAG( DianxinPayPro.class );
	private static final boolean IS_TEST = false;

	/**
	 * Preference file that holds a boolean per purchased key name.
	 */
	private static final String KEY_PAY_FILE = "dy710";
	/**
	 * Static rather than captured, so the listener and the UI runnable read whichever key the
	 * latest request set.
	 */
	private static String key_pay_name = null;
	private static EPayStatus mPayStatus = EPayStatus.E_INIT;

	public static boolean init( final Activity act )
	{
		mPayStatus = EPayStatus.E_INIT;
		SMS.gameStart( act );
		return true;
	}

	public static boolean exit( final Activity act )
	{
		SMS.gameExit( act );
		return true;
	}

	public static void exitDialog( final Activity act )
	{
		final AlertDialog dialog = new AlertDialog.Builder( act ).create();
		dialog.setMessage( "是否退出游戏？" );
		dialog.setButton( "确定" , new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialogInterface , int i )
			{
				dialog.dismiss();
				SMS.gameExit( act );
				ApplicationUtil.exitApp( act );
			}
		} );
		dialog.setButton2( "取消" , new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialogInterface , int i )
			{
				dialog.dismiss();
			}
		} );
		dialog.show();
	}

	/**
	 * 调用电信短信计费
	 */
	public static EPayStatus checkPayDianxin( final Activity act , final String aKeyName ,
			final String aDianxinCode , final String aPayIntroduce , final String aPaySuccess ,
			final boolean aRepeat , final IPayCallback aCallBack )
	{
		if ( act == null || StringUtil.empty( aKeyName ) || aCallBack == null )
		{
			Log.e( TAG , "checkPayDianxin have paid" );
			return EPayStatus.E_PARAME_ERROR;
		}

		// Any state other than E_INIT, including E_FAIL before its smsCancel arrives, rejects the
		// new request.
		if ( EPayStatus.E_INIT != mPayStatus )
		{
			return EPayStatus.E_PAYING;
		}

		final String keyName = aKeyName;
		final String dianxinCode = aDianxinCode;
		final String payIntroduce = aPayIntroduce;
		final String paySuccess = aPaySuccess;
		final boolean repeat = aRepeat;
		final IPayCallback callBack = aCallBack;

		// The timestamp gives every repeat purchase a fresh key, so the local check below never
		// stops it.
		if ( repeat )
			key_pay_name = keyName + "_" + System.currentTimeMillis();
		else
			key_pay_name = keyName;
		boolean paid = PreferenceUtil.readRecord( act , KEY_PAY_FILE , key_pay_name , false );
		if ( paid )
		{
			mPayStatus = EPayStatus.E_INIT;
			return EPayStatus.E_HAVE_PAID;
		}

		final SMSListener listener = new SMSListener()
		{
			@Override
			public void smsOK( String arg0 )
			{
				LogUtil.i( TAG , "smsOK " );
				PreferenceUtil.saveRecord( act , KEY_PAY_FILE , key_pay_name , true );
				callBack.onSuccess( keyName );
				callBack.onFinish( EPayStatus.E_SUCCESS , keyName );
				mPayStatus = EPayStatus.E_INIT;
			}

			@Override
			public void smsFail( String arg0 , int arg1 )
			{
				LogUtil.i( TAG , "smsFail " );
				callBack.onFail( EPayStatus.E_FAIL , keyName );
				// After a failure the status stays E_FAIL. smsCancel then sends onFinish with
				// E_FAIL instead of a cancel and resets the status to E_INIT.
				mPayStatus = EPayStatus.E_FAIL;
			}

			@Override
			public void smsCancel( String arg0 , int arg1 )
			{
				LogUtil.i( TAG , "smsCancel " );
				if ( EPayStatus.E_FAIL == mPayStatus )
				{
					callBack.onFinish( EPayStatus.E_FAIL , keyName );
				}
				else
				{
					callBack.onCancel( arg0 );
					callBack.onFinish( EPayStatus.E_CANCEL , keyName );
				}
				// Returning to E_INIT lets the next checkPayDianxin call through.
				mPayStatus = EPayStatus.E_INIT;
			}
		};

		act.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// A true result is treated as already paid: the key is saved locally and the
				// status is reset.
				boolean paid = SMS.checkFee( key_pay_name , act , listener , dianxinCode ,
						payIntroduce , paySuccess , repeat );
				if ( paid )
				{
					PreferenceUtil.saveRecord( act , KEY_PAY_FILE , key_pay_name , true );
					mPayStatus = EPayStatus.E_INIT;
				}
			}
		} );
		// The caller is told E_PAYING, and the final result comes through the listener.
		mPayStatus = EPayStatus.E_PAYING;
		return mPayStatus;
	}
}
