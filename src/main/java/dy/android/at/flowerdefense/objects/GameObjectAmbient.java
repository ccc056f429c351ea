/*
 * A static map object such as a building, ruin or crater. initWithDictionary builds the sprite
 * from config and adds a hidden ruins child, collision circles, an optional crater and flag, and
 * looping smoke or light animations. isHit queues explosions and isDestroyed starts a destruction
 * countdown, and update spends both frame by frame. When the countdown reaches its replace
 * threshold, setDestroyed swaps the intact look for the ruins and removes the tagged animations
 * and the flag. initHitAnimationFramesWithName must run before isHit explosions fire, and
 * initDeathAnimationFramesWithName before the death phase of isDestroyed.
 */
package dy.android.at.flowerdefense.objects;

import android.os.Message;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.cocos2d.CCAction;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCActionManager;
import com.dy.android.cocos2d.CCAnimation;
import com.dy.android.cocos2d.CCLayer;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCScheduler;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;

import dy.android.at.flowerdefense.collision.CollisionManager;
import dy.android.at.flowerdefense.collision.CollisionObject;
import dy.android.at.flowerdefense.collision.CollisionObjectCircle;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.fx.AnimationFactory;
import dy.android.at.flowerdefense.fx.FxAnimation;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.savegame.Annotation;

import java.util.ArrayList;

/**
 * this class represent the static unit for the game map
 *
 * i.e. buildings, ruins, craters, trenches etc.
 */
public class GameObjectAmbient extends GameObject {

    /**
     * tag of the extra animation sprites, removed when the object gets destroyed
     */
    private static final int AMBIENT_ANIMATION_TAG = 2;

    /**
     * Parallel lists of running hit explosions: index i of hitSprite belongs to index i of
     * hitAnimation, and endSimpleAnimation removes both together.
     */
    private ArrayList<CCSprite> hitSprite;
    private ArrayList<CCAnimation> hitAnimation;

    /**
     * Explosions still to be spawned by update; set by isHit and counted down to zero.
     */
    private int explosionsLeft;
    private ArrayList<CCSpriteFrame> hitAnimationFrames;
    /**
     * Countdown to the next explosion, refilled by explosionsIntervalMaxTime each time one is
     * spawned.
     */
    private float explosionsIntervalTime;
    /**
     * Extra collision circles from the config entry; null when the entry has none, and
     * createExplosion may place explosions in them.
     */
    public CollisionObject additionalCollisionObj[];
    /**
     * Frame names that are saved: the intact sprite and the ruins shown after destruction.
     */
    @Annotation.Save
    protected String sprite, destroyed;
    /**
     * Vertical shift of the ruins child, -24 for the default crater graphic and 0 otherwise.
     */
    private float ruinsOffsetY;
    /**
     * True from isDestroyed until destructionTimer runs out.
     */
    private boolean isOnDestruct;
    /**
     * This and deathAnimationTimer are thresholds compared against destructionTimer, not
     * countdowns of their own.
     */
    private float replaceWithDestructionTimer;
    private float deathAnimationTimer;
    /**
     * The only destruction value that update counts down.
     */
    private float destructionTimer;
    /**
     * Child holding the ruins frame, hidden until setDestroyed shows it.
     */
    private GameObject destructionSprite;
    private boolean replacedWithDestructionSprite;
    private boolean deathAnimationPlayed;
    private CCSprite deathAnimationSprite;
    private CCAnimation deathAnimation;
    private ArrayList<CCSpriteFrame> deathAnimationFrames;
    private CCAnimation flagAnimation;
    private ArrayList<CCSpriteFrame> flagAnimationFrames;
    /**
     * Added to the background map, not to this node, so setDestroyed removes it separately.
     */
    private GameObjectAmbient flagAnimationSprite;
    private float explosionsIntervalMaxTime;
    private CCSprite repairSprite;
    private CCSprite extraAnimation;
    private ArrayList<CCSprite> extraAnimationList;
    private final String DEFAULT_RUINS_GFX;

    public GameObjectAmbient() {
        DEFAULT_RUINS_GFX = "objects_ardennes_crater_c_1.png";
    }

    /*
     * create a ambient object using a sprite from the map
     */
    public static GameObjectAmbient createWithSprite(CCSprite sprite, String data) {
        // Also used to wrap the flag sprite, with the flag name as its collision key.
        GameObjectAmbient s = new GameObjectAmbient();
        s.initWithSprite(sprite, data);
        return s;
    }

    /*
     * create a ambient object using a sprite from the map
     */
    public void initWithSprite(CCSprite sprite, String data) {
        // Copies texture, rect, position and anchor from the map sprite; data is only the key for
        // the collision lookup, not a frame name.
        initWithTexture(sprite.texture());
        setTextureRect(sprite.textureRect());
        setPosition(sprite.position);
        setAnchorPoint(sprite.anchorPoint());
        setCollisionBox(data);
    }

    /**
     * init ambient object
     */
    @Override
    public void initWithDictionary(NSDictionary dic, Level level, BackgroundMap map) {
        super.initWithDictionary(dic, level, map);
        sprite = dic.getStringValue("sprite");
        // The frame must be set here because contentSize is read below to place the ruins child
        // and the object.
        initWithSpriteFrameName(sprite);
        destroyed = dic.getStringValue("destroyed");
        ruinsOffsetY = 0;

        // A missing or empty destroyed frame falls back to the default crater graphic.
        if (destroyed == null || (destroyed != null && destroyed.equals(""))) {
            destroyed = DEFAULT_RUINS_GFX;
        }

        // The offset also applies when the config names the default crater explicitly.
        if (destroyed.equals(DEFAULT_RUINS_GFX)) {
            ruinsOffsetY = -24f;
        }

        destructionSprite = new GameObject();
        destructionSprite.initWithSpriteFrameName(destroyed);
        destructionSprite.setVisible(false);
        destructionSprite.setAnchorPoint(.5f, .5f);
        // Centres the ruins on this node; z 1 draws it above the intact sprite's other content.
        destructionSprite.setPosition(contentSize().width / 2, contentSize().height / 2 + ruinsOffsetY);

        addChild(destructionSprite, 1);

        // Example: with no width and height, x=100 and contentSize 64x48, the position becomes
        // 132,y+24; with a 64x32 tile and anchor .5,.5 it becomes x+32,y+16.
        float w = dic.getIntValue("width"), h = dic.getIntValue("height");
        float x = 0f, y = 0f;
        // objects without width and height are positioned by their content center, others by the map tile size
        if (w == 0 && h == 0) {
            x = dic.getFloatValue("x") + contentSize().width / 2;
            y = dic.getFloatValue("y") + contentSize().height / 2;
        } else {
            x = dic.getFloatValue("x") + (map.tileSize().width * anchorPoint().x);
            y = dic.getFloatValue("y") + (map.tileSize().height * anchorPoint().y);
        }
        setPosition(x, y);
        // Without this, update never runs, so hits and destruction would never advance.
        scheduleUpdate();

        // The sprite frame name is the collision key, so a frame without a config entry gets no
        // collision and no flag.
        setCollisionBox(sprite);
        CCLayer craterLayer = BackgroundMap.currentMap().craterLayer();
        // Intact ruins get a ground crater, e.g. "house_ruin.png" becomes "house_ruin_crater.png".
        // Its z order of 10000 minus y means lower objects draw in front, so y=300 gives 9700.
        if (sprite.contains("_ruin.png")) {
            String crater = sprite.replace("ruin", "ruin_crater");
            CCSprite craterSprite = CCSprite.spriteWithSpriteFrameName(crater);
            craterSprite.setPosition(position.x, position.y);
            craterLayer.addChild(craterSprite, (int) (10000f - position.y));
        }

        // Flags only appear on GameObjectFactory instances whose config gives a flag offset.
        if (objectData != null && objectData.flagOffset != null) {
            if (this instanceof GameObjectFactory) {
                flagAnimation = new CCAnimation();
                // Builds a rotated frame order from a random start so that flags are out of sync:
                // a start of 4 gives 4,5,0,1,2,3, which load frames _5 to _6 and then _1 to _4.
                int next = CGGeometry.rand.nextInt(6);
                int animation[] = new int[6];
                for (int i = 0; i < animation.length; i++) {
                    animation[i] = next;
                    ++next;
                    if (next > 5) {
                        next = 0;
                    }
                }
                initFlagAnimationFramesWithName(Level.sharedInstance().playerFraction.FLAG_NAME, animation);

                // 0.15 seconds per frame, looped forever by the repeat action below.
                flagAnimation = CCAnimation.animationWithFrames(CCAnimation.class, flagAnimationFrames, .15f);
                FxAnimation.CCAnimateEx animatex = (FxAnimation.CCAnimateEx) FxAnimation.CCAnimateEx.actionWithAnimation(
                        FxAnimation.CCAnimateEx.class, flagAnimation);

                CCAction.CCRepeatForever flagAction = (CCAction.CCRepeatForever) CCAction.CCRepeatForever
                        .actionWithAction(CCAction.CCRepeatForever.class, animatex);

                CCSprite flagSprite = CCSprite.spriteWithSpriteFrame(flagAnimationFrames.get(0));
                flagAnimationSprite = GameObjectAmbient.createWithSprite(flagSprite, Level.sharedInstance().playerFraction.FLAG_NAME);
                flagAnimationSprite.setPosition(position.x + objectData.flagOffset.x, position.y
                        + objectData.flagOffset.y);
                flagAnimationSprite.setZOrderOffset(-32);
                flagAnimationSprite.runAction(flagAction);
                flagAnimationSprite.setAnchorPoint(.5f, .5f);
                // Same depth rule as the crater, so the flag sorts with the map objects by its own
                // y.
                int zOrder = (int) (10000f - flagAnimationSprite.position.y);
                BackgroundMap.currentMap().addChild(flagAnimationSprite, zOrder);
                BackgroundMap.currentMap().updateSector(flagAnimationSprite);
            }
        }


        /*
         * building animations
         */
        if (sprite.equals("building_tent_0.png")) {
            // An anchor of 0,0 lays the overlay exactly over this node's content.
            extraAnimation = CCSprite.spriteWithSpriteFrameName("building_tent_1.png");
            extraAnimation.setAnchorPoint(0, 0);
            extraAnimation.setTag(AMBIENT_ANIMATION_TAG);
            addChild(extraAnimation);
            extraAnimation.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                    AnimationFactory.createAnimationAction("tentSmoke")));
        }

        if (sprite.equals("building_factory_0.png")) {
            extraAnimation = CCSprite.spriteWithSpriteFrameName("building_factory_1.png");
            extraAnimation.setAnchorPoint(0, 0);
            extraAnimation.setTag(AMBIENT_ANIMATION_TAG);
            addChild(extraAnimation);

            // window lights
            startFactoryLightAnimation(extraAnimation);

            // The field is reused, so it only holds the last overlay; the earlier one is still
            // reachable by its tag.
            extraAnimation = CCSprite.spriteWithSpriteFrameName("building_factory_smoke_1.png");
            extraAnimation.setAnchorPoint(0, 0);
            extraAnimation.setTag(AMBIENT_ANIMATION_TAG);
            addChild(extraAnimation);
            extraAnimation.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                    AnimationFactory.createAnimationAction("factorySmoke")));
        }

        // The manor gets two smoke plumes, offset horizontally and vertically, each with its own
        // animation.
        if (sprite.equals("building_manor.png")) {
            extraAnimation = CCSprite.spriteWithSpriteFrameName("building_manor_smoke_1.png");
            extraAnimation.setAnchorPoint(.5f, 0);
            extraAnimation.setPosition(contentSize().width / 2 - 2, 0);
            extraAnimation.setTag(AMBIENT_ANIMATION_TAG);
            addChild(extraAnimation);

            extraAnimation.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                    AnimationFactory.createAnimationAction("manorSmoke1")));

            extraAnimation = CCSprite.spriteWithSpriteFrameName("building_manor_smoke_1.png");
            extraAnimation.setAnchorPoint(.5f, 0);
            extraAnimation.setTag(AMBIENT_ANIMATION_TAG);
            extraAnimation.setPosition(contentSize().width / 2, -10);
            addChild(extraAnimation);

            extraAnimation.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                    AnimationFactory.createAnimationAction("manorSmoke2")));
        }

        if (sprite.equals("building_barn-house.png")) {
            extraAnimation = CCSprite.spriteWithSpriteFrameName("building_barn-house_smoke_1.png");
            extraAnimation.setAnchorPoint(.5f, 0);
            extraAnimation.setPosition(contentSize().width / 2 - 2, 0);
            extraAnimation.setTag(AMBIENT_ANIMATION_TAG);
            addChild(extraAnimation);

            extraAnimation.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                    AnimationFactory.createAnimationAction("barnhouseSmoke")));
        }
    }

    public void setCollisionBox(String data) {
        // Replaces objectData; when the key has no entry, objectData becomes null and no collision
        // object is registered.
        objectData = GameConfig.MapConfig.objectsCollisionData.get(data);
        if (objectData != null) {
            // The main circle uses only the unit radius, while additional circles also receive a
            // map radius.
            collisionObj = CollisionObjectCircle.createWithRadius(this, objectData.collissionData.radiusOnUnits);
            collisionObj.setOffset(objectData.collissionData.offsetX, objectData.collissionData.offsetY);
            CollisionManager.sharedInstance().addObject(collisionObj);

            if (objectData.additionalCollisionData != null) {
                additionalCollisionObj = new CollisionObject[objectData.additionalCollisionData.length];
                for (int i = 0; i < objectData.additionalCollisionData.length; i++) {
                    additionalCollisionObj[i] = CollisionObjectCircle.createWithRadius(this,
                            objectData.additionalCollisionData[i].radiusOnUnits, objectData.additionalCollisionData[i].radiusOnMap);
                    additionalCollisionObj[i].setOffset(objectData.additionalCollisionData[i].offsetX,
                            objectData.additionalCollisionData[i].offsetY);
                    CollisionManager.sharedInstance().addObject(additionalCollisionObj[i]);
                }
            }
        }
    }

    /**
     * set hit animation
     *
     * @param fileName
     * @param framesX
     */
    public void initHitAnimationFramesWithName(String fileName, int[] framesX) {
        // Frame names are fileName_(x+1).png, so "hit" with {0,1,2} loads hit_1.png, hit_2.png and
        // hit_3.png.
        hitAnimationFrames = new ArrayList<CCSpriteFrame>();
        for (int i = 0; i < (framesX.length); i++) {
            int x = framesX[i];
            CCSpriteFrame frm = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(fileName + "_" + (x + 1) + ".png");
            hitAnimationFrames.add(frm);
        }

        // initialize the lists of running hit animations
        hitSprite = new ArrayList<CCSprite>();
        hitAnimation = new ArrayList<CCAnimation>();
    }

    /**
     * set death animation
     *
     * @param fileName
     * @param framesX
     */
    public void initDeathAnimationFramesWithName(String fileName, int[] framesX) {
        // Same naming rule as the hit frames; update reads the first frame when the death
        // animation starts.
        deathAnimationFrames = new ArrayList<CCSpriteFrame>();
        for (int i = 0; i < (framesX.length); i++) {
            int x = framesX[i];
            CCSpriteFrame frm = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(fileName + "_" + (x + 1) + ".png");
            deathAnimationFrames.add(frm);
        }
    }

    /**
     * set flag animation
     *
     * @param fileName
     * @param framesX
     */
    public void initFlagAnimationFramesWithName(String fileName, int[] framesX) {
        // Same naming rule; initWithDictionary passes the rotated order for the flag.
        flagAnimationFrames = new ArrayList<CCSpriteFrame>();
        for (int i = 0; i < (framesX.length); i++) {
            int x = framesX[i];
            CCSpriteFrame frm = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(fileName + "_" + (x + 1) + ".png");
            flagAnimationFrames.add(frm);
        }
    }

    public void isHit(int explosions, float explosionsTime) {
        // Restarts any pending burst; with the interval at 0 the first explosion spawns on the
        // next update.
        explosionsLeft = explosions;
        explosionsIntervalMaxTime = explosionsTime;
        explosionsIntervalTime = 0f;
    }

    /**
     * Times are seconds of countdown. With ptime 2, death 1.5 and replace 1, the death animation
     * starts after 0.5 s, the ruins appear after 1 s and the countdown ends after 2 s.
     */
    public void isDestroyed(float ptime, float deathAnimationTime, float replaceWithDestructionTimer) {
        deathAnimationPlayed = false;
        replacedWithDestructionSprite = false;
        deathAnimationTimer = deathAnimationTime;
        this.replaceWithDestructionTimer = replaceWithDestructionTimer;
        isOnDestruct = true;
        destructionTimer = ptime;
    }

    public void createExplosion() {
        CCSprite hSprite = new CCSprite();
        CCAnimation hAnimation = new CCAnimation();

        // Needs initHitAnimationFramesWithName to have run, since frame 0 and the hitSprite list
        // come from it.
        hSprite.initWithSpriteFrame(hitAnimationFrames.get(0));

        hitSprite.add(hSprite);
        hitAnimation.add(hAnimation);

        addChild(hSprite, 1);

        // pick the main or one of the additional collision circles to place the explosion in
        int roll, maxroll = 1;
        if (additionalCollisionObj != null) {
            maxroll += additionalCollisionObj.length;
        }
        CollisionObject co = collisionObj;
        if ((roll = CGGeometry.rand.nextInt(maxroll)) > 0) {
            co = additionalCollisionObj[roll - 1];
        }

        // Starts from the content centre plus the chosen circle's offset.
        float tmpx = contentSize().width * .5f + co.offsetX();
        float tmpy = contentSize().height * .5f + co.offsetY();

        if (co instanceof CollisionObjectCircle) {
            CollisionObjectCircle coc = (CollisionObjectCircle) co;
            // Each axis gets an independent offset below the radius, signed ±1 by nextInt(2)*2-1,
            // so points fall within a square around the circle centre.
            tmpx += CGGeometry.rand.nextFloat() * coc.radius() * ((CGGeometry.rand.nextInt(2) * 2) - 1);
            tmpy += CGGeometry.rand.nextFloat() * coc.radius() * ((CGGeometry.rand.nextInt(2) * 2) - 1);
        }

        startSimpleAnimation(hSprite, hAnimation, tmpx, tmpy, .1f, hitAnimationFrames);
    }

    public void startSimpleAnimation(CCSprite animSprite, CCAnimation animation,
                                     float positionx, float positiony, float delay, ArrayList<CCSpriteFrame> animationFrames) {

        // The animation passed in is replaced here, so the caller's CCAnimation object is not the
        // one that gets played.
        animation = CCAnimation.animationWithFrames(CCAnimation.class, animationFrames);
        animation.setDelay(delay);
        FxAnimation.CCAnimateEx animate = (FxAnimation.CCAnimateEx) FxAnimation.CCAnimateEx.actionWithAnimation(
                FxAnimation.CCAnimateEx.class, animation);
        // Plays once, then the sequence calls endSimpleAnimation with this sprite as its node.
        CCActionInterval.CCRepeat repeat = (CCActionInterval.CCRepeat) CCActionInterval.CCRepeat.actionWithAction(
                CCActionInterval.CCRepeat.class, animate, 1);

        CCActionInstant finish = CCActionInstant.CCCallFuncN.actionWithTarget(
                CCActionInstant.CCCallFuncN.class, this, "endSimpleAnimation");
        CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(repeat, finish, null);

        animSprite.setPosition(positionx, positiony);
        animSprite.setVisible(true);
        animSprite.runAction(seq);
    }

    /**
     * method used as callback with type CCCallFuncN
     * when running
     *
     * @param node the node to work on.
     */
    public void endSimpleAnimation(CCNode node) {
        // Serves both hit and death sprites; the death sprite is not in hitSprite, so indexOf
        // returns -1 and the lists stay untouched.
        node.removeFromParentAndCleanup(true);

        int index = hitSprite.indexOf(node);
        if (index >= 0) {
            hitSprite.remove(index);
            hitAnimation.remove(index);
        }
    }

    @Override
    public void update(float delta) {

        if (explosionsLeft > 0) {
            explosionsIntervalTime -= delta;

            // Catches up when a frame is longer than the interval. With interval 0.2, delta 0.5
            // and 5 left, the timer goes -0.5, -0.3, -0.1, 0.1, so 3 explosions spawn and 2
            // remain.
            while (explosionsIntervalTime <= 0f && explosionsLeft > 0) {
                explosionsIntervalTime += explosionsIntervalMaxTime;
                explosionsLeft--;
                createExplosion();
            }
        }

        if (isOnDestruct) {
            destructionTimer -= delta;
            // When the countdown ends, the ruins are applied here unless the replace threshold
            // already applied them.
            if (destructionTimer <= 0f) {
                isOnDestruct = false;
                if (!replacedWithDestructionSprite) {
                    setDestroyed();
                }
            } else {
                // Crossing the death threshold starts the death animation exactly once.
                if (destructionTimer <= deathAnimationTimer && !deathAnimationPlayed) {
                    deathAnimationPlayed = true;

                    deathAnimationSprite = new CCSprite();
                    deathAnimationSprite.initWithSpriteFrame(deathAnimationFrames.get(0));
                    deathAnimationSprite.setScale(1f);
                    deathAnimationSprite.setPosition(0, 30f);
                    addChild(deathAnimationSprite, 2);
                    deathAnimation = new CCAnimation();
                    startSimpleAnimation(deathAnimationSprite, deathAnimation, contentSize().width * .5f,
                            contentSize().height * .5f, .1f, deathAnimationFrames);
                }

                // The replacedWithDestructionSprite flag, set inside setDestroyed, stops this from
                // repeating on later frames.
                if (destructionTimer <= replaceWithDestructionTimer && !replacedWithDestructionSprite) {
                    setDestroyed();
                }
            }
        }

    }

    public void destroy() {
    }

    @Override
    protected void setDestroyed() {
        // The superclass state is updated first, then the ambient visuals are swapped.
        super.setDestroyed();
        CCNode node;

        // getChildByTag returns one match at a time, so the loop runs until no tagged overlay
        // remains.
        while ((node = getChildByTag(AMBIENT_ANIMATION_TAG)) != null) {
            node.removeFromParentAndCleanup(true);
        }

        destructionSprite.setVisible(true);
        // Makes the intact sprite transparent while the ruins child is made visible.
        setOpacity(0);

        CCLayer craterLayer = BackgroundMap.currentMap().craterLayer();
        // Adds a crater for the ruins frame; a name without "ruin" is left unchanged by replace,
        // so that same frame is used as the crater.
        String crater = destroyed.replace("ruin", "ruin_crater");
        CCSprite craterSprite = CCSprite.spriteWithSpriteFrameName(crater);
        craterSprite.setPosition(position.x, position.y);
        craterLayer.addChild(craterSprite, (int) (10000f - position.y));

        // The flag lives on the map and may have its own collision circle, so both are removed
        // here and the reference is cleared.
        if (flagAnimationSprite != null) {
            flagAnimationSprite.removeFromParentAndCleanup(true);
            if (flagAnimationSprite.collisionObj != null) {
                CollisionManager.sharedInstance().removeObject(flagAnimationSprite.collisionObj);
            }
            flagAnimationSprite = null;
        }

        replacedWithDestructionSprite = true;
    }

    /**
     * start random light animation with delay on factory windows
     *
     * @param node
     */
    public void startFactoryLightAnimation(CCNode node) {

        // Plays the light animation 0 to 3 times, then waits 2 to 4 seconds before the callback
        // starts a new random cycle on the same node.
        int rndRepeat = CGGeometry.rand.nextInt(4);
        int rndDelay = CGGeometry.rand.nextInt(3) + 2;

        CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(
                CCActionInterval.CCRepeat.actionWithAction(CCActionInterval.CCRepeat.class,
                        CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
                                AnimationFactory.createAnimation("factoryLight"), false), rndRepeat),
                CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, rndDelay),
                CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, "startFactoryLightAnimation"));
        node.runAction(seq);
    }

    @Override
    public void handleEvent(Message msg) {
        switch (msg.what) {

            case GameEvent.EVENT_PAUSE_GAME: {
                // pause the animations of the child sprites
                for (CCNode child : children()) {
                    // Overlays are paused on both the scheduler and the action manager; children
                    // that are not sprites, and the flag on the map, are not covered here.
                    if (child != null && child instanceof CCSprite) {
                        CCScheduler.sharedScheduler().pauseTarget(child);
                        CCActionManager.sharedManager().pauseTarget(child);
                    }
                }
                super.handleEvent(msg);
            }
            break;
            // Mirrors the pause case so the same child sprites resume before the superclass
            // handles the event.
            case GameEvent.EVENT_RESUME_GAME: {
                // resume the animations of the child sprites
                for (CCNode child : children()) {
                    if (child != null && child instanceof CCSprite) {
                        CCScheduler.sharedScheduler().resumeTarget(child);
                        CCActionManager.sharedManager().resumeTarget(child);
                    }
                }
                super.handleEvent(msg);
            }
            break;
            default:
                super.handleEvent(msg);
        }
    }
}
