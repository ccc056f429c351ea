/*
 * Builds and shows the game's menu dialogs (about and help text, background-image panels, exit and
 * finish confirmations) plus helpers that keep the screen on, show a toast and open a URI. The
 * clickMenu entry points build a message, one field per line, and pass it to one of the show
 * methods. Those methods look up layout, view and drawable ids by name through ResourceUtil,
 * inflate the layout, fill or hide its text view, may apply a background drawable, and make the OK
 * button dismiss the dialog. Each show method catches any exception and only prints the stack
 * trace, so a resource lookup that throws leaves no dialog rather than a crash. No state is kept
 * between calls beyond constants.
 */
package df.util.enjoyad.universal;

import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import df.util.Util;
import df.util.android.ApplicationUtil;
import df.util.android.ResourceUtil;
import df.util.enjoyad.base.EnjoyitBaseMenu;
import df.util.type.StringUtil;

/**
 * Every member is static, so the menus are used without an instance and nothing from
 * EnjoyitBaseMenu's instance state is read here.
 */
public class EnjoyitUniversalMenu extends EnjoyitBaseMenu {

    // LOGCAT
    private static final String TAG = Util.toTAG(EnjoyitUniversalMenu.class);

    // const
    private static final String DELIM_LINE = "\n";

    /*******************************************************************************************************************
     * static method
     ******************************************************************************************************************/

    public static void clickMenuAbout(
            Context ctx, String gameName, String version,
            String gameType, String company, String telephone) {
        // The message is a heading line, then name, version and application type on their own
        // lines, shown in a plain AlertDialog through showMyDlg.
        String product = "名字：" + gameName + DELIM_LINE + "版本：" + version +
                DELIM_LINE + "应用类型：" + gameType;

        String other = "";

        String msg = "关于游戏" + DELIM_LINE + product + DELIM_LINE + other;
        showMyDlg(ctx, msg);
    }

    // help
    public static void clickMenuHelp(Context ctx, String helpBuf) {
        // The message starts with a blank line and a six-space indent so the help text is set
        // apart from the top of the plain dialog.
        final String msg = DELIM_LINE + "      " + helpBuf;
        showMyDlg(ctx, msg);
    }

    // help1
    public static void clickMenuHelp1(Context ctx, String helpStr, String bgName) {
        // An eight-space indent comes before the help text, which is shown full screen and
        // left-aligned over the drawable named by bgName.
        String help = "        " + helpStr;
        EnjoyitUniversalMenu.showScreenHaveGravityWrap(ctx, EGravityType.LEFT, EnjoyitUniversalMenu.Screen.full_screen, bgName, help);
    }

    // more action
    public static void clickMenuMore(Context ctx, String uri) {
        // An empty uri does nothing; otherwise the URI goes to whichever activity handles
        // ACTION_VIEW, and if none exists the ActivityNotFoundException from startActivity reaches
        // the caller.
        if (!StringUtil.empty(uri)) {
            Uri cmuri = Uri.parse(uri);
            Intent returnIt = new Intent(Intent.ACTION_VIEW, cmuri);
            ctx.startActivity(returnIt);
        }
    }

    // have bg img
    public static void clickMenuAboutHaveBgImg(
            Context ctx, String gameName, String version,
            String gameType, String company, String telephone) {
        String product = "名字：" + gameName + DELIM_LINE + "版本：" + version +
                DELIM_LINE + "应用类型：" + gameType;

        String other = "开发商：" + company + DELIM_LINE + "客服电话：" + telephone +
                DELIM_LINE + "免责声明：本游戏的版权归“" + company +
                "”所有，游戏中的文字、图片等内容均为游戏版权所有者的个人态度或立场，中国电信" +
                "对此不承担任何法律责任。";

        String msg = "关于游戏" + DELIM_LINE + product + DELIM_LINE + other;
        EnjoyitUniversalMenu.showMyDlgHaveBmImg(ctx, msg);
    }

    // have bg img just for demo test
    public static void clickMenuAboutHaveBgImgDemo(
            Context ctx, String gameName, String version,
            String gameType, String company, String telephone) {
        // The text matches clickMenuAbout, but it is shown in the inflated layout of
        // showMyDlgHaveBmImg.
        String product = "名字：" + gameName + DELIM_LINE + "版本：" + version +
                DELIM_LINE + "应用类型：" + gameType;

        String other = "";

        String msg = "关于游戏" + DELIM_LINE + product + DELIM_LINE + other;
        EnjoyitUniversalMenu.showMyDlgHaveBmImg(ctx, msg);
    }

    // help
    public static void clickMenuHelpHaveBgImg(Context ctx, String helpBuf) {
        // The indented text matches clickMenuHelp, but it is shown in the inflated layout instead
        // of the plain dialog.
        String msg = DELIM_LINE + "      " + helpBuf;
        EnjoyitUniversalMenu.showMyDlgHaveBmImg(ctx, msg);
    }

    /**
     * Shows the information layout as an image-only panel: the background drawable named bgName is
     * applied, the text view is hidden, and the OK button closes the dialog.
     */
    public static void showMyDlgHaveBgImgNoMsg(Context ctx, String bgName) {
        try {
            LayoutInflater factory = LayoutInflater.from(ctx);

            // load res
            int layId = ResourceUtil.getLayoutResourceIdFromName(ctx, "enjoyit_information_dlg");
            int okId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_ok_btn");
            int txtId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_txt");
            int bgId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_bg");

            int bgImgId = ResourceUtil
                    .getDrawableResourceIdFromName(ctx, bgName);

            View dlgEntryView = factory.inflate(layId, null);

            final Button okBtn = (Button) dlgEntryView.findViewById(okId);
            final TextView txtView = (TextView) dlgEntryView.findViewById(txtId);
            Log.i(TAG, "bgId 000 = " + bgId
                    + ", bgImgId = " + bgImgId);
            // The background is applied only when both looked-up ids are positive; otherwise the
            // layout keeps its own background.
            if (bgId > 0 && bgImgId > 0) {
                ViewGroup bgLay = (ViewGroup) dlgEntryView.findViewById(bgId);

                bgLay.setBackgroundResource(bgImgId);
                // width & height
                ViewGroup.LayoutParams params = bgLay.getLayoutParams();
                // Both dimensions are switched to wrap_content so the container is no longer held
                // to the size the layout declared.
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                bgLay.setLayoutParams(params);
            }

            final AlertDialog dialog = new AlertDialog.Builder(ctx)
                    .create();
            // Zero spacing on all four sides puts the inflated view flush against the dialog
            // frame.
            dialog.setView(dlgEntryView, 0, 0, 0, 0);

            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The text is cleared and set to GONE so it takes no space, leaving only the
            // background and the OK button.
            txtView.setText("");
            txtView.setVisibility(View.GONE);

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the window style in showDlgHaveBgimgNoMsgNoBackButton and showScreenHaveGravityWrap,
     * where only full_screen changes it.
     */
    public enum Screen {
        wrap_screen, full_screen
    }

    /**
     * Image-only panel from a layout without a text view; the OK control is fetched as a plain
     * View, so any clickable widget with that id works.
     */
    public static void showDlgHaveBgimgNoMsgNoBackButton(Context ctx,
            String bgName, Screen screenType, EGravityType gravityType) {
        try {
            LayoutInflater factory = LayoutInflater.from(ctx);

            // load res
            int layId = ResourceUtil.getLayoutResourceIdFromName(ctx,
                    "enjoyit_information_no_msg_have_bg_dlg");
            int bgId = ResourceUtil.getIdResourceIdFromName(ctx,
                    "enjoyit_dlg_bg");
            int okId = ResourceUtil.getIdResourceIdFromName(ctx,
                    "enjoyit_dlg_ok_btn");
            int bgImgId = ResourceUtil
                    .getDrawableResourceIdFromName(ctx, bgName);

            View dlgEntryView = factory.inflate(layId, null);
            View okBtn = dlgEntryView
                    .findViewById(okId);
            if (bgId > 0 && bgImgId > 0) {
                ViewGroup bgLay = (ViewGroup) dlgEntryView.findViewById(bgId);
                bgLay.setBackgroundResource(bgImgId);
            }

            Dialog dialog = null;
            // full_screen uses a translucent, titleless full-screen Dialog; any other value, null
            // included, falls back to an AlertDialog with zero spacing.
            if (Screen.full_screen == screenType) {
                dialog = new Dialog(ctx,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                dialog.setContentView(dlgEntryView);
            } else {
                dialog = new AlertDialog.Builder(ctx).create();
                ((AlertDialog) dialog).setView(dlgEntryView, 0, 0, 0, 0);
            }

            // A final copy is needed so the anonymous listener can capture the dialog chosen in
            // either branch.
            final Dialog dlg = dialog;
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the wrap branch of showDlgHaveBgimgNoMsgNoBackButton: an AlertDialog, with the
     * background applied only when both ids are positive.
     */
    public static void showDlgHaveBgimgNoMsgWrap(Context ctx,
            String bgName) {
        try {
            LayoutInflater factory = LayoutInflater.from(ctx);

            // load res
            int layId = ResourceUtil.getLayoutResourceIdFromName(ctx,
                    "enjoyit_information_no_msg_have_bg_dlg");
            int okId = ResourceUtil.getIdResourceIdFromName(ctx,
                    "enjoyit_dlg_ok_btn");
            int bgId = ResourceUtil.getIdResourceIdFromName(ctx,
                    "enjoyit_dlg_bg");
            int bgImgId = ResourceUtil
                    .getDrawableResourceIdFromName(ctx, bgName);

            View dlgEntryView = factory.inflate(layId, null);
            View okBtn = dlgEntryView
                    .findViewById(okId);
            if (bgId > 0 && bgImgId > 0) {
                ViewGroup bgLay = (ViewGroup) dlgEntryView.findViewById(bgId);
                bgLay.setBackgroundResource(bgImgId);
            }

            final AlertDialog dialog = new AlertDialog.Builder(ctx)
                    .create();

            dialog.setView(dlgEntryView, 0, 0, 0, 0);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts msg in the layout's text view inside a zero-spacing AlertDialog; there is no background
     * image, and OK dismisses it.
     */
    public static void showMyDlgHaveBmImg(Context ctx, String msg) {
        try {
            LayoutInflater factory = LayoutInflater.from(ctx);

            // load res
            int layId = ResourceUtil.getLayoutResourceIdFromName(ctx, "enjoyit_information_dlg");
            int okId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_ok_btn");
            int txtId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_txt");

            View dlgEntryView = factory.inflate(layId, null);

            final Button okBtn = (Button) dlgEntryView.findViewById(okId);
            final TextView txtView = (TextView) dlgEntryView.findViewById(txtId);

            final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
            dialog.setView(dlgEntryView, 0, 0, 0, 0);

            txtView.setText(msg);

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The neutral button's listener is empty because AlertDialog closes itself when one of its own
     * buttons is clicked.
     */
    public static void showMyDlg(Context ctx, String msg) {
        try {
            AlertDialog dialog = new AlertDialog.Builder(ctx)
                    .setMessage(msg)
                    .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-screen form of showMyDlgHaveBmImg: a light, titleless full-screen Dialog instead of an
     * AlertDialog, with no background image.
     */
    public static void showFullScrHaveBmImg(Context ctx, String msg) {
        try {
            LayoutInflater factory = LayoutInflater.from(ctx);

            // load res
            int layId = ResourceUtil.getLayoutResourceIdFromName(ctx, "enjoyit_information_dlg");
            int okId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_ok_btn");
            int txtId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_txt");

            View dlgEntryView = factory.inflate(layId, null);

            final Button okBtn = (Button) dlgEntryView.findViewById(okId);
            final TextView txtView = (TextView) dlgEntryView.findViewById(txtId);

            final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            dialog.setContentView(dlgEntryView);

            txtView.setText(msg);

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text panel with an optional background image, where screenType picks the window theme and
     * gravity picks the text alignment.
     */
    public static void showScreenHaveGravityWrap(Context ctx, EGravityType gravity,
            Screen screenType, String bgName, String msg) {
        try {
            LayoutInflater factory = LayoutInflater.from(ctx);

            // load res
            int layId = ResourceUtil.getLayoutResourceIdFromName(ctx, "enjoyit_information_dlg");
            int okId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_ok_btn");
            int txtId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_txt");
            int bgId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_bg");
            int bgImgId = ResourceUtil.getDrawableResourceIdFromName(ctx, bgName);

            View dlgEntryView = factory.inflate(layId, null);

            final Button okBtn = (Button) dlgEntryView.findViewById(okId);
            final TextView txtView = (TextView) dlgEntryView.findViewById(txtId);

            if (bgId > 0 && bgImgId > 0) {
                ViewGroup bgLay = (ViewGroup) dlgEntryView.findViewById(bgId);
                bgLay.setBackgroundResource(bgImgId);
            }

            // The light titleless theme is the default, and only full_screen switches to its
            // full-screen form, so null acts like wrap_screen.
            int full_wrap_screen_type = android.R.style.Theme_Light_NoTitleBar;
            if (Screen.full_screen == screenType) {
                full_wrap_screen_type = android.R.style.Theme_Light_NoTitleBar_Fullscreen;
            }
            final Dialog dialog = new Dialog(ctx, full_wrap_screen_type);
            dialog.setContentView(dlgEntryView);

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The switch maps each EGravityType constant to the matching Gravity flag; a null
            // gravity throws NullPointerException there, which the catch absorbs, so show() is
            // never reached and no dialog appears.
            txtView.setText(msg);

            // Gravity
            switch (gravity) {
                case CENTER:
                    txtView.setGravity(Gravity.CENTER);
                    break;
                case TOP:
                    txtView.setGravity(Gravity.TOP);
                    break;
                case BOTTOM:
                    txtView.setGravity(Gravity.BOTTOM);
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

            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only an Activity context shows anything, and other contexts are ignored without notice;
     * building the dialog inside runOnUiThread lets callers on game or worker threads use it.
     */
    public static void exitDlg(final Context ctx) {
        // thread exec
        if (ctx instanceof Activity) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                public void run() {
                    final AlertDialog dlg = new AlertDialog.Builder(ctx).create();
                    dlg.setMessage("是否退出游戏 ?");
                    // Confirm exits the whole application through ApplicationUtil.exitApp, while
                    // cancel only dismisses the dialog.
                    dlg.setButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            /* exit app */
                            ApplicationUtil.exitApp(ctx);
                        }
                    });
                    dlg.setButton2("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dlg.dismiss();
                        }
                    });
                    dlg.show();
                }
            });
        }
    }

    /**
     * Unlike exitDlg, the dialog is built on the calling thread, and ctx is cast to Activity only
     * when confirm is tapped, which finishes just that activity.
     */
    public static void finishDlg(final Context ctx) {
        final AlertDialog dlg = new AlertDialog.Builder(ctx).create();
        dlg.setMessage("是否结束当前操作 ?");
        dlg.setButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                /* finish activity */
                ((Activity) ctx).finish();
                dlg.dismiss();
            }
        });
        dlg.setButton2("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    // screen light on
    public static void screenLightOn(Context ctx) {
        // A null ctx is skipped; a non-Activity context throws ClassCastException inside the try,
        // which is logged and otherwise ignored. The flag keeps the screen on while this
        // activity's window is visible.
        if (ctx != null) {
            try {
                final Activity act = ((Activity) ctx);
                act.getWindow()
                        .addFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                Log.i(TAG, "screenLightOn e = " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    // toast on ui thread
    public static void runOnUiThread(final Activity act, final String text) {
        // Posts a long toast onto the UI thread so callers on any thread can show text; act itself
        // is dereferenced immediately, so it must not be null.
        act.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(act, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens a fixed test address with ACTION_VIEW and has no empty check like clickMenuMore, so
     * the intent is always sent.
     */
    public static void TestMore(Context ctx) {
        String tmp =  "http://test.example";
        Uri cmuri = Uri.parse(tmp);
        Intent returnIt = new Intent(Intent.ACTION_VIEW, cmuri);
        ctx.startActivity(returnIt);
    }
}
