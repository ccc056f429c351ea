package cn.cmgame.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodecsTest {

    @Test
    public void hexAndPayloadRoundTrip() throws Exception {
        byte[] data = {0, 1, 0x7f, (byte) 0x80, (byte) 0xff};
        assertEquals("00017f80ff", ByteEncoder.encode(data));
        assertArrayEquals(data, CipherUtil.fromHexString(" 00017F80ff\n"));
        String sms = "key@123456@imei@8@ch@cid@brand@model@46000";
        assertEquals(sms, new String(Base64.decode(PayloadCodec.encode(sms), Base64.NO_WRAP), "UTF-8"));
    }

    @Test
    public void desCipherEncryptsWithTheCallersKey() throws Exception {
        byte[] log = "a,b,c\n".getBytes("UTF-8");
        byte[] sealed = new DesCipher("YOUR_LOG_KEY").encrypt(log);
        assertEquals(8, sealed.length);
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_LOG".getBytes(), "DES"));
        assertArrayEquals(log, des.doFinal(sealed));
    }

    @Test
    public void storedDataCipherHasNoKey() {
        try {
            CipherUtil.encryptToHex("x".getBytes());
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof InvalidKeyException);
        }
    }
}
