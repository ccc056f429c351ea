package df.util.enjoyad.xudx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnjoyitXudxMenuTest {

    @Test
    public void aboutFullScreenAndMore() throws Exception {
        AppStart app = new AppStart();
        app.launch(Activity.class.getName());
        Activity act = app.foreground();

        EnjoyitXudxMenu.clickMenuAbout(act, "Flower", "1.0", "game", "Co", "123");
        assertTrue(((TextView) AppStart.dialog().findViewById(android.R.id.message)).getText().toString().contains("Flower"));
        app.step("dialog neutral");
        EnjoyitXudxMenu.clickMenuAboutFullScreenHaveBgImg(act, "enjoyit_about_img", "Flower", "1.0", "game", "Co", "123");
        View bg = app.view("enjoyit_dlg_bg");
        assertEquals("enjoyit_about_img", bg.getResources().getResourceEntryName(shadowOf(bg.getBackground()).getCreatedFromResId()));
        assertTrue(((TextView) app.view("enjoyit_dlg_txt")).getText().toString().contains("Co"));

        EnjoyitXudxMenu.clickMenuMore(act);
        assertEquals("http://wapgame.189.cn/hd/yx?CAF=20110041", shadowOf(act).getNextStartedActivity().getDataString());
    }
}
