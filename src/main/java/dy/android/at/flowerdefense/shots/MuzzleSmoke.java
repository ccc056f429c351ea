/*
 * Shows a short smoke puff at a shot's start point. The constructor loads five numbered frames and
 * plays them once, then hands the sprite to the owning ShotManager's endSimpleAnimation. The shot
 * and manager must be stored before the frames are built, because the animation reads the shot's
 * start coordinates and targets the manager.
 */
package dy.android.at.flowerdefense.shots;

import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCAnimation;
import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;

import dy.android.at.flowerdefense.fx.FxAnimation;
import dy.android.at.flowerdefense.objects.GameObject;

import java.util.ArrayList;

public class MuzzleSmoke extends GameObject{
	
	public Shot parentShot;
	public ShotManager parentManager;
	public CCAnimation muzzleSmokeAnimation;
	public ArrayList<CCSpriteFrame> muzzleSmokeFrames;
	
	public MuzzleSmoke(Shot s,ShotManager m)
	{
		super();
		
		parentShot = s;
		parentManager = m;
		initMuzzleSmokeAnimationFramesWithName("sfx_muzzlesmoke", new int[]{0,1,2,3,4});
		
		forceReorder = true;
		canChangePosition = true;
		scheduleUpdate();
	}

	/**
	 * Each entry x in framesX loads the cached frame named fileName_(x+1).png, so {0,1,2,3,4}
	 * yields sfx_muzzlesmoke_1.png through sfx_muzzlesmoke_5.png; the sprite itself starts on the
	 * first of these frames.
	 */
	public void initMuzzleSmokeAnimationFramesWithName(String fileName, int[] framesX)
	{
		muzzleSmokeFrames = new ArrayList<CCSpriteFrame>(); 
		
		for (int e=0; e<framesX.length; e++)
		{
			CCSpriteFrame frm;
			int x = framesX[e];
			frm = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(fileName + "_" + (x+1) + ".png");
			muzzleSmokeFrames.add(frm);
		}
		
		initWithSpriteFrame(muzzleSmokeFrames.get(0));
		
		CCAnimation a;
		CCActionInstant ac;
		CCActionInterval.CCSequence se;
		CCActionInterval.CCRepeat cr;
		
		// Five frames at 0.1 s each play for about half a second before the manager callback
		// receives this node.
		float delay = 0.1f;
		
		a = CCAnimation.animationWithFrames(CCAnimation.class, muzzleSmokeFrames);
		a.setDelay(delay);
		FxAnimation.CCAnimateEx ex = FxAnimation.CCAnimateEx.actionWithAnimation(FxAnimation.CCAnimateEx.class, a);
		cr = CCActionInterval.CCRepeat.actionWithAction(CCActionInterval.CCRepeat.class, ex, 1);
		
		ac = CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, parentManager, "endSimpleAnimation");
		
		se = CCActionInterval.CCSequence.actions(cr, ac, null);
		
		setPosition(parentShot.shotStartX, parentShot.shotStartY);
		setVisible(true);
		runAction(se);
	}
	

	@Override
	public void update(float dt)
	{
		super.update(dt);
	}
	
}
