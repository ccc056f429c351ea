/*
 * Grid-deforming 3D actions for the cocos2d port: each class displaces the vertices of a grid of
 * gridSize_.x+1 by gridSize_.y+1 points as the action's time advances. A static factory allocates
 * the instance through NSObject.alloc and calls its init method, which first runs the inherited
 * initWithSize and then stores the effect's parameters. On each update(time), most effects read a
 * vertex with originalVertex, offset it by a formula in time, and write it back with setVertex.
 * Position-based effects keep both point and pixel coordinates, and CCLens3D also shares a static
 * scratch point.
 */
package com.dy.android.cocos2d;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.support.CGPointExtension;

@SuppressWarnings("unused")
public class CCActionGrid3D {

    /**
     * Shared scratch output for ccpNormalize in CCLens3D.update, so the update loop creates no new
     * point for each vertex.
     */
    private static final CGGeometry.CGPoint tmpPoint = new CGGeometry.CGPoint();

	/**
	 * Rotates every vertex around a centre point by an angle that grows with the vertex's distance
	 * from the grid centre and swings back and forth over time.
	 */
	public static class CCTwirl extends CCActionGrid.CCGrid3DAction 
	{
		private CGGeometry.CGPoint __position;	//private
	    /**
	     * Lazily creates one point and refills it on every call, so each call returns the same
	     * object; a caller that keeps it will see later values.
	     */
	    public CGGeometry.CGPoint position() 
	    {
	    	if ( __position == null )
	    		__position = new CGGeometry.CGPoint();
	        __position.set(positionX_, positionY_);
	        return __position;
	    }
	    public void setPosition(CGGeometry.CGPoint pos) 
	    {
	        setPosition(pos.x, pos.y);
	    }
		protected float positionX_;
		protected float positionY_;
		/**
		 * The centre scaled by CC_CONTENT_SCALE_FACTOR, kept in step by setPosition(float, float);
		 * update works only with these, because vertex coordinates are in pixels.
		 */
		protected float positionInPixelsX_;
		protected float positionInPixelsY_;
		
		protected float amplitude_;
		protected float amplitudeRate_;
		
		/**
		 * Number of full back-and-forth swings of the rotation over the action's duration.
		 */
		protected int twirls_;

        public float amplitude() 
		{
			return amplitude_;
		}
		
		public void setAmplitude(float f) 
		{
			this.amplitude_ = f;
		}
		
		public float amplitudeRate() 
		{
			return amplitudeRate_;
		}
		
		@Override
		public void setAmplitudeRate(float f) 
		{
			this.amplitudeRate_ = f;
		}
		
		/**
		 * The unchecked cast relies on NSObject.alloc returning an instance of the requested
		 * class.
		 */
		public static <T extends CCTwirl> T actionWithPosition(Class<T> type, float centerX, float centerY, int t, float amplitude, CCTypes.ccGridSize gridSize, float duration) 
		{
			T a = (T) NSObject.alloc(type);
			a.initWithPosition(centerX, centerY, t, amplitude, gridSize, duration);
			return a;
		}

		public static <T extends CCTwirl> T actionWithPosition(Class<T> type, CGGeometry.CGPoint pos, int t, float amplitude, CCTypes.ccGridSize gridSize, float duration) 
		{
			T a = (T) NSObject.alloc(type);
			a.initWithPosition(pos.x, pos.y, t, amplitude, gridSize, duration);
			return a;
		}
		
		@SuppressWarnings("hiding")
		public void initWithPosition(float x, float y, int t, float amplitude, CCTypes.ccGridSize gSize, float duration)
		{
            // The grid size and duration are set first; the effect's own fields are filled after
            // that, with the rate reset to 1.
            super.initWithSize(gSize, duration);
                    
	        setPosition(x, y);
	        twirls_ = t;
	        amplitude_ = amplitude;
	        amplitudeRate_ = 1f;
		}
	    public void initWithPosition(CGGeometry.CGPoint pos, int t, float amplitude, CCTypes.ccGridSize gridSize, float duration) 
	    {
	        initWithPosition(pos.x, pos.y, t, amplitude, gridSize, duration);
	    }
	    public void setPosition(float x, float y)
	    {
			positionX_ = x;
			positionY_ = y;
			
		    // Point and pixel coordinates are always written together, so the pair returned by
		    // position() matches the centre used in update.
		    positionInPixelsX_ = x * CCMacros.CC_CONTENT_SCALE_FACTOR();
		    positionInPixelsY_ = y * CCMacros.CC_CONTENT_SCALE_FACTOR();
	    }
		@Override
		public void update(float time) 
		{
			int i, j;
            // The rotation is about the pixel-space centre, but the distance r below is measured
            // in grid cells from the grid's middle.
            float cX = positionInPixelsX_;
            float cY = positionInPixelsY_;

			// A grid of N cells per side has N+1 vertices per side, hence the inclusive bounds.
			for( i = 0; i < gridSize_.x + 1; i++ ) 
			{
				for( j = 0; j < gridSize_.y + 1; j++ ) 
				{
					CCTypes.ccVertex3F v = originalVertex(CCTypes.ccg(i,j));
					// Offsets in cells from the grid's middle; for a 10x10 grid, vertex (0,0)
					// gives (-5,-5) and r is about 7.07.
					float avgX = i - (gridSize_.x / 2f);
					float avgY = j - (gridSize_.y / 2f);
					
					float r = CGPointExtension.ccpLength(avgX, avgY);
					
					// The 0.1 factor keeps the angle small: amplitude 1 with rate 1 gives at most
					// 0.1 radians per cell of distance.
					float amp = 0.1f * amplitude_ * amplitudeRate_;
					
					// At time 0, cos(pi/2) is 0, so a is 0 and nothing moves; at time
					// 1/(4*twirls_) the cosine reaches -1, giving a = -r*amp, the largest angle of
					// one sign.
					float a = (float) (r * Math.cos( (float)Math.PI / 2f + time * (float)Math.PI * twirls_ * 2) * amp);
					
					float cosA = (float) Math.cos(a);
					float sinA = (float) Math.sin(a);					
					
					// Standard 2D rotation by -a of the offset from the centre; the result is then
					// shifted back by the centre.
					float nX = (v.x - cX) * cosA + (v.y - cY) * sinA;
					float nY = (v.x - cX) * -sinA + (v.y - cY) * cosA;
					
					v.x = cX + nX;
					v.y = cY + nY;

					setVertex(CCTypes.ccg(i,j), v);
				}
			}
		}
	};
	
	/**
	 * Moves vertices sideways with a sine wave; vertical moves x based on y, horizontal moves y
	 * based on x, and both can be on at once.
	 */
	public static class CCWaves extends CCActionGrid.CCGrid3DAction 
	{
		protected int waves;
		protected float amplitude;
		protected float amplitudeRate;
		
	    protected boolean horizontal;
	    protected boolean vertical;		
	    
	    public float amplitude() 
		{
			return amplitude;
		}
		
		public void setAmplitude(float f) 
		{
			this.amplitude = f;
		}
		
		public float amplitudeRate() 
		{
			return amplitudeRate;
		}
		
		@Override
		public void setAmplitudeRate(float f) 
		{
			this.amplitudeRate = f;
		}
		
		public static <T extends CCWaves> T actionWithWaves(Class<T> type, int wav, float amp, boolean h, boolean v, CCTypes.ccGridSize gridSize, float duration)
		{
			T a = (T) NSObject.alloc(type);
			a.initWithWaves(wav, amp, h, v, gridSize, duration);
			return a;
		}

		@SuppressWarnings("hiding")
		public void initWithWaves(int wav, float amp, boolean h, boolean v, CCTypes.ccGridSize gSize, float duration)
        {
            super.initWithSize(gSize, duration);
                    
            waves = wav;
            amplitude = amp;
            amplitudeRate = 1f;
            horizontal = h;
            vertical = v;
        }
        
		@Override
		public void update(float time) 
		{
			int i, j;
			
			for( i = 0; i < gridSize_.x + 1; i++ ) 
			{
				for( j = 0; j < gridSize_.y + 1; j++ ) 
				{
					CCTypes.ccVertex3F v = originalVertex(CCTypes.ccg(i,j));
					
					// With waves=1 at time 0.25 the time term is pi/2, so a vertex at y=0 moves by
					// the full amplitude*amplitudeRate in x.
					if( vertical )
					{
						v.x = v.x + ((float)Math.sin( (float)Math.PI *time * waves * 2 + v.y * .01f) * amplitude * amplitudeRate);
					}
					if( horizontal )
					{
						v.y = v.y + ((float)Math.sin( (float)Math.PI *time * waves * 2 + v.x * .01f) * amplitude * amplitudeRate);
					}
					
					setVertex(CCTypes.ccg(i,j), v);
				}
			}
		}
	}

	/**
	 * Like CCWaves with both directions on, except that each coordinate's phase comes from that
	 * same coordinate.
	 */
	public static class CCLiquid extends CCActionGrid.CCGrid3DAction 
	{
		protected int waves;
		protected float amplitude;
		protected float amplitudeRate;

        public float amplitude() 
		{
			return amplitude;
		}
		
		public void setAmplitude(float f) 
		{
			this.amplitude = f;
		}
		
		public float amplitudeRate() 
		{
			return amplitudeRate;
		}
		
		@Override
		public void setAmplitudeRate(float f) 
		{
			this.amplitudeRate = f;
		}
		
		public static <T extends CCLiquid> T actionWithWaves(Class<T> type, int wav, float amp, CCTypes.ccGridSize gridSize, float duration)
		{
			T a = (T) NSObject.alloc(type);
			a.initWithWaves(wav, amp, gridSize, duration);
			return a;
		}

		@SuppressWarnings("hiding")
		public void initWithWaves(int wav, float amp, CCTypes.ccGridSize gSize, float duration)
        {
            super.initWithSize(gSize, duration);
                    
            waves = wav;
            amplitude = amp;
            amplitudeRate = 1f;
        }
        
		@Override
		public void update(float time) 
		{
			int i, j;
			
			// Only interior vertices move; the outer ring keeps its original positions, and with a
			// grid size of 1 on either axis nothing moves at all.
			for( i = 1; i < gridSize_.x; i++ )
			{
				for( j = 1; j < gridSize_.y; j++ ) 
				{
					CCTypes.ccVertex3F v = originalVertex(CCTypes.ccg(i,j));
			
					v.x = v.x + ((float)Math.sin( (float)Math.PI * time * waves * 2 + v.x * .01f) * amplitude * amplitudeRate);
					v.y = v.y + ((float)Math.sin( (float)Math.PI * time * waves * 2 + v.y * .01f) * amplitude * amplitudeRate);
					
					setVertex(CCTypes.ccg(i,j), v);
				}
			}
		}
	};
	
	/**
	 * Adds a random offset to every vertex on each update, on x and y and, if shakeZ is set, on z.
	 */
	public static class CCShaky3D extends CCActionGrid.CCGrid3DAction 
	{
		protected int randrange;
    	protected boolean shakeZ;
		public static <T extends CCShaky3D> T actionWithRange(Class<T> type, int randrange, boolean shakeZ, CCTypes.ccGridSize gridSize, float duration)
		{
			T a = (T) NSObject.alloc(type);
			a.initWithRange(randrange, shakeZ, gridSize, duration);
			return a;
		}

		@SuppressWarnings("hiding")
		public void initWithRange(int randrange, boolean shakeZ, CCTypes.ccGridSize gSize, float duration)
        {
            super.initWithSize(gSize, duration);
                    
            this.randrange = randrange;
            this.shakeZ = shakeZ;
        }
        
		@Override
		public void update(float time)
		{
			int i, j;
			
			for( i = 0; i < gridSize_.x+1; i++ ) 
			{
				for( j = 0; j < gridSize_.y+1; j++ ) 
				{
					CCTypes.ccVertex3F v = originalVertex(CCTypes.ccg(i,j));

					// Java's % keeps the sign of nextInt(), so the remainder lies strictly between
					// -2*randrange and 2*randrange before randrange is subtracted; each update
					// starts again from originalVertex, not from the last value set.
					v.x += (float)( CGGeometry.rand.nextInt() % (randrange*2) - randrange);
					v.y += (float)( CGGeometry.rand.nextInt() % (randrange*2) - randrange);
					// the 'z' axis is only shaken when requested
					if( shakeZ )
                        v.z += (float)(CGGeometry.rand.nextInt() % (randrange*2) - randrange);
					
					setVertex(CCTypes.ccg(i,j), v);
				}
			}
		}
	};
	
	/**
	 * Raises or lowers z with a sine wave inside a circle of radius_ around the centre, fading to
	 * nothing at the edge.
	 */
	public static class CCRipple3D extends CCActionGrid.CCGrid3DAction 
	{
		private CGGeometry.CGPoint __position;	//private
	    public CGGeometry.CGPoint position() 
	    {
	    	if ( __position == null )
	    		__position = new CGGeometry.CGPoint();
	        __position.set(positionX_, positionY_);
	        return __position;
	    }
	    public void setPosition(CGGeometry.CGPoint pos) 
	    {
	        setPosition(pos.x, pos.y);
	    }

		protected float positionX_;
		protected float positionY_;
		protected float positionInPixelsX_;
		protected float positionInPixelsY_;
		
        protected float amplitude_;
		protected float amplitudeRate_;

        protected float radius_;
		protected int waves_;
		
		public float amplitude() 
		{
			return amplitude_;
		}
		
		public void setAmplitude(float f) 
		{
			this.amplitude_ = f;
		}
		
		public float amplitudeRate() 
		{
			return amplitudeRate_;
		}
		
		@Override
		public void setAmplitudeRate(float f) 
		{
			this.amplitudeRate_ = f;
		}
		
		public static <T extends CCRipple3D> T actionWithPosition(Class<T> type, float x, float y, float r, int w, float amplitude, CCTypes.ccGridSize gridSize, float duration) 
		{
			T a = (T) NSObject.alloc(type);
			a.initWithPosition(x, y, r, w, amplitude, gridSize, duration);
			return a;
		}

		public static <T extends CCRipple3D> T actionWithPosition(Class<T> type, CGGeometry.CGPoint pos, float r, int w, float amplitude, CCTypes.ccGridSize gridSize, float duration) 
		{
			T a = (T) NSObject.alloc(type);
			a.initWithPosition(pos, r, w, amplitude, gridSize, duration);
			return a;
		}
		
		public void initWithPosition(float x, float y, float r, int w, float amplitude, CCTypes.ccGridSize gridSize, float duration)
        {
            super.initWithSize(gridSize, duration);
                    
            setPosition(x, y);
            radius_ = r;
            waves_ = w;
            amplitude_ = amplitude;
            amplitudeRate_ = 1;
        }
        
		public void initWithPosition(CGGeometry.CGPoint pos, float r, int w, float amplitude, CCTypes.ccGridSize gridSize, float duration)
		{
			initWithPosition(pos.x, pos.y, r, w, amplitude, gridSize, duration);
		}

		public void setPosition(float pX, float pY)
		{
            positionX_ = pX;
            positionY_ = pY;
            positionInPixelsX_ = CCMacros.CC_CONTENT_SCALE_FACTOR() * pX;
            positionInPixelsY_ = CCMacros.CC_CONTENT_SCALE_FACTOR() * pY;
		}
		
		@Override
		public void update(float time) 
		{
			int i, j;
			for( i = 0; i < gridSize_.x + 1; i++ )
			{
				for( j = 0; j < gridSize_.y + 1; j++ ) 
				{
					CCTypes.ccVertex3F v = originalVertex(CCTypes.ccg(i,j));
					float vectX = positionInPixelsX_ - v.x;
					float vectY = positionInPixelsY_ - v.y;

					float r = CGPointExtension.ccpLength(vectX, vectY);
					
					// Vertices on or outside the circle are passed to setVertex as read.
					if( r < radius_ ) 
					{
						r = radius_ - r;
						// r now counts from the edge, so the weight is 1 at the centre and 0 at
						// the edge; with radius 100 and distance 50, rate is 0.25.
						float rate = (float) Math.pow(r / radius_, 2D);
						v.z = (float) (v.z + (Math.sin( (float)Math.PI*time*waves_*2 + r * .1f) * amplitude_ * amplitudeRate_ * rate));
					}
					
					setVertex(CCTypes.ccg(i,j), v);
				}
			}
		}
	};
	
	/**
	 * Pushes vertices inside radius_ along z by an amount set by the lens strength, computing the
	 * grid only when the position has changed.
	 */
	public static class CCLens3D extends CCActionGrid.CCGrid3DAction 
	{
		private CGGeometry.CGPoint __position;	//private
	    public CGGeometry.CGPoint position() 
	    {
	    	if ( __position == null )
	    		__position = new CGGeometry.CGPoint();
	        __position.set(positionX_, positionY_);
	        return __position;
	    }
	    public void setPosition(CGGeometry.CGPoint pos) 
	    {
	        setPosition(pos.x, pos.y);
	    }

		protected float positionX_;
		protected float positionY_;
		protected float positionInPixelsX_;
		protected float positionInPixelsY_;
		
        protected float radius_;
		protected float lensEffect_;

		/**
		 * Set by init and by a real position change, and cleared after one pass; while false,
		 * update returns without touching the grid, whatever the time.
		 */
		protected boolean dirty_;
		
		public float lensEffect() 
		{
			return lensEffect_;
		}
		
		public void setLensEffect(float f) 
		{
			this.lensEffect_ = f;
		}
		
		public static <T extends CCLens3D> T actionWithPosition(Class<T> type, float x, float y, float r, CCTypes.ccGridSize gridSize, float duration) 
		{
			T a = (T) NSObject.alloc(type);
			a.initWithPosition(x, y, r, gridSize, duration);
			return a;
		}

		public static <T extends CCLens3D> T actionWithPosition(Class<T> type, CGGeometry.CGPoint pos, float posY, float r, CCTypes.ccGridSize gridSize, float duration)
		{
			T a = (T) NSObject.alloc(type);
			a.initWithPosition(pos, r, gridSize, duration);
			return a;
		}
		
		public void initWithPosition(float x, float y, float r, CCTypes.ccGridSize gSize, float duration)
        {
            super.initWithSize(gSize, duration);
                    
            // Setting the stored point to -1 first makes the comparison in setPosition see a new
            // value, so the pixel fields get filled.
            positionX_ = -1;
            positionY_ = -1;
            setPosition(x, y);
            radius_ = r;
            lensEffect_ = 0.7f;
            dirty_ = true;
        }
        
        public void initWithPosition(CGGeometry.CGPoint pos, float r, CCTypes.ccGridSize gSize, float duration)
		{
			initWithPosition(pos.x, pos.y, r, gSize, duration);
		}

		public void setPosition(float x, float y)
		{
	        // The pixel fields are recomputed and dirty_ is set only on an actual change;
	        // repeating the same position does not trigger a grid rebuild.
	        if( !CGGeometry.CGPointEqualToPoint(x, y, positionX_, positionY_) ) 
	        {
	            positionX_ = x;
	            positionY_ = y;
	            positionInPixelsX_ = positionX_ * CCMacros.CC_CONTENT_SCALE_FACTOR();
	            positionInPixelsY_ = positionY_ * CCMacros.CC_CONTENT_SCALE_FACTOR();
	            dirty_ = true;
	        }
		}
		
		@Override
		public void update(float time)
		{
			// The effect has no time term, so one pass per position is enough.
			if( dirty_ ) 
			{

				int i, j;
				
				for( i = 0; i < gridSize_.x+1; i++ ) 
				{
					for( j = 0; j < gridSize_.y+1; j++ ) 
					{
						CCTypes.ccVertex3F v = originalVertex(CCTypes.ccg(i,j));
						float vectX = positionInPixelsX_ - v.x;
						float vectY = positionInPixelsY_ - v.y;
						float r = CGPointExtension.ccpLength(vectX, vectY);
						
						if( r < radius_ ) 
						{
							r = radius_ - r;
							// 0 at the edge, near 1 at the centre; the 0.001 floor keeps Math.log
							// away from zero.
							float pre_log = r / radius_;
                            if( pre_log == 0 ) 
                            	pre_log = 0.001f;
							float l = (float) (Math.log(pre_log) * lensEffect_);
							// exp(log(p)*lensEffect_) is p to the power lensEffect_; with radius
							// 100, distance 50 and lensEffect_ 0.7, p is 0.5 and new_r is about
							// 61.6.
							float new_r = (float) (Math.exp( l ) * radius_);
							// A vertex exactly at the centre has a zero vector, which is not
							// normalized, so it keeps its z.
							if( CGPointExtension.ccpLength(vectX, vectY) > 0 )
							{
								CGPointExtension.ccpNormalize(vectX, vectY, tmpPoint);
								vectX = tmpPoint.x;
								vectY = tmpPoint.y;
								float new_vectX = vectX * new_r;
								float new_vectY = vectY * new_r;
								// When the normalized vector has unit length, this adds
								// new_r*lensEffect_, about 43.1 in the example above.
								v.z += CGPointExtension.ccpLength(new_vectX, new_vectY) * lensEffect_;
							}
						}

						setVertex(CCTypes.ccg(i,j), v);
					}
				}
					
				dirty_ = false;
			}
		}
	};
	
	/**
	 * Same flip as CCFlipX3D but about the horizontal axis; it inherits CCFlipX3D's factory and
	 * the rule that the grid must be 1x1.
	 */
	public static class CCFlipY3D extends CCFlipX3D 
	{
		@Override
		public void update(float dt)
		{
			float angle = (float)Math.PI * dt; // 180 degrees
			float mz = (float) Math.sin( angle );
			angle = angle / 2f;
			float my = (float) Math.cos( angle );
			
			CCTypes.ccVertex3F	v0, v1, v;
			CCTypes.ccVertex3F	diff = new CCTypes.ccVertex3F();
			CCTypes.ccGridSize	a, b, c, d;
			
			v0 = originalVertex(CCTypes.ccg(1,1));
			v1 = originalVertex(CCTypes.ccg(0,0));
			
			float y0 = v0.y;
			float y1 = v1.y;
			float y;
			
			// Comparing the y of vertex (1,1) with that of (0,0) detects a vertically mirrored
			// grid; in that case the lower and upper roles swap, and y becomes the larger
			// coordinate.
			if( y0 > y1 ) 
			{
				// Normal Grid
				a = CCTypes.ccg(0,0);
				b = CCTypes.ccg(0,1);
				c = CCTypes.ccg(1,0);
				d = CCTypes.ccg(1,1);
				y = y0;
			} else 
			{
				// Reversed Grid
				b = CCTypes.ccg(0,0);
				a = CCTypes.ccg(0,1);
				d = CCTypes.ccg(1,0);
				c = CCTypes.ccg(1,1);
				y = y1;
			}
			
			// Lower corners are set to diff.y and upper corners are lowered by it; at time 1, my
			// is 0, so diff.y equals y, and the two edges swap places.
			diff.y = (y - y * my);
			diff.z = (float)Math.abs( Math.floor( y * mz / 4f ) );
			
			// bottom-left
			v = originalVertex(a);
			v.y = diff.y;
			v.z += diff.z;
			setVertex(a, v);
			
			// upper-left
			v = originalVertex(b);
			v.y -= diff.y;
			v.z -= diff.z;
			setVertex(b, v);
			
			// bottom-right
			v = originalVertex(c);
			v.y = diff.y;
			v.z += diff.z;
			setVertex(c, v);
			
			// upper-right
			v = originalVertex(d);
			v.y -= diff.y;
			v.z -= diff.z;
			setVertex(d, v);
		}
	};
	
	/**
	 * Turns a single-cell grid through 180 degrees about its vertical axis by moving its four
	 * corners in x and z.
	 */
	public static class CCFlipX3D extends CCActionGrid.CCGrid3DAction 
	{
		public static <T extends CCFlipX3D> T actionWithDuration(Class<T> type, float duration) 
		{
			T a = (T) NSObject.alloc(type);
			// Goes through the overridden initWithSize below, so the 1x1 check runs.
			a.initWithSize(CCTypes.ccg(1,1), duration);
			return a;
		}

		@Override
		public void initWithDuration(float duration) 
		{
			super.initWithSize(CCTypes.ccg(1,1), duration);
		}
		
		@Override
		public void initWithSize(CCTypes.ccGridSize gSize, float duration)
        {
            // The update reads and writes only corners (0,0) through (1,1), so any other size is
            // refused with IllegalArgumentException.
            if (gSize.x != 1 || gSize.y != 1) 
            {
                // Grid size must be (1,1)
                throw new IllegalArgumentException("FlipX3D: Grid size must be (1,1)");
            }
                    
            super.initWithSize(gSize, duration);
        }

		@Override
		public void update(float time) 
		{
			// angle runs from 0 to pi: mz = sin peaks at time 0.5, giving depth, and mx =
			// cos(angle/2) falls from 1 to 0, giving the horizontal squeeze.
			float angle = (float)Math.PI * time; // 180 degrees
			float mz = (float) Math.sin( angle );
			angle = angle / 2f;
			float mx = (float) Math.cos( angle );
			
			CCTypes.ccVertex3F diff = new CCTypes.ccVertex3F();

			CCTypes.ccVertex3F	v0, v1, v;
			CCTypes.ccGridSize a, b, c, d;
			
			v0 = originalVertex(CCTypes.ccg(1,1));
			v1 = originalVertex(CCTypes.ccg(0,0));
			
			float x0 = v0.x;
			float x1 = v1.x;
			float x;
			
			// If vertex (1,1) lies left of (0,0) the grid is mirrored, so left and right roles
			// swap and x is taken from the vertex with the larger value.
			if( x0 > x1 ) 
			{
				// Normal Grid
				a = CCTypes.ccg(0,0);
				b = CCTypes.ccg(0,1);
				c = CCTypes.ccg(1,0);
				d = CCTypes.ccg(1,1);
				x = x0;
			} 
			else 
			{
				// Reversed Grid
				c = CCTypes.ccg(0,0);
				d = CCTypes.ccg(0,1);
				a = CCTypes.ccg(1,0);
				b = CCTypes.ccg(1,1);
				x = x1;
			}
			
			// With x = 480 at time 0.5, mx is about 0.707, so diff.x is about 140.6 and diff.z is
			// 120; the left edge moves to 140.6 and the right edge to 339.4.
			diff.x = (x - x * mx);
			diff.z = (float)Math.abs( Math.floor( x * mz / 4f ) );
			
			// bottom-left
			v = originalVertex(a);
			v.x = diff.x;
			v.z += diff.z;
			setVertex(a, v);
			
			// upper-left
			v = originalVertex(b);
			v.x = diff.x;
			v.z += diff.z;
			setVertex(b, v);
			
			// bottom-right
			v = originalVertex(c);
			v.x -= diff.x;
			v.z -= diff.z;
			setVertex(c, v);
			
			// upper-right
			v = originalVertex(d);
			v.x -= diff.x;
			v.z -= diff.z;
			setVertex(d, v);
		}
	};
	
	/**
	 * Raises or lowers z with a sine wave whose phase depends on x+y, so the crests run diagonally
	 * across the grid.
	 */
	public static class CCWave3D extends CCActionGrid.CCGrid3DAction 
	{
		protected int waves;
		protected float amplitude;
		protected float amplitudeRate;


		public float amplitude() 
		{
			return amplitude;
		}
		
		public void setAmplitude(float f) 
		{
			this.amplitude = f;
		}
		
		public float amplitudeRate() 
		{
			return amplitudeRate;
		}
		
		@Override
		public void setAmplitudeRate(float f) 
		{
			this.amplitudeRate = f;
		}
		
		public static <T extends CCWave3D> T actionWithWaves(Class<T> type, int wav, float amp, CCTypes.ccGridSize gridSize, float duration) 
		{
			T a = (T) NSObject.alloc(type);
			a.initWithWaves(wav, amp, gridSize, duration);
			return a;
		}

		@SuppressWarnings("hiding")
		public void initWithWaves(int wav, float amp, CCTypes.ccGridSize gSize, float duration)
        {
            super.initWithSize(gSize, duration);
                    
            waves = wav;
            amplitude = amp;
            amplitudeRate = 1f;
        }
        

		@Override
		public void update(float time) 
		{
			int i, j;
			
			for (i = 0; i < gridSize_.x + 1; i++)
			{
				for (j = 0; j < gridSize_.y + 1; j++)
				{
					CCTypes.ccVertex3F v = originalVertex(CCTypes.ccg(i,j));
					// The time term completes `waves` full cycles over the duration, and 0.01 per
					// pixel of x+y shifts the phase across the grid.
					v.z += ( (float)Math.sin( (float)Math.PI * time * waves * 2 + (v.y+v.x) * .01f) * amplitude * amplitudeRate );
					
					setVertex(CCTypes.ccg(i,j), v);
				}
			}
		}
	};
}
