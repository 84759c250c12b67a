/*
 * Declares the per-density sprite rectangles used by the export photo view and stores the gallery
 * source and two geometry builders that the constructor checks for null. Every sprite table is
 * keyed by 120, 160, 240 and 320, the same values photoDensities lists, so a lookup with one of
 * those densities finds a rect in every sprite. Each button pairs an ordered int array of keys
 * with two SparseArrays of textures that hold those same keys. Instances come from
 * SceneFactory.createScene and are handed out as ExportOptionsMarker.
 */
package app.export.ui;

import android.graphics.Rect;
import android.util.SparseArray;

import com.evdenor.cameraclash.R;

import app.ads.AdsManager;
import app.device.DeviceInfo;
import app.image.io.DataProvider;
import ui.scene.SpriteFactory.ButtonPrototype;
import ui.scene.SpriteFactory.TextureIdentifier;
import ui.scene.SpriteFactory.TexturePrototype;
import app.photo.description.ImageSource;
import app.render.TextureFactory;
import app.render.batch.GeometryBuilder;
import app.render.batch.Paintable;

import java.util.ArrayList;

public class ConstellationScene extends TextureFactory implements ExportOptionsMarker {
    /**
     * These three are assigned once, only after every null check in the constructor has passed, so
     * they are non-null on any constructed instance.
     */
    public final ImageSource photoGalleryManager;
    public final GeometryBuilder geometryBuilder;
    public final Paintable targetGeometryBuilder;

    /**
     * Throws IllegalArgumentException for a null adsManager, photoGalleryManager, geometryBuilder
     * or targetGeometryBuilder, checked in that order, so the message names the earliest null
     * among them.
     */
    public ConstellationScene(DataProvider dataProvider, AdsManager adsManager, DeviceInfo deviceInfo,
                              ImageSource photoGalleryManager, GeometryBuilder geometryBuilder,
                              Paintable targetGeometryBuilder) {
        // Java requires the super call first, so the base class receives adsManager before this
        // null check runs. dataProvider and deviceInfo are passed through unchecked here.
        super(dataProvider, adsManager, deviceInfo);

        // Field initializers run after super and before this check, so every sprite table below is
        // already built when a null argument throws.
        if (adsManager == null) {
            throw new IllegalArgumentException("adsManager cannot be null.");
        }
        if (photoGalleryManager == null) {
            throw new IllegalArgumentException("photoGalleryManager cannot be null.");
        }
        if (geometryBuilder == null) {
            throw new IllegalArgumentException("geometryBuilder cannot be null.");
        }
        if (targetGeometryBuilder == null) {
            throw new IllegalArgumentException("targetGeometryBuilder cannot be null.");
        }

        this.photoGalleryManager = photoGalleryManager;
        this.geometryBuilder = geometryBuilder;
        this.targetGeometryBuilder = targetGeometryBuilder;
    }

    // Photo View textures
    public final ArrayList<TextureIdentifier> photoDensities = new ArrayList<TextureIdentifier>() {{
        // The third argument is the second divided by 160: 120/160 = 0.75, 240/160 = 1.5, 320/160
        // = 2.0.
        add(new TextureIdentifier(R.drawable.photo_view_ldpi, 120, 0.75F));
        add(new TextureIdentifier(R.drawable.photo_view_mdpi, 160, 1.0F));
        add(new TextureIdentifier(R.drawable.photo_view_hdpi, 240, 1.5F));
        add(new TextureIdentifier(R.drawable.photo_view_xhdpi, 320, 2.0F));
    }};
    /**
     * Declared 115x115. At 160 the rect spans 294..408 by 0..114, which is 114 px, one less than
     * the declared size. At 160 every sprite here except arrowHighlightSprite keeps that relation.
     */
    public final TexturePrototype targetSprite = new TexturePrototype(115, 115, new SparseArray<Rect>() {{
        put(120, new Rect(0, 140, 86, 226));
        put(160, new Rect(294, 0, 408, 114));
        put(240, new Rect(0, 292, 172, 464));
        put(320, new Rect(0, 582, 230, 812));
    }});
    /**
     * Spans are 52, 72, 108 and 144 px across the four densities. At 240 and 320 these are exactly
     * 1.5 and 2 times the 72 px span at 160, while 120 gives 52 rather than 54.
     */
    public final TexturePrototype markerSprite = new TexturePrototype(73, 73, new SparseArray<Rect>() {{
        put(120, new Rect(87, 140, 139, 192));
        put(160, new Rect(409, 0, 481, 72));
        put(240, new Rect(173, 292, 281, 400));
        put(320, new Rect(231, 582, 375, 726));
    }});

    /**
     * The int array {1, 2} lists the same keys as both SparseArrays, and the third argument 1 is
     * one of those keys.
     */
    public final ButtonPrototype settingsButton = new ButtonPrototype(
        20, new int[] { 1, 2 }, 1, new SparseArray<TexturePrototype>() {{
        // At 160 key 1 covers x 0..48 and key 2 starts at x 98, which leaves x 49..97 to
        // dotSprite's rect at that density.
        put(1, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(0, 0, 34, 34));
            put(160, new Rect(0, 0, 48, 48));
            put(240, new Rect(0, 0, 72, 72));
            put(320, new Rect(0, 0, 96, 96));
        }}));
        put(2, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(70, 0, 104, 34));
            put(160, new Rect(98, 0, 146, 48));
            put(240, new Rect(146, 0, 218, 72));
            put(320, new Rect(194, 0, 290, 96));
        }}));
    }}, new SparseArray<TexturePrototype>() {{
        // Each rect in this second array is the matching rect above moved down by one cell plus
        // one pixel. At 160, y 0..48 becomes 49..97; at 320, y 0..96 becomes 97..193.
        put(1, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(0, 35, 34, 69));
            put(160, new Rect(0, 49, 48, 97));
            put(240, new Rect(0, 73, 72, 145));
            put(320, new Rect(0, 97, 96, 193));
        }}));
        put(2, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(70, 35, 104, 69));
            put(160, new Rect(98, 49, 146, 97));
            put(240, new Rect(146, 73, 218, 145));
            put(320, new Rect(194, 97, 290, 193));
        }}));
    }});
    /**
     * Three keys, with 2 as the third argument. The first SparseArray holds one row of rects at
     * each density and the second holds the row below it, for example y 98..146 and then 147..195
     * at 160.
     */
    public final ButtonPrototype speedButton = new ButtonPrototype(
        4, new int[] { 1, 2, 3 }, 2, new SparseArray<TexturePrototype>() {{
        // Cells step right by 49 px at 160 (x 0, 49, 98), by 35 at 120, by 73 at 240 and by 97 at
        // 320, so neighbouring cells are one pixel apart.
        put(1, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(0, 70, 34, 104));
            put(160, new Rect(0, 98, 48, 146));
            put(240, new Rect(0, 146, 72, 218));
            put(320, new Rect(0, 194, 96, 290));
        }}));
        put(2, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(35, 70, 69, 104));
            put(160, new Rect(49, 98, 97, 146));
            put(240, new Rect(73, 146, 145, 218));
            put(320, new Rect(97, 194, 193, 290));
        }}));
        put(3, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(70, 70, 104, 104));
            put(160, new Rect(98, 98, 146, 146));
            put(240, new Rect(146, 146, 218, 218));
            put(320, new Rect(194, 194, 290, 290));
        }}));
    }}, new SparseArray<TexturePrototype>() {{
        put(1, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(0, 105, 34, 139));
            put(160, new Rect(0, 147, 48, 195));
            put(240, new Rect(0, 219, 72, 291));
            put(320, new Rect(0, 291, 96, 387));
        }}));
        put(2, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(35, 105, 69, 139));
            put(160, new Rect(49, 147, 97, 195));
            put(240, new Rect(73, 219, 145, 291));
            put(320, new Rect(97, 291, 193, 387));
        }}));
        put(3, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(70, 105, 104, 139));
            put(160, new Rect(98, 147, 146, 195));
            put(240, new Rect(146, 219, 218, 291));
            put(320, new Rect(194, 291, 290, 387));
        }}));
    }});
    /**
     * At 120, 160 and 240 these cells continue the speed button's rows to the right. At 320 they
     * start new rows at x 0, with y 388 in the first SparseArray and y 485 in the second.
     */
    public final ButtonPrototype directionButton = new ButtonPrototype(
        9, new int[] { 1, 2 }, 1, new SparseArray<TexturePrototype>() {{
        put(1, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(105, 70, 139, 104));
            put(160, new Rect(147, 98, 195, 146));
            put(240, new Rect(219, 146, 291, 218));
            put(320, new Rect(0, 388, 96, 484));
        }}));
        put(2, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(140, 70, 174, 104));
            put(160, new Rect(196, 98, 244, 146));
            put(240, new Rect(292, 146, 364, 218));
            put(320, new Rect(97, 388, 193, 484));
        }}));
    }}, new SparseArray<TexturePrototype>() {{
        put(1, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(105, 105, 139, 139));
            put(160, new Rect(147, 147, 195, 195));
            put(240, new Rect(219, 219, 291, 291));
            put(320, new Rect(0, 485, 96, 581));
        }}));
        put(2, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(140, 105, 174, 139));
            put(160, new Rect(196, 147, 244, 195));
            put(240, new Rect(292, 219, 364, 291));
            put(320, new Rect(97, 485, 193, 581));
        }}));
    }});
    /**
     * Keys are listed and put in the order 1, 3, 2. SparseArray keeps its keys sorted, so
     * iterating these arrays yields 1, 2, 3, while the int array keeps 1, 3, 2.
     */
    public final ButtonPrototype rotationButton = new ButtonPrototype(
        10, new int[] { 1, 3, 2 }, 1, new SparseArray<TexturePrototype>() {{
        put(1, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(105, 0, 139, 34));
            put(160, new Rect(147, 0, 195, 48));
            put(240, new Rect(219, 0, 291, 72));
            put(320, new Rect(291, 0, 387, 96));
        }}));
        put(3, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(140, 0, 174, 34));
            put(160, new Rect(196, 0, 244, 48));
            put(240, new Rect(292, 0, 364, 72));
            put(320, new Rect(388, 0, 484, 96));
        }}));
        put(2, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(175, 0, 209, 34));
            put(160, new Rect(245, 0, 293, 48));
            put(240, new Rect(365, 0, 437, 72));
            // At 320 key 2 does not follow keys 1 and 3 along y 0..96. It sits at x 291, y
            // 194..290, and its rect in the second array is at y 291..387.
            put(320, new Rect(291, 194, 387, 290));
        }}));
    }}, new SparseArray<TexturePrototype>() {{
        put(1, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(105, 35, 139, 69));
            put(160, new Rect(147, 49, 195, 97));
            put(240, new Rect(219, 73, 291, 145));
            put(320, new Rect(291, 97, 387, 193));
        }}));
        put(3, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(140, 35, 174, 69));
            put(160, new Rect(196, 49, 244, 97));
            put(240, new Rect(292, 73, 364, 145));
            put(320, new Rect(388, 97, 484, 193));
        }}));
        put(2, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(175, 35, 209, 69));
            put(160, new Rect(245, 49, 293, 97));
            put(240, new Rect(365, 73, 437, 145));
            put(320, new Rect(291, 291, 387, 387));
        }}));
    }});

    /**
     * Uses the same 49x49 size and cell spans as the button textures. dotHighlightSprite uses the
     * same x range one cell lower.
     */
    public final TexturePrototype dotSprite = new TexturePrototype(49, 49, new SparseArray<Rect>() {{
        put(120, new Rect(35, 0, 69, 34));
        put(160, new Rect(49, 0, 97, 48));
        put(240, new Rect(73, 0, 145, 72));
        put(320, new Rect(97, 0, 193, 96));
    }});
    public final TexturePrototype dotHighlightSprite = new TexturePrototype(49, 49, new SparseArray<Rect>() {{
        put(120, new Rect(35, 35, 69, 69));
        put(160, new Rect(49, 49, 97, 97));
        put(240, new Rect(73, 73, 145, 145));
        put(320, new Rect(97, 97, 193, 193));
    }});

    /**
     * Three keys, with 1 as the third argument. At 160 key 1 sits at x 245, but keys 2 and 3 jump
     * to x 392 and 441 one row lower, so cells of one button need not be adjacent.
     */
    public final ButtonPrototype mirrorButton = new ButtonPrototype(
        13, new int[] { 1, 2, 3 }, 1, new SparseArray<TexturePrototype>() {{
        put(1, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(140, 140, 174, 174));
            put(160, new Rect(245, 98, 293, 146));
            put(240, new Rect(292, 292, 364, 364));
            put(320, new Rect(0, 813, 96, 909));
        }}));
        put(2, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(175, 140, 209, 174));
            put(160, new Rect(392, 147, 440, 195));
            put(240, new Rect(365, 292, 437, 364));
            put(320, new Rect(97, 813, 193, 909));
        }}));
        put(3, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(210, 140, 244, 174));
            put(160, new Rect(441, 147, 489, 195));
            put(240, new Rect(438, 292, 510, 364));
            put(320, new Rect(194, 813, 290, 909));
        }}));
    }}, new SparseArray<TexturePrototype>() {{
        put(1, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(140, 175, 174, 209));
            put(160, new Rect(245, 147, 293, 195));
            put(240, new Rect(292, 365, 364, 437));
            put(320, new Rect(0, 910, 96, 1006));
        }}));
        put(2, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(175, 175, 209, 209));
            put(160, new Rect(392, 196, 440, 244));
            put(240, new Rect(365, 365, 437, 437));
            put(320, new Rect(97, 910, 193, 1006));
        }}));
        put(3, new TexturePrototype(49, 49, new SparseArray<Rect>() {{
            put(120, new Rect(210, 175, 244, 209));
            put(160, new Rect(441, 196, 489, 244));
            put(240, new Rect(438, 365, 510, 437));
            put(320, new Rect(194, 910, 290, 1006));
        }}));
    }});
    /**
     * Not square: declared 89x37. The spans are 88x36 at 160, 132x54 at 240 and 176x72 at 320,
     * exactly 1.5 and 2 times the 160 size.
     */
    public final TexturePrototype bannerSprite = new TexturePrototype(89, 37, new SparseArray<Rect>() {{
        put(120, new Rect(87, 227, 151, 253));
        put(160, new Rect(0, 196, 88, 232));
        put(240, new Rect(176, 448, 308, 502));
        put(320, new Rect(291, 813, 467, 885));
    }});
    public final TexturePrototype arrowSprite = new TexturePrototype(49, 49, new SparseArray<Rect>() {{
        put(120, new Rect(152, 210, 186, 244));
        put(160, new Rect(98, 196, 146, 244));
        put(240, new Rect(309, 438, 381, 510));
        put(320, new Rect(291, 910, 387, 1006));
    }});
    /**
     * This is declared at 98x98, twice arrowSprite's 49x49. At every density its rect sits
     * directly right of the matching arrowSprite rect.
     */
    public final TexturePrototype arrowHighlightSprite = new TexturePrototype(98, 98, new SparseArray<Rect>() {{
        // The spans are 34, 48, 72 and 96 px, the same as arrowSprite's at each density.
        put(120, new Rect(187, 210, 221, 244));
        put(160, new Rect(147, 196, 195, 244));
        put(240, new Rect(382, 438, 454, 510));
        put(320, new Rect(388, 910, 484, 1006));
    }});
}
