package df.util.enjoyad.dianxin_cmcc_liantong_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import host.AppStart;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayPathsTest {
    private final List<String> heard = new ArrayList<>();
    private final IPayCallback callback = new IPayCallback() {
        public void onSuccess(String code) { heard.add("success " + code); }
        public void onFail(EPayStatus s, String code) { heard.add("fail " + code); }
        public void onCancel(String code) { heard.add("cancel " + code); }
        public void onFinish(EPayStatus s, String code) { heard.add("finish " + s + " " + code); }
    };

    private AppStart host() throws Exception {
        AppStart app = new AppStart();
        app.launch(Activity.class.getName());
        return app;
    }

    @Test
    public void cmccPayAnswersUnpaidOnce() throws Exception {
        AppStart app = host();
        Activity act = app.foreground();
        CmccPayActivity.init(act);
        assertEquals(EPayStatus.E_PARAME_ERROR, CmccPayActivity.checkPayCmcc(act, "", false, callback));
        assertEquals(EPayStatus.E_PAYING, CmccPayActivity.checkPayCmcc(act, "000", false, callback));
        assertEquals(EPayStatus.E_PAYING, CmccPayActivity.checkPayCmcc(act, "001", false, callback));
        app.step("wait 1");
        assertEquals("[fail 000, finish E_FAIL 000]", heard.toString());
        assertTrue(app.foreground() == act);
        assertFalse(act.getSharedPreferences("dy.game.inform710", 0).contains("000"));
        assertEquals(EPayStatus.E_PAYING, CmccPayActivity.checkPayCmcc(act, "000", false, callback));
    }

    @Test
    public void cmccExitConfirmsOrStaysAndSettingSetsMusicVolume() throws Exception {
        AppStart app = host();
        Activity act = app.foreground();
        CmccPayActivity.init(act);
        CmccPayActivity.exit(act, () -> heard.add("ok"), () -> heard.add("cancel"));
        app.step("wait 0.1");
        AppStart.dialog().findViewById(android.R.id.button2).performClick();
        assertFalse(act.isFinishing());
        CmccPayActivity.exit(act, () -> heard.add("ok"), null);
        app.step("wait 0.1");
        AppStart.dialog().findViewById(android.R.id.button1).performClick();
        assertEquals("[cancel, ok]", heard.toString());
        assertTrue(act.isFinishing());

        CmccPayActivity.settingMusicDialog(act);
        app.step("seek enjoyit_music_seek 100");
        AudioManager audio = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void mmPayAnswersUnpaid() throws Exception {
        AppStart app = host();
        Activity act = app.foreground();
        YidongmmPayActivity.init(act, "app", "key");
        assertEquals(EPayStatus.E_PAYING, YidongmmPayActivity.checkPayYidongmmOnlyOnce(act, "buy", "30000", callback));
        app.step("wait 1");
        assertEquals("[fail buy, finish E_FAIL buy]", heard.toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(act).contains("buy"));
    }

    @Test
    public void dianxinPayAnswersUnpaid() throws Exception {
        AppStart app = host();
        Activity act = app.foreground();
        DianxinPayPro.init(act);
        assertEquals(EPayStatus.E_PAYING, DianxinPayPro.checkPayDianxin(act, "buy", "1", "intro", "ok", false, callback));
        app.step("wait 1");
        assertEquals("[fail buy, finish E_FAIL buy]", heard.toString());
        assertFalse(act.getSharedPreferences("dy710", 0).contains("buy"));
    }
}
