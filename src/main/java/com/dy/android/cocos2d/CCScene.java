/*
 * Root container for a scene. init sizes it to the director's window, fixes the anchor at the
 * center without relative anchoring, and turns key handling on. While the scene is running it is
 * registered as a delegate of the shared key dispatcher. Registration follows onEnter, onExit and
 * setIsKeyEnabled. The back key is swallowed on press, and on release it finishes the hosting
 * activity and ends the director.
 */
package com.dy.android.cocos2d;

import android.app.Activity;
import android.view.KeyEvent;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.platforms.android.CCKeyDelegate;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.dy.android.cocos2d.support.GLRenderer;

/** 
 * CCScene is a subclass of CCNode that is used only as an abstract concept.
 * CCScene是一个自节点类，它只是作为一个抽象概念。<p>
 * CCScene 和 CCNode 在功能上是完全一样这的，没有任何区别，除了如下添加会改变的行为：
 * A:它(CCScene)重写了初始化方法，以窗口大小作为内容大小，并设置锚点为(0.5, 0.5)。
 * B:它(CCScene)负责处理Key事件
 * CCScene should be used as the container for your scene.
 * CCScene 应该被作为你的场景的容器。
 */
public class CCScene extends CCNode  implements CCKeyDelegate{
	protected boolean isKeyEnabled;  
	/**
	 * 初始化方法
	 */
	@Override
	public void init(){
		super.init();
		CGGeometry.CGSize s = CCDirector.sharedDirector().winSize();
		this.setIsRelativeAnchorPoint(false);
		this.anchorPoint_ = CGGeometry.CGPointMake(0.5f , 0.5f);
		this.setContentSize( s );	
		isKeyEnabled=true;
	}
	
	/**
	 * 注册这个场景接受Key事件
	 */
	 public void onEnter(){
		 // Registers before super.onEnter, so key delegation is in place before children enter.
		 if(isKeyEnabled) registerWithKeyDispatcher();
		 super.onEnter();
	 }
	
	 @Override
	 public void onExit(){
		if(isKeyEnabled) CCKeyDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	 }
	 
	/**
	 *监听视图是否改变（偶尔有用）
	 */
	public void onViewChanged(){}
	
	/**
	 * 是否启用Key事件?
	 * @return
	 */
	public boolean isKeyEnabled(){return isKeyEnabled;}
	
	/**
	 * 设置是否启用Key事件
	 * @param enabled
	 */
	public void setIsKeyEnabled(boolean enabled){
		// Acts only on a real change, so repeated calls never register twice. When the scene is
		// not running, only the flag changes, and onEnter or onExit applies it later.
		if(isKeyEnabled!=enabled){
			isKeyEnabled=enabled;
			if(this.isRunning_){
				if(enabled) registerWithKeyDispatcher();
				else CCKeyDispatcher.sharedDispatcher().removeDelegate(this);
			}
		}
	}
	
	/**
	 * 注册KeyEvent事件
	 */
	public void registerWithKeyDispatcher(){
		// Registers with priority 500 and true as the third argument.
		CCKeyDispatcher.sharedDispatcher().addDelegate(this, 500, true);
	}
	
	/**
	 * Returns true only for the back key, so every other key stays available to further delegates.
	 */
	public boolean ccKeyDown(KeyEvent event, int keyCode){
		//只吞掉返回键
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
	
	public void ccKeyUp(KeyEvent event, int keyCode){
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// With no GL view, the activity is left alone and only the director is ended.
			GLRenderer openGLView = CCDirector.sharedDirector().openGLView();
			if (openGLView != null)
			{
				// The cast requires openGLView.app to be an Activity.
				Activity activity = (Activity) openGLView.app;
		         activity.finish();
			}
		    CCDirector.sharedDirector().end();
		    break;
		}
	}
}
