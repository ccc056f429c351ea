/*
 * Draws the DEMO_TEXT watermark either onto an Android Canvas or through OpenGL ES. The Canvas
 * path centres the text for a given screen size, caches the computed position in static fields
 * until a call arrives with a different size, and can rotate the text by 90 degrees. The GL path
 * renders a drawable resource and the text into a 256 by 128 bitmap, uploads it as a texture once
 * per GL10 object, then draws it as a textured quad at the origin on every call. All cached state
 * is static and shared by every caller.
 */
package df.util.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.opengl.GLUtils;

import df.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class DrawUtil {

    public static final String TAG = Util.toTAG(DrawUtil.class);
    public static final String DEMO_TEXT = "演示版本";
    /**
     * Text size in pixels, used by both the Canvas and the GL path.
     */
    public static final int TEXT_SIZE_DEMO = 32;

    public static void drawDemo320480(Canvas canvas) {
        drawDemo(canvas, 320, 480, false);
    }

    public static void drawRotatedDemo320480(Canvas canvas) {
        drawDemo(canvas, 320, 480, true);
    }

    public static void drawDemo480800(Canvas canvas) {
        drawDemo(canvas, 480, 800, false);
    }

    public static void drawRotatedDemo480800(Canvas canvas) {
        drawDemo(canvas, 480, 800, true);
    }

    /**
     * One Paint shared by every Canvas call; text size and colour are set again on each call.
     */
    private static final Paint theCanvasPaint = new Paint();
    /**
     * Cached text position, where zero means not yet computed.
     */
    private static int theCanvasDemoX;
    private static int theCanvasDemoY;
    /**
     * Screen size that the cached position was computed for.
     */
    private static int theCanvasScreenWidth;
    private static int theCanvasScreenHeight;

    /**
     * Centres the text, taking x from the summed glyph widths and y from the font metrics. For a
     * 320 wide screen and text 128 pixels wide, x = (320 - 128) / 2 = 96.
     */
    private static void drawDemo(Canvas canvas, int screenWidth, int screehHeight, boolean isRoated) {
        // The save here pairs with the restore at the end, so the rotation does not carry over
        // into later drawing on this canvas.
        if (isRoated) {
            canvas.save();
        }

        theCanvasPaint.setTextSize(TEXT_SIZE_DEMO);
        // Alpha 0x80 out of 0xff makes the white text about half transparent.
        theCanvasPaint.setARGB(0x80, 0xff, 0xff, 0xff);

        // A new screen size clears the cache, so both coordinates are recomputed below.
        if (screenWidth != theCanvasScreenWidth || screehHeight != theCanvasScreenHeight) {
            theCanvasDemoX = 0;
            theCanvasDemoY = 0;
            theCanvasScreenWidth = screenWidth;
            theCanvasScreenHeight = screehHeight;
        }
        // Only positive values count as cached, so a position of zero or less, such as text wider
        // than the screen, is recomputed on every call.
        if (theCanvasDemoX <= 0) {
            float[] widthArray = new float[DrawUtil.DEMO_TEXT.length()];
            theCanvasPaint.getTextWidths(DEMO_TEXT, widthArray);
            int textWidth = 0;
            for (float width : widthArray) {
                // int += float casts the running sum back to int at each step, so each glyph's
                // fraction is dropped.
                textWidth += width;
            }
            theCanvasDemoX = (screenWidth - textWidth) / 2;
        }
        if (theCanvasDemoY <= 0) {
            Paint.FontMetrics fm = theCanvasPaint.getFontMetrics();
            // Height runs from top to descent, rounded up, plus 2 pixels. With top -34 and descent
            // 8 it is 44, giving y = (480 - 44) / 2 = 218 on a 480 high screen; drawText uses y as
            // the baseline.
            int textHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
            theCanvasDemoY = (screehHeight - textHeight) / 2;
        }
        if (isRoated) {

            // Positive degrees turn clockwise about the text's anchor point, so the text runs down
            // the screen from there.
            canvas.rotate(90, theCanvasDemoX, theCanvasDemoY);
        }
        canvas.drawText(DEMO_TEXT, theCanvasDemoX, theCanvasDemoY, theCanvasPaint);

        if (isRoated) {
            canvas.restore();
        }
    }

    private static int[] theOpenglTextureArray;
    private static GL10 theOpenglGl;
    private static Bitmap theOpenglBitmap;

    /**
     * Draws the cached watermark texture as a 256 by 128 quad; the context is used only when the
     * texture has to be built.
     */
    public static void drawDemo(GL10 gl, Context context) {
        // A different GL10 object is treated as a new context whose texture names no longer apply,
        // so the texture is rebuilt.
        if (theOpenglTextureArray == null || gl != theOpenglGl) {
            // Create the texture from a drawable resource and the demo text, again in a new GL context.
            theOpenglGl = gl;
            // 256 and 128 are powers of two, as OpenGL ES 1.x textures require.
            theOpenglBitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(theOpenglBitmap);
            theOpenglBitmap.eraseColor(0x00000000);

            // The drawable is looked up by resource name and stretched to fill the whole bitmap
            // before the text is drawn over it.
            Drawable drawable = context.getResources().getDrawable(ResourceUtil.getDrawableResourceIdFromName(context, "enjoyit_transparent"));
            drawable.setBounds(0, 0, 256, 128);
            drawable.draw(canvas);

            Paint paint = new Paint();

            paint.setTextSize(TEXT_SIZE_DEMO);
            paint.setARGB(0x80, 0xff, 0xff, 0xff);

            // ascent is negative, so a baseline at -ascent puts the top of the glyphs at the
            // bitmap's top edge; an ascent of -30 gives a baseline of 30.
            canvas.drawText(DEMO_TEXT, 0, -paint.ascent(), paint);

            theOpenglTextureArray = new int[1];
            gl.glGenTextures(1, theOpenglTextureArray, 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, theOpenglTextureArray[0]);
            // Set filtering
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
            // Set wrapping mode
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

            // Copies the bitmap into level 0 of the bound texture. GL keeps its own copy, which is
            // why the bitmap can be recycled straight after.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, theOpenglBitmap, 0);

            theOpenglBitmap.recycle();
            theOpenglBitmap = null;

        }

        // 启用纹理
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // 启用纹理坐标和顶点数组
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // 绑定纹理
        gl.glBindTexture(GL10.GL_TEXTURE_2D, theOpenglTextureArray[0]);

        // right and bottom act as width and height and are added to left and top below; the
        // coordinates are in whatever space the caller's current matrices define.
        float left = 0f;
        float top = 0f;
        float right = 256;
        float bottom = 128;

        float leftTexturePro = 0.0f;
        float rightTexturePro = 1f;
        float topTexturePro = 0.0f;
        // Texture coordinates from 0 to 1 span the whole bitmap, with bitmap row 0 uploaded at t =
        // 0.
        float bottomTexturePro = 1f;

        // 顶点坐标数组
        float[] verticleArray = { left, top, left + right, top, left, top + bottom, left + right, top + bottom };
        FloatBuffer verticleBuffer = FloatBuffer.wrap(verticleArray);
        // Vertices run top-left, top-right, bottom-left, bottom-right, the order GL_TRIANGLE_STRIP
        // needs to cover the rectangle with two triangles, and the texture coordinates follow the
        // same order. The pointer calls need direct buffers in native byte order, at 4 bytes per
        // float.
        FloatBuffer nativeVerticleBuffer = ByteBuffer.allocateDirect(verticleArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        nativeVerticleBuffer.put(verticleBuffer);
        // put leaves the position at the end of the buffer; rewinding makes GL read from the first
        // float.
        nativeVerticleBuffer.position(0);

        // 纹理坐标数组
        float[] coordArray = { leftTexturePro, topTexturePro, rightTexturePro, topTexturePro, leftTexturePro, bottomTexturePro, rightTexturePro, bottomTexturePro };
        FloatBuffer coordBuffer = FloatBuffer.wrap(coordArray);
        FloatBuffer nativeCoordBuffer = ByteBuffer.allocateDirect(coordArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        nativeCoordBuffer.put(coordBuffer);
        nativeCoordBuffer.position(0);

        // 设置纹理坐标数组
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, nativeCoordBuffer);
        // 设置顶点坐标数组
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, nativeVerticleBuffer);
        // 绘制纹理
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        // 关闭顶点坐标数组和纹理坐标数组
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        // Client states and texturing are switched off again so that later drawing does not pick
        // up these arrays or this texture.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // 禁用纹理
        gl.glDisable(GL10.GL_TEXTURE_2D);

    }

}
