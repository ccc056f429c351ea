package com.dy.android.cocos2d;

public class CCActionPageTurn3D extends CCActionGrid.CCGrid3DAction {
    public static class CCPageTurn3D extends CCActionGrid.CCGrid3DAction {

        public void update(float time) {
            float tt = Math.max(0, time - 0.25f);
            float deltaAy = (tt * tt * 500);
            float ay = -100 - deltaAy;
        
            float deltaTheta = -((float) Math.PI / 2) * (float) Math.sqrt(time);
            float theta = ((float) Math.PI / 2) + deltaTheta;
        
            float sinTheta = (float) Math.sin(theta);
            float cosTheta = (float) Math.cos(theta);
        
            for( int i = 0; i <= gridSize_.x; i++ ) {
                for( int j = 0; j <= gridSize_.y; j++ ) {
                    // Get original vertex
                    CCTypes.ccVertex3F p = originalVertex(CCTypes.ccg(i,j));
                
                    float R = (float) Math.sqrt(p.x*p.x + (p.y-ay)*(p.y-ay));
                    float r = R * sinTheta;
                    float alpha = (float) Math.asin( p.x / R );
                    float beta = alpha / sinTheta;
                    float cosBeta = (float) Math.cos( beta );
                
                    // If beta > PI then we've wrapped around the cone
                    // Reduce the radius to stop it wrapping back on itself
                    if( beta <= Math.PI)
                        p.x = r * (float) Math.sin( beta );
                    else
                        p.x = 0; // Force X = 0 to stop wrapping
                
                    p.y = R + ay - ( ( 1 - cosBeta ) * r * sinTheta );
                    p.z = r * ( 1 - cosBeta ) * cosTheta / 7;
                
                    // Stop z coord from dropping beneath underlying page in weird cases
                    if( p.z < 0.5f )
                        p.z = 0.5f;
                
                    setVertex(CCTypes.ccg(i,j), p);
                }
            }
        }
    }
}
