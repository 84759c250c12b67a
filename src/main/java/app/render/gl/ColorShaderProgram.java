package app.render.gl;

import android.opengl.GLES20;

/**
 * \brief Implements the shader which sets color from uniform to all elements.
 * */
public class ColorShaderProgram extends ShaderProgram {

    /**
     * Color uniform location.
     * */
    public int colorLocation;

    /**
     * The color values.
     * */
    public final float[] color;

    /**
     * Initializes a new instance of the {@link ColorShaderProgram} class.
     *
     * \param vertexShaderCode [in] The vertex shader code.
     * \param fragmentShaderCode [in] The fragment shader code.
     * */
    public ColorShaderProgram(String vertexShaderCode, String fragmentShaderCode) {
        super(vertexShaderCode, fragmentShaderCode);
        this.colorLocation = -1;
        this.color = new float[4];
        // The color defaults to opaque white until setColor is called.
        color[0] = color[1] = color[2] = color[3] = 1f;
    }

    /**
     * \brief Links the program, loads the color uniform location and sets the current color.
     *
     * \see ShaderProgram#linkProgram
     * */
    @Override
    public void linkProgram() {
        super.linkProgram();

        // Attempt to retrieve color uniform's location
        colorLocation = this.programHandle > 0 ? GLES20.glGetUniformLocation(programHandle, "color")
                : -1;

        // The program must be in use for glUniform4fv in setColor to apply to it. setColor throws
        // if the shader has no "color" uniform, so linking such a shader fails here.
        GLES20.glUseProgram(this.programHandle);
        this.setColor(color);
        GLES20.glUseProgram(0);
    }

    /**
     * Sets color.
     *
     * \param color [in] The color defined by r,g,b,a floats.
     *
     * \throws IllegalStateException if color uniform was not found in the shader.
     * */
    public void setColor(float[] color) {
        if (color == null) {
            throw new IllegalArgumentException("color cannot be null.");
        }

        if (colorLocation == -1) {
            throw new IllegalStateException("Color uniform was not found in the shader.");
        }

        // The array may hold at most four values. Fewer values leave the remaining stored
        // components unchanged.
        System.arraycopy(color, 0, this.color, 0, color.length);
        GLES20.glUniform4fv(colorLocation, 1, this.color, 0);
    }
}
