/*
 * The action manager's per-target record: the target's actions, the one being stepped and
 * whether the target is paused.
 */
package com.dy.android.cocos2d;

import java.util.ArrayList;

import com.dy.android.CoreTypes.NSObject;

class tHashElement {
	public ArrayList<CCAction> actions;
	public NSObject target;
	public int actionIndex;
	public CCAction currentAction;
	public boolean currentActionSalvaged;
	public boolean paused;
}
