/*
 * Texture factory for a single background wall tile. The tile list holds one identifier with key
 * 320 and factor 2.0. The prototype is 115 by 115 and maps key 320 to a 230 by 230 rectangle,
 * twice each side. The constructor passes null as the factory's second argument and requires a
 * geometry builder.
 */
package app.scene2;

import android.graphics.Rect;
import android.util.SparseArray;

import app.device.DeviceInfo;
import app.image.io.DataProvider;
import ui.scene.SpriteFactory.TextureIdentifier;
import ui.scene.SpriteFactory.TexturePrototype;
import app.render.TextureFactory;
import app.render.batch.GeometryBuilder;

import com.evdenor.cameraclash.R;

import java.util.ArrayList;

/**
 * Background wall textures.
 */
public class WallLayer extends TextureFactory {

  public final ArrayList<TextureIdentifier> tiles = new ArrayList<TextureIdentifier>() {{
    add(new TextureIdentifier(R.drawable.wall_xhdpi, 320, 2.0f));
  }};

  public final TexturePrototype tileSet = new TexturePrototype(115, 115, new SparseArray<Rect>() {{
    put(320, new Rect(0, 0, 230, 230));
  }});

  public final GeometryBuilder geometryBuilder;

  public WallLayer(DataProvider dataProvider,
                   DeviceInfo deviceInfo,
                   GeometryBuilder geometryBuilder) {
    super(dataProvider, null, deviceInfo);

    // Java requires the super call first, so a null builder is rejected only after the base
    // factory constructor has already run.
    if (geometryBuilder == null) throw new IllegalArgumentException("geometryBuilder cannot be null.");

    this.geometryBuilder = geometryBuilder;
  }
}
