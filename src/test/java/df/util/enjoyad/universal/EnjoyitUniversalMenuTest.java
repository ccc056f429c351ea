package df.util.enjoyad.universal;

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
public class EnjoyitUniversalMenuTest {

    static String message() {
        return ((TextView) AppStart.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static String background(View v) {
        return v.getResources().getResourceEntryName(shadowOf(v.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aboutHelpMoreAndExit() throws Exception {
        AppStart app = new AppStart();
        app.launch(Activity.class.getName());
        Activity act = app.foreground();

        EnjoyitUniversalMenu.clickMenuAbout(act, "Flower", "1.0", "game", "Co", "123");
        assertTrue(message().contains("Flower"));
        EnjoyitUniversalMenu.clickMenuHelp1(act, "Plant flowers", "enjoyit_help_img");
        assertEquals("enjoyit_help_img", background(app.view("enjoyit_dlg_bg")));
        assertTrue(((TextView) app.view("enjoyit_dlg_txt")).getText().toString().contains("Plant flowers"));
        app.step("click enjoyit_dlg_ok_btn");

        EnjoyitUniversalMenu.clickMenuMore(act, "http://127.0.0.1/more");
        assertEquals("http://127.0.0.1/more", shadowOf(act).getNextStartedActivity().getDataString());

        EnjoyitUniversalMenu.exitDlg(act);
        app.step("dialog negative");
        app.step("wait 0.1");
        assertTrue(!act.isFinishing());
        EnjoyitUniversalMenu.exitDlg(act);
        app.step("dialog positive");
        app.step("wait 0.1");
        assertTrue(act.isFinishing());
    }
}
