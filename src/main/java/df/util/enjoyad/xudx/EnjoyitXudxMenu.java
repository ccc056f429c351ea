/*
 * Static helpers that show a game's menu screens: an about text built from name, version, type,
 * developer and phone; an indented help text; a browser link; and dialogs built by inflating
 * layouts looked up by resource name. The about and help entry points only assemble strings and
 * pass them to one of the display helpers. The display helpers differ in window type (AlertDialog
 * with a custom view, a builder-made message box, or a Dialog with a full-screen theme), in
 * whether the text view is filled or hidden, and in text gravity. No state is kept between calls:
 * each helper resolves its resource ids afresh. Every display helper catches any Exception and
 * prints it, so a missing layout or view means no dialog appears and nothing is thrown to the
 * caller.
 */
package df.util.enjoyad.xudx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import df.util.Util;
import df.util.android.LogUtil;
import df.util.android.ResourceUtil;
import df.util.enjoyad.base.EnjoyitBaseMenu;

public class EnjoyitXudxMenu extends EnjoyitBaseMenu
{
	private static final String TAG = Util.toTAG(EnjoyitXudxMenu.class);
	/**
	 * Parsed by clickMenuMore into the data of a view intent.
	 */
	private static final String DIANXIN_URI = "http://wapgame.189.cn/hd/yx?CAF=20110041";
	/**
	 * Separator placed between every labelled line of the composed texts.
	 */
	private static final String DELIM_LINE = "\n";
	
	/**
	 * Builds one multi-line string in a fixed order: a heading, then name, version and type, then
	 * developer, phone and a disclaimer that repeats company. It is shown through the plain
	 * builder dialog, so no layout resources are needed.
	 */
	public static void clickMenuAbout(Context ctx, String gameName, String version, String appType, String company, String phone)
	{
		String product = "名字：" + gameName + DELIM_LINE + "版本：" + version + DELIM_LINE + "应用类型：" + appType;
		String other = "开发商：" + company + DELIM_LINE + "客服电话：" + phone + DELIM_LINE + 
				"免责声明：本游戏的版权归“" + company + "”所有，游戏中的文字、图片等内容均为游戏版权所有者的个人态度或立场，中国电信对此不承担任何法律责任。";
		
		// Null arguments do not fail here; string concatenation writes them as "null".
		String msg = "关于游戏" + DELIM_LINE + product + DELIM_LINE + other;
		showMyDlg(ctx, msg);
		
	} 
	
	/**
	 * Shows the caller's help text in the plain builder dialog after indenting it.
	 */
	public static void clickMenuHelp(Context ctx, String problem) 
	{
		// A line break and six spaces are put in front. For example, "Tap to jump" becomes "\n
		// Tap to jump", so the text starts one line down with an indent.
		problem = DELIM_LINE + "      " + problem;
		showMyDlg(ctx, problem);
	}
	
	/**
	 * Asks the system to view DIANXIN_URI, which usually opens a browser. Unlike the dialog
	 * helpers, nothing here catches an exception from startActivity, so it reaches the caller.
	 */
	public static void clickMenuMore(Context ctx)
	{
		Uri cmuri = Uri.parse(DIANXIN_URI);
		Intent returnIt = new Intent(Intent.ACTION_VIEW, cmuri);
		ctx.startActivity(returnIt);	
	}
	


	/**
	 * Same text as clickMenuAbout, but it is shown in the inflated information layout through
	 * showMyDlgHaveBmImg instead of the builder's message box.
	 */
	public static void clickMenuAboutHaveBgImg(Context ctx, String gameName, String version, String appType, String company, String phone)
	{
		String product = "名字：" + gameName + DELIM_LINE + "版本：" + version + DELIM_LINE + "应用类型：" + appType;
		String other = "开发商：" + company + DELIM_LINE + "客服电话：" + phone + DELIM_LINE + 

				"免责声明：本游戏的版权归“" + company + "”所有，游戏中的文字、图片等内容均为游戏版权所有者的个人态度或立场，中国电信对此不承担任何法律责任。";

		String msg = "关于游戏" + DELIM_LINE + product + DELIM_LINE + other;
		showMyDlgHaveBmImg(ctx, msg);
		
	} 
	
	/**
	 * Same text again, shown full screen over the drawable named bgImgName. The text gravity is
	 * left as the layout sets it.
	 */
	public static void clickMenuAboutFullScreenHaveBgImg(Context ctx, String bgImgName, String gameName, String version, String appType, String company, String phone)
	{
		String product = "名字：" + gameName + DELIM_LINE + "版本：" + version + DELIM_LINE + "应用类型：" + appType;
		String other = "开发商：" + company + DELIM_LINE + "客服电话：" + phone + DELIM_LINE + 

				"免责声明：本游戏的版权归“" + company + "”所有，游戏中的文字、图片等内容均为游戏版权所有者的个人态度或立场，中国电信对此不承担任何法律责任。";

		String msg = "关于游戏" + DELIM_LINE + product + DELIM_LINE + other;
		showFullScreenHaveBgHaveMessage(ctx, bgImgName, msg);
		
	} 
	
	
	/** 显示全屏，带背景图，带文字的关于 */
	public static void  clickMenuAboutFullScreenHaveBgImg(Context ctx, String bgPicName, EGravityType gravity, String gameName, String version, String appType, String company, String phone)
	{
		// These labels differ from the other about variants, so this overload's first lines read
		// differently.
		String product = "应用名称：" + gameName + DELIM_LINE + "应用版本：" + version + DELIM_LINE + "应用类型：" + appType;
		String other = "开发商：" + company + DELIM_LINE + "客服电话：" + phone + DELIM_LINE + 

				"免责声明：本游戏的版权归“" + company + "”所有，游戏中的文字、图片等内容均为游戏版权所有者的个人态度或立场，中国电信对此不承担任何法律责任。";
		String msg = "关于游戏" + DELIM_LINE + product + DELIM_LINE + other;
		// Calls the EGravityType overload below, which maps the enum to a Gravity constant.
		showFullScreenHaveBgHaveMessage(ctx, bgPicName, gravity, msg);
	}
	
	/**
	 * Only the product lines are kept. Because other is empty, the message ends with a trailing
	 * line break after the type line.
	 */
	public static void clickMenuAboutHaveBgImgDemo(Context ctx, String gameName, String version, String appType, String company, String phone)
	{
		String product = "名字：" + gameName + DELIM_LINE + "版本：" + version + DELIM_LINE + "应用类型：" + appType;
		String other = "";

		String msg = "关于游戏" + DELIM_LINE + product + DELIM_LINE + other;
		showMyDlgHaveBmImg(ctx, msg);

	} 

	/**
	 * Indents the text like clickMenuHelp, but shows it in the inflated layout instead of the
	 * builder dialog.
	 */
	public static void clickMenuHelpHaveBgImg(Context ctx, String problem) 
	{
		problem = DELIM_LINE + "      " + problem;
		showMyDlgHaveBmImg(ctx, problem);

	}

	
	/**
	 * Shows the information layout as a normal-size AlertDialog with the named drawable as
	 * background and the text area removed, so only the image and the OK button remain.
	 */
	public static void showMyDlgHaveBgImgNoMsg(Context ctx, String bgImg)
	{
		try 
		{
			LayoutInflater factory = LayoutInflater.from(ctx);
			int layId = ResourceUtil.getLayoutResourceIdFromName(ctx, "enjoyit_information_dlg");			
			int okId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_ok_btn");
			int txtId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_txt");
			int bgId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_bg");
			// Unlike the fixed layout and view names above, the drawable name comes from the
			// caller.
			int bgImgId = ResourceUtil.getDrawableResourceIdFromName(ctx, bgImg);

			// A null parent means the root's layout parameters come from the dialog window it is
			// later placed in.
			View dlgEntryView = factory.inflate(layId, null);			
			Button okBtn = (Button) dlgEntryView.findViewById(okId);
			TextView txtView = (TextView) dlgEntryView.findViewById(txtId);
			
			LogUtil.i(TAG, "bgId 000 = " + bgId + ", bgImgId = " + bgImgId);
			// The background is applied only when both lookups give a positive id; otherwise the
			// layout keeps its own background and the dialog is still shown.
			if(bgId > 0 && bgImgId > 0)
			{
				ViewGroup bgLay = (ViewGroup) dlgEntryView.findViewById(bgId);
				bgLay.setBackgroundResource(bgImgId);
				// Both sizes are switched to WRAP_CONTENT, so the container is sized by its
				// content and background drawable rather than by the size declared in the layout.
				ViewGroup.LayoutParams params = bgLay.getLayoutParams();
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				bgLay.setLayoutParams(params);
			}

			// The dialog is created before the click listener is set because the listener captures
			// this final reference in order to dismiss it.
			final AlertDialog dialog = new AlertDialog.Builder(ctx).create();

			// The four zero arguments remove the spacing AlertDialog would otherwise add around
			// the custom view.
			dialog.setView(dlgEntryView, 0, 0, 0, 0);

			okBtn.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View view) 
				{
					dialog.dismiss();			
				}
			});

			// GONE, unlike INVISIBLE, gives the text view no space, so the layout collapses around
			// the button.
			txtView.setText("");
			txtView.setVisibility(View.GONE);
			dialog.show();

		} 
		catch (Exception e) 
		{
			// If findViewById returns null for the button or text id, the resulting
			// NullPointerException ends up here and no dialog is shown.
			e.printStackTrace();
		}
	}	
	
	
	/** 显示全屏幕，带背景图，和出现的文字  */
	public static void showFullScreenHaveBgHaveMessage(Context ctx, String bgImg, String msg)
	{
		try 
		{
			LayoutInflater factory = LayoutInflater.from(ctx);
			int layId = ResourceUtil.getLayoutResourceIdFromName(ctx, "enjoyit_information_dlg");			
			int okId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_ok_btn");
			int txtId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_txt");
			int bgId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_bg");
			int bgImgId = ResourceUtil.getDrawableResourceIdFromName(ctx, bgImg);

			View dlgEntryView = factory.inflate(layId, null);			
			Button okBtn = (Button) dlgEntryView.findViewById(okId);
			TextView txtView = (TextView) dlgEntryView.findViewById(txtId);
			
			LogUtil.i(TAG, "bgId 000 = " + bgId + ", bgImgId = " + bgImgId);
			if(bgId > 0 && bgImgId > 0)
			{
				ViewGroup bgLay = (ViewGroup) dlgEntryView.findViewById(bgId);
				bgLay.setBackgroundResource(bgImgId);
			}
			
			// The translucent, title-less full-screen theme lets the inflated view cover the whole
			// screen, with any areas it leaves uncovered showing what lies behind it.
			final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.setContentView(dlgEntryView);

			okBtn.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View view) 
				{
					dialog.dismiss();			
				}
			});

			// The message is set as given; no gravity is applied, so the layout's own setting
			// stays in effect.
			txtView.setText(msg);
			dialog.show();

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}	

	/** 显示全屏幕，带背景图，和出现的文字  */
	public static void showFullScreenHaveBgHaveMessage(Context ctx, String bgImg, int gravity, String msg)
	{
		try 
		{
			LayoutInflater factory = LayoutInflater.from(ctx);
			int layId = ResourceUtil.getLayoutResourceIdFromName(ctx, "enjoyit_information_dlg");			
			int okId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_ok_btn");
			int txtId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_txt");
			int bgId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_bg");
			int bgImgId = ResourceUtil.getDrawableResourceIdFromName(ctx, bgImg);

			View dlgEntryView = factory.inflate(layId, null);			
			Button okBtn = (Button) dlgEntryView.findViewById(okId);
			TextView txtView = (TextView) dlgEntryView.findViewById(txtId);
			
			LogUtil.i(TAG, "bgId 000 = " + bgId + ", bgImgId = " + bgImgId);
			if(bgId > 0 && bgImgId > 0)
			{
				ViewGroup bgLay = (ViewGroup) dlgEntryView.findViewById(bgId);
				bgLay.setBackgroundResource(bgImgId);
			}
			
			final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.setContentView(dlgEntryView);

			okBtn.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View view) 
				{
					dialog.dismiss();			
				}
			});

			txtView.setText(msg);
			// Only these six exact values are applied. Combined flags such as Gravity.TOP |
			// Gravity.LEFT, or Gravity.CENTER_HORIZONTAL, match none of them and leave the
			// layout's gravity unchanged.
			if(gravity == Gravity.CENTER || gravity == Gravity.TOP || gravity == Gravity.BOTTOM || 
					gravity == Gravity.LEFT || gravity == Gravity.RIGHT || gravity == Gravity.CENTER_VERTICAL)
			{
				txtView.setGravity(gravity);
			}
			
			dialog.show();

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}	

	/** 显示全屏幕，带背景图，和出现的文字  */
	public static void showFullScreenHaveBgHaveMessage(Context ctx, String bgImg, EGravityType gravity, String msg)
	{
		try 
		{
			LayoutInflater factory = LayoutInflater.from(ctx);
			int layId = ResourceUtil.getLayoutResourceIdFromName(ctx, "enjoyit_information_dlg");			
			int okId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_ok_btn");
			int txtId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_txt");
			int bgId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_bg");
			int bgImgId = ResourceUtil.getDrawableResourceIdFromName(ctx, bgImg);

			View dlgEntryView = factory.inflate(layId, null);			
			Button okBtn = (Button) dlgEntryView.findViewById(okId);
			TextView txtView = (TextView) dlgEntryView.findViewById(txtId);
			
			LogUtil.i(TAG, "bgId 000 = " + bgId + ", bgImgId = " + bgImgId);
			if(bgId > 0 && bgImgId > 0)
			{
				ViewGroup bgLay = (ViewGroup) dlgEntryView.findViewById(bgId);
				bgLay.setBackgroundResource(bgImgId);
			}
			
			final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.setContentView(dlgEntryView);

			okBtn.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View view) 
				{
					dialog.dismiss();			
				}
			});

			txtView.setText(msg);
			// Each enum constant listed here maps to the Gravity constant of the same name. Unlike
			// the int overload, CENTER_HORIZONTAL is accepted. A null gravity makes the switch
			// throw a NullPointerException, which is caught below, so no dialog is shown.
			switch (gravity)
			{
			case TOP:
				txtView.setGravity(Gravity.TOP);
				break;
			case BOTTOM:	
				txtView.setGravity(Gravity.BOTTOM);
				break;
			case CENTER:
				txtView.setGravity(Gravity.CENTER);
				break;
			case LEFT:	
				txtView.setGravity(Gravity.LEFT);
				break;
			case RIGHT:	
				txtView.setGravity(Gravity.RIGHT);
				break;
			case CENTER_VERTICAL:
				txtView.setGravity(Gravity.CENTER_VERTICAL);
				break;
			case CENTER_HORIZONTAL:
				txtView.setGravity(Gravity.CENTER_HORIZONTAL);
				break;

			// Any other constant leaves the text gravity as the layout sets it.
			default:
				break;
			}
			dialog.show();

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}	
	
	/** 显示全屏幕，带背景图，不带文字  */
	public static void showFullScreenHaveBgNoMessage(Context ctx, String bgImg)
	{
		try 
		{
			LayoutInflater factory = LayoutInflater.from(ctx);
			int layId = ResourceUtil.getLayoutResourceIdFromName(ctx, "enjoyit_information_dlg");			
			int okId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_ok_btn");
			int txtId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_txt");
			int bgId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_bg");
			int bgImgId = ResourceUtil.getDrawableResourceIdFromName(ctx, bgImg);

			View dlgEntryView = factory.inflate(layId, null);			
			Button okBtn = (Button) dlgEntryView.findViewById(okId);
			TextView txtView = (TextView) dlgEntryView.findViewById(txtId);
			
			LogUtil.i(TAG, "bgId 000 = " + bgId + ", bgImgId = " + bgImgId);
			if(bgId > 0 && bgImgId > 0)
			{
				ViewGroup bgLay = (ViewGroup) dlgEntryView.findViewById(bgId);
				bgLay.setBackgroundResource(bgImgId);
			}
			
			final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.setContentView(dlgEntryView);

			okBtn.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View view) 
				{
					dialog.dismiss();			
				}
			});

			// Hides the text view so the full-screen background and the button are all that show.
			txtView.setText("");
			txtView.setVisibility(View.GONE);
			dialog.show();

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}	
	
	/** 显示对话框，带背景图，不带文字  */
	public static void showDlgHaveBgimgNoMsgWrap(Context ctx, String bgImg)
	{
		try 
		{
			LayoutInflater factory = LayoutInflater.from(ctx);
			// This layout is inflated without looking up a text view, so only the background
			// container and the button ids must exist in it.
			int layId = ResourceUtil.getLayoutResourceIdFromName(ctx, "enjoyit_information_no_msg_have_bg_dlg");			
			int okId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_ok_btn");
			int bgId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_bg");
			int bgImgId = ResourceUtil.getDrawableResourceIdFromName(ctx, bgImg);

			View dlgEntryView = factory.inflate(layId, null);			
			Button okBtn = (Button) dlgEntryView.findViewById(okId);
			
			if(bgId > 0 && bgImgId > 0)
			{
				ViewGroup bgLay = (ViewGroup) dlgEntryView.findViewById(bgId);
				bgLay.setBackgroundResource(bgImgId);
			}
			
			final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
			// The custom view is again placed with zero spacing. Unlike showMyDlgHaveBgImgNoMsg,
			// the layout parameters are not changed, so the dialog keeps the sizes the layout
			// declares.
			dialog.setView(dlgEntryView, 0, 0, 0, 0);

			okBtn.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View view) 
				{
					dialog.dismiss();			
				}
			});

			dialog.show();

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}	
	
	  /** 显示小对话框不带文字，带背景图 */
	 public static void showDlgHaveBgimgNoMsgNoBackButton(Context ctx, String bgImg)
	    {
	        try 
	        {
	            LayoutInflater factory = LayoutInflater.from(ctx);
	            int layId = ResourceUtil.getLayoutResourceIdFromName(ctx, "enjoyit_information_no_msg_have_bg_dlg");            
	            int bgId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_bg");
	            int okId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_ok_btn");
	            int bgImgId = ResourceUtil.getDrawableResourceIdFromName(ctx, bgImg);

	            View dlgEntryView = factory.inflate(layId, null);
	            // Kept as a plain View, so the element with this id does not have to be a Button;
	            // any clickable view will dismiss the dialog.
	            View okBtn = dlgEntryView.findViewById(okId);

	            if(bgId > 0 && bgImgId > 0)
	            {
	                ViewGroup bgLay = (ViewGroup) dlgEntryView.findViewById(bgId);
	                bgLay.setBackgroundResource(bgImgId);
	            }

	            final AlertDialog dialog = new AlertDialog.Builder(ctx).create();

	            dialog.setView(dlgEntryView, 0, 0, 0, 0);

	            okBtn.setOnClickListener(new View.OnClickListener() 
	            {
	                public void onClick(View view) 
	                {
	                    dialog.dismiss();           
	                }
	            });

	            dialog.show();

	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	    }
	 
	 
	/** 显示全屏对话框不带文字，带背景图 */
    public static void showDlgHaveFullBgimgNoMsgNoBackButton(Context ctx, String bgImg)
    {
        try 
        {
            LayoutInflater factory = LayoutInflater.from(ctx);
            int layId = ResourceUtil.getLayoutResourceIdFromName(ctx, "enjoyit_information_no_msg_have_bg_dlg");            
            int bgId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_bg");
            int okId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_ok_btn");
            int bgImgId = ResourceUtil.getDrawableResourceIdFromName(ctx, bgImg);

            View dlgEntryView = factory.inflate(layId, null);
            Button okBtn = (Button) dlgEntryView.findViewById(okId);

            if(bgId > 0 && bgImgId > 0)
            {
                ViewGroup bgLay = (ViewGroup) dlgEntryView.findViewById(bgId);
                bgLay.setBackgroundResource(bgImgId);
            }

            // Light_NoTitleBar_Fullscreen gives an opaque light window, unlike the translucent
            // theme above, so nothing behind the dialog shows through uncovered areas.
            final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            dialog.setContentView(dlgEntryView);

            okBtn.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View view) 
                {
                    dialog.dismiss();           
                }
            });

            dialog.show();

        } 
        catch (Exception e) 
        {
        	// This is the only helper that also logs the exception message before printing the
        	// stack trace.
        	Log.e(TAG, "showDlgHaveFullBgimgNoMsgNoBackButton e = " + e.getMessage());
            e.printStackTrace();
        }
    }
	
	
	
	/**
	 * Fills the text view of the information layout with msg inside a normal-size AlertDialog. No
	 * background drawable is looked up, so the layout's own background is used.
	 */
	public static void showMyDlgHaveBmImg(Context ctx, String msg)
	{
		try 
		{
			LayoutInflater factory = LayoutInflater.from(ctx);
			int layId = ResourceUtil.getLayoutResourceIdFromName(ctx, "enjoyit_information_dlg");			
			int okId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_ok_btn");
			int txtId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_txt");

			View dlgEntryView = factory.inflate(layId, null);			
			Button okBtn = (Button) dlgEntryView.findViewById(okId);
			TextView txtView = (TextView) dlgEntryView.findViewById(txtId);
			
			final AlertDialog dialog = new AlertDialog.Builder(ctx).create();

			dialog.setView(dlgEntryView, 0, 0, 0, 0);

			txtView.setText(msg);
			okBtn.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View view) 
				{
					dialog.dismiss();			
				}
			});

			dialog.show();

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}	
	
	
	
	
	/**
	 * The simplest display path: the message goes into the builder's own message area with a
	 * single neutral button, and no layout resources are involved.
	 */
	public static void showMyDlg(Context ctx, String msg)
	{
		try 
		{			
			AlertDialog dialog = new AlertDialog.Builder(ctx)
			.setMessage(msg)
			.setNeutralButton("确定", new DialogInterface.OnClickListener() 
			{				
				// The empty body is enough to close the dialog, because AlertDialog dismisses
				// itself after any of its builder-set buttons is clicked.
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					
				}
			}).create();
			dialog.show();

		} 
		catch (Exception e) 
		{
			// The exception is only printed; the caller gets no signal that nothing was shown.
			e.printStackTrace();
		}
	}	

}
