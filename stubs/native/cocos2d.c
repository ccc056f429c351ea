/*
 * Stand-in for the renderer's native library "cocos2d" (the natives that CCGL declares).
 * The renderer is not rebuilt: with no GL context here, framebuffer calls do nothing, a new
 * framebuffer gets a fresh name and reports complete, and no capability is enabled.
 */
#include <jni.h>

static jint nextFramebuffer = 0;

JNIEXPORT void JNICALL Java_com_dy_android_cocos2d_platforms_CCGL_ccglBindFramebuffer(JNIEnv *env, jclass cls, jint target, jint framebuffer) {
}

JNIEXPORT jint JNICALL Java_com_dy_android_cocos2d_platforms_CCGL_ccglCheckFramebufferStatus(JNIEnv *env, jclass cls, jint target) {
	return 0x8CD5; /* GL_FRAMEBUFFER_COMPLETE_OES */
}

JNIEXPORT jint JNICALL Java_com_dy_android_cocos2d_platforms_CCGL_ccglDeleteFramebuffers(JNIEnv *env, jclass cls, jint n, jint framebuffers) {
	return 0;
}

JNIEXPORT void JNICALL Java_com_dy_android_cocos2d_platforms_CCGL_ccglFramebufferTexture2D(JNIEnv *env, jclass cls, jint target, jint attachment, jint textarget, jint texture, jint level) {
}

JNIEXPORT jint JNICALL Java_com_dy_android_cocos2d_platforms_CCGL_ccglGenFramebuffers(JNIEnv *env, jclass cls, jint n) {
	return ++nextFramebuffer;
}

JNIEXPORT void JNICALL Java_com_dy_android_cocos2d_platforms_CCGL_glColor4ub(JNIEnv *env, jclass cls, jint red, jint green, jint blue, jint alpha) {
}

JNIEXPORT jboolean JNICALL Java_com_dy_android_cocos2d_platforms_CCGL_glIsEnabled(JNIEnv *env, jclass cls, jint cap) {
	return JNI_FALSE;
}
