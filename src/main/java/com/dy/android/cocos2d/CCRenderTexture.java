/*
 * Provides an off-screen render target. initWithWidth creates a blank texture at pixel size and
 * attaches it as the color attachment of a new framebuffer object (fbo_). It wraps the texture in
 * a vertically flipped child sprite, so whatever was drawn appears as part of this node. Drawing
 * must be bracketed by begin or beginWithClear and then end. begin saves the clear color and the
 * framebuffer currently bound, sets a projection and viewport sized to the texture, and binds
 * fbo_. end rebinds the saved framebuffer, pops the matrix and restores the display viewport and
 * clear color. Because oldFBO_ and clearColor_ are overwritten by each begin, begin/end pairs on
 * one instance must not nest.
 */
package com.dy.android.cocos2d;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.platforms.CCGL;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * CCRenderTexture is a generic rendering target. To render things into it, simply construct a render target,
 * call begin on it, call visit on any cocos2d scenes or objects to render them, and call end.
 * 渲染纹理类，可以看作一个通用的目标渲染器。所有要被渲染的东西在被渲染之前，必须要调用begin方法。
 * 然后调用cocos2d场景或是对象的visit方法开始渲染程序。最后，调用end方法结束渲染。<p>
 * You can then grab the texture as a CCTexture2D object's texture variable and use it as you wish.
 */
public class CCRenderTexture extends CCNode {
	/**
	 * One-int buffer reused for every glGetIntegerv query of the framebuffer binding; it is
	 * allocated in initWithWidth, so begin only works after init.
	 */
	private IntBuffer bufferCache;
	CCSprite sprite_;//精灵
	int fbo_;//帧缓存
	/**
	 * Framebuffer that was bound when begin last ran; end rebinds it.
	 */
	int oldFBO_;//
	CCTexture2D texture_;//2D纹理
	/**
	 * Lazily allocated four-float buffer holding the clear color saved by saveGLstate and
	 * reapplied by restoreGLstate.
	 */
	FloatBuffer clearColor_;//清屏颜色

	public CCSprite sprite(){return sprite_;}
	public void setSprite(CCSprite s){this.sprite_=s;}
	
	public static final int kCCImageFormatJPG = 0;//JPG格式图片编号
	public static final int kCCImageFormatPNG = 1;//PNG格式图片编号
	public static final int kCCImageFormatRawData = 2;//原始图片数据编号
	
	/**
	 * @param clazz 渲染纹理类
	 * @param w 　纹理宽度
	 * @param h　纹理高度
	 * @param format 纹理格式
	 * 创建一个渲染纹理
	 */
	public static CCRenderTexture renderTextureWithWidth(Class<? extends CCRenderTexture> clazz,
			int w, int h, CCTexture2D.Texture2DPixelFormat format){
		// Allocates through NSObject.alloc so a subclass can be created, then initializes it; the
		// overload below defaults the format to RGBA8888.
		CCRenderTexture t=NSObject.alloc(clazz);
		t.initWithWidth(w, h, format);
		return t;
	}
	
	public static CCRenderTexture renderTextureWithWidth(Class<? extends CCRenderTexture> clazz,
			int w, int h){
		CCRenderTexture t=NSObject.alloc(clazz);
		t.initWithWidth(w, h, CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		return t;
	}

	/***
	 * 初始化渲染纹理类(纹理格式为 kTexture2DPixelFormat_RGBA8888)
	 */
	public void initWithWidth(int w, int h){
		 initWithWidth(w, h, CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
	}

	/***
	 * 初始化渲染纹理类
	 */
	public void initWithWidth(int w, int h, CCTexture2D.Texture2DPixelFormat format){
		super.init();
		assert format!=CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_A8 : "only RGB and RGBA formats are valid for a render texture";
	
		// Converts point sizes to pixels. For example, w = 100 with a scale factor of 2 gives a
		// 200-pixel-wide texture. The compound assignment narrows the product back to int.
		w *= CCMacros.CC_CONTENT_SCALE_FACTOR();
		h *= CCMacros.CC_CONTENT_SCALE_FACTOR();
		
		bufferCache = IntBuffer.allocate(1);
		//储存当前绑定的帧缓冲对象
		GLES10.glGetIntegerv(GLES11Ext.GL_FRAMEBUFFER_BINDING_OES, bufferCache);
		// Kept so the original binding can be restored after fbo_ has been set up for the
		// attachment.
		oldFBO_ = bufferCache.get(0);//存储原来的帧缓冲， 渲染完成之后恢复

		// The blank bitmap only seeds texture_ with its size and contents; it is recycled as soon
		// as initWithImage returns.
		Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		texture_ = new CCTexture2D();
		texture_.initWithImage(image);
		image.recycle();
				
		fbo_ = CCGL.ccglGenFramebuffers(1);//生成一个帧缓冲对象
		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, fbo_);//绑定帧缓冲对象, 从现在开始创建的帧缓冲都发到了fbo_
		
		CCGL.ccglFramebufferTexture2D(GLES11Ext.GL_FRAMEBUFFER_OES, GLES11Ext.GL_COLOR_ATTACHMENT0_OES,
				GLES10.GL_TEXTURE_2D, texture_.name(), 0);//将纹理绑定到fbo_
		// Any status other than complete throws here, so a constructed render texture always has a
		// usable attachment.
		int status = CCGL.ccglCheckFramebufferStatus(GLES11Ext.GL_FRAMEBUFFER_OES);
		if( status != GLES11Ext.GL_FRAMEBUFFER_COMPLETE_OES){
			throw new IllegalStateException("Render Texture: " + format +
					" Could not attach texture to framebuffer");
		}

		//使用锯齿纹理参数，缩放时不做平滑过滤
		texture_.setAliasTexParameters();		
		//创建渲染纹理最终显示效果的精灵
		sprite_ = CCSprite.spriteWithTexture(texture_);
		texture_.release();
		// A negative Y scale flips the sprite so the texture, rendered with GL's bottom-left
		// origin, is shown upright.
		sprite_.setScaleY(-1);
		addChild(sprite_);
		
		//设置精灵的混合函数
		int[] blendFunc = {GLES10.GL_ONE,GLES10.GL_ONE_MINUS_SRC_ALPHA };
		// GL_ONE with ONE_MINUS_SRC_ALPHA treats the texture's colors as already multiplied by
		// alpha.
		sprite_.setBlendFunc(blendFunc);
		
		//恢复原来的帧缓冲
		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, oldFBO_); 
	}
		
	public void dealloc() {
		// Deletes only the framebuffer; the texture is reached through sprite_, which is a child
		// node.
		fbo_ = CCGL.ccglDeleteFramebuffers(1, fbo_);//删除帧缓冲对象
		super.dealloc();
	}

	/**
	 * 开启这个渲染纹理
	 */
	public void begin(){
		// The clear color is saved first, because beginWithClear and clear change it while fbo_ is
		// bound.
		saveGLstate();
		//禁用默认的GL状态
		CCMacros.CC_DISABLE_DEFAULT_GL_STATES();
		
		//开始一个新的模型矩阵操作
		GLES10.glPushMatrix();
		//根据渲染纹理重新设置投影矩阵
		CGGeometry.CGSize texSize = texture_.contentSizeInPixels();
		CGGeometry.CGSize size = CCDirector.sharedDirector().displaySizeInPixels();
		// The ratios fit the projection to the texture. With an 800x480 display and a 400x240
		// texture, both ratios are 2, giving glOrthof(-0.5, 0.5, -0.5, 0.5, -1, 1).
		float widthRatio = size.width / texSize.width;
		float heightRatio = size.height / texSize.height;
		GLES10.glOrthof(-1 / widthRatio, 1/ widthRatio, -1 / heightRatio, 1 / heightRatio , -1 , 1 );
		//设置视口
		GLES10.glViewport(0, 0, (int) texSize.width, (int) texSize.height);
		
		//存储之前一帧缓存的存储情况
		((Buffer) bufferCache).position(0);
		// The binding is re-read here rather than reused from init, so end returns to whatever was
		// bound when this begin ran.
		GLES10.glGetIntegerv(GLES11Ext.GL_FRAMEBUFFER_BINDING_OES, bufferCache);
		oldFBO_ = bufferCache.get(0);
	
		//绑定渲染纹理
		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, fbo_);
		
		//启用默认的GL状态
		CCMacros.CC_ENABLE_DEFAULT_GL_STATES();
	}

	/**
	 * 开启这个渲染纹理，并在渲染之前清除它
	 */
	public void beginWithClear(float r, float g, float b, float a){
		// Same sequence as begin. In addition, color and depth are cleared after fbo_ is bound, so
		// only the texture is wiped. The clear color set here is undone by restoreGLstate in end.
		saveGLstate();

		//禁用默认的GL状态
		CCMacros.CC_DISABLE_DEFAULT_GL_STATES();
		
		//开始一个新的模型矩阵操作
		GLES10.glPushMatrix();
		//根据渲染纹理重新设置投影矩阵
		CGGeometry.CGSize texSize = texture_.contentSizeInPixels();
		CGGeometry.CGSize size = CCDirector.sharedDirector().displaySizeInPixels();		
		float widthRatio = size.width / texSize.width;
		float heightRatio = size.height / texSize.height;
		
		GLES10.glOrthof(-1 / widthRatio, 1 / widthRatio, -1 / heightRatio, 1 / heightRatio , -1 , 1 );
		//设置视口
		GLES10.glViewport(0, 0, (int) texSize.width, (int) texSize.height);
		
			//存储之前的缓存及其状态
		((Buffer) bufferCache).position(0);
		 GLES10.glGetIntegerv(GLES11Ext.GL_FRAMEBUFFER_BINDING_OES, bufferCache);
		oldFBO_ = bufferCache.get(0);
		
		//绑定渲染纹理
		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES,fbo_);
		
		//设置清除颜色
		GLES10.glClearColor(r, g, b, a);
		//调用清除缓存
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
		
		//启用默认GL状态
		CCMacros.CC_ENABLE_DEFAULT_GL_STATES();
	}

	
	/**
	 * 结束本渲染纹理的渲染
	 */
	public void end(){
		//按照开始渲染纹理之前的缓冲及其状态重新恢复
		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, oldFBO_);
		//恢复模型矩阵
		GLES10.glPopMatrix();
		//恢复视口矩阵
		CGGeometry.CGSize size = CCDirector.sharedDirector().displaySizeInPixels();
		// The viewport is reset to the full display size, not to whatever viewport was active
		// before begin.
		GLES10.glViewport(0, 0, (int) size.width, (int) size.height);
		//恢复渲染状态
		restoreGLstate();
	}
	
	/**
	 * 用指定的颜色清除整个渲染纹理
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 */
	public void clear(float r, float g, float b, float a){
		// Wraps the clear in a begin/end pair so it hits the texture and the previous clear color
		// is restored afterwards.
		begin();
		GLES10.glClearColor(r, g, b, a);
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
		end();
	}
	
	protected void saveGLstate(){
		if(clearColor_ == null) clearColor_ = FloatBuffer.allocate(4);
		((Buffer) clearColor_).position(0);
		// Reads the current GL_COLOR_CLEAR_VALUE as r, g, b, a into positions 0 to 3.
		GLES11.glGetFloatv(GLES11.GL_COLOR_CLEAR_VALUE, clearColor_);
	}
	
	protected void restoreGLstate(){
		((Buffer) clearColor_).position(0);
		// The four relative get() calls read r, g, b, a in order. This only works after
		// saveGLstate has filled clearColor_ and the position has been reset to 0.
		GLES10.glClearColor(clearColor_.get() ,clearColor_.get() ,clearColor_.get() ,clearColor_.get() );
	}
	
	public boolean saveBuffer(String name){
		throw new UnsupportedOperationException("CCRenderTexture::saveBuffer() not implemented");
	}

	public boolean saveBuffer(String name, int format){
		throw new UnsupportedOperationException("CCRenderTexture::saveBuffer() not implemented");
	}
	
	public Object getUIImageAsDataFromBuffer(int format){
		throw new UnsupportedOperationException("CCRenderTexture::getUIImageAsDataFromBuffer() not implemented");
	}
				
	}
