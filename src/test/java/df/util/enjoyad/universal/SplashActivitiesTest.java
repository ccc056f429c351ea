package df.util.enjoyad.universal;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import df.util.enjoysrc.flowerdefense.EnjoyitFlowerdefenseMenuActivity;
import df.util.enjoysrc.flowerdefense.EnjoyitFlowerdefenseSplashActivity;

import host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SplashActivitiesTest {

    private static String background(AppStart app) {
        ImageView img = (ImageView) app.view("enjoyit_logo_splash_img");
        return img.getResources().getResourceEntryName(Shadows.shadowOf(img.getBackground()).getCreatedFromResId());
    }

    @Test
    public void companyLogoSplashShowsTwoLogosThenTheMenu() throws Exception {
        AppStart app = new AppStart();
        app.launch(EnjoyitHaveCompanyLogoSplashActivity.class.getName());
        assertEquals("enjoyit_logo_splash_drawable", background(app));
        app.step("wait 3.1");
        assertEquals("enjoyit_logo_next_splash_drawable", background(app));
        app.step("wait 3");
        assertEquals(EnjoyitFlowerdefenseMenuActivity.class, app.foreground().getClass());
        assertEquals(1, app.stack.size());
    }

    @Test
    public void noCompanyLogoSplashShowsOneLogoThenTheMenu() throws Exception {
        AppStart app = new AppStart();
        app.launch(EnjoyitHaveNoCompanyLogoSplashActivity.class.getName());
        assertEquals("enjoyit_logo_splash_drawable", background(app));
        app.step("wait 3.1");
        assertEquals(EnjoyitFlowerdefenseMenuActivity.class, app.foreground().getClass());
    }

    @Test
    public void demoStartsTheGameSplashUnderItsOverlay() throws Exception {
        AppStart app = new AppStart();
        app.launch(EnjoyitDemo.class.getName());
        app.follow();
        assertEquals(EnjoyitFlowerdefenseSplashActivity.class, app.foreground().getClass());
        app.step("wait 3.1");
        assertEquals(EnjoyitFlowerdefenseMenuActivity.class, app.foreground().getClass());
    }
}
