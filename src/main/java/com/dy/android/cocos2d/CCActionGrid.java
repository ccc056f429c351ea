package com.dy.android.cocos2d;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSObject;

/**
 * Base classes of the grid actions (CCActionGrid3D, CCActionPageTurn3D). The grid's vertices are
 * kept in the action; this port draws no grid.
 */
public class CCActionGrid {

    /** An action on a grid of gridSize_.x by gridSize_.y cells. */
    public static class CCGridAction extends CCActionInterval {
        protected CCTypes.ccGridSize gridSize_;

        public void initWithSize(CCTypes.ccGridSize gSize, float d) {
            // non-virtual on purpose: CCFlipX3D.initWithDuration calls back into initWithSize
            super.initWithDuration(d);
            gridSize_ = gSize;
        }

        /** Hook for the effects with an amplitude. */
        public void setAmplitudeRate(float f) {
        }
    }

    /** A grid action that moves the vertices in 3D. */
    public static class CCGrid3DAction extends CCGridAction {
        protected CCTypes.ccVertex3F[] originalVertices_;
        protected CCTypes.ccVertex3F[] vertices_;

        /** Builds a flat grid over the window, in pixels, as the grid's texture covers it. */
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            CGGeometry.CGSize s = CCDirector.sharedDirector().winSizeInPixels();
            int n = (gridSize_.x + 1) * (gridSize_.y + 1);
            originalVertices_ = new CCTypes.ccVertex3F[n];
            vertices_ = new CCTypes.ccVertex3F[n];
            for (int x = 0; x <= gridSize_.x; x++) {
                for (int y = 0; y <= gridSize_.y; y++) {
                    CCTypes.ccVertex3F v = new CCTypes.ccVertex3F();
                    v.x = x * s.width / gridSize_.x;
                    v.y = y * s.height / gridSize_.y;
                    originalVertices_[index(x, y)] = v;
                    vertices_[index(x, y)] = copyOf(v);
                }
            }
        }

        private int index(int x, int y) {
            return x * (gridSize_.y + 1) + y;
        }

        private static CCTypes.ccVertex3F copyOf(CCTypes.ccVertex3F v) {
            CCTypes.ccVertex3F c = new CCTypes.ccVertex3F();
            c.x = v.x;
            c.y = v.y;
            c.z = v.z;
            return c;
        }

        /** A copy of the unmoved vertex at pos; callers change and store it. */
        public CCTypes.ccVertex3F originalVertex(CCTypes.ccGridSize pos) {
            return copyOf(originalVertices_[index(pos.x, pos.y)]);
        }

        public void setVertex(CCTypes.ccGridSize pos, CCTypes.ccVertex3F v) {
            vertices_[index(pos.x, pos.y)] = copyOf(v);
        }
    }
}
