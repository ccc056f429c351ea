/*
 * Singleton that drives per-frame callbacks by two mechanisms. Update entries hold targets
 * implementing CCUpdateProtocol. They sit in three lists by the sign of their priority and are
 * indexed in hashForUpdates. Selector timers are kept per target in a tHashSelectorEntry; each
 * CCTimer calls a public method named by a string that takes a float, through reflection. tick
 * scales dt, runs the negative, zero and positive update lists in that order, then every timer.
 * Removal while tick is running is deferred through currentTarget, currentTargetSalvaged and
 * currentTimerSalvaged, so the loops never lose their place. All lookups are linear scans by
 * object identity.
 */
package com.dy.android.cocos2d;

import com.dy.android.CoreTypes.NSObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class CCScheduler extends NSObject {
	/**
	 * Calls target's selector method with the accumulated seconds once elapsed reaches interval,
	 * then starts counting again.
	 */
	public static class CCTimer extends NSObject {
		float interval;
		String selector;
		NSObject target;
		float elapsed;
		Method impMethod;

		public float interval(){return interval;}
		public void setInterval(float i){this.interval = i;}

		public void init() {
			throw new UnsupportedOperationException("Invalid init for Timer. Use initWithTarget:sel:");
		}	
		
		/**
		 * 创建定时器
		 * @param t
		 * @param s
		 * @return
		 */
		public static CCTimer timerWithTarget(NSObject t,String s){
			CCTimer o=new CCTimer();
			o.initWithTarget(t, s);
			return o;
		}
		
		/**
		 * 创建定时器
		 * @param t
		 * @param s
		 * @param i
		 * @return
		 */
		public static CCTimer timerWithTarget(NSObject t,String s,float i){
			CCTimer o=new CCTimer();
			o.initWithTarget(t, s,i);
			return o;
		}

		public void initWithTarget(NSObject t,String s){
			initWithTarget(t, s, 0);
		}
		
		public void initWithTarget(NSObject t,String s,float seconds){
			super.init();
			this.target = t;
			this.selector = s;
			try {
				// getMethod finds only public methods with a single float parameter; any lookup
				// failure becomes an IllegalArgumentException.
				this.impMethod=t.getClass().getMethod(s,Float.TYPE);
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
			// -1 marks a timer that has never been updated; the first update only sets elapsed to
			// 0, so the first frame's dt is not counted.
			this.elapsed = -1;
			this.interval = seconds;
		}
		
		public String toString() {
			return "<"+getClass()+" = "+ hashCode() + " | target:"+target.getClass()+" selector:("+selector+")>";
		}
		
		public void dealloc() 
		{
			CCMacros.CCLOGINFO("deallocing " + this);
			super.dealloc();
		}

		public void update(float dt) {
			// Example with interval 0.5 and dt 0.2: elapsed runs 0, 0.2, 0.4, 0.6, so the call
			// happens on the fourth update. With interval 0, the first update fires at once with
			// 0.
			if( elapsed == -1) {
				elapsed = 0;
			} else {
				this.elapsed += dt;
			}
		
			if( this.elapsed >= interval) {//超过规定值
				try {
					// invokeArgs is the single static array shared by every timer and by tick; its
					// only slot is overwritten just before each invoke.
					invokeArgs[0]=elapsed;
					impMethod.invoke(target, invokeArgs);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				// Resetting to 0 drops any overshoot; for example, 0.6 against 0.5 discards 0.1.
				elapsed = 0;
			}
		}
	}
	
	/**
	 * Back-reference from a target to its list and list entry, so unscheduling removes the entry
	 * without searching the three lists.
	 */
	static class tHashUpdateEntry {
		public ArrayList<tListEntry> list;		// Which list does it belong to ?
		public tListEntry entry;			// entry in the list
		public NSObject target;//简化运算，从id即object取代类型
	} ;
	public static class tListEntry
	{
		public CCProtocols.CCUpdateProtocol target;//简化运算，从id即object取代类型
		public int priority;
		public boolean paused;
		public Method impMethod;
		public tListEntry next,prev;
	} ;
    
	/**
	 * Per-target timer set. timerIndex, currentTimer and currentTimerSalvaged record the timer
	 * tick is running, so unscheduling can adjust the index and defer the release.
	 */
	static class tHashSelectorEntry{
		ArrayList<CCTimer> timers=new ArrayList<CCTimer>(10);
		public NSObject target;//简化运算，从id即object取代类型
		public int timerIndex;
		public CCTimer currentTimer;
		public boolean currentTimerSalvaged;
		public boolean paused;
	};    
    
	float timeScale_;
	Method impMethod;
	/**
	 * Always "update", so impMethod resolves CCTimer.update(float), which tick invokes on every
	 * timer.
	 */
	String updateSelector;//简化运算，故而扔掉用户设置选择器的权限
	ArrayList<tListEntry> 	updates0;													// list of priority 0
	ArrayList<tListEntry>		updatesNeg;														// list of priority < 0 //负优先级列表
	ArrayList<tListEntry>		updatesPos	;													// list of priority > 0 //正优先级列表
	ArrayList<tHashUpdateEntry>	hashForUpdates;									// Used for fast access 储存了所有的update entry
	tHashSelectorEntry	currentTarget;
	boolean				currentTargetSalvaged;
	ArrayList<tHashSelectorEntry> hashForSelectors;//存储所有的SelectorEntry
	
	private static CCScheduler sharedScheduler;
	private static Object invokeArgs[]=new Object[1];
	
	public void setTimeScale( float ts ) { this.timeScale_ = ts; }
	public float timeScale() { return timeScale_; }
	/**
	 * Creates and initializes the instance on first use; there is no synchronization.
	 */
	public static CCScheduler sharedScheduler()
	{
		if (sharedScheduler == null) {
			sharedScheduler = new CCScheduler();
			sharedScheduler.init();
		}
		return sharedScheduler;
	}
	
	public CCScheduler() {
		// Asserts that at most one instance is constructed.
		assert(sharedScheduler == null): "Attempted to allocate a second instance of a singleton.";
	}
	
	public static void purgeSharedScheduler() 
	{
		sharedScheduler.release();
		sharedScheduler=null;
	}
	
	public void init() 
	{
		super.init();
		timeScale_ = 1.0f;
		this.updateSelector = "update";
		try {
			this.impMethod = CCTimer.class.getMethod(this.updateSelector, Float.TYPE);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		
		updates0 = new ArrayList<tListEntry>();
		updatesNeg = new ArrayList<tListEntry>();
		updatesPos = new ArrayList<tListEntry>();
		hashForUpdates = new ArrayList<tHashUpdateEntry>();
		currentTarget = null;
		currentTargetSalvaged = false;
		hashForSelectors=new ArrayList<tHashSelectorEntry>();	
	}
	
	public void dealloc() {
		CCMacros.CCLOG("deallocing " + this);
		//unschedule all hashForSelectors and updates
		unscheduleAllSelectors();
		//所有的都完成释放后，指向本身的静态变量指针也要置空
		sharedScheduler = null;
		super.dealloc();
	}

	/**
	 * Releases the retain taken in scheduleSelector and drops the target's entry.
	 */
	private void removeHashElement(tHashSelectorEntry element) {
		element.timers.clear();
		element.target.release();//保证GC
		hashForSelectors.remove(element);
	}

	/**
	 * 定时器方法，未实现
	 * @param t
	 */
	public void scheduleTimer( CCTimer t) {
		assert(false) : "Not implemented. Use scheduleSelector:forTarget:";
	}
	public void unscheduleTimer( CCTimer t) {	
		assert(false) : "Not implemented. Use unscheduleSelector:forTarget:";
	}
	public void unscheduleAllTimers() {
		assert(false) : "Not implemented. Use unscheduleAllSelectors:";
	}

	/** 'schedule' 在指定NSObject目标上显示一个方法计时器
	 * @param selector - 在安排方法名称
     * @param target - 被调用的方法的实例对象
     * @param interval - 每一次'callee'方法被调用的时间间隔（秒）。如果为0，在每个时间间隔内都被调用。（典型地，每帧调用）
     * @param paused - 如果设置为True,计时器将不会启动。
	 */
	public void scheduleSelector(String selector, NSObject target, 
			float interval, boolean paused) {
		assert(selector != null) : "Argument selector must be non-nil";
		assert(target != null) : "Argument target must be non-nil";	
		
		//查看 hashForSelectors有没有相应的目标记录
		tHashSelectorEntry element = null;
		// Targets are matched by reference, not equals.
		for (tHashSelectorEntry entry : hashForSelectors) {
			if (entry.target == target) {
				element = entry;
				break;
			}
		}
		//如果没有就还需要新建对应的记录
		if(element == null){
			element = new tHashSelectorEntry();
			// The retain is balanced by removeHashElement.
			element.target = target.retain();
			hashForSelectors.add(element);
			element.paused = paused;
		}else{
			// All selectors of one target share a single pause flag, so later schedules must pass
			// the same value.
			assert(element.paused == paused) : "CCScheduler. Trying to schedule a selector with a pause value different than the target";
		}
			
		boolean found = false;
		for(int i = 0; i < element.timers.size(); i++) {
			CCTimer timer = element.timers.get(i);
			// Selectors are compared by reference, so an equal string held in a different instance
			// is treated as a new selector. A match only changes the interval; elapsed is left
			// alone.
			if( selector == timer.selector ) {
				CCMacros.CCLOG("CCScheduler#scheduleSelector. Selector already scheduled. Updating interval from: " +
						timer.interval + " to " + interval);
				timer.interval = interval;
				found = true;
			}
		}
		
		//如果未创建则创建一个新的定时器
		if(!found) {
			CCTimer timer = new CCTimer();
			timer.initWithTarget(target,selector,  interval);
			element.timers.add(timer);
			timer.release();
		}
	}

	/**
	 * Passing two nulls is a quiet no-op. The scan runs from the end, and the method returns after
	 * the first matching timer.
	 */
	public void unscheduleSelector( String selector,NSObject target) {
	    // explicity handle nil arguments when removing an object
	    if( target == null && selector == null) return;
	    
	    assert(target != null) : "Target MUST not be nil";
	    assert(selector != null) : "Selector MUST not be NULL";
	    
	    for (int i = hashForSelectors.size()-1;i>=0; i--) {
	    	tHashSelectorEntry element = hashForSelectors.get(i);
			if( element.target == target ) {
				for(int j = element.timers.size() -1 ;j >= 0; j--) {
					CCTimer timer = element.timers.get(j);
					if(selector == timer.selector) {
						// If tick is running this very timer, it is retained and flagged so tick
						// can release it once the call returns.
						if(timer == element.currentTimer &&  !element.currentTimerSalvaged ) {
							element.currentTimer.retain();
							element.currentTimerSalvaged = true;
						}
						// Removing index j shifts later timers left, so timerIndex is decremented
						// when it is at or beyond j. For example, with [A,B,C,D] while C (index 2)
						// runs, removing B sets the index to 1, and tick's ++ moves to 2, which is
						// now D.
						element.timers.remove(j);//去掉这个元素
						//如果当前目标的定时器集合index大于这个timer的index
						//减去后被去掉的这个定时器
						if(element.timerIndex >= j)
						   element.timerIndex--; 
				
						// An empty target is removed at once, unless tick is iterating it; then
						// removal is deferred through currentTargetSalvaged.
						if(element.timers.size() == 0) {
					        if(currentTarget == element)
							    currentTargetSalvaged = true;
					    	else
				                this.removeHashElement(element);
							}	
							
							return;//能发现这里直接return了，因为一个target，一个selector，已经唯一找到
						}
				}
			}
		}
	}

	//按优先级升序插入列表，同优先级的插在已有条目之后
	public <T extends NSObject & CCProtocols.CCUpdateProtocol> ArrayList<tListEntry> priorityIn(ArrayList<tListEntry> list, T target, int priority, boolean paused ) {
		tListEntry listElement = new tListEntry();
		listElement.target = target;
	    listElement.priority = priority;
	    listElement.paused = paused;
	    listElement.impMethod = null;
	    listElement.prev = listElement.next = null;
	    
	    boolean found = false;
		if(null != list) {
			found = false;
			int n = list.size();
			for (int i = 0;i < n;i++) {
				tListEntry elem = list.get(i);
				if(priority < elem.priority) {
					found = true;
					list.add(i, listElement);
					break;
				}
			}
			if(!found)
				list.add(listElement);
			
		} else {
			list = new ArrayList<tListEntry>();
			list.add(listElement);
		}
		
		tHashUpdateEntry hashElement = new tHashUpdateEntry();
		hashElement.target = target.retain();
		hashElement.list = list;
		hashElement.entry = listElement;
		hashForUpdates.add(hashElement);
		
		return list;
	}
	
	/**
	 * Priority-0 entries are simply appended, so they run in scheduling order; their priority
	 * field keeps the default 0.
	 */
	public <T extends NSObject & CCProtocols.CCUpdateProtocol>ArrayList<tListEntry> appendIn(ArrayList<tListEntry> list, T target, boolean paused) {

		tListEntry listElement = new tListEntry();
		listElement.target = target;

		listElement.paused = paused;
		listElement.impMethod = null;

		list.add(listElement);

		tHashUpdateEntry hashElement = new tHashUpdateEntry();
		hashElement.target = target.retain();
		hashElement.list = list;
		hashElement.entry = listElement;
		hashForUpdates.add(hashElement);

		return list;
	}
	
	/** Schedules the 'update' selector for a given target with a given priority.
		The update selector will be called every frame.
		The lower the priority, the earlier it is called.
	*/
	public <T extends NSObject & CCProtocols.CCUpdateProtocol> void scheduleUpdateForTarget(T target, int priority, boolean paused) {
		// The sign of the priority picks the list. Only negative and positive lists are sorted, so
		// a lower priority runs earlier.
		if( priority == 0 ) 
			appendIn(updates0, target, paused);		
		else if( priority < 0 )
		   priorityIn(updatesNeg, target, priority, paused);	
		else
		   // priority > 0
			priorityIn(updatesPos, target, priority, paused);
	}

	/**
	 * Removes the first hash entry found for target from both its list and hashForUpdates; the
	 * release balances appendIn's retain.
	 */
	public void unscheduleUpdateForTarget(CCProtocols.CCUpdateProtocol target) {
		if(null == target)
			return;

		tHashUpdateEntry element = null;
		for (tHashUpdateEntry entry : hashForUpdates) {
			if (entry.target == target) {
				element = entry;
				break;
			}
		}

		if(null != element) {
			element.list.remove(element.entry);
			element.target.release();
			hashForUpdates.remove(element);
		}
	}

	/** unschedules all selectors and update selectors
	 */
	public void unscheduleAllSelectors() {		
		// Custom Selectors
		ArrayList<tHashSelectorEntry> selectorCopy = new ArrayList<tHashSelectorEntry>();
		// Iterates a copy because unscheduleAllSelectorsForTarget removes entries from
		// hashForSelectors.
		selectorCopy.addAll(hashForSelectors);
		for (int i = 0,n = selectorCopy.size();i < n;i++) {
			NSObject target = selectorCopy.get(i).target;
			this.unscheduleAllSelectorsForTarget(target);
		}

		//从右遍历所有的updates函数，因为只要不改变索引，那么最后一个总是右边最后一个
		for (int i = updates0.size()-1;i >= 0;i--) {
			tListEntry e = updates0.get(i);
		    this.unscheduleUpdateForTarget( e.target);
		}
		
		for (int i = updatesNeg.size()-1;i >= 0;i--) {
			tListEntry e = updatesNeg.get(i);
		    this.unscheduleUpdateForTarget( e.target);
		}
		
		for (int i = updatesPos.size()-1;i >= 0;i--) {
			tListEntry e = updatesPos.get(i);
		    this.unscheduleUpdateForTarget( e.target);
		}
	}

	/**
	 * Clears every timer of target, salvaging any timer tick is running, and removes or defers the
	 * entry the same way unscheduleSelector does. A target that implements CCUpdateProtocol also
	 * loses its update entry.
	 */
	public void unscheduleAllSelectorsForTarget(NSObject target) {
	    // explicit nil handling
	    if( target == null ) return;
	    
	    // Custom Selectors
	    tHashSelectorEntry element = null;
	    for(int i = 0,n = hashForSelectors.size();i < n;i++) {
	    	if( hashForSelectors.get(i).target == target ) {
	    		element = hashForSelectors.get(i);
	    		break;
	    	}
	    }
	    if(element != null){
		    // Runs only while currentTimer belongs to this target's timers, that is, while tick is
		    // inside one of them.
		    if(element.timers.contains(element.currentTimer) && !(element.currentTimerSalvaged)) {
			    element.currentTimer.retain();
			    element.currentTimerSalvaged = true;
		    }
		   
		    element.timers.clear();
		    
		    if(currentTarget == element ) {
			    currentTargetSalvaged = true;
		    } else {
			    this.removeHashElement(element);
		    }
	    }
	    
		if(target instanceof CCProtocols.CCUpdateProtocol){
			this.unscheduleUpdateForTarget((CCProtocols.CCUpdateProtocol)target);
		}
	}
	
	/** resumes a set of selectors for a given target.
	 * This is an internal method.
	 */
	public void resumeTarget(NSObject target) {
		assert(target != null) : "target must be non nil";
		
		tHashSelectorEntry element = null;
		for(int i = 0,n = hashForSelectors.size();i < n;i++) {
			if( hashForSelectors.get(i).target == target ) {
				element = hashForSelectors.get(i);
				break;
			}
		}
		if(element != null) {
			element.paused = false;
		}
		
		tHashUpdateEntry elementUpdate = null;
		for(int i = 0,n = hashForUpdates.size();i < n;i++) {
			if( hashForUpdates.get(i).target == target ) {
				elementUpdate = hashForUpdates.get(i);
				break;
			}
		}

		if(null != elementUpdate) {
			assert(elementUpdate.entry != null) : "resumeTarget: unknown error";
			elementUpdate.entry.paused = false;			
		}
	}

	/** pauses a set of selectors for a given target.
	 * This is an internal method.
	 */
	public void pauseTarget(NSObject target) {
		assert(target != null) : "target must be non nil";
		
		tHashSelectorEntry element = null;
		for(int i = 0,n = hashForSelectors.size();i < n;i++) {
			if( hashForSelectors.get(i).target == target ) {
				element = hashForSelectors.get(i);
				break;
			}
		}
		if(element != null) {
			element.paused = true;
		}
		
		tHashUpdateEntry elementUpdate = null;
		for(int i = 0,n = hashForUpdates.size();i < n;i++) {
			if( hashForUpdates.get(i).target == target ) {
				elementUpdate = hashForUpdates.get(i);
				break;
			}
		}
		if(elementUpdate != null) {
			assert(elementUpdate.entry != null) : "pauseTarget: unknown error";
			elementUpdate.entry.paused = true;
		}
	}


	/** 'update' the scheduler.
	 This method will be called from the 'mainLoop'. Don't call it manually.
	 */
	public void tick(float dt) {
		// Every callback gets the scaled dt; with timeScale 0.5, a 0.016 s frame is reported as
		// 0.008.
		if(this.timeScale_ != 1.0f)
			dt *= this.timeScale_;

		// updates with priority < 0
		for (int i = 0;i < updatesNeg.size();) {
			tListEntry entry = this.updatesNeg.get(i);
			if(false == entry.paused)
				entry.target.update(dt);
			// The index moves just past the entry's current position. If the update removed itself,
			// the next entry has shifted into i and is visited without skipping.
			int idx = updatesNeg.indexOf(entry);
			if (idx >= 0) {
				i = idx + 1;
			}
		}

		// updates with priority == 0优先级为0
		for (int i = 0; i < updates0.size();) {
			tListEntry entry = this.updates0.get(i);
			if (false == entry.paused)
				entry.target.update(dt);
			if (i < updates0.size() && updates0.get(i) == entry) {
				i++;
			}
		}

		// updates with priority > 0
		for (int i = 0; i < updatesPos.size();) {
			tListEntry entry = this.updatesPos.get(i);
			if (false == entry.paused)
				entry.target.update(dt);

			int idx = updatesPos.indexOf(entry);
			if (idx >= 0) {
				i = idx + 1;
			}
		}
		
		// The size is read on every pass because timers can remove whole targets during the loop.
		for(int i = 0;i < hashForSelectors.size();i++) {
			tHashSelectorEntry elt = this.hashForSelectors.get(i);

			// currentTarget tells unscheduling calls which entry tick holds. An entry emptied
			// meanwhile is removed only after its timers finish, and only if none were added back.
			currentTarget = elt;
			currentTargetSalvaged = false;

			if( !this.currentTarget.paused ) {
				//定时器用简单的下标来执行
				// The 'timers' array may change while inside this loop
				for(elt.timerIndex = 0; elt.timerIndex < elt.timers.size(); ++(elt.timerIndex)) {
					elt.currentTimer = elt.timers.get(elt.timerIndex);
					elt.currentTimerSalvaged = false;

					try {
						invokeArgs[0]=dt;
						// Calls CCTimer.update(dt) through reflection; every reflective failure is
						// rethrown as IllegalStateException.
						impMethod.invoke(elt.currentTimer, invokeArgs);
					} catch (IllegalArgumentException e) {
						throw new IllegalStateException(e);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					} catch (InvocationTargetException e) {
						throw new IllegalStateException(e);
					}
					//执行期间被移除的定时器在此释放
					if(elt.currentTimerSalvaged) {
						// Balances the retain taken when the running timer was unscheduled during
						// its own call.
						elt.currentTimer.release();
					}
					elt.currentTimer = null;
                }
            }

			// only delete currentTarget if no actions were scheduled during the cycle
			if( currentTargetSalvaged && currentTarget.timers.size() == 0 ) {
				this.removeHashElement(this.currentTarget);
				i--; // the next entry moved into slot i
			}
		}

		// Cleared so that unscheduling outside tick removes entries immediately.
		currentTarget = null;
	}
}
