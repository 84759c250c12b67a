package ui.scene;

import android.graphics.Rect;
import android.util.Pair;
import android.util.SparseArray;

import app.device.AbstractDeviceInfo;
import app.device.DeviceInfo;
import app.image.io.ApplicationDataProvider;
import app.image.io.DataProvider;
import app.render.geometry.GridGeometry;
import app.render.gl.ResourceBitmapTexture;
import app.render.gl.GeometryRenderPass;
import app.render.gl.ShaderProgram;
import app.render.gl.TextureRegion;
import app.render.ui.RotatingButton;
import app.render.ui.TimedWidget;
import app.render.ui.ToggleButton;
import render.textured.mesh.TexturedMesh;

import java.util.Iterator;
import java.util.Locale;

/*
 * Provides abstract base class for platform independent sprite factory functionality.
 */
public abstract class SpriteFactory 
{
    /**
     * Provides platform independent button prototype definition.
     */
    public static class ButtonPrototype
    {
        /**
         * ID of the button.
         */
        public final int buttonId;

        /**
         * States defined for the button.
         */
        public final int[] buttonStates;

        /**
         * Initial button state.
         */
        public final int initialState;

        /**
         * Prototypes for up states of the button.
         */
        public final SparseArray<TexturePrototype> upTexturePrototypes;

        /**
         * Prototypes for down states of the button.
         */
        public final SparseArray<TexturePrototype> downTexturePrototypes;

        public ButtonPrototype(final int buttonId, final int[] buttonStates, final int initialState,
                               final SparseArray<TexturePrototype> upTexturePrototypes, final SparseArray<TexturePrototype> downTexturePrototypes)
        {
            // Both arrays are kept by reference, so later changes to the caller's SparseArrays
            // show up in this prototype. Entries are not checked here, but createButton reads an
            // up and a down prototype for every state in buttonStates, so each state needs an
            // entry in both arrays.
            if (buttonStates == null)
                throw new IllegalArgumentException("buttonStates cannot null.");

            if (buttonStates.length == 0)
                throw new IllegalArgumentException("buttonStates length cannot be 0.");

            if (upTexturePrototypes == null)
                throw new IllegalArgumentException("upTexturePrototypes cannot null.");

            if (downTexturePrototypes == null)
                throw new IllegalArgumentException("downTexturePrototypes cannot null.");

            this.buttonId = buttonId;
            this.buttonStates = buttonStates;
            // initialState is stored as given and is not checked to be one of buttonStates.
            this.initialState = initialState;
            this.upTexturePrototypes = upTexturePrototypes;
            this.downTexturePrototypes = downTexturePrototypes;
        }
    }

    /**
     * Provides platform independent texture prototype definition.
     */
    public static class TexturePrototype
    {
        /**
         * Width of the texture prototype.
         */
        public final int width;

        /**
         * Height of the texture prototype.
         */
        public final int height;

        /**
         * Rectangle definitions for all defined densities.
         */
        public final SparseArray<Rect> textureRectangles;

        /**
         * Creates a new instance of TexturePrototype, which defines platform independent texture prototype definition.
         * @param width Width of the texture prototype
         * @param height Height of the texture prototype
         * @param textureRectangleMap Texture rectangle map
         */
        public TexturePrototype(final int width, final int height, final SparseArray<Rect> textureRectangleMap)
        {
            // Sizes must be positive because scaleToDensity later scales them, and it throws once
            // a scaled size reaches zero or below.
            if (width <= 0)
                throw new IllegalArgumentException("width cannot be lower or equal to zero.");

            if (height <= 0)
                throw new IllegalArgumentException("height cannot be lower or equal to zero.");

            if (textureRectangleMap == null)
                throw new IllegalArgumentException("textureRectangleMap cannot null.");

            this.width = width;
            this.height = height;
            // The map is copied into a new SparseArray, so later puts on the caller's map do not
            // affect this prototype. The Rect objects themselves are shared.
            this.textureRectangles = new SparseArray<Rect>();

            int i;

            for (i = 0; i < textureRectangleMap.size(); i++)
                this.textureRectangles.put(textureRectangleMap .keyAt(i), textureRectangleMap.valueAt(i));
        }

        /**
         * Returns null when no rectangle is defined for that exact density key.
         */
        public Rect getTextureRectangle(int density)
        {
            return textureRectangles.get(density);
        }
    }

    /**
     * Provides platform independent texture proxy definition.
     */
    public static class TextureIdentifier
    {
        /**
         * ID of the texture for this texture identifier.
         */
        public final int textureId;

        /**
         * Recommended display logical density for the texture with the specified ID.
         */
        public final float logicalDensity;

        /**
         * Abstract variant marker, which can be used to differentiate between equivalent textures.
         */
        public final int variant;

        /**
         * Creates a new instance of TextureIdentifier class representing a texture proxy definition.
         * @param textureResourceId ID of the texture for the texture proxy
         * @param variant Abstract variant marker, which can be used to differentiate between equivalent textures
         * @param logicalDensity Recommended display density for the texture with the specified resource ID
         */
        public TextureIdentifier(final int textureResourceId, final int variant, final float logicalDensity)
        {
            // Zero is accepted; only negative densities are rejected.
            if (logicalDensity < 0)
                throw new IllegalArgumentException("logicalDensity cannot be lower than zero.");

            this.textureId = textureResourceId;
            this.logicalDensity = logicalDensity;
            this.variant = variant;
        }
    }

    /**
     * Structure holding data provider for the factory.
     */
    public final DataProvider dataProvider;
    /**
     * DeviceInfo provider for the factory.
     */
    public final DeviceInfo deviceInfoProvider;

    /**
     * Creates a new instance of SpriteFactory class.
     * @param dataProvider Data provider for the factory
     * @param deviceInfoProvider Device info provider for the factory
     */
    public SpriteFactory(final DataProvider dataProvider, final DeviceInfo deviceInfoProvider)
    {
        if (dataProvider == null)
            throw new IllegalArgumentException("dataProvider cannot be null.");

        if (deviceInfoProvider  == null)
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");

        this.dataProvider = dataProvider;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    /**
     * Creates a new sprite instance.
     * @param prototype Texture prototype
     * @param id ID of the sprite
     * @param density Density used by the sprite
     * @param textureImage Full texture image
     * @param textureDimensions Dimensions of the full texture image (width,height)
     * @param shaderProgram Shader program to use for the sprite rendering
     * @return Newly created TimedWidget instance
     */
    public TimedWidget createSprite(final TexturePrototype prototype, final int id, final int density, final ResourceBitmapTexture textureImage,
                                    final Pair<Integer, Integer> textureDimensions, final ShaderProgram shaderProgram)
    {
        if (prototype == null)
            throw new IllegalArgumentException("textureProxyPrototype cannot be null.");

        if (textureImage == null)
            throw new IllegalArgumentException("fullTexture cannot be null.");

        if (shaderProgram == null)
            throw new IllegalArgumentException("shaderProgram cannot be null.");

        // The lookup uses the exact density key with no fallback to a nearby density. The
        // rectangle is treated as inclusive, so right + 1 and bottom + 1 give the far edge. For
        // example, left 0 and right 63 on a 256 pixel wide texture give u from 0 to 64/256 = 0.25.
        final Rect rect = prototype.textureRectangles.get(density);

        if (rect == null)
            throw new IllegalArgumentException(String.format(Locale.US, "imageTextureRectangle does not contain texture rectangle for density '%d'.", density));

        /*
		 * Define single texture region for the texture proxy prototype.
		 */
        final TextureRegion textureRegion = new TextureRegion(textureImage, this.scaleToDensity(prototype.width), this.scaleToDensity(prototype.height),
                (float)(rect.left)/textureDimensions.first, (float)(rect.right + 1)/textureDimensions.first,
                (float)(rect.top)/textureDimensions.second, (float)(rect.bottom + 1)/textureDimensions.second);

	   /*
		* Create render pass for the texture region.
		*/
        final GeometryRenderPass image = new GeometryRenderPass(textureRegion, shaderProgram);
	   /*
		* Define single grid for the texture proxy prototype.
	   	*/
        final GridGeometry grid = new GridGeometry(2, 2, textureRegion.minU, textureRegion.maxU, textureRegion.minV, textureRegion.maxV);


	   	/*
		 * Create appropriate sprite.
		 */
        final TimedWidget sprite = new TimedWidget(id, false);
        // The render pass and grid are assigned after construction, so the widget has no graphics
        // or geometry until these two lines run.
        sprite.graphics = image;
        sprite.geometry = grid;

        return sprite;
    }

    /**
     * Creates new disabled shader program.
     * @return Disabled shader program
     */
    public ShaderProgram createDisabledShaderProgram()
    {
		/*
		 * Load relevant vertex and fragment shaders.
		 */
        String vertexShaderCode = ((ApplicationDataProvider)this.dataProvider).loadAssetText("shaders/default.vert");
        // The data provider is cast to ApplicationDataProvider here, so any other DataProvider
        // implementation causes a ClassCastException.
        String fragmentShaderCode = ((ApplicationDataProvider)this.dataProvider).loadAssetText("shaders/disabled.frag");

		/*
		 * Construct the shader program.
		 */
        return new ShaderProgram(vertexShaderCode, fragmentShaderCode);
    }

    /**
     * Creates new default textured point shader program.
     * @return Default textured point shader program
     */
    public ShaderProgram createTexturedPointShaderProgram()
    {
		/*
		 * Load relevant vertex and fragment shaders.
		 */
        String vertexShaderCode = ((ApplicationDataProvider)this.dataProvider).loadAssetText("shaders/textured_point.vert");
        String fragmentShaderCode = ((ApplicationDataProvider)this.dataProvider).loadAssetText("shaders/default.frag");

		/*
		 * Construct the shader program.
		 */
        return new ShaderProgram(vertexShaderCode, fragmentShaderCode);
    }

    /**
     * Creates new textured quad, which can be used along with a texture shader program.
     * @param prototype Texture prototype
     * @param textureDimensions Texture dimensions (width,height)
     * @param density Density used by the sprite
     * @param textureImage Texture image
     * @return New instance of TextureRegion class representing the textured quad
     */
    public TextureRegion createTexturedQuad(final TexturePrototype prototype, final Pair<Integer, Integer> textureDimensions,
                                            final int density, final ResourceBitmapTexture textureImage)
    {
        final Rect rect = prototype.textureRectangles.get(density);

        if (rect == null)
            throw new IllegalArgumentException(String.format(Locale.US, "texture prototype does not contain texture rectangle for density '%d'.", density));

        // The quad size is the prototype size scaled by the display density, while the UVs come
        // from the pixel rectangle. For example, rect left 32, right 95 on a 128 pixel wide
        // texture gives minU = 0.25 and maxU = 96/128 = 0.75.
        return new TextureRegion(textureImage, this.scaleToDensity(prototype.width), this.scaleToDensity(prototype.height),
                (float)(rect.left)/textureDimensions.first, (float)(rect.right + 1)/textureDimensions.first,
                (float)(rect.top)/textureDimensions.second, (float)(rect.bottom + 1)/textureDimensions.second);
    }

    /**
     * Creates new default shader program.
     * @return Default shader program
     */
    public ShaderProgram createDefaultShaderProgram()
    {
		/*
		 * Load relevant vertex and fragment shaders.
		 */
        String vertexShaderCode = ((ApplicationDataProvider)this.dataProvider).loadAssetText("shaders/default.vert");
        String fragmentShaderCode = ((ApplicationDataProvider)this.dataProvider).loadAssetText("shaders/default.frag");

		/*
		 * Construct the shader program.
		 */
        return new ShaderProgram(vertexShaderCode, fragmentShaderCode);
    }

    /**
     * Selects texture identifier with the closest density from the provided list.
     * @param textureIdentifiers Texture identifiers to select from
     * @return TextureIdentifier having the closest density from all specified texture identifiers
     */
    public TextureIdentifier selectClosestTextureIdentifier(final Iterable<TextureIdentifier> textureIdentifiers)
    {
        if (textureIdentifiers == null)
            throw new IllegalArgumentException("textureIdentifiers cannot be null.");

        // Selection is measured against the device display density, not against the density keys
        // used for texture rectangles.
        float density = ((AbstractDeviceInfo)deviceInfoProvider).displayMetrics.density;

		/*
         * Find the closest texture identifier.
	   	*/
        TextureIdentifier selected = null, candidate;

        // Deltas are multiplied by 100 and rounded, so densities closer than about 0.005 count as
        // equally close. For example, on a 2.0 device, candidates 1.5 and 2.5 both give 50, which
        // is a tie.
        int scaledCandidateDeltaDensity = 0, scaledDeltaDensity = 0;

        Iterator<TextureIdentifier> identifiers = textureIdentifiers.iterator();

        while (identifiers.hasNext())
        {
            candidate = identifiers.next();

            // The first element seeds the search, so a single-element iterable always returns that
            // element.
            if (selected == null)
            {
                selected = candidate;
                scaledDeltaDensity =  Math.round(Math.abs(selected.logicalDensity - density) * 100f);
                continue;
            }
			/*
			 * We search for absolute minimum value.
			 */
            scaledCandidateDeltaDensity = Math.round(Math.abs(candidate.logicalDensity - density) * 100f);

            // A strictly smaller delta wins. On a tie, the higher logical density wins, so in the
            // 1.5 and 2.5 example 2.5 is chosen. If both delta and density are equal, the earlier
            // element is kept.
            if (scaledCandidateDeltaDensity < scaledDeltaDensity)
            {
                selected = candidate;
                scaledDeltaDensity = scaledCandidateDeltaDensity;
            }
            else if (scaledCandidateDeltaDensity == scaledDeltaDensity && candidate.logicalDensity > selected.logicalDensity)
            {
                selected = candidate;
                scaledDeltaDensity = scaledCandidateDeltaDensity;
            }
        }

        // Reaching this point with nothing selected means the iterable was empty.
        if (selected == null)
            throw new IllegalArgumentException("textureIdentifiers has to contain at least one item.");

        return selected;
    }

    /**
     * Scales specified size according to the active display density.
     * @param size Size (width or height) to scale
     * @return Size scaled by value of detected abstract display density.
     */
    public int scaleToDensity(int size)
    {
        // The product is truncated toward zero before the parity check. For example, 24 * 1.5 = 36
        // becomes 35, while 25 * 1.5 = 37.5 becomes 37 and is kept.
        float density = ((AbstractDeviceInfo)deviceInfoProvider).displayMetrics.density;

        size = (int)(size * density);

        // Always round down to odd number, since odd numbers have clear center pixel!
        if (size % 2 == 0)
            size--;

        // Small inputs can end up here. For example, 1 * 0.5 truncates to 0 and then becomes -1,
        // and a negative size stays negative. In both cases the method throws instead of returning
        // a non-positive size.
        if (size <= 0)
            throw new RuntimeException("Calculated density dependent size cannot be <= 0");

        return size;
    }

    /**
     * Creates new button object.
     * @param buttonPrototype Button prototype to create button according to
     * @param density Density used by the button
     * @param textureImage Full texture image
     * @param textureDimensions Dimensions of the full texture image (width,height)
     * @param enabledShaderProgram Shader program to use for the enabled button
     * @param disabledShaderProgram Shader program to use for the disabled button
     * @param rotatingButton Whether method should create a rotating button
     * @return Newly created button object
     */
    public ToggleButton createButton(final ButtonPrototype buttonPrototype, final int density, final ResourceBitmapTexture textureImage,
                                     final Pair<Integer, Integer> textureDimensions, final ShaderProgram enabledShaderProgram,
                                     final ShaderProgram disabledShaderProgram, boolean rotatingButton)
    {
        if (buttonPrototype == null)
            throw new IllegalArgumentException("buttonPrototype cannot be null.");

        if (textureImage == null)
            throw new IllegalArgumentException("fullTexture cannot be null.");

        if (enabledShaderProgram == null)
            throw new IllegalArgumentException("shaderProgram cannot be null.");

        if (disabledShaderProgram == null)
            throw new IllegalArgumentException("disabledShaderProgram cannot be null.");

        // All four maps are keyed by button state, so the mesh and the button see the same set of
        // state keys.
        SparseArray<TextureRegion> upTextureRegions = new SparseArray<TextureRegion>();
        SparseArray<TextureRegion> downTextureRegions = new SparseArray<TextureRegion>();

        SparseArray<GridGeometry> upGridGeometries = new SparseArray<GridGeometry>();
        SparseArray<GridGeometry> downGridGeometries = new SparseArray<GridGeometry>();

	   /*
		* Unpack button prototype.
	   	*/
        for (int i =0; i < buttonPrototype.buttonStates.length; i++)
        {
            int buttonState = buttonPrototype.buttonStates[i];

            // A state missing from downTexturePrototypes yields null here and a
            // NullPointerException on the next line, not the IllegalArgumentException below. The
            // down prototype is checked before the up prototype.
            final TexturePrototype downPrototype = buttonPrototype.downTexturePrototypes.get(buttonState);

            Rect downRect = downPrototype.textureRectangles.get(density);

            if (downRect == null)
                throw new IllegalArgumentException(String.format(Locale.US, "buttonPrototype does not contain down texture rectangle for density '%d'.", density));

            final TexturePrototype upPrototype = buttonPrototype.upTexturePrototypes.get(buttonState);

            Rect upRect = upPrototype.textureRectangles.get(density);

            if (upRect == null)
                throw new IllegalArgumentException(String.format(Locale.US, "buttonPrototype does not contain up texture rectangle for density '%d'.", density));

	   	   /*
			* Create button up texture region.
			*/
            TextureRegion upTextureRegion = new TextureRegion(textureImage, this.scaleToDensity(upPrototype.width), this.scaleToDensity(upPrototype.height),
                    (float)(upRect.left)/textureDimensions.first, (float)(upRect.right + 1)/textureDimensions.first,
                    (float)(upRect.top)/textureDimensions.second, (float)(upRect.bottom + 1)/textureDimensions.second);

	   	   /*
			* Create button down texture region.
		 	*/
            TextureRegion downTextureRegion = new TextureRegion(textureImage, this.scaleToDensity(downPrototype.width), this.scaleToDensity(downPrototype.height),
                    (float)(downRect.left)/textureDimensions.first, (float)(downRect.right + 1)/textureDimensions.first,
                    (float)(downRect.top)/textureDimensions.second, (float)(downRect.bottom + 1)/textureDimensions.second);

	   	   /*
			* Create up and down positions grids for the button.
			*/
            GridGeometry upPositions = new GridGeometry(2, 2, upTextureRegion.minU, upTextureRegion.maxU, upTextureRegion.minV, upTextureRegion.maxV);
            // Each grid takes its UVs from its own region, so up and down images may come from
            // different atlas areas and have different sizes.
            GridGeometry downPositions = new GridGeometry(2, 2, downTextureRegion.minU, downTextureRegion.maxU, downTextureRegion.minV, downTextureRegion.maxV);

            upTextureRegions.put(buttonState, upTextureRegion);
            downTextureRegions.put(buttonState, downTextureRegion);

            upGridGeometries.put(buttonState, upPositions);
            downGridGeometries.put(buttonState, downPositions);

        }
	   /*
		* Now construct button object.
		*/
        ToggleButton button = null;

        // RotatingButton is assigned to a ToggleButton variable, so it is a subtype. Both
        // constructors receive the same grid maps built above.
        if (rotatingButton)
            button = new RotatingButton(buttonPrototype.buttonId, upGridGeometries, downGridGeometries);
        else
            button = new ToggleButton(buttonPrototype.buttonId, upGridGeometries, downGridGeometries);

        // initialState becomes the geometry key as given, without checking it against the keys put
        // into the grid maps.
        button.geometryKey = buttonPrototype.initialState;

        // The mesh needs the finished button, so the button is created first and graphics is
        // assigned afterwards, leaving the two objects referencing each other.
        final TexturedMesh image = new TexturedMesh(enabledShaderProgram, disabledShaderProgram, upTextureRegions, downTextureRegions, button);

		/*
		 * Associate graphics with the button.
		 */
        button.graphics = image;

        return button;
    }

    /**
     * Creates new button object.
     * @param buttonPrototype Button prototype to create button according to
     * @param density Density used by the button
     * @param textureImage Full texture image
     * @param textureDimensions Dimensions of the full texture image (width,height)
     * @param enabledShaderProgram Shader program to use for the enabled button
     * @param disabledShaderProgram Shader program to use for the disabled button
     * @return Newly created button object
     */
    public ToggleButton createSimpleButton(final ButtonPrototype buttonPrototype, final int density, final ResourceBitmapTexture textureImage,
                                           final Pair<Integer, Integer> textureDimensions, final ShaderProgram enabledShaderProgram,
                                           final ShaderProgram disabledShaderProgram)
    {
        // Always builds a non-rotating button.
        return this.createButton(buttonPrototype, density, textureImage, textureDimensions,  enabledShaderProgram, disabledShaderProgram, false);
    }
}
