package dy.android.at.flowerdefense.cocos2dextensions;

import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCProtocols;
import com.dy.android.cocos2d.CCTypes;

/** A plain node whose colour and opacity reach every child that has colour. */
public class RGBNode extends CCNode implements CCProtocols.CCRGBAProtocol {
	protected CCTypes.ccColor3B color_ = new CCTypes.ccColor3B(255, 255, 255);
	protected int opacity_ = 255;

	public void setColor(CCTypes.ccColor3B color) {
		setColor(color.r, color.g, color.b);
	}

	public void setColor(int r, int g, int b) {
		color_.set(r, g, b);
		for (CCNode child : children_) {
			if (child instanceof CCProtocols.CCRGBAProtocol)
				((CCProtocols.CCRGBAProtocol) child).setColor(r, g, b);
		}
	}

	public CCTypes.ccColor3B color() {
		return color_;
	}

	public void setOpacity(int opacity) {
		opacity_ = opacity;
		for (CCNode child : children_) {
			if (child instanceof CCProtocols.CCRGBAProtocol)
				((CCProtocols.CCRGBAProtocol) child).setOpacity(opacity);
		}
	}

	public int opacity() {
		return opacity_;
	}

	public void setOpacityModifyRGB(boolean modify) {
		for (CCNode child : children_) {
			if (child instanceof CCProtocols.CCRGBAProtocol)
				((CCProtocols.CCRGBAProtocol) child).setOpacityModifyRGB(modify);
		}
	}
}
