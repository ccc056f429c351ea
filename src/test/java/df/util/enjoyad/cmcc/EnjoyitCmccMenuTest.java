package df.util.enjoyad.cmcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import df.util.enjoyad.base.EnjoyitBaseMenu.Screen;

import host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnjoyitCmccMenuTest {

    @Test
    public void moreGamesAboutHelpAndExit() throws Exception {
        AppStart app = new AppStart();
        app.launch(Activity.class.getName());
        Activity act = app.foreground();
        EnjoyitCmccMenu.initializeApp_2013(act);

        EnjoyitCmccMenu.clickMenuMore(act);
        assertEquals("http://portal.example/a/?utm=pl3", shadowOf(act).getNextStartedActivity().getDataString());

        EnjoyitCmccMenu.clickMenuAboutHaveBgImg(act, "Flower", "1.0", "game", "Co", "123", "a@b", Screen.wrap_screen);
        assertTrue(((TextView) app.view("enjoyit_dlg_txt")).getText().toString().contains("Flower"));
        app.step("click enjoyit_dlg_ok_btn");
        EnjoyitCmccMenu.clickMenuHelpHaveBgImg(act, "Plant flowers");
        assertTrue(((TextView) app.view("enjoyit_dlg_txt")).getText().toString().contains("Plant flowers"));
        app.step("click enjoyit_dlg_ok_btn");
        assertNull(AppStart.dialog());

        EnjoyitCmccMenu.exitDlg(act);
        app.step("wait 0.1");
        AppStart.dialog().findViewById(android.R.id.button1).performClick();
        assertTrue(act.isFinishing());
    }
}
