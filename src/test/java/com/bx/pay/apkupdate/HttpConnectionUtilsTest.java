package com.bx.pay.apkupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionUtilsTest {
    private static final byte[] FILE = new byte[20000];
    private HttpServer server;
    private String base;
    private final List<Message> got = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            got.add(Message.obtain(msg));
        }
    };

    @Before
    public void startServer() throws Exception {
        Arrays.fill(FILE, (byte) 7);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            String body = new String(in.readAllBytes(), "UTF-8");
            String path = ex.getRequestURI().getPath();
            byte[] out = path.equals("/file") ? FILE
                    : path.equals("/png") ? Files.readAllBytes(new File("src/main/res/drawable/enjoyit_ok_img.png").toPath())
                    : ("{\"m\":\"" + ex.getRequestMethod() + "\",\"body\":\"" + body + "\"}").getBytes("UTF-8");
            ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Config.globalContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper until a message of that kind comes; returns all messages so far. */
    private List<Message> await(int what) throws Exception {
        for (int i = 0; i < 500 && (got.isEmpty() || got.get(got.size() - 1).what != what); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(what, got.get(got.size() - 1).what);
        List<Message> all = new ArrayList<>(got);
        got.clear();
        return all;
    }

    private JSONObject answer() throws Exception {
        return (JSONObject) await(-103).get(0).obj;
    }

    @Test
    public void getPostPutDeleteAnswerJsonThroughHandler() throws Exception {
        List<NameValuePair> data = Arrays.asList(new BasicNameValuePair("a", "1"));
        new HttpConnectionUtils(handler).get(base + "/g");
        assertEquals("GET", answer().getString("m"));
        new HttpConnectionUtils(handler).post(base + "/p", data);
        JSONObject post = answer();
        assertEquals("a=1", post.getString("body"));
        assertEquals("1", post.getJSONObject("cmdParamter").getString("a"));
        new HttpConnectionUtils(handler).put(base + "/u", data);
        assertEquals("PUT", answer().getString("m"));
        new HttpConnectionUtils(handler).delete(base + "/d");
        assertEquals("DELETE", answer().getString("m"));
    }

    @Test
    public void downSavesFileAndBitmapDecodes() throws Exception {
        File dest = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/file.bin");
        new HttpConnectionUtils(handler, dest).down(base + "/file");
        List<Message> down = await(-106);
        assertEquals(100, down.get(down.size() - 2).obj);
        assertEquals(dest.getAbsolutePath(), down.get(down.size() - 1).obj);
        assertArrayEquals(FILE, Files.readAllBytes(dest.toPath()));
        new HttpConnectionUtils(handler).bitmap(base + "/png");
        assertEquals(96, ((Bitmap) await(-106).get(0).obj).getWidth());
    }

    @Test
    public void errorStatusAndRefusedConnectionReportError() throws Exception {
        new HttpConnectionUtils(handler).get(base + "/missing");
        List<Message> missing = await(-102);
        assertEquals("not command", ((JSONObject) missing.get(0).obj).getString("httpError"));
        server.stop(0);
        new HttpConnectionUtils(handler).get(base + "/g");
        assertTrue(((JSONObject) await(-102).get(0).obj).getString("httpError").contains("refused"));
    }

    @Test
    public void envConfigAndApnReads() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(ctx.getPackageName(), Env.loadPhoneStatus(ctx).get("packageName"));
        assertEquals("1.0", Env.phoneStatus.get("versionName"));
        assertEquals("/mnt/sdcard/", Config.getInitDataDir());
        assertTrue(new File(Env.getSdkDir()).isDirectory());
        APNUtil.getWapAgentInfo(ctx);
        assertEquals("", Env.phoneStatus.get("proxy"));
    }
}
