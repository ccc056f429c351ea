package dy.android.at.flowerdefense.cocos2dextensions;

import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCProtocols;
import com.dy.android.cocos2d.CCSprite;

/** A sprite whose opacity also applies to all its descendants (menus, labels, sprites). */
public class OpacityGroup extends CCSprite {

	@Override
	public void setOpacity(int opacity) {
		super.setOpacity(opacity);
		setOpacityOfChildren(this, opacity);
	}

	private static void setOpacityOfChildren(CCNode node, int opacity) {
		for (CCNode child : node.children()) {
			if (child instanceof CCProtocols.CCRGBAProtocol)
				((CCProtocols.CCRGBAProtocol) child).setOpacity(opacity);
			setOpacityOfChildren(child, opacity);
		}
	}
}
