package com.dy.android.cocos2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.cocos2d.CCMenuItem.CCMenuItemSprite;
import com.dy.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.dy.android.cocos2d.platforms.android.CCKeyDelegate;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.dy.android.cocos2d.support.UITouch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Textures, sheets, labels, menus, tile maps, touches and keys, read from assets and run by the director. */
@RunWith(RobolectricTestRunner.class)
public class EnginePlatformTest extends EngineTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private int clicks;

    public void clicked(Object sender) {
        clicks++;
    }

    /** The engine reads assets through ResHandler's context: give it one whose assets are test/resources/engine. */
    @Before
    public void assets() throws Exception {
        File apk = tmp.newFile("assets.apk");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : new String[]{"sheet.plist", "sheet.png", "digits.png", "map.tmx", "tiles.png"}) {
                z.putNextEntry(new ZipEntry("assets/" + name));
                try (InputStream in = getClass().getResourceAsStream("/engine/" + name)) {
                    z.write(in.readAllBytes());
                }
            }
        }
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Field context = ResHandler.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, new ContextWrapper(activity) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
    }

    private static void touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        CCTouchDispatcher.handleActivityEvent(e);
        e.recycle();
    }

    private static void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void rendererLaunchesOnceAndReportsANewContext() {
        renderer.onSurfaceCreated(GL, null);
        renderer.onSurfaceChanged(GL, 320, 480);
        assertEquals(1, launches);
        assertEquals(1, contextLosses);
        assertEquals(480, CCDirector.sharedDirector().winSize().height, 0);
    }

    @Test
    public void sheetSpritesLabelAndMenuTouch() {
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("sheet.plist", "sheet.png");
        CCSprite normal = CCSprite.spriteWithSpriteFrameName("btn.png");
        CCSprite selected = CCSprite.spriteWithSpriteFrameName("btn_on.png");
        CCTexture2D sheet = CCTextureCache.sharedTextureCache().addImage("sheet.png");
        assertSame(sheet, normal.texture());
        assertEquals(64, sheet.contentSize().width, 0);
        assertEquals(20, selected.textureRect().origin.y, 0);
        assertEquals(12, selected.textureRect().size.height, 0);
        // trimmed frame: the untrimmed size stays
        assertEquals(20, selected.contentSize().height, 0);

        // '3' is the first glyph of the second row of the 3x2 glyph map (24x24, padded to 32x32)
        CCLabelAtlas label = CCLabelAtlas.labelWithString(CCLabelAtlas.class, "03", "digits.png", 8, 12, '0');
        assertEquals(16, label.contentSize().width, 0);
        float[] tex = label.textureAtlas_.texCoords_;
        assertEquals(0, tex[8 + 4], 0);
        assertEquals(12 / 32f, tex[8 + 5], 0);

        CCMenuItemSprite item = CCMenuItemSprite.itemFromNormalSprite(CCMenuItemSprite.class, normal, selected, this,
                "clicked");
        scene.addChild(label);
        scene.addChild(CCMenu.menuWithItems(CCMenu.class, item));
        // the item is 40x20 at the centre of the 480x320 view
        touch(MotionEvent.ACTION_DOWN, 255, 165);
        frames(1);
        assertTrue(item.isSelected());
        touch(MotionEvent.ACTION_UP, 255, 165);
        frames(1);
        assertEquals(1, clicks);
        tap(240, 140);
        frames(1);
        assertEquals(1, clicks);

        List<String> seen = new ArrayList<>();
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(new CCTargetedTouchDelegate() {
            public boolean ccTouchBegan(UITouch touch) {
                seen.add("began");
                return true;
            }

            public void ccTouchMoved(UITouch touch) {
            }

            public void ccTouchEnded(UITouch touch) {
                seen.add("ended");
            }

            public void ccTouchCancelled(UITouch touch) {
            }
        }, CCMenu.kCCMenuTouchPriority - 1, true);
        tap(240, 160);
        frames(1);
        assertEquals("[began, ended]", seen.toString());
        assertEquals(1, clicks);
    }

    @Test
    public void keysGoByPriorityToTheDelegateThatClaimsThem() {
        List<String> seen = new ArrayList<>();
        class Keys implements CCKeyDelegate {
            final int only;

            Keys(int only) {
                this.only = only;
            }

            public boolean ccKeyDown(KeyEvent event, int keyCode) {
                seen.add(only + " down " + keyCode);
                return only == 0 || keyCode == only;
            }

            public void ccKeyUp(KeyEvent event, int keyCode) {
                seen.add(only + " up " + keyCode);
            }
        }
        Keys center = new Keys(KeyEvent.KEYCODE_DPAD_CENTER), any = new Keys(0);
        CCKeyDispatcher.sharedDispatcher().addDelegate(any, 600, true);
        CCKeyDispatcher.sharedDispatcher().addDelegate(center, 100, true);
        for (int code : new int[]{KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_A}) {
            view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
            view.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        // the menu key is left to the activity
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertTrue(seen.isEmpty());
        frames(1);
        CCKeyDispatcher.sharedDispatcher().removeDelegate(center);
        CCKeyDispatcher.sharedDispatcher().removeDelegate(any);
        assertEquals("[23 down 23, 23 up 23, 23 down 29, 0 down 29, 0 up 29]", seen.toString());
    }

    @Test
    public void tmxMapReadsLayersTilesAndObjectsAsWritten() {
        CCTMXTiledMap map = new CCTMXTiledMap();
        map.initWithTMXFile("map.tmx");
        assertEquals(3, map.mapSize().width, 0);
        assertEquals(16, map.tileSize().height, 0);
        assertEquals("1", map.properties().getStringValue("level"));
        CCTMXLayer layer = map.layerNamed("ground");
        assertArrayEquals(new int[]{1, 2, 0, 0, 1, 2}, layer.tiles());
        assertEquals("yes", layer.properties().getStringValue("walkable"));
        assertEquals(48, map.contentSize().width, 0);
        assertEquals(4, layer.textureAtlas().totalQuads());
        layer.setTileGID(0, 1, 0);
        layer.setTileGID(1, 0, 1);
        assertEquals(4, layer.textureAtlas().totalQuads());
        assertEquals(1, layer.tileGIDAt(0, 1));
        NSDictionary start = map.objectGroups().get(0).objects().get(0);
        assertEquals("start", start.getStringValue("name"));
        assertEquals("spawn", start.getStringValue("type"));
        // y counted up from the bottom of the 32-pixel-high map
        assertEquals(8, start.getIntValue("x"));
        assertEquals(20, start.getIntValue("y"));
        assertEquals("3", start.getStringValue("wave"));
    }
}
