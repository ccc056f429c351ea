package df.util.enjoyad.universal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import df.util.enjoyad.EnjoyitUtil;

import host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnjoyitDeletOldSplashActivityTest {

    @Test
    public void showsLogoThenStartsMetaActivityAndFinishes() throws Exception {
        // a plain activity stands for the menu the manifest names, so the splash is tested alone
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData
                .putString(EnjoyitUtil.META_SPLASH_DELET_OLD_ACTIVITY, Activity.class.getName());
        AppStart app = new AppStart();
        app.launch(EnjoyitDeletOldSplashActivity.class.getName());
        View logo = app.view("enjoyit_logo_splash_img");
        assertEquals("enjoyit_logo_splash_drawable",
                logo.getResources().getResourceEntryName(shadowOf(logo.getBackground()).getCreatedFromResId()));
        app.step("wait 3.1");
        assertEquals(1, app.stack.size());
        assertEquals(Activity.class, app.foreground().getClass());
    }
}
