package dy.android.at.flowerdefense.cocos2dextensions;

import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCLabelAtlas;

/**
 * Counts the number before the ':' of a "counter:bonus" label down from counter to 0 over the
 * duration; the node's tag follows the shown bonus value (counter * bonus).
 */
public class CountdownAction extends CCActionInterval {
	protected int counter_;
	protected CCLabelAtlas label_;
	protected RGBNode node_;

	public static <T extends CountdownAction> T actionWithDurationCounterAndLabel(Class<T> type, float d, int counter, CCLabelAtlas label, RGBNode node) {
		T a = NSObject.alloc(type);
		a.initWithDurationCounterAndLabel(d, counter, label, node);
		return a;
	}

	public void initWithDurationCounterAndLabel(float d, int counter, CCLabelAtlas label, RGBNode node) {
		initWithDuration(d);
		counter_ = counter;
		label_ = label;
		node_ = node;
	}

	@Override
	public void update(float t) {
		int value = Math.round(counter_ * (1 - t));
		String s = label_.string();
		int colon = s.indexOf(':');
		String rest = colon >= 0 ? s.substring(colon) : "";
		label_.setString(value + rest);
		if (colon >= 0 && counter_ != 0)
			node_.setTag(value * Integer.parseInt(s.substring(colon + 1)));
	}
}
