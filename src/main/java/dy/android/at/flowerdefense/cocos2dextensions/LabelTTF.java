package dy.android.at.flowerdefense.cocos2dextensions;

import java.util.ArrayList;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.CCMacros;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTexture2D;
import com.dy.android.cocos2d.CCTypes;
import com.dy.android.cocos2d.platforms.android.CCFontCache;

/**
 * Text drawn into a texture with a CCFontCache typeface, word-wrapped to a width. The text is
 * white (setColor tints it) with an optional outline in its own colour. The content size is the
 * text's extent, or the given box for labelRect.
 */
public class LabelTTF extends CCSprite {
	protected String string_;
	protected float maxWidth_;
	/** box height for labelRect, 0 otherwise */
	protected float rectHeight_;
	protected Paint.Align align_;
	protected String fontName_;
	protected float fontSize_;
	protected CCTypes.ccColor3B outlineColor_;
	protected boolean outlineEnabled_;

	public static LabelTTF labelWithString(String text, float maxWidth, Paint.Align align, String font, int size) {
		return labelWithString(text, maxWidth, align, font, size, null);
	}

	public static LabelTTF labelWithString(String text, float maxWidth, Paint.Align align, String font, int size, CCTypes.ccColor3B outline) {
		LabelTTF label = new LabelTTF();
		label.initWithString(text, maxWidth, 0, align, font, size, outline);
		return label;
	}

	public static LabelTTF labelRect(String text, float w, float h, Paint.Align align, String font, int size) {
		return labelRect(text, w, h, align, font, size, null);
	}

	/** The text in a w x h box; the font shrinks until the wrapped text fits its height. */
	public static LabelTTF labelRect(String text, float w, float h, Paint.Align align, String font, int size, CCTypes.ccColor3B outline) {
		LabelTTF label = new LabelTTF();
		label.initWithString(text, w, h, align, font, size, outline);
		return label;
	}

	public void initWithString(String text, float maxWidth, float rectHeight, Paint.Align align, String font, int size, CCTypes.ccColor3B outline) {
		string_ = text;
		maxWidth_ = maxWidth;
		rectHeight_ = rectHeight;
		align_ = align;
		fontName_ = font;
		fontSize_ = size;
		outlineColor_ = outline;
		outlineEnabled_ = outline != null;
		if (rectHeight > 0) {
			while (fontSize_ > 1 && textHeight(newPaint(), lines(newPaint())) > rectHeight * CCMacros.CC_CONTENT_SCALE_FACTOR())
				fontSize_--;
		}
		initWithTexture(createTexture());
	}

	public String string() {
		return string_;
	}

	public void setEnableOutline(boolean enabled) {
		if (enabled == outlineEnabled_)
			return;
		outlineEnabled_ = enabled;
		CCTexture2D texture = createTexture();
		setTexture(texture);
		setTextureRect(CGGeometry.CGRectMake(CGGeometry.CGPointZero, texture.contentSize()));
	}

	private Paint newPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(CCFontCache.sharedFontCache().fontWithName(fontName_));
		paint.setTextSize(fontSize_ * CCMacros.CC_CONTENT_SCALE_FACTOR());
		paint.setTextAlign(align_);
		return paint;
	}

	private float strokeWidth() {
		return outlineEnabled_ && outlineColor_ != null ? Math.max(2, fontSize_ * CCMacros.CC_CONTENT_SCALE_FACTOR() / 8) : 0;
	}

	private static float textHeight(Paint paint, ArrayList<String> lines) {
		return lines.size() * (paint.descent() - paint.ascent());
	}

	/** Greedy word wrap to maxWidth; '\n' starts a new line. */
	private ArrayList<String> lines(Paint paint) {
		float width = maxWidth_ * CCMacros.CC_CONTENT_SCALE_FACTOR() - 2 * strokeWidth();
		ArrayList<String> lines = new ArrayList<String>();
		for (String paragraph : string_.split("\n", -1)) {
			String line = "";
			for (String word : paragraph.split(" ")) {
				String candidate = line.length() == 0 ? word : line + " " + word;
				if (line.length() > 0 && paint.measureText(candidate) > width) {
					lines.add(line);
					line = word;
				} else {
					line = candidate;
				}
			}
			lines.add(line);
		}
		return lines;
	}

	private CCTexture2D createTexture() {
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		Paint paint = newPaint();
		float stroke = strokeWidth();
		ArrayList<String> lines = lines(paint);
		float lineHeight = paint.descent() - paint.ascent();
		float textWidth = 0;
		for (String line : lines)
			textWidth = Math.max(textWidth, paint.measureText(line));
		int w, h;
		if (rectHeight_ > 0) {
			w = (int) Math.ceil(maxWidth_ * f);
			h = (int) Math.ceil(rectHeight_ * f);
		} else {
			w = (int) Math.ceil(textWidth + 2 * stroke);
			h = (int) Math.ceil(lines.size() * lineHeight + 2 * stroke);
		}
		w = Math.max(1, w);
		h = Math.max(1, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		float x = align_ == Paint.Align.CENTER ? w / 2f : align_ == Paint.Align.RIGHT ? w - stroke : stroke;
		float y = (h - lines.size() * lineHeight) / 2 - paint.ascent();
		for (String line : lines) {
			if (stroke > 0) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(stroke * 2);
				paint.setARGB(255, outlineColor_.r, outlineColor_.g, outlineColor_.b);
				canvas.drawText(line, x, y, paint);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setARGB(255, 255, 255, 255);
			canvas.drawText(line, x, y, paint);
			y += lineHeight;
		}
		CCTexture2D texture = new CCTexture2D();
		texture.initWithImage(bitmap);
		bitmap.recycle();
		return texture;
	}
}
