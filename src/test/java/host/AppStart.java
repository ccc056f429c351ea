package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app under Robolectric as a device would. It launches the manifest's
 * launcher activity (or -Dstart.activity), follows each activity the app starts, performs the
 * steps of -Dstart.steps and prints the screen after each step. Host only: no game logic.
 * A GL view's renderer is driven by hand (EGL is absent here) with a GL10 stand-in whose
 * calls do nothing and return defaults, as Robolectric's GLES classes do.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Thrown in place of System.exit, so the host can report the app's exit. */
    public static class ExitException extends SecurityException {
        public final int status;

        ExitException(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public PrintStream out = System.out;
    public Integer exitStatus;
    private long frame;
    /** where the GL view stands in the window: node positions are printed in window points, as touch steps take them */
    private final int[] viewAt = new int[2];
    /** the size of the GL view's surface, as the renderer was last told */
    private final int[] surface = new int[2];
    private Object renderer;
    private Activity rendererOwner;
    /** the foreground activity is in the background (a pause step): its surface is gone and no frame is drawn */
    private boolean background;
    /** back from the background: the renderer gets a new surface before the next frame */
    private boolean newSurface;
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (p, m, a) -> m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null);

    @Test
    public void start() throws Exception {
        String steps = System.getProperty("start.steps", "");
        List<String> lines = steps.isEmpty() ? new ArrayList<>() : Files.readAllLines(Paths.get(steps));
        launch(System.getProperty("start.activity", ""));
        print("start");
        for (String line : lines) {
            if (!line.trim().isEmpty() && !line.startsWith("#") && exitStatus == null) {
                step(line.trim());
                print(line.trim());
            }
        }
    }

    /** Launches the named activity, or the manifest's launcher when the name is empty. */
    @SuppressWarnings({"removal", "deprecation"})
    public void launch(String className) throws Exception {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    if (e.getClassName().startsWith("org.apache.maven.surefire")) {
                        return;
                    }
                }
                throw new ExitException(status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        // a fresh process: no director left running by an earlier launch in this JVM
        Class<?> director = Class.forName("com.dy.android.cocos2d.CCDirector");
        Field shared = director.getDeclaredField("_sharedDirector");
        shared.setAccessible(true);
        Object running = shared.get(null);
        if (running != null) {
            if (director.getMethod("runningScene").invoke(running) != null) {
                director.getMethod("end").invoke(running);
            }
            director.getMethod("dealloc").invoke(running);
        }
        // a fresh install's data folder, at the path the app names (Robolectric keeps its own elsewhere)
        java.io.File data = new java.io.File("/data/data/" + context().getPackageName());
        java.io.File[] old = data.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        data.mkdirs();
        // -Dstart.device: the device's model, with its navigation keys exposed (as on a D-pad device)
        String device = System.getProperty("start.device", "");
        if (!device.isEmpty()) {
            ShadowBuild.setModel(device);
            RuntimeEnvironment.setQualifiers("+navexposed");
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (className.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
            List<ResolveInfo> found = context().getPackageManager().queryIntentActivities(intent, 0);
            className = found.get(0).activityInfo.name;
        }
        intent.setClassName(context(), className);
        open(intent);
    }

    private android.content.Context context() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == cls) {
                    // standard launch mode: the old instance finishes too and a new one is made
                    boolean single = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
                    while (stack.size() > i + (single ? 1 : 0)) {
                        close(stack.remove(stack.size() - 1));
                    }
                    if (single) {
                        stack.get(i).newIntent(intent);
                        return;
                    }
                    break;
                }
            }
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        // the screen turns to the orientation that the manifest asks for the activity, as a device's does
        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        try {
            orientation = context().getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // an activity that the manifest does not declare (a test's own host activity)
        }
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            RuntimeEnvironment.setQualifiers("+land");
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        guarded(() -> c.setup());
    }

    private void close(ActivityController<? extends Activity> c) {
        guarded(() -> c.pause().stop().destroy());
    }

    /** Runs app code; an exit through System.exit ends the run. */
    private void guarded(Runnable r) {
        try {
            r.run();
        } catch (ExitException e) {
            exitStatus = e.status;
        } catch (RuntimeException e) {
            Throwable t = e;
            while (t.getCause() != null && !(t instanceof ExitException)) {
                t = t.getCause();
            }
            if (!(t instanceof ExitException)) {
                throw e;
            }
            exitStatus = ((ExitException) t).status;
        }
    }

    public Activity foreground() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts what the app asked for and drops finished activities. */
    public void follow() throws Exception {
        boolean changed = true;
        while (changed && exitStatus == null) {
            changed = false;
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                Intent next = shadowOf(c.get()).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    open(next);
                    changed = true;
                }
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing()) {
                    boolean top = c == stack.get(stack.size() - 1);
                    stack.remove(c);
                    // as Android: the one under resumes before the finished one is destroyed
                    guarded(() -> c.pause());
                    if (top && !stack.isEmpty()) {
                        ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
                        guarded(() -> under.resume());
                    }
                    guarded(() -> c.stop().destroy());
                    changed = true;
                }
            }
        }
    }

    public void step(String line) throws Exception {
        String[] w = line.split("\\s+");
        Activity a = foreground();
        switch (w[0]) {
            case "click":
                guarded(() -> view(w[1]).performClick());
                break;
            case "seek":
                guarded(() -> ((ProgressBar) view(w[1])).setProgress(Integer.parseInt(w[2])));
                break;
            case "key":
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
                guarded(() -> {
                    Dialog d = dialog();
                    if (d != null) {
                        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    } else {
                        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    }
                });
                frames(1);
                break;
            case "touch":
                touch(a, MotionEvent.ACTION_DOWN, w[1], w[2]);
                touch(a, MotionEvent.ACTION_UP, w[1], w[2]);
                frames(1);
                break;
            case "drag":
                touch(a, MotionEvent.ACTION_DOWN, w[1], w[2]);
                frames(1);
                for (int i = 1; i <= 10; i++) {
                    float x = Float.parseFloat(w[1]) + (Float.parseFloat(w[3]) - Float.parseFloat(w[1])) * i / 10;
                    float y = Float.parseFloat(w[2]) + (Float.parseFloat(w[4]) - Float.parseFloat(w[2])) * i / 10;
                    touch(a, MotionEvent.ACTION_MOVE, "" + x, "" + y);
                    frames(1);
                }
                touch(a, MotionEvent.ACTION_UP, w[3], w[4]);
                frames(1);
                break;
            case "pause":
                // the home key: the app goes to the background and loses the window focus
                ActivityController<? extends Activity> paused = stack.get(stack.size() - 1);
                guarded(() -> paused.pause().windowFocusChanged(false).stop());
                background = true;
                break;
            case "resume":
                // back to the app: restart, start and resume, then the window focus
                ActivityController<? extends Activity> resumed = stack.get(stack.size() - 1);
                background = false;
                newSurface = true;
                guarded(() -> resumed.restart().resume().windowFocusChanged(true));
                frames(1);
                break;
            case "dialog":
                // an AlertDialog's button ids, which the app's own dialogs (BillingDialog) carry too
                int which = w[1].equals("positive") ? android.R.id.button1
                        : w[1].equals("negative") ? android.R.id.button2 : android.R.id.button3;
                guarded(() -> dialog().findViewById(which).performClick());
                break;
            case "wait":
                frames(Math.round(Float.parseFloat(w[1]) * 60));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        follow();
    }

    /** A touch goes to the top window, as on a device: the showing dialog, else the activity. */
    private void touch(Activity a, int action, String x, String y) {
        long now = SystemClock.uptimeMillis();
        Dialog d = dialog();
        int[] at = new int[2];
        if (d != null) {
            d.getWindow().getDecorView().getLocationOnScreen(at);
        }
        MotionEvent e = MotionEvent.obtain(now, now, action, Float.parseFloat(x) - at[0], Float.parseFloat(y) - at[1], 0);
        guarded(() -> {
            if (d != null) {
                d.dispatchTouchEvent(e);
            } else {
                a.dispatchTouchEvent(e);
            }
        });
    }

    /** Advances the clock frame by frame; a GL view's renderer draws each frame. */
    public void frames(int n) throws Exception {
        for (int i = 0; i < n && exitStatus == null; i++) {
            long ms = (frame + 1) * 1000 / 60 - frame * 1000 / 60;
            frame++;
            guarded(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)));
            follow();
            drawFrame();
        }
    }

    private void drawFrame() throws Exception {
        Activity a = foreground();
        if (a == null || background) {
            return;
        }
        if (rendererOwner != a) {
            rendererOwner = a;
            renderer = null;
            View glView = find(a.getWindow().getDecorView(), android.opengl.GLSurfaceView.class);
            if (glView != null) {
                Field f = android.opengl.GLSurfaceView.class.getDeclaredField("mRenderer");
                f.setAccessible(true);
                renderer = f.get(glView);
                if (renderer != null) {
                    android.opengl.GLSurfaceView.Renderer r = (android.opengl.GLSurfaceView.Renderer) renderer;
                    surface[0] = glView.getWidth() > 0 ? glView.getWidth() : a.getResources().getDisplayMetrics().widthPixels;
                    surface[1] = glView.getHeight() > 0 ? glView.getHeight() : a.getResources().getDisplayMetrics().heightPixels;
                    guarded(() -> {
                        r.onSurfaceCreated(gl, null);
                        r.onSurfaceChanged(gl, surface[0], surface[1]);
                    });
                }
            }
        }
        if (renderer != null && newSurface) {
            guarded(() -> ((android.opengl.GLSurfaceView.Renderer) renderer).onSurfaceChanged(gl, surface[0], surface[1]));
        }
        newSurface = false;
        if (renderer != null) {
            guarded(() -> ((android.opengl.GLSurfaceView.Renderer) renderer).onDrawFrame(gl));
        }
        // as GLSurfaceView does: a new size of the view (the action bar shown or hidden) changes the surface
        // from the next frame; touches already queued were taken under the old size
        View glView = renderer == null ? null : find(a.getWindow().getDecorView(), android.opengl.GLSurfaceView.class);
        if (glView != null && glView.getHeight() > 0
                && (glView.getWidth() != surface[0] || glView.getHeight() != surface[1])) {
            surface[0] = glView.getWidth();
            surface[1] = glView.getHeight();
            guarded(() -> ((android.opengl.GLSurfaceView.Renderer) renderer).onSurfaceChanged(gl, surface[0], surface[1]));
        }
    }

    private static View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public View view(String idName) {
        Dialog d = dialog();
        View root = d != null ? d.getWindow().getDecorView() : foreground().getWindow().getDecorView();
        int id = root.getResources().getIdentifier(idName, "id", context().getPackageName());
        View v = id != 0 ? root.findViewById(id) : null;
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on screen");
        }
        return v;
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public void print(String step) throws Exception {
        out.println("== " + step);
        if (exitStatus != null) {
            out.println("app exited: System.exit(" + exitStatus + ")");
            return;
        }
        Activity a = foreground();
        out.println("activity: " + (a == null ? "none" : a.getClass().getName()));
        if (a != null) {
            printViews(a.getWindow().getDecorView(), "  ");
        }
        Dialog d = dialog();
        for (View w : ((ShadowWindowManagerImpl) Shadow.extract(context().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            boolean other = d == null || w != d.getWindow().getDecorView();
            for (ActivityController<? extends Activity> c : stack) {
                other &= w != c.get().getWindow().getDecorView();
            }
            if (other) {
                printViews(w, "  window: ");
            }
        }
        if (d != null) {
            out.println("dialog: " + d.getClass().getSimpleName());
            printViews(d.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (renderer != null && rendererOwner == a) {
            printScene();
        }
    }

    private void printViews(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean text = v instanceof TextView && ((TextView) v).getText().length() > 0;
        if (v.getId() != View.NO_ID && v.getId() > 0x01ffffff || text || v.isClickable() && v.getId() == View.NO_ID) {
            StringBuilder sb = new StringBuilder(indent).append(name(v)).append(' ').append(v.getClass().getSimpleName());
            // the view's centre on the screen: the point a touch step takes to hit it
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            sb.append(" at=(").append(at[0] + v.getWidth() / 2).append(',').append(at[1] + v.getHeight() / 2).append(')');
            if (v instanceof TextView) {
                sb.append(" text=\"").append(((TextView) v).getText()).append('"');
            }
            if (v instanceof ProgressBar) {
                sb.append(" progress=").append(((ProgressBar) v).getProgress());
            }
            if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
                sb.append(" image=").append(drawable(v, ((ImageView) v).getDrawable()));
            }
            if (v.getBackground() != null) {
                sb.append(" background=").append(drawable(v, v.getBackground()));
            }
            out.println(sb);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printViews(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }

    private static String name(View v) {
        if (v.getId() == View.NO_ID) {
            return "-";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "#" + Integer.toHexString(v.getId());
        }
    }

    private static String drawable(View v, Drawable d) {
        int res = shadowOf(d).getCreatedFromResId();
        try {
            return res > 0 ? v.getResources().getResourceEntryName(res) : d.getClass().getSimpleName();
        } catch (Exception e) {
            return d.getClass().getSimpleName();
        }
    }

    /** The running scene's node tree, read through the engine's director. */
    private void printScene() throws Exception {
        Class<?> director = Class.forName("com.dy.android.cocos2d.CCDirector");
        Object d = director.getMethod("sharedDirector").invoke(null);
        Object scene = director.getMethod("runningScene").invoke(d);
        out.println("scene: " + (scene == null ? "none" : scene.getClass().getName())
                + (Boolean.TRUE.equals(director.getMethod("isPaused").invoke(d)) ? " (director paused)" : ""));
        View glView = find(foreground().getWindow().getDecorView(), android.opengl.GLSurfaceView.class);
        if (glView != null) {
            glView.getLocationInWindow(viewAt);
        }
        if (scene != null) {
            printNode(scene, "  ");
        }
        // a popup over the scene
        Object popup = director.getMethod("notificationNode").invoke(d);
        if (popup != null) {
            printNode(popup, "  popup: ");
        }
    }

    private void printNode(Object node, String indent) throws Exception {
        StringBuilder sb = new StringBuilder(indent).append(node.getClass().getSimpleName());
        sb.append(" tag=").append(call(node, "tag"));
        Object pos = node.getClass().getField("position").get(node);
        if (pos != null) {
            sb.append(" pos=(").append(pos.getClass().getField("x").get(pos)).append(',')
                    .append(pos.getClass().getField("y").get(pos)).append(')');
        }
        // where the node's position shows on the view: the coordinates a touch step takes
        Object parent = call(node, "parent");
        if (pos != null && parent != null) {
            Object world = parent.getClass().getMethod("convertToWorldSpace", pos.getClass()).invoke(parent, pos);
            Object d = Class.forName("com.dy.android.cocos2d.CCDirector").getMethod("sharedDirector").invoke(null);
            Object ui = d.getClass().getMethod("convertToUI", pos.getClass()).invoke(d, world);
            sb.append(" at=(").append(Math.round((Float) ui.getClass().getField("x").get(ui) + viewAt[0])).append(',')
                    .append(Math.round((Float) ui.getClass().getField("y").get(ui) + viewAt[1])).append(')');
        }
        sb.append(" visible=").append(call(node, "visible"));
        Object percentage = call(node, "percentage");
        if (percentage != null) {
            sb.append(" percentage=").append(percentage);
        }
        Object text = call(node, "string");
        if (text != null) {
            sb.append(" text=\"").append(text).append('"');
        }
        out.println(sb);
        Object children = call(node, "children");
        if (children instanceof Iterable) {
            for (Object child : (Iterable<?>) children) {
                printNode(child, indent + "  ");
            }
        }
    }

    private static Object call(Object o, String name) {
        try {
            Method m = o.getClass().getMethod(name);
            return m.invoke(o);
        } catch (Exception e) {
            return null;
        }
    }
}
