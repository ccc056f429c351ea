/*
 * Declares static native entry points for creating, binding, checking and deleting framebuffers,
 * attaching a texture to one, setting a byte colour and querying enabled state. Their bodies are
 * native code, so the matching native library must be loaded before any of them is called.
 */
package com.dy.android.cocos2d.platforms;

public class CCGL {

    public static final native void ccglBindFramebuffer(int target, int framebuffer);

    public static final native int ccglCheckFramebufferStatus(int target);

    public static final native int ccglDeleteFramebuffers(int n, int framebuffers);

    public static final native void ccglFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level);

    public static final native int ccglGenFramebuffers(int n);

    public static final native void glColor4ub(int red, int green, int blue, int alpha);

    public static final native boolean glIsEnabled(int cap);
    
}
