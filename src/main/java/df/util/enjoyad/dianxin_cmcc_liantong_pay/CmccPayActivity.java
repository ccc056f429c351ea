/*
 * Runs one purchase at a time through the GameInterface billing library and keeps two music volume
 * levels, one for in game and one for outside it. checkPayCmcc checks the request, stores it in
 * static fields and starts this activity. onResume calls payFunction, which calls doBilling once.
 * The billing callback sets mPayStatus and finishes the activity. onDestroy then reports the
 * result to the IPayCallback and resets the status to E_INIT, which lets the next request through.
 * exit restores the outside volume saved by volumeInitial or volumeGameOut before the app quits.
 */
package df.util.enjoyad.dianxin_cmcc_liantong_pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.cmgame.billing.api.GameInterface;
import cn.cmgame.billing.api.GameInterface.BillingCallback;

import df.util.Util;
import df.util.android.ApplicationUtil;
import df.util.android.LogUtil;
import df.util.android.PreferenceUtil;
import df.util.android.ResourceUtil;
import df.util.enjoyad.base.EnjoyitBaseMenu;
import df.util.type.StringUtil;

/**
 * 
 * 中国移动基地支付Activity
 */
public class CmccPayActivity extends Activity
{
	private static final boolean IS_TEST = false;
	
	public static final String TAG = Util.toTAG( CmccPayActivity.class );
	
	/**
	 * Preference file that holds a boolean per purchased pay name and the two volume floats.
	 */
	private static final String KEY_PAY_FILE = "dy.game.inform710";
	private static final String KEY_GAME_VOLUME_VALUE = "key.game.volume.value";
	private static final String KEY_OUT_VOLUME_VALUE = "key.out.volume.value";

	/**
	 * These statics carry the single pending purchase from checkPayCmcc to the activity instance
	 * it starts. Any mPayStatus other than E_INIT makes new requests return E_PAYING until
	 * onDestroy resets it.
	 */
	private static String mPayName = null;
	private static String mPayCode = null;
	private static IPayCallback mPayResultCallBack = null;
	private static EPayStatus mPayStatus = EPayStatus.E_INIT;
	private static boolean mRepeatPay = false;
	/**
	 * Cleared in onCreate and init, and set right after doBilling, so later onResume calls on the
	 * same instance do not start billing a second time.
	 */
	private static boolean mPayDialogShowFlag = false;
	
	private Button mPayBtn = null;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( dm );
		
		// requestWindowFeature has to come before setContentView, or the title bar cannot be
		// removed.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN ,
				WindowManager.LayoutParams.FLAG_FULLSCREEN );
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

		RelativeLayout.LayoutParams parames = new LayoutParams( LayoutParams.FILL_PARENT ,
				LayoutParams.FILL_PARENT);
		parames.addRule( RelativeLayout.CENTER_IN_PARENT );
		parames.setMargins( 0 , 0 , 0 , 0 );
		
		// A white button with no text and no listener fills the whole layout, so the activity
		// shows a plain white screen while billing runs.
		mPayBtn = new Button( this );
		mPayBtn.setTextSize( 30 );
		mPayBtn.setBackgroundColor( Color.WHITE );
		RelativeLayout lay = new RelativeLayout( this );
		lay.setBackgroundColor( Color.TRANSPARENT );
		lay.addView( mPayBtn , parames );
		
		setContentView( lay );
		
		// Reset for each new instance so its first onResume starts billing.
		mPayDialogShowFlag = false;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Billing is started from onResume, which runs on every resume, so payFunction relies on
		// mPayDialogShowFlag to start it only once.
		payFunction( this );
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Runs after a billing callback has called finish. Success, fail and cancel each get their
		// own callback, and onFinish is always called after it. Any other status, such as E_PAYING
		// when the activity is destroyed before billing answers, is only logged.
		if ( EPayStatus.E_SUCCESS == mPayStatus )
		{
			mPayResultCallBack.onSuccess( mPayName );
		}
		else if ( EPayStatus.E_FAIL == mPayStatus )
		{
			mPayResultCallBack.onFail( mPayStatus , mPayName );
		}
		else if ( EPayStatus.E_CANCEL == mPayStatus )
		{
			mPayResultCallBack.onCancel( mPayName );
		}
		else
		{
			Log.e( TAG , "onDestroy mPayName " + mPayName );
		}
		mPayResultCallBack.onFinish( mPayStatus , mPayName );
		mPayStatus = EPayStatus.E_INIT;
	}

	@Override
	public boolean onKeyDown( int keyCode , KeyEvent event )
	{
		// Back and both volume keys are consumed, so they cannot close the activity or change the
		// volume while billing is shown.
		switch ( keyCode )
		{
			case KeyEvent.KEYCODE_BACK:
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return true;
			case KeyEvent.KEYCODE_VOLUME_UP:
				return true;
			default:
				return super.onKeyDown( keyCode , event );
		}
	}

	@Override
	protected void onActivityResult( int requestCode , int resultCode , Intent data )
	{
		super.onActivityResult( requestCode , resultCode , data );
	}

	/**
	 * Clears all pending purchase state and initializes the billing library; call it before
	 * checkPayCmcc.
	 */
	public static boolean init( Activity act )
	{
		mPayName = null;
		mPayCode = null;
		mPayResultCallBack = null;
		mPayStatus = EPayStatus.E_INIT;
		mRepeatPay = false;
		mPayDialogShowFlag = false;

		GameInterface.initializeApp( act );
		return true;
	}

	/**
	 * Hands exit to GameInterface.exit. On confirm it restores the outside volume only if a
	 * positive one is stored, then runs exitOkFunc and quits the app. A failure in the volume step
	 * is logged so the exit still goes ahead. On cancel it only runs exitCancel.
	 */
	public static boolean exit( final Activity act , final Runnable exitOkFunc ,
			final Runnable exitCancel )
	{
		GameInterface.GameExitCallback callback = new GameInterface.GameExitCallback()
		{
			@Override
			public void onConfirmExit()
			{
				try
				{
					float outVal = PreferenceUtil.readRecord( act , KEY_PAY_FILE , KEY_OUT_VOLUME_VALUE ,
							0.0f );
					if ( outVal > 0 )
					{
						volumeGameOut( act );
					}
				}
				catch ( Exception e )
				{
					LogUtil.e( TAG , "exit " + e );
				}

				if ( exitOkFunc != null )
				{
					exitOkFunc.run();
				}

				ApplicationUtil.exitApp( act );
			}

			@Override
			public void onCancelExit()
			{
				if ( exitCancel != null )
				{
					exitCancel.run();
				}
			}
		};
		GameInterface.exit( act , callback );
		return true;
	}

	public static boolean isMusicEnabled()
	{
		return GameInterface.isMusicEnabled();
	}

	/**
	 * Sets the outside volume to 0.7 and the game volume to 0.7, or to 0.0 when enableMusic is
	 * false, then applies the game volume at once. For example, false mutes the music stream until
	 * the volume is changed.
	 */
	public static void volumeInitial( Context ctx , boolean enableMusic )
	{
		PreferenceUtil.saveRecord( ctx , KEY_PAY_FILE , KEY_OUT_VOLUME_VALUE , 0.7f );
		float gameVolumeValue = 0.0f;
		if ( enableMusic )
		{
			gameVolumeValue = 0.7f;
		}
		PreferenceUtil.saveRecord( ctx , KEY_PAY_FILE , KEY_GAME_VOLUME_VALUE , gameVolumeValue );

		EnjoyitBaseMenu.setSystemVolumPercent( ctx ,
				EnjoyitBaseMenu.EVolumType.e_volum_music , gameVolumeValue );
	}

	public static void volumeGameIn( Context ctx )
	{
		// Falls back to 0.0, which is muted, if neither volumeInitial nor volumeGameOut has saved
		// a value.
		float gameVal = PreferenceUtil.readRecord( ctx , KEY_PAY_FILE , KEY_GAME_VOLUME_VALUE , 0.0f );
		EnjoyitBaseMenu.setSystemVolumPercent( ctx , EnjoyitBaseMenu.EVolumType.e_volum_music ,
				gameVal );
	}

	public static void volumeGameOut( Context ctx )
	{
		// The current music volume must be saved as the game volume before the outside volume is
		// applied, or the in-game level would be lost.
		float gameVal = EnjoyitBaseMenu.getSystemVolumPercent( ctx ,
				EnjoyitBaseMenu.EVolumType.e_volum_music );
		PreferenceUtil.saveRecord( ctx , KEY_PAY_FILE , KEY_GAME_VOLUME_VALUE , gameVal );

		float outVal = PreferenceUtil.readRecord( ctx , KEY_PAY_FILE , KEY_OUT_VOLUME_VALUE , 0.0f );
		EnjoyitBaseMenu.setSystemVolumPercent( ctx , EnjoyitBaseMenu.EVolumType.e_volum_music ,
				outVal );
	}

	/**
	 * Looks up the layout and view ids by resource name. Any exception, such as a missing resource
	 * or a view that is not found, is caught and logged, and no dialog is shown.
	 */
	public static void settingMusicDialog( final Context ctx )
	{
		try
		{
			LayoutInflater factory = LayoutInflater.from( ctx );

			int layId = ResourceUtil.getLayoutResourceIdFromName( ctx ,
					"enjoyit_setting_dlg" );
			int okId = ResourceUtil.getIdResourceIdFromName( ctx ,
					"enjoyit_music_ok_btn" );
			View dlgEntryView = factory.inflate( layId , null );
			Button okBtn = (Button) dlgEntryView.findViewById( okId );

			final Dialog dlg = new Dialog( ctx , android.R.style.Theme_Light_NoTitleBar_Fullscreen );
			dlg.setContentView( dlgEntryView );
			okBtn.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					dlg.dismiss();
				}
			} );

			final int msgId = ResourceUtil.getIdResourceIdFromName( ctx ,
					"enjoyit_music_msg_txt" );
			final int barId = ResourceUtil.getIdResourceIdFromName( ctx ,
					"enjoyit_music_seek" );
			TextView musicMsgTxt = (TextView) dlgEntryView.findViewById( msgId );
			SeekBar musicBar = (SeekBar) dlgEntryView.findViewById( barId );

			float volumPercent = EnjoyitBaseMenu.getSystemVolumPercent( ctx ,
					EnjoyitBaseMenu.EVolumType.e_volum_music );
			// Maps the 0 to 1 volume fraction onto the bar, so 0.5 with a max of 100 gives
			// progress 50.
			musicBar.setProgress( (int) ( volumPercent * musicBar.getMax() ) );

			musicBar.setOnSeekBarChangeListener( new OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch( SeekBar seekBar )
				{
				}

				@Override
				public void onStartTrackingTouch( SeekBar seekBar )
				{
				}

				@Override
				public void onProgressChanged( SeekBar seekBar , int progress , boolean fromUser )
				{
					// Applies each change to the system at once, so progress 30 of 100 sets 0.3.
					// The value is not written to preferences.
					EnjoyitBaseMenu.setSystemVolumPercent( ctx ,
							EnjoyitBaseMenu.EVolumType.e_volum_music , (float) progress
									/ (float) seekBar.getMax() );
				}
			} );

			musicMsgTxt.setMovementMethod( ScrollingMovementMethod.getInstance() );

			dlg.show();
		}
		catch ( Exception e )
		{
			Log.e( TAG , "settingMusicDialog e = " + e.getMessage() );
			e.printStackTrace();
		}
	}

	private void payFunction( final Context ctx )
	{
		if ( !mPayDialogShowFlag )
		{
			BillingCallback billingCallback = new BillingCallback()
			{
				@Override
				public void onBillingSuccess( String code )
				{
					LogUtil.i( TAG , " onBillingSuccess " );
					// The record is stored under mPayName, which has a timestamp added for repeat
					// purchases, so only non-repeat codes are later reported as already paid.
					// finish leads to onDestroy, which makes the callbacks.
					PreferenceUtil.saveRecord( ctx , KEY_PAY_FILE , mPayName , true );
					mPayStatus = EPayStatus.E_SUCCESS;
					CmccPayActivity.this.finish();
				}

				@Override
				public void onBillingFail( String code )
				{
					LogUtil.i( TAG , " onBillingFail" );
					mPayStatus = EPayStatus.E_FAIL;
					CmccPayActivity.this.finish();
				}

				@Override
				public void onUserOperCancel( String code )
				{
					LogUtil.i( TAG , " onUserOperCancel" );
					mPayStatus = EPayStatus.E_CANCEL;
					CmccPayActivity.this.finish();
				}
			};
			
			GameInterface.doBilling( ctx , true , mRepeatPay , mPayCode , billingCallback );
			// Set after doBilling returns, so it blocks any further onResume calls on this
			// instance.
			mPayDialogShowFlag = true;
		}
	}

	/**
	 * Returns E_PARAME_ERROR, E_PAYING while another purchase is pending, E_HAVE_PAID, or E_PAYING
	 * once the activity has been started. The actual outcome arrives later through callBack.
	 */
	public static EPayStatus checkPayCmcc( Activity act , String payCode , boolean repeat ,
			IPayCallback callBack )
	{
		if ( act == null || StringUtil.empty( payCode ) || callBack == null )
		{
			Log.e( TAG , "checkPayCmcc have paid" );
			return EPayStatus.E_PARAME_ERROR;
		}

		if ( EPayStatus.E_INIT != mPayStatus )
		{
			Log.e( TAG , "checkPayCmcc 有计费未完成" );
			return EPayStatus.E_PAYING;
		}

		String keyPayCode = payCode;
		if ( repeat )
		{
			// A repeat purchase gets a key made of the code, an underscore and the current
			// millisecond time, so every attempt has its own record.
			keyPayCode = payCode + "_" + System.currentTimeMillis();
		}
		boolean paidFlag = PreferenceUtil.readRecord( act , KEY_PAY_FILE , keyPayCode , false );
		boolean cmccPaidFlag = GameInterface.getActivateFlag( payCode );
		// Only non-repeat purchases can be reported as paid, and either the local record or the
		// library's activation flag for payCode is enough.
		if ( ( !repeat && cmccPaidFlag ) || ( !repeat && paidFlag ) )
		{
			Log.e( TAG , "checkPayCmcc 已经支付过" );
			return EPayStatus.E_HAVE_PAID;
		}

		mPayCode = payCode;
		mRepeatPay = repeat;
		mPayName = keyPayCode;
		mPayResultCallBack = callBack;
		// The status is set before startActivity, so a call arriving before the activity runs
		// already gets E_PAYING.
		mPayStatus = EPayStatus.E_PAYING;
		act.startActivity( new Intent( act , CmccPayActivity.class ) );

		return mPayStatus;
	}
}
