package com.dy.android.cocos2d;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSCopying;
import com.dy.android.CoreTypes.NSObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Instant actions are immediate actions.
 * They don't have a duration like the CCIntervalAction actions.
 * 
 */
public class CCActionInstant extends CCAction.CCFiniteTimeAction implements NSCopying {
    public void init() { super.init(); duration_=0; }
    
    // super method
    @Override public boolean isDone()		{ return true; }
    
    @Override
    public void step(float dt) {
        update(1);
    }
    
    public void update(float t) {
        // ignore
    }
    
    public CCAction.CCFiniteTimeAction reverse() {
        return (CCAction.CCFiniteTimeAction) copy();
    }
    
    //
    // Show
    //
    
    /** Show the node.
     */
    public static class CCShow extends CCActionInstant {
        public void startWithTarget(NSObject aTarget){
            super.startWithTarget(aTarget);
            ((CCNode)target_).setVisible( true );
        }
        
        @Override
        public CCAction.CCFiniteTimeAction reverse(){
            return CCHide.action(CCHide.class);
        }
    }
    
    //
    // Hide
    //
    
    /** Hide the node.
     */
    public static class CCHide extends CCActionInstant {
        public void startWithTarget(NSObject aTarget){
            super.startWithTarget(aTarget);
            ((CCNode)target_).setVisible( false );
        }
        
        @Override
        public CCAction.CCFiniteTimeAction reverse(){
            return CCShow.action(CCShow.class);
        }
    }
    
    
    //
    // ToggleVisibility
    //
    
    /** Toggles the visibility of a node.
     */
    public static class CCToggleVisibility extends CCActionInstant {
        public void startWithTarget(NSObject aTarget){
            super.startWithTarget(aTarget);
            ((CCNode)target_).setVisible( !((CCNode)target_).visible() );
        }
    }
    
    //
    // FlipX
    //
    
    /**
     Flips a CCSprite horizontally.
     */
    public static class CCFlipX extends CCActionInstant {
        protected boolean flipX;
        
        public static <T extends CCFlipX> T actionWithFlipX(Class<T> type, boolean x) {
            T a = (T) NSObject.alloc(type);
            a.initWithFlipX(x);
            return a;
        }
        
        public void initWithFlipX(boolean x) {
            super.init();
            flipX = x;
        }
        
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            ((CCSprite)aTarget).setFlipX(flipX);
        }
        
        public CCAction.CCFiniteTimeAction reverse() {
            return actionWithFlipX(getClass(), !flipX );
        }
    }
    
    //
    // FlipY
    //
    
    /** Flips a CCSprite vertically
     */
    public static class CCFlipY extends CCActionInstant {
        protected boolean flipY;
        
        public static <T extends CCFlipY> T actionWithFlipY(Class<T> type, boolean y) {
            T a = (T) NSObject.alloc(type);
            a.initWithFlipY(y);
            return a;
        }
        
        public void initWithFlipY(boolean y) {
            super.init();
            flipY = y;
        }
                
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            ((CCSprite)aTarget).setFlipY(flipY);
        }
        
        public CCAction.CCFiniteTimeAction reverse() {
            return actionWithFlipY(getClass(), !flipY );
        }
    }


    /** Places the node in a certain position
     */
    public static class CCPlace extends CCActionInstant implements NSCopying {
        protected float positionX;			/// < X position of the place
        protected float positionY;			/// < Y position of the place
        
        /** creates a Place action with a position */
        public static <T extends CCPlace> T actionWithPosition(Class<T> type, float posX, float posY) {
            T a = (T) NSObject.alloc(type);
            a.initWithPosition(posX, posY);
            return a;
        }
        
        /** creates a Place action with a position */
        public static <T extends CCPlace> T actionWithPosition(Class<T> type, CGGeometry.CGPoint pos) {
            return actionWithPosition(type, pos.x, pos.y);
        }
        
        /** Initializes a Place action with a position */
        public void initWithPosition(float posX, float posY) {
            super.init();
            positionX = posX;
            positionY = posY;
        }
        
        public void initWithPosition(CGGeometry.CGPoint pos) {
            initWithPosition(pos.x, pos.y);
        }
        
        public void startWithTarget(NSObject aTarget){
            super.startWithTarget(aTarget);
            ((CCNode)target_).setPosition( positionX, positionY );
        }
        
        public void copy(Object o) {
            CCPlace in = (CCPlace)o;
            positionX = in.positionX;
            positionY = in.positionY;
        }
    }

    /** An action that will call a method of an object
     *  The method is looked up by name and called without parameters.
     */
    public static class CCCallFunc extends CCActionInstant {
        /* Target that will be called */
        Object targetCallback;
        
        /** name of the method to be called */
        String selector;
        
        private static Hashtable<String, Method> functionCache = new Hashtable<String, Method>();
        

        /** creates the action with the target object that will be called when this action is executed */
        public static <T extends CCCallFunc> T actionWithTarget(Class<T> type, Object t, String s) {
            T a = (T) NSObject.alloc(type);
            a.initWithTarget(t, s);
            return a;
        }
        
        /** Initializes the action with the target object that will be called when this action is executed */
        public void initWithTarget(Object t, String s) {
            super.init();
            this.targetCallback = t;
            this.selector = s;
        }
        
        @Override
        public String toString() {
            return "<" + getClass() + " = " + hashCode() + " | Tag = " + tag_ + " | target = " + targetCallback.getClass() +" | selector = " + selector + ">";
        }
        
        @Override
        public void dealloc() {
            super.dealloc();
        }
        
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            execute();
        }

        /** executes the callback */
        public void execute() {
            try {
                String hashKey = targetCallback.getClass().getName() + "##" + selector;
                Method call = functionCache.get(hashKey);
                if (call == null) {
                    call = targetCallback.getClass().getMethod(selector);
                    functionCache.put(hashKey, call);
                }
                call.invoke(targetCallback);            
            } catch (Exception e) {
                CCMacros.CCLOGERROR("Error in CCCallFunc:execute", e);
            }
        }
        
        protected void copy(Object o) {
            CCCallFunc in = (CCCallFunc)o;
            super.copy(in);
            targetCallback = in.targetCallback;
            selector = in.selector;
        }
    }

    public static class CCCallFuncN extends CCCallFunc {
        private static Hashtable<String, Method> functionCache = new Hashtable<String, Method>();
        
        @Override
        public void execute() {
            try {
                boolean callVoid = false;
                String hashKey = targetCallback.getClass().getName() + "##" + selector;
                String voidHash = targetCallback.getClass().getName() + "@@" + selector;
                Method call = functionCache.get(hashKey);
                if (call == null) {
                    call = functionCache.get(voidHash);   // if no selector with node call a void method
                    callVoid = true;
                    if (call == null) {
                        try {
                            call = targetCallback.getClass().getMethod(selector, CCNode.class);
                            callVoid = false;
                            functionCache.put(hashKey, call);
                        } catch (Exception e) {
                            call = targetCallback.getClass().getMethod(selector);
                            functionCache.put(voidHash, call);
                            callVoid = true;
                        }
                    }
                }
                if (callVoid)
                    call.invoke(targetCallback);
                else
                    call.invoke(targetCallback, target_);            
            } catch (Exception e) {
                CCMacros.CCLOGERROR("Error in CCCallFuncN:execute", e);
            }
        }
    }

    public static class CCCallFuncND extends CCCallFuncN {
        protected Object data; /// ! optional data, it is open and it may contain any kind of data

        private static Hashtable<String, Method> functionCache = new Hashtable<String, Method>();
        
        /**
         * creates the action with the target object that will be called when this action is executed
         */
        public static <T extends CCCallFuncND> T actionWithTarget(Class<T> type, Object t, String s, Object d) {
            T a = (T) NSObject.alloc(type);
            a.initWithTarget(t, s, d);
            return a;
        }
        
        /**
         * Initializes the action with the target object that will be called when this action is executed
         */
        public void initWithTarget(Object t, String s, Object d) {
            super.initWithTarget(t, s);
            data = d;
        }

        protected void copy(Object o) {
            super.copy(o);
            data = ((CCCallFuncND)o).data;
        }

        @Override
        public void execute() {
            String hashKey = targetCallback.getClass().getName() + "##" + selector;
            Method call = functionCache.get(hashKey);
            if (call == null) {
                try {
                    call = targetCallback.getClass().getMethod(selector, CCNode.class, Object.class);
                    functionCache.put(hashKey, call);
                } catch (SecurityException e) {
                    CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);
                } catch (NoSuchMethodException e) {
                    CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);
                }
            }
            if (call == null) {
                return;
            }
            
            try {
                call.invoke(targetCallback, target_, data);
            } catch (IllegalArgumentException e) {
                CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);
            } catch (IllegalAccessException e) {
                CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);
            } catch (InvocationTargetException e) {
                CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);
            }
        }
    }
    

    public static class CCCallFuncO extends CCCallFunc {
        /*! object to be passed as parameter */
        protected Object object_;
        
        private static Hashtable<String, Method> functionCache = new Hashtable<String, Method>();
        
        /** creates the action with the target object that will be called when this action is executed
         and the object to be passed as argument */
        public static <T extends CCCallFuncO> T actionWithTarget(Class<T> type, Object t, String s, Object d) {
            T a = (T) NSObject.alloc(type);
            a.initWithTarget(t, s, d);
            return a;
        }
        
        /** Initializes the action with the target object that will be called when this action is executed
         and the object to be passed as argument */
        public void initWithTarget(Object t, String s, Object d) {
            super.initWithTarget(t, s);
            object_ = d;
        }

        protected void copy(Object o) {
            super.copy(o);
            object_ = ((CCCallFuncO)o).object_;
        }
        
        public void execute() {

            try {
                String hashKey = targetCallback.getClass().getName() + "##" + selector;
                Method call = functionCache.get(hashKey);
                if (call == null) {
                    call = targetCallback.getClass().getMethod(selector, Object.class);
                    functionCache.put(hashKey, call);
                }
                call.invoke(targetCallback, object_);            
            } catch (Exception e) {
                CCMacros.CCLOGERROR("Error in CCCallFunc:execute", e);
            }
        }
    }
    
}
