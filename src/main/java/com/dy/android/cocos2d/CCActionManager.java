/*
 * Runs the actions attached to each target every time the scheduler calls update, and a single
 * shared instance comes from sharedManager, which registers itself with the scheduler in init. The
 * manager keeps one tHashElement per target in the targets list, matched by reference, holding
 * that target's actions, paused flag and loop position. addAction finds or creates the element,
 * retains the target and starts the action. update steps each action of each unpaused target and
 * removes those that report done. A removal made during a step only flags the element
 * (currentTargetSalvaged) or retains the running action (currentActionSalvaged), and update
 * releases or deletes them after the step returns, so an action can remove itself or its target's
 * actions mid-step.
 */
package com.dy.android.cocos2d;

import com.dy.android.CoreTypes.NSObject;

import java.util.ArrayList;

/** CCActionManager
 * One global instance, very useful for managing the actions with game logic
 *
 */
public class CCActionManager extends NSObject implements CCProtocols.CCUpdateProtocol {
    /**
     * One entry per target with at least one action; an entry is deleted once its actions list
     * empties, except while update is processing it.
     */
    protected ArrayList<tHashElement> targets;
    /**
     * Element update is processing right now, or null outside update; removal methods compare
     * against it to defer deletion.
     */
    protected tHashElement currentTarget;
    /**
     * Set when the current element's actions were emptied during a step; update deletes the
     * element after its loop unless new actions were added meanwhile.
     */
    protected boolean currentTargetSalvaged;
    

    // singleton stuff
    private static CCActionManager sharedManager_ = null;

    /**
     * Creates the instance on first call; init runs before it is stored, so the manager is already
     * scheduled and has a targets list.
     */
    public static CCActionManager sharedManager() {
        if( sharedManager_ == null) {
            CCActionManager am = new CCActionManager();
            am.init();
            sharedManager_ = am;
        }
        
        return sharedManager_;
    }
        
    /**
     * The assert runs only when assertions are enabled; it rejects a direct construction once the
     * shared instance exists.
     */
    public CCActionManager() {
        assert sharedManager_ == null : "Attempted to allocate a second instance of a singleton.";
    }

    // super methods
    
    public static void purgeSharedManager() {
        // Unschedules before releasing so the scheduler stops calling update, then clears the
        // reference so the next sharedManager call builds a fresh instance.
        CCScheduler.sharedScheduler().unscheduleUpdateForTarget(sharedManager_);
        sharedManager_.release();
        sharedManager_ = null;
    }
    
    public void init() {
        super.init();
        // Priority 0 registration makes the scheduler call update on this manager; targets must
        // exist before the first such call.
        CCScheduler.sharedScheduler().scheduleUpdateForTarget(this, 0 /* priority */, false);
        targets = new ArrayList<tHashElement>();
    }
    
    public void dealloc() {
        CCMacros.CCLOGINFO("deallocing " + this);
        // Clears the static so sharedManager will not hand out this deallocated instance.
        sharedManager_ = null;
        super.dealloc();
    }

    //
    // private
    //
    private void deleteHashElement(tHashElement element) {
        // Releases the target retained in addAction; the element must not be used afterwards.
        element.actions.clear();
        targets.remove(element);
        element.target.release();
    }

    private void actionAllocWithHashElement(tHashElement element) {
        // 4 actions per Node by default
        if( element.actions == null ) {
            // The list is created only once per element, with room for 4, and reused if the target
            // gains actions again.
            element.actions = new ArrayList<CCAction>(4);
        }
    }

    private void removeActionAtIndex(int index, tHashElement element) {
        CCAction action = ((CCAction)element.actions.get(index));
        // If the removed action is the one update is stepping, it is retained once and flagged so
        // update releases it after the step instead of it being freed mid-step.
        if( action == element.currentAction && !element.currentActionSalvaged ) {
            element.currentAction.retain();
            element.currentActionSalvaged = true;
        }

        // Shifting actionIndex down keeps update from skipping an action: with [A,B,C] and B
        // running at index 1, removing A sets actionIndex to 0, and the loop increment then
        // reaches C at its new index 1.
        element.actions.remove(index);
        
        // update actionIndex in case we are in tick. looping over the actions
        if( element.actionIndex >= index )
            element.actionIndex--;
        
        // An emptied element is deleted at once, unless update is processing it, in which case
        // update deletes it after finishing.
        if( element.actions.size() == 0 ) {
            if( currentTarget == element ) {
                currentTargetSalvaged = true;
            } else {
                deleteHashElement(element);
            }
        }
    }
    
    
    //
    // public
    //
    public void pauseAllActionsForTarget(NSObject target) {
        pauseTarget(target);
    }

    /**
     * Lookup is by reference and an unknown target is ignored; a paused element keeps its actions
     * but update does not step them.
     */
    public void pauseTarget(NSObject target) {
        tHashElement element = null;
        for (int i = 0; i < targets.size(); i++) {
            if( targets.get(i).target == target) {
                element = targets.get(i);
                break;
            }
        }
        if(element != null) {
            element.paused = true;
        }
    }

    public void resumeAllActionsForTarget(NSObject target) {
        resumeTarget(target);
    }

    public void resumeTarget(NSObject target) {
        tHashElement element = null;
        for (int i = 0; i < targets.size(); i++) {
            if( targets.get(i).target == target) {
                element = targets.get(i);
                break;
            }
        }
        if(element != null) {
            element.paused = false;
        }
    }

    /**
     * The paused argument applies only when a new element is created; a target that already has an
     * element keeps its current paused state.
     */
    public synchronized void addAction(CCAction action, NSObject target, boolean paused) {
        assert action!=null : "Argument action must be non-nil";
        assert target!=null : "Argument target must be non-nil";

        tHashElement element = null;
        for (int i = 0; i < targets.size(); i++) {
            if( targets.get(i).target == target) {
                element = targets.get(i);
                break;
            }
        }
        
        if( element == null ) {
            // No existing entry for this target
            element = new tHashElement();

            element.paused = paused;
            // Retained here and released in deleteHashElement.
            element.target = target.retain();
            
            targets.add(element);
        }

        actionAllocWithHashElement(element);
        
        // Adding the same action instance twice to one target is rejected only when assertions are
        // enabled.
        assert( !element.actions.contains(action) ) : "runAction: Action already running";

        element.actions.add(action);

        // The action starts during this call, before any update, so an instant action such as
        // CCCallFunc runs its callback here.
        action.startWithTarget(target);
    }

    public void removeAllActions() {
        // Iterates a copy because removeAllActionsFromTarget deletes elements from targets, which
        // would shift indexes in the live list.
        ArrayList<tHashElement> selectorCopy = new ArrayList<tHashElement>();
        selectorCopy.addAll(targets);
        int n = selectorCopy.size();
        for( int i=0;i<n;i++ ) {
            NSObject target = selectorCopy.get(i).target;
            removeAllActionsFromTarget(target);
        }
    }

    public void removeAllActionsFromTarget(Object target) {
        // explicit nil handling
        if (target == null){
            return;
        }

        tHashElement element = null;
        
        int n = targets.size();
        for( int i=0;i<n;i++ ) {
            if( targets.get(i).target == target) {
                element = targets.get(i);
                break;
            }
        }
        
        if( element != null ) {
            // Same protection as removeActionAtIndex: the action being stepped now is retained and
            // flagged so update releases it after its step.
            if( element.actions.contains(element.currentAction) && !element.currentActionSalvaged ) {
                element.currentAction.retain();
                element.currentActionSalvaged = true;
            }
            
            element.actions.clear();
            // Deletion is deferred for the element update is processing; update removes it after
            // its loop.
            if( currentTarget == element ) {
                currentTargetSalvaged = true;
            } else {
                deleteHashElement(element);
            }
        }

        
    }

    public void removeAction(CCAction action) {
        // explicit nil handling
        if (action == null){
            return;
        }
        
        tHashElement element = null;
        // The element is found through the action's originalTarget, so an action whose original
        // target has no element is ignored.
        NSObject target = action.originalTarget();
        for (tHashElement e : targets) {
            if( e.target == target) {
                element = e;
                break;
            }
        }
        if( element != null ) {
            int i = element.actions.indexOf(action);
            if( i != -1 ) {
                removeActionAtIndex(i, element);
            }
        }
    }

    public void removeActionByTag(int aTag, NSObject target) {
        assert aTag != CCAction.kActionTagInvalid : "Invalid tag";
        assert target!=null : "Target should be ! nil";

        tHashElement element = null;
        for (tHashElement e : targets) {
            if( e.target == target) {
                element = e;
                break;
            }
        }

        if( element != null ) {
            int limit = element.actions.size();
            for( int i=0;i<limit; i++ ) {
                CCAction a = (CCAction) element.actions.get(i);
                
                // Only the first action with this tag and original target is removed; the break
                // also stops the loop before limit goes stale after the removal.
                if( a.tag_ == aTag && a.originalTarget() == target) {
                    removeActionAtIndex(i, element);
                    break;
                }
            }
        }
    }


    public CCAction getActionByTag(int aTag, NSObject target) {
        assert( aTag != CCAction.kActionTagInvalid ) : "Invalid tag";
        
        tHashElement element = null;
        for (tHashElement e : targets) {
            if( e.target == target) {
                element = e;
                break;
            }
        }

        if( element != null ) {
            if( element.actions != null ) {
                int limit = element.actions.size();
                for( int i=0;i<limit; i++ ) {
                    CCAction a = (CCAction) element.actions.get(i);
                    
                    // Returns the first match in list order, or null when none matches or the
                    // target is unknown; unlike removeActionByTag it does not check
                    // originalTarget.
                    if( a.tag_ == aTag ) 
                        return a;
                }
            }
        }
        return null;
    }

    public int numberOfRunningActionsInTarget(NSObject target) {
        tHashElement element = null;
        for (tHashElement e : targets) {
            if( e.target == target) {
                element = e;
                break;
            }
        }
        // An unknown target also yields 0.
        if (element != null)
            return (element.actions != null) ? element.actions.size() : 0;

        return 0;
    }
    
    // main loop    
    public void update(float dt) {
        // targets.size() is read on each pass because a step can add targets through addAction and
        // the deletion below can remove them.
        for (int i = 0; i < targets.size(); i++) {
            currentTarget = targets.get(i);
            currentTargetSalvaged = false;
   
            if( !currentTarget.paused ) {
                // The 'actions' list may change while inside this loop.
                for( currentTarget.actionIndex = 0; currentTarget.actionIndex < currentTarget.actions.size(); currentTarget.actionIndex++) {
                    currentTarget.currentAction = (CCAction) currentTarget.actions.get(currentTarget.actionIndex);
                    currentTarget.currentActionSalvaged = false;

                    // A step may add or remove actions of this or other targets; the two salvaged
                    // flags reset above record what it removed.
                    currentTarget.currentAction.step(dt);
                    
                    if( currentTarget.currentActionSalvaged ) {
                        // The currentAction told the node to remove it. To prevent the action from
                        // accidentally deallocating itself before finishing its step, we retained
                        // it. Now that step is done, it's safe to release it.
                        currentTarget.currentAction.release();
                    } else if( currentTarget.currentAction.isDone() ) {
                        // A finished action is stopped, then removed; currentAction is cleared
                        // first so removeActionAtIndex does not retain it, as nothing in this pass
                        // would release that retain.
                        currentTarget.currentAction.stop();

                        CCAction a = currentTarget.currentAction;
                        // Make currentAction nil to prevent removeAction from salvaging it.
                        currentTarget.currentAction = null;
                        removeAction(a);
                    }
                    
                    currentTarget.currentAction = null;
                }
            }

            // only delete currentTarget if no actions were scheduled during the cycle
            if( currentTargetSalvaged && currentTarget.actions.size() == 0 ) {
                // A flagged element survives if its step added new actions; otherwise it is
                // deleted, and i is stepped back so the element that moves into slot i is still
                // processed.
                deleteHashElement(currentTarget);
                i--; // the next target moved into slot i
            }
        }
        
        // Cleared so removals made outside update delete emptied elements at once.
        currentTarget = null;
    }      
}
