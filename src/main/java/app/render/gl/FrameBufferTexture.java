package app.render.gl;

import android.opengl.GLES20;

import app.device.AbstractDeviceInfo;
import app.device.DeviceInfo;

import java.util.Locale;

/**
 * \brief An implementation of {@link Texture} which is attached to a frame buffer, so it can be
 * used as a render target.
 * */
public class FrameBufferTexture extends BaseTexture implements Texture {

    /**
     * Initializes width, height and target id of the texture.
     *
     * \param targetId [in] The id that nodes match to choose this texture as their render target.
     * \param minFilter [in] The min filter to apply.
     * \param magFilter [in] The mag filter to apply.
     * \param maxWidth [in] The initial width of this texture.
     * \param maxHeight [in] The initial height of this texture.
     * \param mipmapped [in] True if mipmaps should be set for this texture. Otherwise false.
     * \param depthBuffer [in] True if a 16-bit depth buffer should be attached to the frame buffer.
     * \param deviceInfoProvider [in] The device info provider. Cannot be null.
     * */
    public FrameBufferTexture(int targetId, int minFilter, int magFilter, int maxWidth, int maxHeight,
                              boolean mipmapped, boolean depthBuffer, DeviceInfo deviceInfoProvider) {
        // Wrap is fixed to clamp-to-edge in both directions; only the filters can be configured.
        super(minFilter, magFilter, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);

        if (maxWidth <= 0) {
            throw new IllegalArgumentException("maxWidth cannot be lower or equal zero.");
        }

        if (maxHeight <= 0) {
            throw new IllegalArgumentException("maxHeight cannot be lower or equal zero.");
        }

        if (deviceInfoProvider == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }

        this.width = maxWidth;
        this.height = maxHeight;
        this.deviceInfoProvider = deviceInfoProvider;
        this.targetId = targetId;
        this.mipmaps = mipmapped;
        this.depthBuffer = depthBuffer;
        // Handle 0 means no GL object exists yet. Nothing is allocated here, so allocate() must
        // run with a current GL context before the texture or frame buffer is used.
        this.textureId = 0;
        this.framebufferHandle = 0;
        this.renderbufferHandle = 0;

        if (hasMipmaps()) {
            throw new IllegalStateException("mipmaps not supported for frame buffer texture");
        }

        // width and height track the area in use, while textureWidth and textureHeight track the
        // allocation. The UV limits are their ratio.
        this.textureWidth = roundUpToPowerOfTwo(this.width);
        this.textureHeight = roundUpToPowerOfTwo(this.height);
    }

    /**
     * Sets the width and height of the texture. If they exceed the allocated texture size, the
     * texture and buffers are recreated.
     *
     * \param width [in] The width of the texture. Must be > 0.
     * \param height [in] The height of the texture. Must be > 0.
     * */
    public void setSize(int width, int height) {
        if (width <= 0) {
            throw new IllegalArgumentException("width has to be > 0.");
        }

        if (height <= 0) {
            throw new IllegalArgumentException("height has to be > 0.");
        }

        // The sizes are stored even when no reallocation follows. Shrinking keeps the larger
        // allocation and only narrows the UV range; 300 x 200 in 512 x 256 gives maxU ≈ 0.586 and
        // maxV ≈ 0.781.
        this.width = width;
        this.height = height;

        // If width or height exceed the physical dimensions, the texture and buffers need to
        // be re-created.
        if (this.width > this.textureWidth ||
                this.height > this.textureHeight) {
            // All three objects are released before reallocating, and only handles that exist are
            // deleted. This means growing before the first allocate() still works.
            final int[] objectToDeleteHolder = { 0 };

            // Delete previous frame buffer object
            if (this.framebufferHandle != 0) {
                objectToDeleteHolder[0] = this.framebufferHandle;
                GLES20.glDeleteFramebuffers(1, objectToDeleteHolder, 0);
                this.framebufferHandle = 0;
            }

            // Delete previous depth buffer
            if (this.renderbufferHandle != 0) {
                objectToDeleteHolder[0] = this.renderbufferHandle;
                GLES20.glDeleteRenderbuffers(1, objectToDeleteHolder, 0);
                this.renderbufferHandle = 0;
            }

            // Delete the old texture
            if (this.textureId > 0) {
                objectToDeleteHolder[0] = this.textureId;
                GLES20.glDeleteTextures(1, objectToDeleteHolder, 0);
                this.textureId = 0;
            }

            // Calculates the new texture and render buffer size
            this.textureWidth = roundUpToPowerOfTwo(width);
            this.textureHeight = roundUpToPowerOfTwo(height);

            // Creates the requested frame buffer object
            allocate();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bind() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
    }

    @Override
    public float getMinU() {
        return 0.f;
    }

    @Override
    public float getMaxU() {
        return (float) this.width / (float) this.textureWidth;
    }

    @Override
    public float getMinV() {
        // The used region starts at the texture origin, unlike BitmapTexture, which places its
        // content in the final rows.
        return 0.f;
    }

    @Override
    public float getMaxV() {
        return (float) this.height / (float) this.textureHeight;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    /**
     * There is nothing to upload here; the content comes from rendering into the frame buffer.
     */
    @Override
    public void update() {}

    /**
     * Creates the texture, the frame buffer object and optionally the depth buffer.
     * */
    public void allocate() {
        // Texture needs to be attached to the frame buffer - texture is created
        final int[] textureHandles = {0};
        GLES20.glGenTextures(1, textureHandles, 0);
        this.textureId = textureHandles[0];

        if (this.textureId == 0) {
            throw new RuntimeException("Unable to generate OpenGL texture.");
        }

        // Check if the required textures size is supported by the graphics driver
        final int maxTextureSize = ((AbstractDeviceInfo) this.deviceInfoProvider).getMaxTextureSize();

        // The limit applies to the rounded-up allocation.
        if (this.textureWidth > maxTextureSize || this.textureHeight > maxTextureSize) {
            throw new RuntimeException(
                    String.format(Locale.US,
                            "Unable to create texture - texture size %d x %d is not supported.",
                            this.textureWidth, this.textureHeight));
        }

        // The format is fixed to RGBA for frame buffer texture
        final int internalFormat = GLES20.GL_RGBA;
        final int pixelType = GLES20.GL_UNSIGNED_BYTE;

        // The texture is bound so the filter, wrap and storage calls target it. It is unbound
        // again before the frame buffer setup.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);

        // Apply the filters
        this.applyFilters();

        // Apply wrap
        this.applyWrap();

        // Generates a texture with no data. The data is added by the frame buffer
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, this.textureWidth,
                this.textureHeight, 0, internalFormat, pixelType, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // Generate the frame buffer handle
        final int[] handles = {0};
        GLES20.glGenFramebuffers(1, handles, 0);
        this.framebufferHandle = handles[0];

        if (this.framebufferHandle == 0) {
            throw new RuntimeException("Unable to generate frame buffer object.");
        }

        // The attachment and status calls below act on the bound frame buffer, so it stays bound
        // until the end.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferHandle);

        // Generate the render buffer handle (depth buffer)
        if (this.depthBuffer) {
            GLES20.glGenRenderbuffers(1, handles, 0);
            this.renderbufferHandle = handles[0];

            if (this.renderbufferHandle == 0) {
                throw new RuntimeException("Unable to generate render buffer object.");
            }

            // Depth storage uses the texture's allocated size because OpenGL ES 2.0 treats
            // attachments of different sizes as incomplete.
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, this.renderbufferHandle);

            // Define the storage for the render buffer
            // Note: This renderbuffer has size of textureWidth and textureHeight to reflect the
            // size of the attached texture.
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16,
                    this.textureWidth, this.textureHeight);
        }

        // Attach texture to frame buffer
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, this.textureId, 0);

        if (this.depthBuffer) {
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, this.renderbufferHandle);
        }

        // Check if frame buffer is properly initialized
        final int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);

        // An incomplete frame buffer, such as an unsupported format and size combination, stops
        // allocation with the GL status code in the message.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException(
                    "Failed to set up frame buffer with status " + status + ".");
        }

        // Unbind the render and frame buffer
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        // Restoring frame buffer 0 sends later drawing back to the default target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Unbinds the frame buffer (binds the default one).
     * */
    public void unbindFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Activates the texture unit 0 (0x84C0).
     *
     * \see #bindToUnit
     * */
    public void activateTextureUnit0() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    /**
     * Activates the OpenGL texture unit defined by the unit argument, then binds this texture.
     *
     * \param unit [in] The texture unit to activate.
     *
     * \see #activateTextureUnit0
     * */
    public void bindToUnit(int unit) {
        // unit is the GL enum (GL_TEXTURE0 + n), not the index n. That unit stays active
        // afterwards.
        GLES20.glActiveTexture(unit);
        bind();
    }

    /**
     * Framebuffer handle.
     * */
    public int framebufferHandle;

    /**
     * Renderbuffer (depth buffer) handle.
     * */
    public int renderbufferHandle;

    /**
     * The width of this texture (also width of the frame buffer capable render target).
     * */
    public int width;

    /**
     * The height of this texture (also height of the frame buffer capable render target).
     * */
    public int height;

    /**
     * The width of the allocated texture (width rounded up by roundUpToPowerOfTwo).
     * */
    public int textureWidth;

    /**
     * The height of the allocated texture (height rounded up by roundUpToPowerOfTwo).
     * */
    public int textureHeight;

    /**
     * The id that nodes match to choose this texture as their render target.
     * */
    public final int targetId;

    /**
     * True if mipmaps should be set for this texture.
     * */
    public final boolean mipmaps;

    /**
     * True if a 16-bit depth buffer should be attached to the frame buffer.
     * */
    public final boolean depthBuffer;

    /**
     * The loaded texture handle.
     * */
    public int textureId;

    /**
     * The device info provider.
     * */
    public final DeviceInfo deviceInfoProvider;
}
