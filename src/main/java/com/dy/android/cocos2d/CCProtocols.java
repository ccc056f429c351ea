/*
 * Interfaces that nodes implement: get and set blend factors, texture, colour and opacity, label
 * text, projection updates and a per-frame update(delta). CCProgressTimer.draw reads a blendFunc()
 * result as index 0 for the source factor and index 1 for the destination factor.
 */
package com.dy.android.cocos2d;

public class CCProtocols {
	public static interface CCBlendProtocol {
		public void setBlendFunc( int[] sfac );
		public int[] blendFunc();
	}

	public static interface CCLabelProtocol {
		public void setString( String str );
	}

	public static interface CCProjectionProtocol {
		public void updateProjection();
	}

	/**
	 * Colour components and opacity are ints. CCProgressTimer divides opacity by 255f.
	 */
	public static interface CCRGBAProtocol {
		public void setColor( com.dy.android.cocos2d.CCTypes.ccColor3B color3 );
		public void setColor( int red, int green, int blue );
		public com.dy.android.cocos2d.CCTypes.ccColor3B color();
		
		public void setOpacity( int opacity );
		
		public int opacity();
		
		public void setOpacityModifyRGB( boolean opacityValue );
		
	}

	public static interface CCTextureProtocol extends CCBlendProtocol {
		public CCTexture2D texture();
		public void setTexture( CCTexture2D texture2d );
		
	}

	public static interface CCUpdateProtocol {
		public void update( float delta );

	}

}
