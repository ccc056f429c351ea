package dy.android.at.flowerdefense.scenes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Paint.Align;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dy.android.Configuration;
import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;
import com.dy.android.cocos2d.CCAction;
import com.dy.android.cocos2d.CCAction.CCRepeatForever;
import com.dy.android.cocos2d.CCActionEase.CCEaseBounceOut;
import com.dy.android.cocos2d.CCActionEase.CCEaseElasticOut;
import com.dy.android.cocos2d.CCActionEase.CCEaseExponentialOut;
import com.dy.android.cocos2d.CCActionEase.CCEaseSineIn;
import com.dy.android.cocos2d.CCActionEase.CCEaseSineOut;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInstant.CCCallFunc;
import com.dy.android.cocos2d.CCActionInstant.CCCallFuncN;
import com.dy.android.cocos2d.CCActionInstant.CCHide;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCActionInterval.CCAnimate;
import com.dy.android.cocos2d.CCActionInterval.CCDelayTime;
import com.dy.android.cocos2d.CCActionInterval.CCFadeTo;
import com.dy.android.cocos2d.CCActionInterval.CCMoveBy;
import com.dy.android.cocos2d.CCActionInterval.CCMoveTo;
import com.dy.android.cocos2d.CCActionInterval.CCRotateTo;
import com.dy.android.cocos2d.CCActionInterval.CCScaleTo;
import com.dy.android.cocos2d.CCActionInterval.CCSequence;
import com.dy.android.cocos2d.CCActionManager;
import com.dy.android.cocos2d.CCAnimation;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCLayer;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;
import com.dy.android.cocos2d.CCTextureCache;
import com.dy.android.cocos2d.CCTransition;
import com.dy.android.cocos2d.CCTypes.ccColor3B;
import com.dy.android.cocos2d.CCTypes.ccColor4B;
import com.dy.android.cocos2d.extensions.CCMenuAdvanced;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.dy.android.cocos2d.support.CGPointExtension;

import df.util.enjoysrc.flowerdefense.EnjoyitFlowerdefensePro;

import dy.android.at.flowerdefense.Main;
import dy.android.at.flowerdefense.MainActivity;
import dy.android.at.flowerdefense.achievements.Achievement;
import dy.android.at.flowerdefense.achievements.AchievementManager;
import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.cocos2dextensions.MenuAdvanced;
import dy.android.at.flowerdefense.cocos2dextensions.MenuButtonScale;
import dy.android.at.flowerdefense.cocos2dextensions.OpacityGroup;
import dy.android.at.flowerdefense.config.FactionBlue;
import dy.android.at.flowerdefense.config.FactionRed;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.fdsound.SoundAction.CCSoundStart;
import dy.android.at.flowerdefense.hud.Popup;
import dy.android.at.flowerdefense.menu.AbstractMenuScene;
import dy.android.at.flowerdefense.menu.WidgetCarousel;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.savegame.UserProfile;

import java.util.ArrayList;

/**
 * Renders the FD main menu screen
 *
 */
public class MainMenu extends AbstractMenuScene implements
    GameEventReceiver {

  /**
   * Factor handed to every MenuButtonScale through setScaleValue; the intro separately grows those
   * same buttons from scale 0 to 1.
   */
  public static final float BUTTON_SCALE_VALUE = 1.15f;
  /**
   * Duration in seconds of the intro pole slide and of the helmet's first swing; the helmet's
   * second swing takes MOVE_TIME / 1.4, about 0.25 s.
   */
  public static final float MOVE_TIME = 0.35f;
  public static final float MOVE_TIME_POLE_DELAY = 0.15f;
  /**
   * With an intro pending, trenchLayer starts the pigeon pole 125 points left and the helmet pole
   * 125 points right of their resting places, so they begin partly off screen.
   */
  public static final int POLE_MOVE_VALUE = 125;
  public static final int TOP_PROFILE_TAG = 999;
  /**
   * In the eye lists index 1 is the three-frame animation; startEyeAnimation draws nextInt(6 + 2),
   * giving 0..7, and folds 6 and 7 onto this index, so it is picked 3 times in 8 while each other
   * index gets 1 in 8.
   */
  private static final int BUNKER_EYES_BLINKING_INDEX = 1;
  /**
   * startPigeonAnimation draws nextInt(5 + 4 - 3) + 3, giving 3..8; values 5..8 fold onto this
   * index, so index 3 is picked 4 times in 6 and the guru index 4 twice in 6.
   */
  private static final int PIGEON_BLINKING_INDEX = 3;
  /**
   * Index of the five-frame, 0.05 s-per-frame pigeon animation, about 0.25 s long, used by the
   * intro, by startPigeonGreeter and by onPigeonClicked.
   */
  private static final int PIGEON_GREETING_INDEX = 1;
  /**
   * Index of the ten-frame pigeon animation; whenever startPigeonAnimation picks it, one of two
   * pigeon sounds is started at random.
   */
  private static final int PIGEON_GURU_INDEX = 4;
  /**
   * Extra outcomes added to the random range of startEyeAnimation that all land on
   * BUNKER_EYES_BLINKING_INDEX, weighting the draw towards that animation.
   */
  private static final int BUNKER_EYES_EXTRA_BLINKING_COUNT = 2;
  private static final int PIGEON_EXTRA_BLINKING_COUNT = 4;
  /**
   * Compared with nextInt(100) using <=, so 86 of the 100 possible values pass and the pigeon
   * plays an animation instead of a plain pause.
   */
  private static final int PIGEON_ANIMATION_CHANCE = 85;
  /**
   * Explosion scale is EXPLOSION_MIN_SCALE + 0.5 * r for r in [0, 1), so scales fall in [0.7,
   * 1.2); r = 0.4 gives 0.9, the smallest that can swing the helmet.
   */
  private static final float EXPLOSION_MAX_SCALE = 1.2f;
  private static final float EXPLOSION_MIN_SCALE = 0.7f;
  /**
   * Tested against nextInt(100): values below 60 spawn an explosion on that tick, and values below
   * 30 put it on the right-hand side of the screen.
   */
  private static final int EXPLOSION_SPAWN_CHANCE = 60;
  /**
   * Interval in seconds at which onEnter schedules spawnExplosions.
   */
  private static final float EXPLOSION_SPAWN_DELAY = 1.0f;
  /**
   * Height of the band, measured down from the scene top, in which explosions are placed: y =
   * height - r * 140.
   */
  private static final int EXPLOSION_SPAWN_OFFSET_Y = 140;
  /**
   * Exclusive bound for the follow-up draw nextInt(4), so each scheduled explosion adds 0 to 3
   * delayed extra ones.
   */
  private static final int EXPLOSION_RESPAWN_COUNT = 4;
  private static final int BUNKER_EYES_MUTUAL_INDEX = 2;
  /**
   * Percentage chance that drawing BUNKER_EYES_MUTUAL_INDEX also makes the other eye play the same
   * animation; combined with the 1 in 8 draw that is 3.75 % per eye cycle.
   */
  private static final int BUNKER_EYES_MUTUAL_CHANCE = 30;
  /**
   * Interval in seconds at which onEnter schedules spawnTroops.
   */
  private static final float TROOP_SPAWN_DELAY = 2.5f;
  /**
   * spawnTroops draws nextInt(100): 0..44 spawns a back troop, 45..84 a front troop and 85..99
   * nothing, so 45 %, 40 % and 15 %.
   */
  private static final int TROOP_SPAWN_CHANCE_FRONT = 40;
  private static final int TROOP_SPAWN_CHANCE_BACK = 45;
  /**
   * Tilt in degrees of a front troop; it walks tilted by the negative angle on the first half of
   * its route and by the positive one on the second, matching the two hill slopes.
   */
  private static final float TROOP_FRONT_ANGLE = 8.4f;
  private static final float TROOP_BACK_ANGLE = 7.3f;
  /**
   * Greatest distance from helmetWorldPos at which a large explosion still swings the helmet.
   */
  private static final int HELMET_EXPLOSION_DISTANCE = 250;
  /**
   * Width of the central strip kept free of explosions; left explosions get x in [0, (w - 190) /
   * 2) and right ones are shifted by (w + 190) / 2, e.g. w = 960 gives [0, 385) and [575, 960).
   */
  private static final int EXPLOSION_CENTER_AREA_X = 190;
  /**
   * Height a front troop passes at the centre of its route, lower than its start height so the
   * path follows the hill crest.
   */
  private static final int TROOP_FRONT_CENTER_OFFSET_Y = 50;
  private static final int TROOP_BACK_CENTER_OFFSET_Y = 90;
  /**
   * The same values are also written as the literals 1004 and 1003 in the getChildByTag lookups
   * below, so changing these constants alone would break those lookups.
   */
  private static final int TAG_DELETE_BUTTON = 1004;
  private static final int TAG_EDIT_BUTTON = 1003;
  /**
   * Total seconds a front troop takes to cross; each half of the route gets half of it, 13 s.
   */
  private static final float TROOP_FRONT_MOVEMENT_TIME = 26;
  private static final float TROOP_BACK_MOVEMENT_TIME = 30;
  /**
   * Start and end height of a back troop inside its hill sprite; it rises to
   * TROOP_BACK_CENTER_OFFSET_Y at mid route.
   */
  private static final int TROOP_BACK_START_OFFSET_Y = 50;
  private static final int TROOP_FRONT_START_OFFSET_Y = 88;

  /**
   * Tag of the help overlay layer; the key handlers test for a child with this tag to know whether
   * the help screen is open.
   */
  public static final int kTagHelpScreen = 5;
  /**
   * Tags let onEnter, startIntro and spawnExplosions find the bunker and helmet sprites again
   * inside their parent nodes.
   */
  public static final int kTagBunker = 4;
  public static final int kTagHelmet = 3;
  /**
   * Values stored in socialButtonTarget to record which social feature the pigeon-pole button was
   * built for.
   */
  private static final int SOCIAL_BUTTON_TWITTER = 1;
  private static final int SOCIAL_BUTTON_FACEBOOK = 0;
  /**
   * Eye tags also select the animation list in startEyeAnimation and find the opposite eye for the
   * shared animation.
   */
  public static final int kTagRightEye = 2;
  public static final int kTagLeftEye = 1;
  /**
   * Tags of the name, star and coin labels inside each profile slot; updateContent removes
   * children by these tags before adding fresh labels.
   */
  private static final int TAG_PROFILE_NAME = 1000;
  private static final int TAG_PROFILE_STARS = 1001;
  private static final int TAG_PROFILE_COINS = 1002;
  /**
   * Tag of the name label on the main profile button; the code uses the literal 1009, and
   * updateProfileButton swaps the label by it.
   */
  private static final int TAG_BUTTON_PROFILE_NAME = 1009;
  /**
   * Static so it outlives this scene object: true until startIntro runs, after which any newly
   * built main menu starts at full scale and skips the intro.
   */
  private static boolean hasIntro = true;
  /**
   * True while the three profile slots are shown; it changes what the back key and the d-pad do
   * and gates onProfileSelected.
   */
  private boolean isInProfileMode;

  /**
   * Set by lockDuringTransition and cleared by unlockAfterTransition; while set, play, slot
   * selection, delete and the back key in profile mode are ignored.
   */
  private boolean lockedDuringTransition;

  private CCNode skyNode;
  private CCNode cloudNode;
  private CCNode hillBackNode;
  private CCNode hillFrontNode;
  private CCNode bunkerNode;
  /**
   * World position of the helmet captured once in init; spawnExplosions measures explosion
   * distance against it instead of asking the helmet each time.
   */
  private CGGeometry.CGPoint helmetWorldPos;
  private CCNode trenchNode;
  /** references the menu-object inside trenchNode */
  private CCNode trench;
  private CCNode menuNode;
  private CCNode pigeonPole;
  private CCNode pigeon;
  private MenuAdvanced menuPigeonPole;
  private CCNode helmetPole;
  private MenuAdvanced menuHelmetPole;
  private MenuAdvanced menuProfileButton;
  private MenuAdvanced menuPlay;
  private MenuButtonScale menuButtonSettings;
  private MenuButtonScale menuButtonHelp;

  private MenuButtonScale menuButtonAchievements;

  private MenuButtonScale menuButtonProfileBack;
  private CCNode explosionNode;
  private CCNode menuLogo;
  private MenuButtonScale menuButtonHelpBack;
  private MenuButtonScale playButton;
  private MenuAdvanced menuBuyButton;

  private boolean xPeriaEnabled;

  /**
   * Menu and item currently highlighted for key navigation; both stay null while key navigation is
   * off.
   */
  private MenuAdvanced activeMenu;
  private CCMenuItem activeItem;

  /**
   * Non-null only while the help overlay is open; clearHelpScreen resets it.
   */
  private CCLayer.CCLayerColor helpScreenBackground;

  private WidgetCarousel helpScreenCarousel;

  /**
   * Animation lists filled once per init; the indices used by startEyeAnimation,
   * startPigeonAnimation and the constants above depend on the order entries are added.
   */
  private ArrayList<CCAnimation> bunkerEyeAnimationsLeft = new ArrayList<CCAnimation>();
  private ArrayList<CCAnimation> bunkerEyeAnimationsRight = new ArrayList<CCAnimation>();
  private ArrayList<CCAnimation> troopAnimationsFront = new ArrayList<CCAnimation>();
  private ArrayList<CCAnimation> troopAnimationsBack = new ArrayList<CCAnimation>();
  private ArrayList<CCAnimation> menuExplosions = new ArrayList<CCAnimation>();
  private ArrayList<CCAnimation> pigeonAnimations = new ArrayList<CCAnimation>();
  private CCMenuItem.CCMenuItemSprite pigeonButton;
  /**
   * Per-slot menus indexed 0..2; ccKeyDown walks these as three columns (name, edit, delete) when
   * moving focus in profile mode.
   */
  private MenuAdvanced[] profileNameMenu = new MenuAdvanced[3];
  private MenuAdvanced[] profileEditMenu = new MenuAdvanced[3];
  private MenuAdvanced[] profileDeleteMenu = new MenuAdvanced[3];
  /**
   * The three slot sprites attached to the trench; slot 0 lies under the main profile button and
   * is hidden outside profile mode, while slots 1 and 2 stay at opacity 0 then.
   */
  private CCSprite[] profileNodes;
  private String[] profiles;
  /**
   * profileNames[i] is null for an empty slot; that null is what enables or disables the slot's
   * edit and delete menus and what makes onProfileSelected ask for a new name.
   */
  private String[] profileNames = new String[3];
  private int[] profileStars = new int[3];
  private int[] profileCoins = new int[3];
  private boolean[] profileExists = new boolean[3];
  private int socialButtonTarget;
  private boolean hasFacebook;
  private boolean hasTwitter;
  private CCMenuItem.CCMenuItemSprite profileButton;
  private MenuButtonScale menuButtonFacebook;

  /**
   * Slot index the d-pad currently works on in profile mode, and also the slot onProfileDelete
   * hands over to confirmDelete.
   */
  private int profileMenuIndex;

  @Override
  public void init() {
    // The base scene set-up runs first, before any layers or profiles are built here.
    super.init();
    AchievementManager.sharedInstance().init();
    // getProfileMenuOrder(slot) returns an index into this array, or a negative value when the
    // slot has no profile.
    profiles = UserProfile.allProfiles();
    // Select the profile shown in menu slot 0 so that currentProfile() below refers to it; with no
    // profile in that slot an empty name is selected.
    if (UserProfile.getProfileMenuOrder(0) >= 0) {
      UserProfile.selectProfile(profiles[UserProfile.getProfileMenuOrder(0)]);
    } else {
      UserProfile.selectProfile("");
    }
    if (UserProfile.profileAdRemoved) {
      MainActivity.instance.removeAd();
    }
    Main.getInstance().updateRateMeVisibility(true);
    // Sprite sheets must be registered before any spriteWithSpriteFrameName call below looks up a
    // frame by name.
    CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
      "screens/menu.plist", "screens/menu.png");
    // This sheet is read from the directory returned by toLanguageDirectory(), so its frames
    // follow the current language.
    CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
      EnjoyitFlowerdefensePro.toLanguageDirectory() + "menu_touch.plist",
      EnjoyitFlowerdefensePro.toLanguageDirectory() + "menu_touch.png");
    CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
      "screens/hud.plist", "screens/hud.png");
    CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
      "screens/screens.plist", "screens/screens.png");
    CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
      "screens/levelpreviews.plist", "screens/levelpreviews.png");
    CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
      "screens/camps.plist", "screens/camps.png");
    CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
      "fx/sfx_1.plist", "fx/sfx_1.png");
    CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
      "screens/popup.plist", "screens/popup.png");
    // A profile without a faction gets the red faction for the player and the blue one for the
    // enemy.
    if (UserProfile.currentProfile().playerFactionClass() == null) {
      UserProfile.currentProfile().setPlayerFaction(FactionRed.class);
      UserProfile.currentProfile().setEnemyFaction(FactionBlue.class);
    }
    // The scene keeps its width but is fixed at 512 points tall and shifted so its top meets the
    // window top: a 480-point window gives y = -32, hiding the lowest 32 points.
    float sceneWidth = contentSize().width;
    float sceneHeight = 512;
    isInProfileMode = false;
    setContentSize(sceneWidth, sceneHeight);
    setPosition(
      position.x,
      CCDirector.sharedDirector().winSize().height
        - sceneHeight);
    // sky
    skyNode = skyLayer(hasIntro);
    addChild(skyNode, 0);

    // clouds
    cloudNode = cloudLayer(hasIntro);
    addChild(cloudNode, 0);

    // hills background
    hillBackNode = backgroundHills(hasIntro);
    addChild(hillBackNode, 1);

    // hills foreground
    hillFrontNode = foregroundHills(hasIntro);
    addChild(hillFrontNode, 2);

    // bunker
    bunkerNode = bunkerNode(hasIntro);
    addChild(bunkerNode, 3);

    // trench
    trenchNode = trenchLayer(hasIntro);
    addChild(trenchNode, 4);
    // The first child of trenchNode is the trench sprite itself; profile slots, the profile button
    // and the back button are attached to it.
    trench = (CCNode) trenchNode.children().get(0);

    // menu
    menuNode = CCNode.node(CCNode.class);
    // Logo centred at the top of the scene; with an intro pending it starts at scale 0 and
    // startIntro bounces it to full size.
    menuLogo = CCSprite.spriteWithSpriteFrameName("a.nu.png");
    menuLogo.setPosition(
      sceneWidth / 2.0f,
      sceneHeight - menuLogo.contentSize().height / 2.0f);
    if (hasIntro) {
      menuLogo.setScale(0.0f);
    }
    menuNode.addChild(menuLogo, 5);

    playButton =
      MenuButtonScale.itemFromNormalSprite(CCSprite
        .spriteWithSpriteFrameName("menu_button_play.png"), CCSprite
        .spriteWithSpriteFrameName("menu_button_play_select.png"), this,
        "onPlayButton");
    playButton.setScaleValue(BUTTON_SCALE_VALUE);
    // The play button gets a one-item menu of its own so key navigation can treat it as a separate
    // group, centred 150 points below the scene top.
    menuPlay = MenuAdvanced.menuWithItems(MenuAdvanced.class, playButton);
    menuPlay.alignItemsVertically();
    menuPlay.setPosition(sceneWidth / 2.0f, sceneHeight - 150);
    menuNode.addChild(menuPlay, 5);

    // A feature counts as present whenever Configuration.getFeature returns non-null for its name.
    hasFacebook = Configuration.getFeature("facebook") != null;
    hasTwitter = Configuration.getFeature("twitter") != null;

    // The social button is built when either feature is present, both times wired to
    // onFacebookButton; socialButtonTarget records which feature it was built for.
    if (hasFacebook) {
      menuButtonFacebook =
        MenuButtonScale.itemFromNormalSprite(CCSprite
          .spriteWithSpriteFrameName("a.nu.png"), CCSprite
          .spriteWithSpriteFrameName("a.nu.png"), this, "onFacebookButton");
      menuButtonFacebook.setScaleValue(BUTTON_SCALE_VALUE);
      socialButtonTarget = SOCIAL_BUTTON_FACEBOOK;
    } else if (hasTwitter) {
      menuButtonFacebook =
        MenuButtonScale.itemFromNormalSprite(CCSprite
          .spriteWithSpriteFrameName("a.nu.png"), CCSprite
          .spriteWithSpriteFrameName("a.nu.png"), this, "onFacebookButton");
      menuButtonFacebook.setScaleValue(BUTTON_SCALE_VALUE);
      socialButtonTarget = SOCIAL_BUTTON_TWITTER;
    }

    menuButtonAchievements =
      MenuButtonScale.itemFromNormalSprite(CCSprite
        .spriteWithSpriteFrameName("a.nu.png"), CCSprite
        .spriteWithSpriteFrameName("a.nu.png"), this,
        "onAchievementButton");
    menuButtonAchievements.setScaleValue(BUTTON_SCALE_VALUE);
    // menuButtonFacebook joins the pigeon-pole menu only when hasFacebook is true, stacked above
    // the achievements button.
    if (hasFacebook) {
      menuPigeonPole =
        MenuAdvanced.menuWithItems(MenuAdvanced.class, menuButtonFacebook,
          menuButtonAchievements);
    } else {
      menuPigeonPole =
        MenuAdvanced.menuWithItems(MenuAdvanced.class, menuButtonAchievements);
    }
    // Items are stacked with no padding and the menu is centred 12 points right of the pole's
    // middle, near the pole top (minus 148 plus half a button height).
    menuPigeonPole.alignItemsVerticallyWithPadding(0, false);
    menuPigeonPole.setPosition(pigeonPole.contentSize().width / 2.0f + 12,
      pigeonPole.contentSize().height
        + menuButtonAchievements.contentSize().height / 2.0f - 148);
    // With a single item the menu drops by half a button height, so that item sits where the lower
    // of two stacked items would have been.
    if (!hasFacebook) {
      menuPigeonPole.setPosition(menuPigeonPole.position.x,
        menuPigeonPole.position.y - menuButtonAchievements.contentSize().height
          / 2.0f);
    }
    pigeonPole.addChild(menuPigeonPole, 5);

    pigeon = (CCNode) CCSprite.spriteWithSpriteFrameName("a.nu.png");
    // The pigeon sits on the pole top, 26 points right of the pole centre and 22 above its top
    // edge.
    pigeon.setPosition(pigeonPole.contentSize().width / 2.0f + 26,
      pigeonPole.contentSize().height + 22);
    pigeonPole.addChild(pigeon, 5);

    // invisible sprite covering the pigeon to make it clickable
    CCSprite dummySprite = CCSprite.node(CCSprite.class);
    // The dummy sprite gets the pigeon's size and opacity 0 and serves as both the normal and the
    // selected image, so the tap area matches the pigeon without drawing anything.
    dummySprite.setTextureRect(CGGeometry.CGRectMake(0, 0,
      pigeon.contentSize().width, pigeon.contentSize().height));
    dummySprite.setOpacity(0);
    pigeonButton =
      CCMenuItem.CCMenuItemSprite.itemFromNormalSprite(
        CCMenuItem.CCMenuItemSprite.class, dummySprite,
        dummySprite, this, "onPigeonClicked");
    MenuAdvanced pigeonMenu =
      MenuAdvanced.menuWithItems(MenuAdvanced.class, pigeonButton);
    pigeonMenu.alignItemsVertically();
    pigeonMenu.setPosition(0, 0);
    pigeonMenu.setAnchorPoint(0, 0);
    // z -1 keeps the invisible menu behind the pigeon's own drawing; position and anchor 0 align
    // it with the pigeon's lower-left corner.
    pigeon.addChild(pigeonMenu, -1);

    menuButtonSettings =
      MenuButtonScale.itemFromNormalSprite(CCSprite.spriteWithSpriteFrameName("a.nu.png"),
        CCSprite.spriteWithSpriteFrameName("a.nu.png"), this, "onSettingsButton");
    menuButtonSettings.setScaleValue(BUTTON_SCALE_VALUE);
    menuButtonHelp =
      MenuButtonScale.itemFromNormalSprite(CCSprite.spriteWithSpriteFrameName("a.nu.png"),
        CCSprite.spriteWithSpriteFrameName("a.nu.png"), this, "onHelpButton");
    menuButtonHelp.setScaleValue(BUTTON_SCALE_VALUE);
    // The helmet pole holds settings above help; the d-pad code relies on settings being item 0
    // and help item 1.
    menuHelmetPole = MenuAdvanced.menuWithItems(MenuAdvanced.class,
        menuButtonSettings, menuButtonHelp);
    menuHelmetPole.alignItemsVerticallyWithPadding(0, false);
    menuHelmetPole.setPosition(helmetPole.contentSize().width / 2.0f - 12,
      helmetPole.contentSize().height
        + menuButtonSettings.contentSize().height / 2.0f - 148);
    helmetPole.addChild(menuHelmetPole, 5);
    // With an intro pending every pole button starts at scale 0 so startIntro can pop them in one
    // after another.
    if (hasIntro) {
      if (menuButtonFacebook != null) {
        menuButtonFacebook.setScale(0);
      }
      menuButtonAchievements.setScale(0);
      menuButtonSettings.setScale(0);
      menuButtonHelp.setScale(0);
      playButton.setScale(0);
    }

    // helmet
    CCSprite helmet =
      (CCSprite) CCSprite.spriteWithSpriteFrameName("a.nu.png");
    // The helmet sits on the helmet pole top, tagged so spawnExplosions and startIntro can find it
    // to swing it.
    helmet.setPosition(26, helmetPole.contentSize().height + 22);
    helmet.setTag(kTagHelmet);
    helmetPole.addChild(helmet, 5);
    helmetWorldPos =
      helmet.convertToWorldSpaceAR(CGGeometry.CGPointZero);

    if (Main.getInstance().inappBillingAllowed()) {
    }


    addChild(menuNode, 5);

    // Main profile button; onProfileButton opens profile mode from it.
    profileButton = CCMenuItem.CCMenuItemSprite.itemFromNormalSprite(CCMenuItem.CCMenuItemSprite.class,
        CCSprite.spriteWithSpriteFrameName("a.nu.png"),
        CCSprite.spriteWithSpriteFrameName("a.nu.png"), this, "onProfileButton");

    String bName = UserProfile.currentProfile().visualProfileName();
    bName = "";
    // Name label limited to the button width minus 30 and 30 points high, centred, black 24-point
    // text.
    LabelTTF profileName = LabelTTF.labelRect(bName, profileButton.contentSize().width - 30, 30, Align.CENTER, GameConfig.HudConfig.genericFont,
      24, new ccColor3B(0, 0, 0));

    profileName.setAnchorPoint(0.5f, 0.5f);
    profileName.setPosition(profileButton.contentSize().width / 2, profileButton.contentSize().height / 2 - 5);
    profileName.setScaleX(GameConfig.HudConfig.labelScaleX);

    // Tag 1009 lets updateProfileButton find and replace this label later.
    profileName.setTag(1009);

    profileButton.addChild(profileName);
    menuProfileButton =
        MenuAdvanced.menuWithItems(MenuAdvanced.class, profileButton);

    menuProfileButton.alignItemsVertically();
    // The profile button is centred on the trench at y = 222; the profile slots are laid out
    // relative to it.
    menuProfileButton.setPosition(trench.contentSize().width / 2,
      222);

    if (hasIntro) {
      profileButton.setScale(0);
    }

    // Slot i is placed at y = 222 - buttonHeight * i, so slots stack downwards and slot 0 lies
    // exactly under the profile button; with a 60-point button the slots sit at 222, 162 and 102.
    profileNodes = new CCSprite[3];
    int index;
    profileMenuIndex = 0;

    for (index = 0; index <= 2; index++) {
      // A slot is occupied when its menu order is non-negative and the stored name is non-empty;
      // selecting that profile makes currentProfile() report this slot's coins and stars.
      if ((UserProfile.getProfileMenuOrder(index) >= 0) && (!(profiles[UserProfile.getProfileMenuOrder(index)].equals("")))) {
        UserProfile.selectProfile(profiles[UserProfile.getProfileMenuOrder(index)]);

        profileNodes[index] = profileNode(index, UserProfile
          .currentProfile().profileName(), UserProfile.currentProfile()
          .gloryCoins(), UserProfile.currentProfile()
          .globalStarCount(),
          trench.contentSize().width / 2, menuProfileButton.position.y
            - menuProfileButton.contentSize().height
            * index, true);
        trench.addChild(profileNodes[index]);
        // Outside profile mode slot 0 is represented by menuProfileButton, so the slot sprite
        // itself starts hidden.
        if (index == 0) {
          trench.addChild(menuProfileButton);
          profileNodes[index].setVisible(false);
        }
      } else {
        // An empty slot 0 gets the default-name label with the current profile's numbers, but
        // exists = false keeps profileNames[0] null; empty slots 1 and 2 show the empty-slot label
        // with zeros.
        if (index == 0) {
          profileNodes[index] = profileNode(index,
            ResHandler.getString(R.string.T_PROFILES_NAME_DEFAULT), UserProfile
              .currentProfile().gloryCoins(), UserProfile
              .currentProfile().globalStarCount(),
            trench.contentSize().width / 2, menuProfileButton.position.y
              - menuProfileButton.contentSize().height
              * index, false);
          trench.addChild(profileNodes[index]);
          trench.addChild(menuProfileButton);
          profileNodes[index].setVisible(false);
        } else {
          profileNodes[index] = profileNode(index, ResHandler.getString(R.string.T_PROFILES_NAME_EMPTY), 0, 0,
            trench.contentSize().width / 2, menuProfileButton.position.y
              - menuProfileButton.contentSize().height
              * index, false);
          trench.addChild(profileNodes[index]);
        }
      }
    }
    // Slots 1 and 2 stay faded out until onProfileButton shows them.
    hideTheHiddenProfileSlots();

    ((MenuAdvanced) profileNodes[0].getChildByTag(1004)).setIsTouchEnabled(false);
    ((MenuAdvanced) profileNodes[0].getChildByTag(1003)).setIsTouchEnabled(false);

    // The loop left the last occupied slot selected, so slot 0's profile is selected again as the
    // current one.
    if (UserProfile.getProfileMenuOrder(0) >= 0) {
      UserProfile.selectProfile(profiles[UserProfile.getProfileMenuOrder(0)]);
    } else {
      UserProfile.selectProfile("");
    }
    // The current profile's achievements start listening for game events from here on.
    for (Achievement a : UserProfile.currentProfile().achievements()) {
      a.registerForGameEvents();
    }

    // Back/OK button on the trench: onProfileOk leaves profile mode, or asks to quit when not in
    // profile mode.
    menuButtonProfileBack =
      MenuButtonScale.itemFromNormalSprite(CCSprite
        .spriteWithSpriteFrameName("button_restart_unsel.png"),
        CCSprite.spriteWithSpriteFrameName("button_restart_sel.png"),
        this, "onProfileOk");
    MenuAdvanced ok = MenuAdvanced.menuWithItems(MenuAdvanced.class,
      menuButtonProfileBack);
    ok.alignItemsVertically();
    // Placed half a button width left of trench centre plus half the scene width, resting half a
    // button height above the trench's bottom edge.
    ok.setPosition(trench.contentSize().width / 2 + sceneWidth / 2
        - ok.contentSize().width / 2, ok.contentSize().height / 2);
    trench.addChild(ok);

    // When the device check passes a circle sprite is added as a child of the back button;
    // generateHelpScreen does the same for the help back button.
    if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
      CCSprite circle =
        CCSprite.spriteWithSpriteFrameName("screens_xperia_button_circle.png");
      circle.setPosition(circle.contentSize().width / 2,
        circle.contentSize().height / 2);
      menuButtonProfileBack.addChild(circle);
    }

    // troop animation
    troopAnimations();

    // explosion animations
    menuExplosions();

    pigeonAnimations();

    // Without an intro the pigeon plays its neutral frame and is then marked by onMarkAnimation,
    // which startPigeonAnimation needs before it picks a random animation.
    if (!hasIntro) {
      CCAction pigeonAnimation =
        CCSequence.actions(CCAnimate.actionWithAnimation(
          CCAnimate.class, pigeonAnimations
            .get(0), false), CCCallFuncN
          .actionWithTarget(CCCallFuncN.class, this,
            "onMarkAnimation"));
      pigeon.runAction(pigeonAnimation);
    }

    profileMenuIndex = 0;

    // Key navigation is on only when enableXperia is true, and then the play button is the first
    // focused item.
    xPeriaEnabled =
      enableXperia(ResHandler.getResources().getConfiguration());
    activeMenu = (xPeriaEnabled ? menuPlay : null);
    activeItem = (xPeriaEnabled ? playButton : null);

    // Without an intro the focus is shown now; with one, enableKeyMenu runs by name at the end of
    // the play button's pop-up.
    if (!hasIntro) {
      enableKeyMenu();
    }
    // load common sounds
    Sound.loadMenuSounds();

    // The three registered events are handled in handleEvent: configuration changes toggle key
    // focus, the other two refresh the profile numbers.
    GameEventDispatcher.sharedDispatcher().registerEventReceiver(this,
      GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED, GameEvent.EVENT_PURCHASE_COINS, GameEvent.EVENT_RATE_GAME);
  }

  public void onFacebookButton(Object sender) {
  }

  public void switchSocialButton() {

  }

  public void onAchievementButton(Object sender) {
    // pushScene keeps this menu on the director's stack, so returning runs onEnter again and
    // restarts the spawners and animations.
    CCDirector.sharedDirector().pushScene(
      CCTransition.CCTransitionFade.transitionWithDuration(
        CCTransition.CCTransitionFade.class, 0.5f,
        CCNode.node(Achievements.class)));
  }

  public void onSettingsButton(Object sender) {
    // the settings live in the activity's options menu
    Main.getInstance().runOnUiThread(new MainMenuClosure(this));
  }

  public void onHelpButton(Object sender) {
    // dark screen-sized layer (tag kTagHelpScreen); its first child, a loading label, fades when the hints come
    helpScreenBackground = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, new ccColor4B(0, 0, 0, 200));
    // Offsetting by -position.y cancels the scene's own vertical shift, so the dark layer starts
    // at the window bottom and covers the whole window.
    helpScreenBackground.setPosition(0, -position.y);
    helpScreenBackground.addChild(LabelTTF.labelWithString(ResHandler.getString(R.string.T_HINT_LOADING),
      contentSize().width, Align.CENTER, GameConfig.HudConfig.genericFont, 24));
    // z 10 puts the overlay above every layer and tag 5 is what the key handlers look for.
    addChild(helpScreenBackground, 10, kTagHelpScreen);
    generateHelpScreen();
  }

  public void onHelpBack(Object sender) {
    clearHelpScreen();
  }

  public void clearHelpScreen() {
    // The carousel is removed as a key delegate first, so it receives no keys after its layer is
    // gone; the hint textures are then unloaded and the null marks the help screen closed.
    CCKeyDispatcher.sharedDispatcher().removeDelegate(helpScreenCarousel);
    helpScreenBackground.removeFromParentAndCleanup(true);
    loadHintScreenTextures(true);
    helpScreenBackground = null;
  }

  public void onPlayButton(Object sender) {
    // Ignored while a profile transition holds the lock.
    if (lockedDuringTransition) {
      return;
    }

    if (GameConfig.DebugConfig.DEBUG_HAS_DEBUG_MENU) {
      System.out.println("PLAY CURRENT:" + UserProfile.currentProfile().profileName()
        + ":" + UserProfile.currentProfile().profileIdentifier());
    }
    // Menu music switches to the selection loop before the faction selection scene is pushed with
    // a 0.5 s fade.
    Sound.setBGM(Sound.selectionMenuLoop);
    CCDirector.sharedDirector().pushScene(
      CCTransition.CCTransitionFade.transitionWithDuration(
        CCTransition.CCTransitionFade.class, 0.5f,
        CCNode.node(FactionSelection.class)));
  }

  public void onBuyButton(Object sender) {
  }

  public void onProfileButton(Object sender) {
    // profile mode: the three slots show, each with edit and delete when it holds a profile
    menuProfileButton.setVisible(false);
    profileNodes[0].setVisible(true);
    showTheHiddenProfileSlots();
    // Edit and delete accept touches only for slots that hold a name.
    for (int i = 0; i < 3; i++) {
      profileEditMenu[i].setIsTouchEnabled(profileNames[i] != null);
      profileDeleteMenu[i].setIsTouchEnabled(profileNames[i] != null);
    }
    disablePlayButton();
  }

  /**
   * lock responsiveness of input events on various profile menu events
   */
  public void lockDuringTransition() {
    lockedDuringTransition = true;
  }

  /**
   * unlock responsiveness of input events locked by
   * {@link #lockDuringTransition()}.
   */
  public void unlockAfterTransition() {
    lockedDuringTransition = false;
  }

  public void hideTheHiddenProfileSlots() {
    // Opacity rather than visibility is changed here; slot 0 is shown and hidden separately
    // through setVisible.
    profileNodes[1].setOpacity(0);
    profileNodes[2].setOpacity(0);
  }

  public void showTheHiddenProfileSlots() {
    profileNodes[1].setOpacity(255);
    profileNodes[2].setOpacity(255);
  }

  /**
   * Enters profile mode: play is hidden, the d-pad slot index resets to 0 and key focus moves to
   * slot 0's name menu.
   */
  public void disablePlayButton() {
    playButton.setVisible(false);
    isInProfileMode = true;
    profileMenuIndex = 0;
    changeActiveMenu(profileNameMenu[0], 0, false);
  }

  /**
   * Leaves profile mode and moves key focus back to the profile button; changeActiveMenu does
   * nothing unless the device check passes.
   */
  public void enablePlayButton() {
    playButton.setVisible(true);
    isInProfileMode = false;
    changeActiveMenu(menuProfileButton, 0, false);

  }

  public void onProfileSelected(Object sender) {
    // The sender's tag is the slot index that profileNode gave the slot's name button.
    int i = ((CCNode) sender).tag();
    if (!isInProfileMode || lockedDuringTransition) {
      return;
    }
    // Tapping an empty slot opens the name dialog for it (no game start, not an edit, from the
    // slot list) and leaves profile mode open.
    if (profileNames[i] == null) {
      enterProfileName(i, false, "", false, true);
      return;
    }
    // play with the chosen profile
    UserProfile.selectProfile(profileNames[i]);
    // Closing profile mode repeats the steps of onProfileOk after the profile switch.
    hideTheHiddenProfileSlots();
    profileNodes[0].setVisible(false);
    menuProfileButton.setVisible(true);
    enablePlayButton();
  }

  public void onProfileOk(Object sender) {
    // Outside profile mode the same button asks whether to quit via exitDlg; inside it closes the
    // slot list without changing the selected profile.
    if (!isInProfileMode) {
      EnjoyitFlowerdefensePro.exitDlg();
      return;
    }
    hideTheHiddenProfileSlots();
    profileNodes[0].setVisible(false);
    menuProfileButton.setVisible(true);
    enablePlayButton();
  }

  public void disableButtons() {
    // Only slot 0's edit and delete menus are switched off here, and only when delete currently
    // accepts touches.
    if (((MenuAdvanced) profileNodes[0].getChildByTag(1004)).isTouchEnabled()) {
      ((MenuAdvanced) profileNodes[0].getChildByTag(1004)).setIsTouchEnabled(false);
      ((MenuAdvanced) profileNodes[0].getChildByTag(1003)).setIsTouchEnabled(false);
    }
  }

  public void onProfileEdit(Object sender) {
    // Edit opens the name dialog prefilled with the slot's current name; edit = true makes
    // UserProfile.setProfile rename the profile.
    int i = ((CCNode) sender).tag();
    enterProfileName(i, false, profileNames[i], true, true);
  }

  public void onProfileDelete(Object sender) {
    if (lockedDuringTransition) {
      return;
    }
    // The slot index is kept in profileMenuIndex because confirmDelete is called by name from the
    // popup without arguments.
    profileMenuIndex = ((CCNode) sender).tag();
    String firstRow = ResHandler.getString(R.string.T_MENU_PROFILE_QUESTION);
    String secondRow = ResHandler.getString(R.string.T_MENU_PROFILE_QUESTION_2);
    int fontSize = 18;
    CCNode pMenu = null;
    float spacer = 32;
    float maxLineLength;
    // Builds the two-line question: the node is as wide as the longer line plus 32 and as tall as
    // both lines plus 10, with the first line placed 10 points above the second.
    for (boolean fits = false; !fits; fits = true) {
      pMenu = CCNode.node(CCNode.class);
      LabelTTF l1 = LabelTTF.labelWithString(firstRow, 250, Align.CENTER,
        GameConfig.HudConfig.genericFont,
        fontSize, new ccColor3B(fits ? 1 : 0, 0, 0));
      LabelTTF l2 = LabelTTF.labelWithString(secondRow, 250, Align.CENTER,
        GameConfig.HudConfig.genericFont,
        fontSize);
      l2.setColor(127, 0, 0);

      maxLineLength = Math.max(l1.contentSize().width + spacer, l2.contentSize().width + spacer);
      pMenu.setContentSize(maxLineLength, l1.contentSize().height + l2.contentSize().height + 10);

      l1.setAnchorPoint(0.5f, 0.5f);
      l1.setPosition(pMenu.contentSize().width / 2, l2.contentSize().height + 10 + l1.contentSize().height / 2);
      l2.setAnchorPoint(0.5f, 0.5f);
      l2.setPosition(pMenu.contentSize().width / 2, l2.contentSize().height / 2);

      pMenu.addChild(l1);
      pMenu.addChild(l2);
    }
    // The popup calls confirmDelete or cancelDelete on this scene by method name.
    Popup.displayPopup(pMenu, this, "confirmDelete", "cancelDelete");
  }

  public void confirmDelete() {
    // Deletes the saved profile and clears the slot's arrays; updateContent with a null name then
    // shows the empty-slot label and hides the slot's edit and delete menus.
    UserProfile.deleteProfile(profileNames[profileMenuIndex]);
    profileNames[profileMenuIndex] = null;
    profileStars[profileMenuIndex] = 0;
    profileCoins[profileMenuIndex] = 0;
    updateContent(profileMenuIndex, profileNames[profileMenuIndex],
      profileCoins[profileMenuIndex], profileStars[profileMenuIndex]);
    // Key focus returns to the now empty slot's name menu.
    changeActiveMenu(profileNameMenu[profileMenuIndex], 0, false);
    // The popup lives in the director's notification node; it is exited and detached so it stops
    // drawing.
    CCNode popup = CCDirector.sharedDirector().notificationNode();
    if (popup != null) {
      popup.onExit();
      CCDirector.sharedDirector().setNotificatonNode(null);
    }
  }

  public void cancelDelete() {
    // Cancelling only closes the popup; no profile data changes.
    CCNode popup = CCDirector.sharedDirector().notificationNode();
    if (popup != null) {
      popup.onExit();
      CCDirector.sharedDirector().setNotificatonNode(null);
    }
  }

  /**
   * Opens a text dialog to name or rename slot i: the dialog is built on the Android UI thread,
   * and on OK the new name is applied on the GL view thread via queueEvent so scene nodes are only
   * changed there. fromLowerArea controls whether edit and delete get enabled; startGame starts
   * play afterwards.
   */
  public void enterProfileName(int i, final boolean startGame, String dName, final boolean edit, final boolean fromLowerArea) {
    final MainActivity activity =
      (MainActivity) MainActivity.instance;
    // Final copies so the anonymous classes below can read the arguments.
    final int id = i;
    final String defaultName = dName;
    final boolean startG = startGame;
    activity.runOnUiThread(new Runnable() {
      AlertDialog.Builder builder;

      @Override
      public void run() {
        // The dialog body is inflated from a layout resource and holds the EditText the name is
        // read from.
        LayoutInflater inflater =
          (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout =
          inflater.inflate(R.layout.of_achievement_notification,
            (ViewGroup) activity
              .findViewById(R.id.layoutId_item_name_profile));

        builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        final EditText nameEdit =
          (EditText) layout.findViewById(R.id.text_item_name_profile);
        nameEdit.setText(defaultName);
        // The InputFilter.LengthFilter caps typed names at 9 characters.
        final int maxLength = 9;
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        nameEdit.setFilters(FilterArray);
        builder.setTitle(R.string.T_MENU_PROFILE_HEADER);
        builder.setPositiveButton(R.string.T_MENU_PROFILE_OK,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
              CCDirector.sharedDirector().openGLView()
                .queueEvent(new Runnable() {
                  public void run() {
                    // Read and trimmed on the GL view thread, e.g. "  ace12 " becomes "ace12"; an
                    // empty or already used name just returns, and the dialog is already closed by
                    // then.
                    String name = nameEdit.getText().toString().trim();
                    if ((name.equals("")) || (name.equals(profileNames[0])) || (name.equals(profileNames[1])) || (name.equals(profileNames[2]))) {
                      // already exists or the name is empty
                      return;
                    }

                    // setProfile gets the old name (null for an empty slot), the edit flag and the
                    // slot; the next call passes !edit as its second argument, so it differs
                    // between a new profile and a rename.
                    UserProfile.setProfile(name, profileNames[id], edit, id);
                    UserProfile.selectProfile(name, !edit);
                    UserProfile.currentProfile()
                      .saveToDisk();
                    // The profile and the list of profiles are written to disk before the slot
                    // display is refreshed.
                    UserProfile.writeAllProfiles();
                    profileNames[id] = name;
                    updateContent(id, profileNames[id], profileCoins[id], profileStars[id]);
                    // Edit and delete are revealed and enabled only when they were hidden and the
                    // name came from the slot list; otherwise they are switched off.
                    if (!profileNodes[id].getChildByTag(1004).visible() && fromLowerArea) {
                      profileNodes[id].getChildByTag(1004).setVisible(true);
                      ((MenuAdvanced) profileNodes[id].getChildByTag(1004)).setIsTouchEnabled(true);
                      profileNodes[id].getChildByTag(1003).setVisible(true);
                      ((MenuAdvanced) profileNodes[id].getChildByTag(1003)).setIsTouchEnabled(true);
                    }
                    if (!fromLowerArea) {
                      ((MenuAdvanced) profileNodes[id].getChildByTag(1004)).setIsTouchEnabled(false);
                      ((MenuAdvanced) profileNodes[id].getChildByTag(1003)).setIsTouchEnabled(false);
                    }

                    // Slot 0 is also shown on the main profile button, so its label is rebuilt
                    // too.
                    if (id == 0) {
                      updateProfileButton();
                    }
                    if (startG) {
                      onPlayButton(null);
                    }
                  }
                });
              // Dismissing and resuming happen at once on the UI thread, before the queued name
              // work has run.
              dialog.dismiss();
              CCDirector.sharedDirector().resume();
            }
          });
        // Cancel closes the dialog and resumes the director without touching any profile.
        builder.setNegativeButton(R.string.T_MENU_PROFILE_CANCEL,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
              dialog.dismiss();
              CCDirector.sharedDirector().resume();
            }
          });
        builder.show();
      }
    });
  }

  public void updateProfileButton() {
    // The old label is found by tag 1009 and removed, then a new one with slot 0's name replaces
    // it; this one uses the full button width instead of the narrower labelRect.
    profileButton.getChildByTag(1009).removeFromParentAndCleanup(true);
    LabelTTF profileName = LabelTTF.labelWithString(profileNames[0], profileButton.contentSize().width, Align.CENTER, GameConfig.HudConfig.genericFont,
      24, new ccColor3B(0, 0, 0));
    profileName.setAnchorPoint(0.5f, 0.5f);
    profileName.setPosition(profileButton.contentSize().width / 2, profileButton.contentSize().height / 2 - 5);

    profileName.setTag(1009);

    profileButton.addChild(profileName);
  }

  public void updateContent(int id, String text, int coins, int stars) {
    CCNode node = profileNodes[id];
    // A null name means an empty slot; edit and delete visibility and touch are only changed when
    // the delete menu's touch state disagrees with that.
    Boolean exists = (text != null);
    if (((MenuAdvanced) profileNodes[id].getChildByTag(1004)).isTouchEnabled() != exists) {
      ((MenuAdvanced) profileNodes[id].getChildByTag(1004)).setIsTouchEnabled(exists);
      profileNodes[id].getChildByTag(1004).setVisible(exists);
      ((MenuAdvanced) profileNodes[id].getChildByTag(1003)).setIsTouchEnabled(exists);
      profileNodes[id].getChildByTag(1003).setVisible(exists);
    }

    // Empty slots show the empty-slot placeholder text instead of a name.
    if (!exists) {
      text = ResHandler.getString(R.string.T_PROFILES_NAME_EMPTY);
    }

    // Old labels are removed by tag first, so repeated updates replace labels instead of stacking
    // them.
    CCNode current = node.getChildByTag(TAG_PROFILE_NAME);
    if (current != null) {
      current.removeFromParentAndCleanup(true);
    }

    current = node.getChildByTag(TAG_PROFILE_STARS);
    if (current != null) {
      current.removeFromParentAndCleanup(true);
    }

    current = node.getChildByTag(TAG_PROFILE_COINS);
    if (current != null) {
      current.removeFromParentAndCleanup(true);
    }

    // The name label width comes from the main profileButton field, not from the slot sprite, and
    // is centred 5 points below the slot's middle.
    LabelTTF profileName = LabelTTF.labelRect(text, profileButton.contentSize().width - 30, 30, Align.CENTER, GameConfig.HudConfig.genericFont,
      24, new ccColor3B(0, 0, 0));

    profileName.setAnchorPoint(0.5f, 0.5f);
    profileName.setPosition(node.contentSize().width / 2, node.contentSize().height / 2 - 5);

    profileName.setTag(TAG_PROFILE_NAME);
    node.addChild(profileName);

    LabelTTF coinCount = LabelTTF.labelWithString(String.valueOf(coins), node.contentSize().width, Align.CENTER, GameConfig.HudConfig.genericFont,
      24, new ccColor3B(0, 0, 0));
    coinCount.setAnchorPoint(0.5f, 0.5f);
    // Coins sit 184 points and stars 136 points left of the slot centre, each resting half its own
    // height above the slot's bottom edge, as in profileNode.
    coinCount.setPosition(node.contentSize().width / 2 - 184, coinCount.contentSize().height / 2);

    coinCount.setTag(TAG_PROFILE_COINS);
    node.addChild(coinCount);

    LabelTTF starCount = LabelTTF.labelWithString(String.valueOf(stars), node.contentSize().width, Align.CENTER, GameConfig.HudConfig.genericFont,
      24, new ccColor3B(0, 0, 0));
    starCount.setAnchorPoint(0.5f, 0.5f);
    starCount.setPosition(node.contentSize().width / 2 - 136, starCount.contentSize().height / 2);

    starCount.setTag(TAG_PROFILE_STARS);
    node.addChild(starCount);
  }

  @Override
  public void onEnter() {
    // The rich-ad trigger fires only while the intro is still pending, i.e. on the first showing.
    if (hasIntro) {
      MainActivity.instance.richAdTrigger();
    }
    super.onEnter();
    // The vertical position is reset on every entry, so the 512-point scene stays aligned with the
    // window top.
    setPosition(position.x, CCDirector.sharedDirector().winSize().height
      - contentSize().height);
    // Both spawners are scheduled again on each entry, every 2.5 s and every 1 s.
    schedule("spawnTroops", TROOP_SPAWN_DELAY);
    schedule("spawnExplosions", EXPLOSION_SPAWN_DELAY);
    // The pigeon's actions are removed before its random chain starts, so returning to this scene
    // does not leave two chains running.
    CCActionManager.sharedManager().removeAllActionsFromTarget(pigeon);
    startPigeonAnimation(pigeon);
    xPeriaEnabled =
      enableXperia(ResHandler.getResources().getConfiguration());
    activeMenu = (xPeriaEnabled ? menuPlay : null);
    activeItem = (xPeriaEnabled ? playButton : null);

    // Without an intro the focused item is highlighted straight away; otherwise the intro does it
    // at its end.
    if (!hasIntro) {
      enableKeyMenu();
      if (activeItem != null) {
        activeItem.selected();
      }
    }
    // start blinking

    if (bunkerNode.getChildByTag(kTagBunker) != null) {
      if (bunkerNode.getChildByTag(kTagBunker) != null) {
        // Each eye's running chain is removed before a new one starts, for the same reason as the
        // pigeon.
        CCActionManager.sharedManager().removeAllActionsFromTarget(
          bunkerNode.getChildByTag(kTagBunker).getChildByTag(kTagLeftEye));
        CCActionManager.sharedManager()
          .removeAllActionsFromTarget(
            bunkerNode.getChildByTag(kTagBunker).getChildByTag(kTagRightEye));
        startEyeAnimation(bunkerNode.getChildByTag(kTagBunker).getChildByTag(
          kTagLeftEye));
        startEyeAnimation(bunkerNode.getChildByTag(kTagBunker).getChildByTag(
          kTagRightEye));
      }
    }

    // make sure clouds are moving
    int n = cloudNode.children().size();
    CCNode child;
    for (int i = 0; i < n; i++) {
      child = (CCNode) cloudNode.children().get(i);
      // Cloud strips carry their speed in the tag; only nodes with a positive tag and no running
      // action restart, placed one width to the left so moveCloud's shift brings them back to x =
      // 0.
      if (child.tag() > 0 && child.numberOfRunningActions() == 0) {
        child.setPosition(-child.contentSize().width, child.position.y);
        moveCloud(child);
      }
    }
  }

  @Override
  public void registerWithKeyDispatcher() {
    // Registered at priority -500 and swallowing the keys it handles.
    CCKeyDispatcher.sharedDispatcher().addDelegate(this, -500, true);
  }

  @Override
  public void onEnterTransitionDidFinish() {
    super.onEnterTransitionDidFinish();
    setPosition(position.x, CCDirector.sharedDirector().winSize().height
      - contentSize().height);
    // The intro waits until the entering transition has finished, so its timing is not hidden
    // behind the fade.
    if (hasIntro) {
      startIntro();
    }
  }

  /**
   * Endless scroll: the strip jumps one tile width right, then slides left by the same width over
   * tag seconds and calls itself again; since the strip is a row of identical tiles, the jump
   * cannot be seen. Tag 12 crosses one tile in 12 s, tag 19 more slowly.
   */
  public void moveCloud(CCNode cloud) {
    cloud.setPosition(cloud.position.x + cloud.contentSize().width, cloud.position.y);
    CCActionInterval.CCSequence seq =
      CCActionInterval.CCSequence.actions(
        CCActionInterval.CCMoveBy.actionWithDuration(
          CCActionInterval.CCMoveBy.class, cloud.tag(),
          -cloud.contentSize().width, 0), CCCallFuncN
          .actionWithTarget(CCCallFuncN.class, this,
            "moveCloud"));
    cloud.runAction(seq);
  }

  private CCNode cloudLayer(float positionX, float positionY,
                            String spriteFrameName, int movementSpeed) {
    CCSprite cloudTopSprite =
      CCSprite.spriteWithSpriteFrameName(spriteFrameName);
    // Enough tiles to cover the window plus one spare: an 800-point window with 300-point tiles
    // needs ceil(2.67) + 1 = 4 tiles, 1200 points, so the window stays covered during the shift.
    int cloudCount =
      (int) Math
        .ceil(CCDirector.sharedDirector().winSize().width
          / cloudTopSprite.contentSize().width) + 1;
    CCNode cloudTop = CCNode.node(CCNode.class);
    cloudTop.setAnchorPoint(0, 1);
    // The node starts one tile width left and its content size is one tile, so moveCloud's shift
    // moves the strip by exactly one tile.
    cloudTop.setPosition(
      positionX - cloudTopSprite.contentSize().width, positionY);
    cloudTop.setContentSize(cloudTopSprite.contentSize());
    cloudTop.setTag(movementSpeed);
    for (int i = 0; i < cloudCount; i++) {
      // The sprite made for measuring is reused as the first tile; later tiles are fresh sprites.
      if (i != 0) {
        cloudTopSprite =
          CCSprite.spriteWithSpriteFrameName(spriteFrameName);
      }
      cloudTopSprite.setAnchorPoint(0, 0);
      cloudTopSprite.setPosition(positionX, 0);
      cloudTop.addChild(cloudTopSprite);
      positionX += cloudTopSprite.contentSize().width;
    }
    return cloudTop;
  }

  /**
   * Builds one profile slot: an OpacityGroup background with a name button tagged with the slot
   * index, a name label, edit and delete menus, and coin and star labels. It also writes the
   * slot's entries in the per-slot arrays.
   */
  private CCSprite profileNode(int index, String name, int coins,
                               int stars, float positionX, float positionY, boolean exists) {
    OpacityGroup node = new OpacityGroup();
    node.initWithSpriteFrameName("a.nu.png");
    node.setPosition(positionX, positionY);

    CCMenuItem.CCMenuItemSprite profileButton = CCMenuItem.CCMenuItemSprite.itemFromNormalSprite(CCMenuItem.CCMenuItemSprite.class,
      CCSprite.spriteWithSpriteFrameName("a.nu.png"), CCSprite.spriteWithSpriteFrameName("a.nu.png"),
      this, "onProfileSelected");
    // The index tag tells onProfileSelected which slot was tapped; the edit and delete buttons get
    // the same tag.
    profileButton.setTag(index);
    profileNameMenu[index] =
      MenuAdvanced
        .menuWithItems(MenuAdvanced.class, profileButton);
    profileNameMenu[index].alignItemsVertically();
    profileNameMenu[index].setPosition(node.contentSize().width / 2,
      node.contentSize().height / 2);
    node.addChild(profileNameMenu[index]);

    // Only an occupied slot stores its name; empty ones keep profileNames[index] null even though
    // a placeholder label is shown.
    if (exists) {
      profileNames[index] = name;
    }
    profileStars[index] = stars;
    profileCoins[index] = coins;

    LabelTTF profileName = LabelTTF.labelRect(name, profileButton.contentSize().width - 30, 30, Align.CENTER, GameConfig.HudConfig.genericFont,
      24, new ccColor3B(0, 0, 0));

    profileName.setAnchorPoint(0.5f, 0.5f);
    profileName.setPosition(node.contentSize().width / 2, node.contentSize().height / 2 - 5);

    profileName.setTag(TAG_PROFILE_NAME);
    node.addChild(profileName);

    MenuButtonScale deleteButton = MenuButtonScale.itemFromNormalSprite(
      CCSprite.spriteWithSpriteFrameName("a.nu.png"), CCSprite.spriteWithSpriteFrameName("a.nu.png"),
      this, "onProfileDelete");
    MenuButtonScale editButton = MenuButtonScale.itemFromNormalSprite(
      CCSprite.spriteWithSpriteFrameName("a.nu.png"), CCSprite.spriteWithSpriteFrameName("a.nu.png"),
      this, "onProfileEdit");
    deleteButton.setTag(index);
    editButton.setTag(index);
    profileDeleteMenu[index] =
      MenuAdvanced
        .menuWithItems(MenuAdvanced.class, deleteButton);
    profileDeleteMenu[index].alignItemsVertically();
    // Delete sits 180 and edit 134 points right of the slot centre, both resting on the slot's
    // bottom edge; their menu tags are what the getChildByTag calls elsewhere look up.
    profileDeleteMenu[index].setPosition(node.contentSize().width / 2 + 180,
      profileDeleteMenu[index].contentSize().height / 2);
    profileDeleteMenu[index].setTag(TAG_DELETE_BUTTON);
    node.addChild(profileDeleteMenu[index]);

    profileEditMenu[index] =
      MenuAdvanced
        .menuWithItems(MenuAdvanced.class, editButton);
    profileEditMenu[index].alignItemsVertically();
    profileEditMenu[index].setPosition(node.contentSize().width / 2 + 134,
      profileEditMenu[index].contentSize().height / 2);
    profileEditMenu[index].setTag(TAG_EDIT_BUTTON);
    node.addChild(profileEditMenu[index]);

    // Empty slots start with edit and delete hidden and not touchable.
    if (!exists) {
      profileDeleteMenu[index].setIsTouchEnabled(false);
      profileDeleteMenu[index].setVisible(false);
      profileEditMenu[index].setIsTouchEnabled(false);
      profileEditMenu[index].setVisible(false);
    }
    profileExists[index] = exists;

    LabelTTF coinCount = LabelTTF.labelWithString(String.valueOf(coins), node.contentSize().width, Align.CENTER, GameConfig.HudConfig.genericFont,
      24, new ccColor3B(0, 0, 0));
    coinCount.setAnchorPoint(0.5f, 0.5f);
    coinCount.setPosition(node.contentSize().width / 2 - 184, coinCount.contentSize().height / 2);

    coinCount.setTag(TAG_PROFILE_COINS);
    node.addChild(coinCount);

    LabelTTF starCount = LabelTTF.labelWithString(String.valueOf(stars), node.contentSize().width, Align.CENTER, GameConfig.HudConfig.genericFont,
      24, new ccColor3B(0, 0, 0));
    starCount.setAnchorPoint(0.5f, 0.5f);
    starCount.setPosition(node.contentSize().width / 2 - 136, starCount.contentSize().height / 2);

    starCount.setTag(TAG_PROFILE_STARS);
    node.addChild(starCount);

    return node;
  }

  /**
   * Fills six animations per eye at 0.1 s per frame: 1, 3, 14, 16, 13 and 18 frames. Index 0 is
   * the one-frame resting pose whose delay startEyeAnimation sets to 3–5 s to make the pause
   * between animations.
   */
  private void eyeAnimations() {
    // blinking
    ArrayList<CCSpriteFrame> frames_left = new ArrayList<CCSpriteFrame>();
    ArrayList<CCSpriteFrame> frames_right = new ArrayList<CCSpriteFrame>();
    frames_left.add(CCSpriteFrameCache.sharedSpriteFrameCache()
      .spriteFrameByName(
        "a.nu" + ".png"));
    frames_right.add(CCSpriteFrameCache.sharedSpriteFrameCache()
      .spriteFrameByName(
        "a.nu" + ".png"));

    bunkerEyeAnimationsLeft.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames_left, 0.1f));
    bunkerEyeAnimationsRight.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames_right, 0.1f));

    frames_left = new ArrayList<CCSpriteFrame>();
    frames_right = new ArrayList<CCSpriteFrame>();
    for (int i = 1; i <= 3; i++) {
      frames_left.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName("a.nu" + ".png"));
      frames_right.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName("a.nu" + ".png"));
    }
    bunkerEyeAnimationsLeft.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames_left, 0.1f));
    bunkerEyeAnimationsRight.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames_right, 0.1f));

    frames_left = new ArrayList<CCSpriteFrame>();
    frames_right = new ArrayList<CCSpriteFrame>();
    for (int i = 1; i <= 14; i++) {
      frames_left.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName("a.nu" + ".png"));
      frames_right.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName("a.nu" + ".png"));
    }
    bunkerEyeAnimationsLeft.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames_left, 0.1f));
    bunkerEyeAnimationsRight.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames_right, 0.1f));

    frames_left = new ArrayList<CCSpriteFrame>();
    frames_right = new ArrayList<CCSpriteFrame>();
    for (int i = 1; i <= 16; i++) {
      frames_left.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName("a.nu" + ".png"));
      frames_right.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName("a.nu" + ".png"));
    }
    bunkerEyeAnimationsLeft.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames_left, 0.1f));
    bunkerEyeAnimationsRight.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames_right, 0.1f));

    frames_left = new ArrayList<CCSpriteFrame>();
    frames_right = new ArrayList<CCSpriteFrame>();
    for (int i = 1; i <= 13; i++) {
      frames_left.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName("a.nu" + ".png"));
      frames_right.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName("a.nu" + ".png"));
    }
    bunkerEyeAnimationsLeft.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames_left, 0.1f));
    bunkerEyeAnimationsRight.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames_right, 0.1f));

    frames_left = new ArrayList<CCSpriteFrame>();
    frames_right = new ArrayList<CCSpriteFrame>();
    for (int i = 1; i <= 18; i++) {
      frames_left.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName("a.nu" + ".png"));
      frames_right.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName("a.nu" + ".png"));
    }
    bunkerEyeAnimationsLeft.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames_left, 0.1f));
    bunkerEyeAnimationsRight.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames_right, 0.1f));
  }

  /**
   * Runs one eye cycle: rest for 3–5 s, mark the eye with onMarkAnimation, play a random
   * animation, then call itself again. Eyes with other tags are left untouched.
   */
  public void startEyeAnimation(CCNode node) {
    ArrayList<CCAnimation> animations = null;
    ArrayList<CCAnimation> animationsOther = null;
    int tag = node.tag();
    if (tag == kTagLeftEye) {
      animations = bunkerEyeAnimationsLeft;
      animationsOther = bunkerEyeAnimationsRight;
    } else if (tag == kTagRightEye) {
      animations = bunkerEyeAnimationsRight;
      animationsOther = bunkerEyeAnimationsLeft;
    }
    if (animations != null) {
      CCAnimation defaultAnim = animations.get(0);
      // The resting animation is a shared object, so setDelay changes it for every later use as
      // well; with one frame its whole length equals this delay.
      defaultAnim.setDelay(CGGeometry.rand.nextFloat() * 2.0f + 3);
      int value = CGGeometry.rand.nextInt(animations.size() + BUNKER_EYES_EXTRA_BLINKING_COUNT);
      if (value >= animations.size()) {
        value = BUNKER_EYES_BLINKING_INDEX;
      }
      CCAnimation animation = animations.get(value);
      // When the shared animation is drawn, the other eye joins only if its userData is null, i.e.
      // it is still in its rest phase; it rests half a second longer, plays the same animation,
      // then restarts its own cycle.
      if (value == BUNKER_EYES_MUTUAL_INDEX && CGGeometry.rand.nextInt(100) < BUNKER_EYES_MUTUAL_CHANCE) {
        // determine the other eye and play mutual animation
        int i = tag == kTagLeftEye ? kTagRightEye : kTagLeftEye;
        CCNode otherEye = (CCNode) node.parent().getChildByTag(i);
        if (otherEye.userData() == null) {
          otherEye.stopAllActions();
          CCAnimation dAnim = animationsOther.get(0);
          dAnim.setDelay(defaultAnim.delay() + 0.5f);
          CCSequence sequence =
            CCSequence.actions(CCAnimate.actionWithAnimation(
              CCAnimate.class, dAnim, false), CCAnimate
              .actionWithAnimation(CCAnimate.class,
                animationsOther.get(value), false),
              CCCallFuncN.actionWithTarget(
                CCCallFuncN.class, this, "startEyeAnimation"),
              CCDelayTime.actionWithDuration(CCDelayTime.class,
                CGGeometry.rand.nextFloat() * 2.0f));
          otherEye.runAction(sequence);
        }
      }

      // Null userData marks the rest phase; onMarkAnimation sets it once the rest ends.
      node.setUserData(null);
      CCSequence sequence =
        CCSequence.actions(CCAnimate.actionWithAnimation(
          CCAnimate.class, defaultAnim, false), CCCallFuncN
          .actionWithTarget(CCCallFuncN.class, this,
            "onMarkAnimation"), CCAnimate.actionWithAnimation(
          CCAnimate.class, animation, false), CCCallFuncN
          .actionWithTarget(CCCallFuncN.class, this,
            "startEyeAnimation"));
      node.runAction(sequence);
    }
  }

  public void onMarkAnimation(CCNode node) {
    // Any non-null userData marks the node as having finished its rest phase; the eyes and the
    // pigeon both read this mark.
    node.setUserData(0);
  }

  /**
   * Two walking animations per troop row, six frames each at 0.1 s, so a walk cycle lasts 0.6 s.
   */
  private void troopAnimations() {
    ArrayList<CCSpriteFrame> frames_front = new ArrayList<CCSpriteFrame>();
    ArrayList<CCSpriteFrame> frames_back = new ArrayList<CCSpriteFrame>();

    for (int i = 1; i <= 6; i++) {
      frames_front.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName(
          "a.nu" + ".png"));
      frames_back.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName(
          "a.nu" + ".png"));
    }

    troopAnimationsFront.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames_front, 0.1f));
    troopAnimationsBack.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames_back, 0.1f));

    frames_front = new ArrayList<CCSpriteFrame>();
    frames_back = new ArrayList<CCSpriteFrame>();

    for (int i = 1; i <= 6; i++) {
      frames_front.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName(
          "a.nu" + ".png"));
      frames_back.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName(
          "a.nu" + ".png"));
    }

    troopAnimationsFront.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames_front, 0.1f));
    troopAnimationsBack.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames_back, 0.1f));
  }

  /**
   * Called by the scheduler; dt is not used, each call draws once and may add a single walking
   * troop to one hill row.
   */
  public void spawnTroops(float dt) {
    // 1. front troops or back troops?
    int value = CGGeometry.rand.nextInt(100);
    if (value < (TROOP_SPAWN_CHANCE_BACK)) {
      // a high chance for a back-troop from the sides of the screen
      CCAnimation animation =
        troopAnimationsBack.get(CGGeometry.rand
          .nextInt(troopAnimationsBack.size()));
      CCSprite troop =
        CCSprite.spriteWithSpriteFrame((CCSpriteFrame) animation.frames().get(0));
      // Child 1 of the hill node is the mirrored right half; troops live inside it, so updateItem
      // can remove them all by clearing that node.
      CCNode parent = (CCNode) hillBackNode.children().get(1);
      troop.setRotation(-TROOP_BACK_ANGLE);
      troop.setAnchorPoint(0.5f, 0.0f);
      // A back troop starts at x = 0, y = 50, walks to (w, 90) in 15 s, turns its tilt to the
      // other side, walks to (2w, 50) in 15 s and removes itself, where w is the hill sprite's
      // width.
      troop.setPosition(0, TROOP_BACK_START_OFFSET_Y);
      troop.runAction(CCRepeatForever.actionWithAction(
        CCRepeatForever.class, CCAnimate.actionWithAnimation(
          CCAnimate.class, animation, false)));
      troop.runAction(CCSequence
        .actions(
          CCMoveTo.actionWithDuration(CCMoveTo.class,
            TROOP_BACK_MOVEMENT_TIME / 2, parent.contentSize().width, TROOP_BACK_CENTER_OFFSET_Y),
          CCRotateTo.actionWithDuration(CCRotateTo.class, 0,
            TROOP_BACK_ANGLE),
          CCMoveTo.actionWithDuration(CCMoveTo.class,
            TROOP_BACK_MOVEMENT_TIME / 2, 2 * parent.contentSize().width, TROOP_BACK_START_OFFSET_Y),
          CCCallFuncN.actionWithTarget(CCCallFuncN.class, this,
            "detachNode")));
      parent.addChild(troop);
    } else if (value < (TROOP_SPAWN_CHANCE_BACK + TROOP_SPAWN_CHANCE_FRONT)) {
      // a lower chance for a front-troop from the sides of the screen
      CCAnimation animation =
        troopAnimationsFront.get(CGGeometry.rand
          .nextInt(troopAnimationsFront.size()));
      CCSprite troop =
        CCSprite.spriteWithSpriteFrame((CCSpriteFrame) animation.frames().get(0));
      CCNode parent = (CCNode) hillFrontNode.children().get(1);
      float offsetX = troop.contentSize().width;
      // The start height is raised along the hill slope by the troop's width: with a 400-wide hill
      // and a 40-wide troop, (88 - 50) / 400 * 40 = 3.8, so it starts at y = 91.8.
      float offsetY = (TROOP_FRONT_START_OFFSET_Y - TROOP_FRONT_CENTER_OFFSET_Y) / parent.contentSize().width * offsetX;
      troop.setRotation(-TROOP_FRONT_ANGLE);
      troop.setAnchorPoint(0.5f, 0.0f);
      // A front troop starts one troop width beyond 2w, walks to (w, 50) in 13 s, turns its tilt,
      // walks to one troop width below x = 0 in 13 s and removes itself.
      troop.setPosition(parent.contentSize().width * 2 + offsetX,
        TROOP_FRONT_START_OFFSET_Y + offsetY);
      troop.runAction(CCRepeatForever.actionWithAction(
        CCRepeatForever.class, CCAnimate.actionWithAnimation(
          CCAnimate.class, animation, false)));
      troop.runAction(CCSequence.actions(CCMoveTo.actionWithDuration(CCMoveTo.class,
        TROOP_FRONT_MOVEMENT_TIME / 2, parent.contentSize().width, TROOP_FRONT_CENTER_OFFSET_Y), CCRotateTo
          .actionWithDuration(CCRotateTo.class, 0,
            TROOP_FRONT_ANGLE),
        CCMoveTo.actionWithDuration(CCMoveTo.class, TROOP_FRONT_MOVEMENT_TIME / 2, -offsetX, TROOP_FRONT_START_OFFSET_Y + offsetY),
        CCCallFuncN.actionWithTarget(CCCallFuncN.class, this,
          "detachNode")));
      parent.addChild(troop);
    }
  }

  public void detachNode(CCNode node) {
    // Final step of troop and explosion sequences; the cleanup also stops the node's repeating
    // walk animation.
    node.removeFromParentAndCleanup(true);
  }

  /**
   * Two explosion animations at 0.1 s per frame: 9 frames (0.9 s) and 6 frames (0.6 s).
   */
  private void menuExplosions() {
    ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();

    for (int i = 1; i <= 9; i++) {
      frames.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName(
          "a.nu" + ".png"));
    }
    menuExplosions.add(CCAnimation.animationWithFrames(CCAnimation.class,
      frames, 0.1f));

    frames = new ArrayList<CCSpriteFrame>();
    for (int i = 1; i <= 6; i++) {
      frames.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName(
          "a.nu" + ".png"));
    }
    menuExplosions.add(CCAnimation.animationWithFrames(CCAnimation.class,
      frames, 0.1f));
  }

  /**
   * A positive dt comes from the scheduler; negative values -1 to -3 come from the recursive calls
   * at the end and make delayed follow-up explosions that do not recurse again. Each call draws
   * its own 60 % spawn chance.
   */
  public void spawnExplosions(float dt) {
    int value = CGGeometry.rand.nextInt(100);
    if (value < EXPLOSION_SPAWN_CHANCE) {
      float rangeMultiplier = CGGeometry.rand.nextFloat();
      CCAnimation animation =
        menuExplosions.get(CGGeometry.rand.nextInt(menuExplosions.size()));
      CCActionInterval.CCAnimate animateAction =
        CCActionInterval.CCAnimate.actionWithAnimation(
          CCActionInterval.CCAnimate.class, animation,
          false);
      CCSprite explosion =
        CCSprite.spriteWithSpriteFrame((CCSpriteFrame) animation.frames().get(0));
      explosion.setScale(EXPLOSION_MIN_SCALE
        + (EXPLOSION_MAX_SCALE - EXPLOSION_MIN_SCALE)
        * rangeMultiplier);
      float orientation = CGGeometry.rand.nextFloat();
      float pX =
        (contentSize().width - EXPLOSION_CENTER_AREA_X) * orientation / 2.0f;
      float pY = CGGeometry.rand.nextFloat() * EXPLOSION_SPAWN_OFFSET_Y;
      // Draws below 30 move the explosion to the right of the free centre strip; the rest stay on
      // the left.
      if (value < (new Double(EXPLOSION_SPAWN_CHANCE / 2))
        .intValue()) {
        // spawn on the right side of the center area
        pX +=
          (contentSize().width + EXPLOSION_CENTER_AREA_X) / 2.0f;
      }

      explosion.setPosition(pX, contentSize().height - pY);
      // Only right-side explosions of scale 0.9 or more, within 250 points of the helmet while it
      // is still, swing it: 15 degrees away from the blast after half the explosion's length, then
      // an elastic 6 s swing back to 0.
      if (value < (new Double(EXPLOSION_SPAWN_CHANCE / 2)).intValue()
        && explosion.scale() >= 0.9f) {
        // bigger explosions close to the helmet make it swing away - only if not already swinging
        CCNode helmet = helmetPole.getChildByTag(kTagHelmet);
        if (helmet.numberOfRunningActions() == 0
          && CGPointExtension.ccpDistance(helmetWorldPos,
          explosion.position) <= HELMET_EXPLOSION_DISTANCE) {
          float rotateTo = 15;
          if (helmetWorldPos.x > explosion.position.x) {
            rotateTo = -15;
          }
          helmet.runAction(CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class, animateAction.duration() / 2),
            CCEaseSineIn.actionWithAction(CCEaseSineIn.class, CCRotateTo.actionWithDuration(CCRotateTo.class, 0.25f, rotateTo)),
            CCEaseElasticOut.actionWithAction(CCEaseElasticOut.class, CCRotateTo.actionWithDuration(CCRotateTo.class, 6,
              0.0f), 0.15f)));
        }
      }

      CCActionInstant.CCCallFuncN detachAction =
        CCCallFuncN.actionWithTarget(CCCallFuncN.class, this,
          "detachNode");
      // Follow-ups start hidden and appear after rand * 0.25 + 0.1 * i seconds, e.g.
      // spawnExplosions(-2) waits 0.2 to 0.45 s, so the burst is staggered.
      if (dt >= 0) {
        explosion.runAction(CCSequence.actions(animateAction,
          detachAction));
      } else {
        explosion.setVisible(false);
        explosion.runAction(CCSequence.actions(CCDelayTime
            .actionWithDuration(CCDelayTime.class, CGGeometry.rand
              .nextFloat()
              * (1 / 4.0f)
              + (1 / 10.0f)
              * (-dt)), CCActionInstant.CCShow
            .action(CCActionInstant.CCShow.class),
          animateAction, detachAction));
      }
      // Explosions of scale 0.85 or less go to z 0, larger ones to z 3.
      if (explosion.scale() <= 0.85f) {
        explosionNode.addChild(explosion, 0);
      } else {
        // bigger explosions are drawn in front
        explosionNode.addChild(explosion, 3);
      }

      // randomly spawn a few more explosions?
      if (dt >= 0.0f) {
        // nextInt(4) gives 0 to 3 follow-ups, passed -1, -2, ... as dt so each is delayed a little
        // more than the one before.
        value = CGGeometry.rand.nextInt(EXPLOSION_RESPAWN_COUNT);
        for (int i = 1; i <= value; i++) {
          spawnExplosions(-i);
        }
      }
    }
  }

  /**
   * Builds the five pigeon animations in index order: 0 one neutral frame at 0.1 s, 1 five frames
   * at 0.05 s, 2 five frames counted down at 0.05 s, 3 one frame at 0.1 s, 4 ten frames at 0.1 s
   * (1 s).
   */
  private void pigeonAnimations() {
    // pigeon neutral
    ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
    frames.add(CCSpriteFrameCache.sharedSpriteFrameCache()
      .spriteFrameByName(
        "a.nu" + ".png"));

    pigeonAnimations.add(CCAnimation
      .animationWithFrames(CCAnimation.class, frames, 0.1f));

    frames = new ArrayList<CCSpriteFrame>();
    for (int i = 1; i <= 5; i++) {
      frames.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName("a.nu" + ".png"));
    }

    pigeonAnimations.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames, 0.05f));

    frames = new ArrayList<CCSpriteFrame>();
    for (int i = 5; i > 0; i--) {
      frames.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName("a.nu" + ".png"));
    }
    pigeonAnimations.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames, 0.05f));

    frames = new ArrayList<CCSpriteFrame>();
    for (int i = 1; i <= 1; i++) {
      frames.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName("a.nu" + ".png"));
    }

    pigeonAnimations.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames, 0.1f));

    // prepare guru animation
    int[] animation = new int[]
        {
            0, 1, 2, 2, 2, 1, 2, 2, 3, 4
        };
    frames = new ArrayList<CCSpriteFrame>();

    // One frame is added per entry of the table, so animation 4 has as many frames as the table
    // has entries.
    for (int guruIndex = 0; guruIndex < animation.length; guruIndex++) {
      int guruFrame = animation[guruIndex];
      frames.add(CCSpriteFrameCache.sharedSpriteFrameCache()
        .spriteFrameByName("a.nu" + ".png"));
    }
    pigeonAnimations.add(CCAnimation.animationWithFrames(
      CCAnimation.class, frames, 0.1f));
  }

  /**
   * Picks index 3 or 4 and then rests on the neutral frame for 3–5 s, followed by up to 2 s more,
   * before calling itself again. An unmarked pigeon, or a draw above 85, just waits up to 2 s and
   * retries, so the chain never stops.
   */
  public void startPigeonAnimation(CCNode node) {
    // determine random animation
    int animationIndex;
    if (CGGeometry.rand.nextInt(100) <= PIGEON_ANIMATION_CHANCE && node.userData() != null) {
      animationIndex =
        CGGeometry.rand.nextInt(pigeonAnimations.size()
          + PIGEON_EXTRA_BLINKING_COUNT - PIGEON_BLINKING_INDEX)
          + PIGEON_BLINKING_INDEX;
      if (animationIndex >= pigeonAnimations.size()) {
        animationIndex = PIGEON_BLINKING_INDEX;
      }
      CCAnimation defaultAnim = pigeonAnimations.get(0);
      defaultAnim.setDelay(CGGeometry.rand.nextFloat() * 2.0f + 3);
      CCSequence sequence =
        CCSequence.actions(CCAnimate.actionWithAnimation(
          CCAnimate.class, pigeonAnimations.get(animationIndex),
          false), CCAnimate.actionWithAnimation(CCAnimate.class,
          defaultAnim, false), CCDelayTime.actionWithDuration(
          CCDelayTime.class, CGGeometry.rand.nextFloat() * 2.0f),
          CCCallFuncN.actionWithTarget(CCCallFuncN.class, this,
            "startPigeonAnimation"));
      node.runAction(sequence);

      // Only the animation at PIGEON_GURU_INDEX starts a sound, one of two pigeon sounds chosen
      // with equal chance.
      if (animationIndex == PIGEON_GURU_INDEX) {
        // play a sound
        if (CGGeometry.rand.nextInt(2) == 0) {
          Sound.startSound(Sound.menuPigeon1);
        } else {
          Sound.startSound(Sound.menuPigeon2);
        }
      }
    } else {
      // idle
      CCSequence sequence =
        CCSequence.actions(CCDelayTime.actionWithDuration(
          CCDelayTime.class, CGGeometry.rand.nextFloat() * 2.0f),
          CCCallFuncN.actionWithTarget(CCCallFuncN.class, this,
            "startPigeonAnimation"));
      node.runAction(sequence);
    }
  }

  /**
   * Plays the greeting, marks the pigeon as interruptible and restarts the random chain;
   * onPigeonClicked reaches it by name after a pause.
   */
  public void startPigeonGreeter(CCNode node) {
    CCAction pigeonAnimation =
      CCSequence.actions(CCAnimate.actionWithAnimation(
        CCAnimate.class, pigeonAnimations.get(PIGEON_GREETING_INDEX),
        false), CCCallFuncN.actionWithTarget(CCCallFuncN.class,
        this, "onMarkAnimation"), CCCallFuncN.actionWithTarget(
        CCCallFuncN.class, this, "startPigeonAnimation"));
    node.runAction(pigeonAnimation);
  }

  private CCNode skyLayer(boolean hasIntro) {
    CCNode skyNode = CCNode.node(CCNode.class);
    // sky
    CCSprite sky =
      CCSprite.spriteWithSpriteFrameName("menu_background.png");
    // The sky is anchored at its top centre to the scene's top centre.
    sky.setAnchorPoint(0.5f, 1.0f);
    sky.setPosition(contentSize().width / 2.0f, contentSize().height);
    skyNode.addChild(sky, 0);
    return skyNode;
  }

  private CCNode cloudLayer(boolean hasIntro) {
    CCNode cloudNode = CCNode.node(CCNode.class);
    // clouds1
    CCNode cloudBottom =
      cloudLayer(0, contentSize().height, "a.nu.png", 12);
    cloudNode.addChild(cloudBottom, 4);

    // clouds2
    CCNode cloudTop =
      cloudLayer(0, contentSize().height - cloudBottom.contentSize().height,
        "a.nu.png", 19);
    cloudNode.addChild(cloudTop, 2);

    // explosionNode is created here as a child of the cloud layer, so it must exist before
    // spawnExplosions first runs; it has no positive tag, so the cloud loop in onEnter passes over
    // it.
    explosionNode = CCNode.node(CCNode.class);
    cloudNode.addChild(explosionNode);

    return cloudNode;
  }

  private CCNode backgroundHills(boolean hasIntro) {
    CCNode hillBackNode = CCNode.node(CCNode.class);
    // background hills
    CCSprite hill_back01 =
      CCSprite.spriteWithSpriteFrameName("a.nu.png");
    // The left half ends at the scene centre (anchor top-right); the right half is flipped with
    // scaleX -1 and shifted by its width, so together they form a mirrored hill line meeting at
    // the centre.
    hill_back01.setAnchorPoint(1.0f, 1.0f);
    hill_back01.setPosition(contentSize().width / 2.0f,
      contentSize().height);
    hillBackNode.addChild(hill_back01, 1);

    CCSprite hill_back02 =
      CCSprite.spriteWithSpriteFrameName("a.nu.png");
    hill_back02.setAnchorPoint(0.0f, 1.0f);
    hill_back02.setScaleX(-1.0f);
    hill_back02.setPosition(contentSize().width / 2.0f
      + hill_back02.contentSize().width, contentSize().height);
    // Added second, so it is child 1, the node spawnTroops and updateItem use.
    hillBackNode.addChild(hill_back02, 1);
    return hillBackNode;
  }

  private CCNode foregroundHills(boolean hasIntro) {
    CCNode hillFrontNode = CCNode.node(CCNode.class);

    // foreground hills
    CCSprite hill_front01 =
      CCSprite.spriteWithSpriteFrameName("a.nu.png");
    // Same mirrored layout as the back hills; child 1 again is the flipped right half that front
    // troops walk in.
    hill_front01.setAnchorPoint(1.0f, 1.0f);
    hill_front01.setPosition(contentSize().width / 2.0f,
      contentSize().height);
    hillFrontNode.addChild(hill_front01, 1);

    CCSprite hill_front02 =
      CCSprite.spriteWithSpriteFrameName("a.nu.png");
    hill_front02.setAnchorPoint(0.0f, 1.0f);
    hill_front02.setScaleX(-1.0f);
    hill_front02.setPosition(contentSize().width / 2.0f
      + hill_front02.contentSize().width, contentSize().height);
    hillFrontNode.addChild(hill_front02, 1);
    return hillFrontNode;
  }

  private CCNode bunkerNode(boolean hasIntro) {
    CCNode bunkerNode = CCNode.node(CCNode.class);
    // bunker
    CCSprite bunker =
      CCSprite.spriteWithSpriteFrameName("a.nu.png");
    // The bunker hangs from the scene top and is tagged so onEnter can find its eyes.
    bunker.setAnchorPoint(0.5f, 1.0f);
    bunker.setPosition(contentSize().width / 2.0f,
      contentSize().height);
    bunker.setTag(kTagBunker);
    bunkerNode.addChild(bunker, 2);
    // eyes
    CCSprite bunker_eyes =
      CCSprite.spriteWithSpriteFrameName("a.nu.png");
    // Eye base 178 points below the bunker top at z -2 with both animated eyes at the same spot at
    // z -1, all drawn behind the bunker sprite.
    bunker_eyes.setPosition(bunker.contentSize().width / 2.0f,
      bunker.contentSize().height - 178);
    bunker.addChild(bunker_eyes, -2);
    // eye animation
    CCSprite bunker_eye_left =
      CCSprite.spriteWithSpriteFrameName("a.nu.png");
    bunker_eye_left.setPosition(bunker_eyes.position);
    bunker_eye_left.setTag(kTagLeftEye);
    bunker.addChild(bunker_eye_left, -1);

    CCSprite bunker_eye_right = (CCSprite) CCSprite
      .spriteWithSpriteFrameName("a.nu.png");
    bunker_eye_right.setPosition(bunker_eyes.position);
    bunker_eye_right.setTag(kTagRightEye);
    bunker.addChild(bunker_eye_right, -1);

    // The eye animation lists must be filled before the first startEyeAnimation calls just below.
    eyeAnimations();

    startEyeAnimation(bunker_eye_left);
    startEyeAnimation(bunker_eye_right);

    return bunkerNode;
  }

  private CCNode trenchLayer(boolean hasIntro) {
    CCNode trenchNode = CCNode.node(CCNode.class);
    // trench
    CCSprite trench =
      CCSprite.spriteWithSpriteFrameName("a.nu.png");
    trench.setAnchorPoint(0.5f, 1.0f);
    trench.setPosition(contentSize().width / 2.0f,
      contentSize().height);
    trenchNode.addChild(trench, 3);

    // pigeon pole
    pigeonPole =
      CCSprite.spriteWithSpriteFrameName("a.nu.png");
    // The pigeon pole stands at the scene's lower-left corner and the helmet pole, anchored at its
    // bottom-right, at the lower-right corner.
    pigeonPole.setAnchorPoint(0, 0);
    pigeonPole.setPosition(0, 0);
    if (hasIntro) {
      pigeonPole.setPosition(pigeonPole.position.x - POLE_MOVE_VALUE,
        pigeonPole.position.y);
    }
    trenchNode.addChild(pigeonPole, 3);

    // helmet pole
    helmetPole =
      CCSprite.spriteWithSpriteFrameName("a.nu.png");
    helmetPole.setAnchorPoint(1, 0);
    helmetPole.setPosition(contentSize().width, 0);
    if (hasIntro) {
      helmetPole.setPosition(helmetPole.position.x + POLE_MOVE_VALUE,
        helmetPole.position.y);
    }
    trenchNode.addChild(helmetPole, 3);
    return trenchNode;
  }

  /**
   * Runs once per process: logo, poles, helmet, buttons and pigeon start on one timeline, and
   * hasIntro is cleared at the end so later showings skip all of it.
   */
  private void startIntro() {
    // Title sound, a 0.75 s bounce of the logo to full size, then the main menu music loop.
    CCActionInterval logoAction =
      CCSequence.actions(CCSoundStart.actionWithPlayer(
        CCSoundStart.class, Sound.menuInTitle), CCEaseBounceOut
        .actionWithAction(CCEaseBounceOut.class,
          CCScaleTo.actionWithDuration(CCScaleTo.class, 0.75f,
            1.0f)),
        CCSoundStart.actionWithPlayer(CCSoundStart.class,
          Sound.mainMenuLoop));
    menuLogo.runAction(logoAction);

    // pigeon pole
    float poleActionStartDelay = 0.5f;
    CCSequence pigeonPoleAction =
      CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class, poleActionStartDelay), CCEaseExponentialOut
        .actionWithAction(CCEaseExponentialOut.class,
          CCMoveTo.actionWithDuration(CCMoveBy.class,
            MOVE_TIME, POLE_MOVE_VALUE, 0)));
    pigeonPole.runAction(pigeonPoleAction);
    // helmet pole
    CCSequence helmetPoleAction =
      CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class, poleActionStartDelay), CCEaseExponentialOut
        .actionWithAction(CCEaseExponentialOut.class,
          CCMoveTo.actionWithDuration(CCMoveBy.class,
            MOVE_TIME, -POLE_MOVE_VALUE, 0)));
    helmetPole.runAction(helmetPoleAction);
    CCNode helmet = helmetPole.getChildByTag(kTagHelmet);
    // Any swing already running is stopped first; the helmet then tips to -10, swings to 25 and
    // settles back to 0 with a 6 s elastic ease.
    helmet.stopAllActions();
    helmet.runAction(CCSequence
      .actions(
        CCDelayTime.actionWithDuration(CCDelayTime.class,
          poleActionStartDelay),
        CCRotateTo.actionWithDuration(CCRotateTo.class,
          MOVE_TIME, -10.0f),
        CCRotateTo.actionWithDuration(CCRotateTo.class,
          MOVE_TIME / 1.4f, 25.0f),
        CCEaseElasticOut.actionWithAction(
          CCEaseElasticOut.class,
          CCRotateTo.actionWithDuration(CCRotateTo.class,
            6.0f, 0), 0.15f)));
    // button pop-ups
    float menuButtonsPopupTime = 0.5f;
    // Buttons pop up in rows each 0.25 s after the last: the social button and settings at 0.85 s,
    // achievements and help at 1.1 s, the profile button at 1.35 s and play at 1.6 s.
    float buttonFirstRowStartDelay = poleActionStartDelay + 0.35f;
    CCActionInterval buttonAction =
      CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class, buttonFirstRowStartDelay),
        CCEaseBounceOut.actionWithAction(CCEaseBounceOut.class, CCScaleTo.actionWithDuration(
          CCScaleTo.class, menuButtonsPopupTime, 1)));
    // The sound version of the pop-up goes to one button per row, so each row plays its sign sound
    // once.
    CCActionInterval buttonActionAndSound =
      CCSequence
        .actions(CCActionInterval.CCDelayTime.actionWithDuration(CCDelayTime.class, buttonFirstRowStartDelay),
          CCSoundStart.actionWithPlayer(CCSoundStart.class, Sound.menuInSign),
          CCEaseBounceOut.actionWithAction(CCEaseBounceOut.class,
            CCScaleTo.actionWithDuration(CCScaleTo.class, menuButtonsPopupTime, 1)));
    if (menuButtonFacebook != null) {
      menuButtonFacebook.runAction(buttonAction);
    }
    menuButtonSettings.runAction(buttonActionAndSound);
    buttonFirstRowStartDelay += menuButtonsPopupTime / 2;
    buttonAction =
      CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class, buttonFirstRowStartDelay), CCEaseBounceOut.actionWithAction(CCEaseBounceOut.
          class,
        CCScaleTo.actionWithDuration(CCScaleTo.class,
          menuButtonsPopupTime, 1)));
    buttonActionAndSound =
      CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class, buttonFirstRowStartDelay),
        CCSoundStart.actionWithPlayer(CCSoundStart.class,
          Sound.menuInSign), CCEaseBounceOut.actionWithAction(CCEaseBounceOut.class, CCScaleTo.actionWithDuration(CCScaleTo.class, menuButtonsPopupTime,
          1)));
    menuButtonAchievements.runAction(buttonActionAndSound);
    menuButtonHelp.runAction(buttonAction);

    buttonFirstRowStartDelay += menuButtonsPopupTime / 2;
    buttonActionAndSound =
      CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class, buttonFirstRowStartDelay),
        CCSoundStart.actionWithPlayer(CCSoundStart.class, Sound.menuInSign),
        CCEaseBounceOut.actionWithAction(CCEaseBounceOut.class, CCScaleTo.actionWithDuration(CCScaleTo.class, menuButtonsPopupTime, 1)));
    profileButton.runAction(buttonActionAndSound);

    buttonFirstRowStartDelay += menuButtonsPopupTime / 2;
    buttonAction =
      CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class, buttonFirstRowStartDelay), CCEaseBounceOut.actionWithAction(CCEaseBounceOut.
          class,
        CCScaleTo.actionWithDuration(CCScaleTo.class,
          menuButtonsPopupTime, 1)), CCCallFunc.actionWithTarget(CCCallFunc.class, this, "enableKeyMenu"));
    // The play button's sequence ends by calling enableKeyMenu, so key focus appears only after
    // the last button has popped up.
    playButton.runAction(buttonAction);
    // the pigeon greets together with the first button row
    float pigeonGreeterStartDelay = poleActionStartDelay + 0.35f;
    CCAction pigeonAnimation =
      CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class, pigeonGreeterStartDelay),
        CCAnimate.actionWithAnimation(
          CCAnimate.class, pigeonAnimations.get(PIGEON_GREETING_INDEX),
          false), CCCallFuncN.actionWithTarget(CCCallFuncN.class,
        this, "onMarkAnimation"));
    pigeon.runAction(pigeonAnimation);
    hasIntro = false;
  }

  public void enableKeyMenu() {
    // Highlights item 0 of activeMenu; with key navigation off activeMenu is null and
    // changeActiveMenu clears the focus instead.
    changeActiveMenu(activeMenu, 0, false);
  }

  public void onPigeonClicked(Object sender) {
    // A marked pigeon is interrupted: its mark is cleared, animation 2 plays, and after 3–5 s
    // startPigeonGreeter greets and resumes the chain.
    if (pigeon.userData() != null) {
      pigeon.stopAllActions();
      pigeon.setUserData(null);
      CCAction pigeonAnimation =
        CCSequence.actions(CCAnimate.actionWithAnimation(
          CCAnimate.class, pigeonAnimations
            .get(2), false), CCDelayTime
          .actionWithDuration(CCDelayTime.class,
            3 + CGGeometry.rand.nextFloat() * 2.0f),
          CCCallFuncN.actionWithTarget(CCCallFuncN.class, this,
            "startPigeonGreeter"));
      pigeon.runAction(pigeonAnimation);
    } else {
      // An unmarked pigeon is marked and greets at once, then resumes the random chain.
      pigeon.stopAllActions();
      onMarkAnimation(pigeon);
      CCAction pigeonAnimation =
        CCSequence.actions(CCAnimate.actionWithAnimation(
          CCAnimate.class, pigeonAnimations
            .get(PIGEON_GREETING_INDEX), false),
          CCCallFuncN.actionWithTarget(CCCallFuncN.class, this,
            "startPigeonAnimation"));
      pigeon.runAction(pigeonAnimation);
    }
    // Either way one of the two pigeon sounds plays with equal chance.
    if (CGGeometry.rand.nextInt(2) == 0) {
      Sound.startSound(Sound.menuPigeon1);
    } else {
      Sound.startSound(Sound.menuPigeon2);
    }
  }

  /**
   * Moves key focus, only when the CCDeviceConfig device check passes: every item of the old menu
   * is unselected, the item at selectedItemIndex of the new menu is selected and stored in
   * activeItem. Nothing happens when that same item is already focused; null clears focus. The
   * index must be below the new menu's item count.
   */
  protected void changeActiveMenu(MenuAdvanced newMenu,
                                  int selectedItemIndex, boolean withSound) {
    if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
      if (newMenu == null || newMenu != activeMenu || newMenu.children().get(selectedItemIndex) != newMenu.selectedItem()) {
        if (activeMenu != null) {
          for (int i = 0, n = activeMenu.children().size(); i < n; i++) {
            activeMenu.unselectMenuItem((CCMenuItem) activeMenu.children().get(i), true);
          }
        }
        activeItem = null;
        activeMenu = newMenu;
        if (activeMenu != null) {
          activeMenu.selectMenuItem((CCMenuItem) activeMenu.children()
            .get(selectedItemIndex), withSound);
          activeItem = activeMenu.selectedItem();
        }
      }
    }
  }

  @Override
  public boolean ccKeyDown(KeyEvent event, int keyCode) {
    boolean isHandled = true;
    switch (keyCode) {
      // Back and key code 101 only highlight the matching back button here; ccKeyUp activates it,
      // so the action happens on release.
      case KeyEvent.KEYCODE_BACK:
      case 101:
        if (isInProfileMode) {
          if (!lockedDuringTransition) menuButtonProfileBack.selected();
        } else if (getChildByTag(kTagHelpScreen) != null) {
          menuButtonHelpBack.selected();
        } else {
          isHandled = super.ccKeyDown(event, keyCode);
        }
        break;
      case KeyEvent.KEYCODE_DPAD_UP: {
        // The d-pad keeps the column (name, edit or delete) and moves one slot up, falling back to
        // the name column if the target's menu is disabled: from delete on slot 2 with slot 1
        // empty, focus lands on slot 1's name.
        if (isInProfileMode) {
          MenuAdvanced[] selectedMenu = profileNameMenu;
          if (activeMenu == profileDeleteMenu[profileMenuIndex]) {
            selectedMenu = profileDeleteMenu;
          }
          if (activeMenu == profileEditMenu[profileMenuIndex]) {
            selectedMenu = profileEditMenu;
          }
          if (profileMenuIndex > 0) {
            profileMenuIndex--;
          }
          if (!selectedMenu[profileMenuIndex].isTouchEnabled()) {
            selectedMenu = profileNameMenu;
          }
          changeActiveMenu(selectedMenu[profileMenuIndex], 0, true);
        } else if (activeMenu == menuHelmetPole) {
          if (activeMenu.selectedItem() == activeMenu.children().get(0)) {
            if (menuBuyButton != null) {
              changeActiveMenu(menuBuyButton, 0, true);
            }
          } else {
            changeActiveMenu(menuHelmetPole, 0, true);
          }
        } else if (activeMenu == menuProfileButton) {
          changeActiveMenu(menuPlay, 0, true);
        } else if (activeMenu == menuPigeonPole) {
          // From the top item of the pigeon pole, up pokes the pigeon instead of leaving the menu.
          if (activeItem == menuButtonFacebook ||
            (activeItem == menuButtonAchievements && menuButtonFacebook == null)) {
            onPigeonClicked(null);
          } else {
            changeActiveMenu(menuPigeonPole, 0, true);
          }
        }
        break;
      }
      case KeyEvent.KEYCODE_DPAD_DOWN: {
        if (isInProfileMode) {
          MenuAdvanced[] selectedMenu = profileNameMenu;
          if (activeMenu == profileDeleteMenu[profileMenuIndex]) {
            selectedMenu = profileDeleteMenu;
          }
          if (activeMenu == profileEditMenu[profileMenuIndex]) {
            selectedMenu = profileEditMenu;
          }
          // Down stops at the last slot; profileNameMenu.length is 3.
          if (profileMenuIndex < profileNameMenu.length - 1) {
            profileMenuIndex++;
          }
          if (!selectedMenu[profileMenuIndex].isTouchEnabled()) {
            selectedMenu = profileNameMenu;
          }
          changeActiveMenu(selectedMenu[profileMenuIndex], 0, true);
        } else if (activeMenu == menuHelmetPole) {
          changeActiveMenu(menuHelmetPole, 1, true);
        } else if (activeMenu == menuPigeonPole) {
          changeActiveMenu(menuPigeonPole, menuPigeonPole.children().size() - 1, true);
        } else if (activeMenu == menuPlay) {
          changeActiveMenu(menuProfileButton, 0, true);
        } else if (activeMenu == menuBuyButton) {
          changeActiveMenu(menuHelmetPole, 0, true);
        }
        break;
      }
      case KeyEvent.KEYCODE_DPAD_LEFT: {
        // In profile mode left and right step between the name, edit and delete columns of the
        // current slot, skipping into a column only when it accepts touches.
        if (isInProfileMode) {
          if (activeMenu == profileDeleteMenu[profileMenuIndex]) {
            if (profileEditMenu[profileMenuIndex].isTouchEnabled()) {
              changeActiveMenu(profileEditMenu[profileMenuIndex], 0, true);
            }
          } else if (activeMenu == profileEditMenu[profileMenuIndex]) {
            if (profileNameMenu[profileMenuIndex].isTouchEnabled()) {
              changeActiveMenu(profileNameMenu[profileMenuIndex], 0, true);
            }
          }
        } else if (activeMenu == menuPlay) {
          changeActiveMenu(menuPigeonPole, 0, true);
        } else if (activeMenu == menuProfileButton) {
          changeActiveMenu(menuPigeonPole, menuPigeonPole.children().size() - 1, true);
        } else if (activeMenu == menuHelmetPole || activeMenu == menuBuyButton) {
          if (activeMenu.selectedItem() == activeMenu.children().get(0)) {
            changeActiveMenu(menuPlay, 0, true);
          } else {
            changeActiveMenu(menuProfileButton, 0, true);
          }
        }
        break;
      }

      case KeyEvent.KEYCODE_DPAD_RIGHT: {
        if (isInProfileMode) {
          if (activeMenu == profileNameMenu[profileMenuIndex]) {
            if (profileEditMenu[profileMenuIndex].isTouchEnabled()) {
              changeActiveMenu(profileEditMenu[profileMenuIndex], 0, true);
            }
          } else if (activeMenu == profileEditMenu[profileMenuIndex]) {
            if (profileDeleteMenu[profileMenuIndex].isTouchEnabled()) {
              changeActiveMenu(profileDeleteMenu[profileMenuIndex], 0, true);
            }
          }
        } else if (activeMenu == menuPlay) {
          changeActiveMenu(menuHelmetPole, 0, true);
        } else if (activeMenu == menuProfileButton) {
          changeActiveMenu(menuHelmetPole, 1, true);
        } else if (activeMenu == menuPigeonPole) {
          if (activeMenu.selectedItem() == activeMenu.children().get(0)) {
            changeActiveMenu(menuPlay, 0, true);
          } else {
            changeActiveMenu(menuProfileButton, 0, true);
          }
        }
        break;
      }

      case KeyEvent.KEYCODE_DPAD_CENTER: {
        // Centre triggers the focused item as a tap would.
        if (activeItem != null) {
          activeItem.activate();
        }
        break;
      }
      default:
        isHandled = super.ccKeyDown(event, keyCode);
    }
    return isHandled;
  }

  @Override
  public void ccKeyUp(KeyEvent event, int keyCode) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
      case 101:
        // Releasing back in profile mode activates the back button unless locked; with help open
        // it closes help; otherwise the current profile is saved before the exit dialog opens.
        if (isInProfileMode) {
          if (!lockedDuringTransition) menuButtonProfileBack.activate();
        } else if (getChildByTag(kTagHelpScreen) != null) {
          menuButtonHelpBack.activate();
        } else {
          UserProfile.currentProfile().saveToDisk();
          EnjoyitFlowerdefensePro.exitDlg();
        }
        break;
      case KeyEvent.KEYCODE_DPAD_UP:
      case KeyEvent.KEYCODE_DPAD_DOWN:
        // Up and down releases are passed to the focused menu only when it holds more than one
        // item.
        if (activeMenu != null && activeMenu.children().size() > 1) {
          activeMenu.ccKeyUp(event, keyCode);
        }
        break;
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
      case KeyEvent.KEYCODE_DPAD_CENTER:
        break;
      default:
        super.ccKeyUp(event, keyCode);
    }
  }

  /**
   * updates profiles after a star or achievement update
   */
  public void updateItem() {
    // Running explosions and troops are removed, and the slot showing the current profile gets its
    // stars and coins refreshed.
    explosionNode.removeAllChildrenWithCleanup(true);
    ((CCNode) hillBackNode.children().get(1)).removeAllChildrenWithCleanup(true);
    ((CCNode) hillFrontNode.children().get(1)).removeAllChildrenWithCleanup(true);
    for (int f = 0; f < 3; f++) {
      // f is the index of the current profile in UserProfile.profiles, and the slot to refresh is
      // the one whose menu order equals f; the outer loop stops after the first match.
      if (UserProfile.profiles[f].equals(UserProfile.currentProfile().profileName())) {
        for (int i = 0; i < 3; i++) {
          if (UserProfile.getProfileMenuOrder(i) == f) {
            profileStars[i] = UserProfile.currentProfile().globalStarCount();
            profileCoins[i] = UserProfile.currentProfile().gloryCoins();
            updateContent(i, UserProfile.currentProfile().profileName(),
              UserProfile.currentProfile().gloryCoins(),
              UserProfile.currentProfile().globalStarCount());
          }
        }
        break;
      }
    }
    ((MenuAdvanced) profileNodes[0].getChildByTag(1004)).setIsTouchEnabled(false);
    ((MenuAdvanced) profileNodes[0].getChildByTag(1003)).setIsTouchEnabled(false);
    // Slot 0's edit and delete menus are switched off again after the refresh.
    switchSocialButton();
  }

  /**
   * Loads or, with unload true, releases the hint textures under the same rules generateHelpScreen
   * uses: 18 hints, eight of them in a device-specific variant when the device check passes, hints
   * 6 and 7 skipped otherwise, and hint 4 skipped without multitouch support.
   */
  private void loadHintScreenTextures(boolean unload) {
    int hintCount = 18;
    if (!CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
      hintCount -= 2; // default at index 6 and 7
    }
    if (!ResHandler.getContext().getPackageManager()
      .hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
      hintCount--; // hint at index 4
    }
    CCTextureCache.sharedTextureCache().addImage(
      "hints/hints_menu_sheet.png");
    for (int i = 0; i < 18; i++) {
      String ending = String.valueOf(i + 1);
      if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
        if (i == 3 || i == 4 || i == 5 || i == 6 || i == 7
          || i == 13 || i == 16 || i == 17) {
          ending += "_xperia";
        }
      } else {
        if (i == 6 || i == 7) {
          continue;
        }
      }
      if (ResHandler.getContext().getPackageManager()
        .hasSystemFeature(
          PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
        || i != 4) {
        if (unload) {
          // remove saved texture
          String key = "hints/hintscreen_hint_" + ending + ".png";
          CCTextureCache.sharedTextureCache().removeTextureForKey(key);
          CCTextureCache
            .sharedTextureCache()
            .removeTexture(
              CCTextureCache.sharedTextureCache()
                .textureForKey(key));
        } else {
          CCTextureCache.sharedTextureCache().addImage(
            "hints/hintscreen_hint_" + ending + ".png");
        }
      }
    }
  }

  private void prepareHelpScreen() {
  }

  public void generateHelpScreen() {
    // Textures are loaded before the sprites are built; the loading label on the overlay then
    // fades out over 0.5 s and is hidden.
    loadHintScreenTextures(false);
    ((CCNode) helpScreenBackground.children().get(0))
      .runAction(CCSequence.actions(CCFadeTo.actionWithDuration(
        CCFadeTo.class, 0.5f, 0), CCHide
        .action(CCHide.class)));
    // The array size must match the filters in the loop: 18, minus 2 when the device check fails,
    // minus 1 without multitouch, e.g. 15 on a device with neither.
    int hintCount = 18;
    if (!CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
      hintCount -= 2; // default at index 6 and 7
    }
    if (!ResHandler.getContext().getPackageManager()
      .hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
      hintCount--; // hint at index 4
    }
    CCNode[] items = new CCNode[hintCount];
    int idx = 0;
    for (int i = 0; i < 18; i++) {
      String ending = String.valueOf(i + 1);
      if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
        if (i == 3 || i == 4 || i == 5 || i == 6 || i == 7
          || i == 13 || i == 16 || i == 17) {
          ending += "_xperia";
        }
      } else {
        if (i == 6 || i == 7) {
          continue;
        }
      }
      if (ResHandler.getContext().getPackageManager()
        .hasSystemFeature(
          PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
        || i != 4) {
        // Each hint is a sheet background with the hint image laid at its lower-left corner and a
        // caption on top at z 4.
        items[idx] =
          CCSprite.spriteWithFile("hints/hints_menu_sheet.png");
        CCSprite sheet =
          CCSprite.spriteWithFile("hints/hintscreen_hint_"
            + ending + ".png");
        sheet.setAnchorPoint(0, 0);
        items[idx].addChild(sheet);
        // The caption string resource is chosen by offsetting a base id by the hint index i.
        String hintCaption =
          ResHandler.getString(2131099850 + i);
        // Longer captions get smaller text, never below 16 points: 30 characters give 32 - 12 =
        // 20, 50 characters would give 12, so 16 is used.
        int captionSize =
          Math.max(32 - (int) (hintCaption.length() * 0.4f),
            16);
        LabelTTF caption =
          LabelTTF.labelWithString(hintCaption,
            items[idx].contentSize().width / 2.0f,
            Align.CENTER,
            GameConfig.HudConfig.genericFont,
            captionSize, new ccColor3B(234, 198, 158));
        caption.setColor(71, 0, 12);
        // The caption's lower-right corner is pinned at 62.5 % of the item width and 20 % of its
        // height and tilted 8 degrees.
        caption.setPosition(
          items[idx].contentSize().width / 2.0f
            + items[idx].contentSize().width
            * 0.125f,
          items[idx].contentSize().height * 0.2f);
        caption.setAnchorPoint(1.0f, 0.0f);
        caption.setRotation(8.0f);
        items[idx].addChild(caption, 4);
        idx++;
      }
    }

    helpScreenCarousel =
      WidgetCarousel.createWithItems(CCDirector.sharedDirector()
        .winSize(), items);
    // One third of an item's width is passed to setScrollWidth.
    helpScreenCarousel.setScrollWidth(items[0].contentSize().width
      * 0.33f);
    // Touch priority MIN_VALUE + 1 with swallowing makes the carousel take touches before the
    // scene's menus; the back menu at MIN_VALUE is checked even earlier.
    helpScreenCarousel.setTouchPriority(Integer.MIN_VALUE + 1);
    helpScreenCarousel.setSwallowTouches(true);
    helpScreenBackground.addChild(helpScreenCarousel);


    menuButtonHelpBack =
      MenuButtonScale.itemFromNormalSprite(CCSprite
        .spriteWithSpriteFrameName("button_restart_unsel.png"),
        CCSprite.spriteWithSpriteFrameName("button_restart_sel.png"),
        this, "onHelpBack");
    if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
      CCSprite circle =
        CCSprite.spriteWithSpriteFrameName("screens_xperia_button_circle.png");
      circle.setPosition(circle.contentSize().width / 2,
        circle.contentSize().height / 2);
      menuButtonHelpBack.addChild(circle);
    }
    CCMenuAdvanced menu =
      CCMenuAdvanced.menuWithItems(CCMenuAdvanced.class,
        menuButtonHelpBack);
    menu.setPriority(Integer.MIN_VALUE);
    menu.setIsRelativeAnchorPoint(true);
    menu.setPosition(helpScreenBackground.contentSize().width
      - menuButtonHelpBack.contentSize().width / 2, menuButtonHelpBack.contentSize().height
      / 2);
    helpScreenBackground.addChild(menu);

    // The back button and its circle start transparent and fade in over fadeTime.
    menuButtonHelpBack.setOpacity(0);
    if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
      ((CCSprite) menuButtonHelpBack.children().get(0))
        .setOpacity(0);
    }
    // The carousel starts one full screen height below its centred place and slides up over 0.5 s
    // after a 0.375 s delay.
    helpScreenCarousel.setPosition(
      helpScreenBackground.contentSize().width / 2,
      helpScreenBackground.contentSize().height
        / 2
        - helpScreenBackground.contentSize().height);

    float fadeTime = 0.5f;
    float moveTime = 0.5f;

    // fade in back button
    menuButtonHelpBack.runAction(CCFadeTo.actionWithDuration(
      CCFadeTo.class, fadeTime, 255));
    if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
      ((CCNode) menuButtonHelpBack.children().get(0))
        .runAction(CCFadeTo.actionWithDuration(CCFadeTo.class,
          fadeTime, 255));
    }
    helpScreenCarousel.runAction(CCSequence.actions(CCDelayTime
      .actionWithDuration(CCDelayTime.class, fadeTime * 0.75f),
      CCEaseSineOut.actionWithAction(CCEaseSineOut.class, CCMoveBy
        .actionWithDuration(CCMoveBy.class, moveTime, 0,
          helpScreenBackground.contentSize().height)), CCCallFunc
        .actionWithTarget(CCCallFunc.class, this,
          "onHelpScreenDisplayed")));

  }

  public void onHelpScreenDisplayed() {
    // the carousel takes the keys before the menu: left and right turn the hints, back falls through to close them
    CCKeyDispatcher.sharedDispatcher().addDelegate(helpScreenCarousel, Integer.MIN_VALUE + 1, true);
  }

  @Override
  public void handleEvent(Message event) {
    switch (event.what) {
      default:
        break;
      case GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED:
        // A change in key availability toggles focus: when it turns on, focus returns to play if
        // nothing was focused; when it turns off, the highlighted item is unselected.
        android.content.res.Configuration newConfig = (android.content.res.Configuration) event.obj;
        if (enableXperia(newConfig) != xPeriaEnabled) {
          xPeriaEnabled = !xPeriaEnabled;
          if (xPeriaEnabled) {
            if (activeMenu == null) {
              activeMenu = menuPlay;
              activeItem = playButton;
            }
            changeActiveMenu(activeMenu, 0, true);
          } else {
            activeMenu.unselectMenuItem(activeMenu.selectedItem(), true);
            activeItem = null;
          }
        }
        break;
      // Rating the game and buying coins both refresh the profile numbers through updateItem.
      case GameEvent.EVENT_RATE_GAME:
      case GameEvent.EVENT_PURCHASE_COINS:
        updateItem();
        break;
    }
  }

  private boolean enableXperia(android.content.res.Configuration config) {
    // True only when the CCDeviceConfig device check passes and the configuration reports
    // navigation controls as available (NAVIGATIONHIDDEN_NO).
    return (CCDeviceConfig.is_SonyEricsson_XPeriaPlay() && config.navigationHidden == android.content.res.Configuration.NAVIGATIONHIDDEN_NO);
  }
}
