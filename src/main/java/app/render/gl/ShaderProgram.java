package app.render.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;

/**
 * Extended {@link ShaderProgramBase} with view projection and model matrices, position and texture coordinate
 * attributes and up to three samplers.
 */
public class ShaderProgram extends ShaderProgramBase {
    
    /**
     * Samplers are looked up in this order and counting stops at the first one the shader lacks,
     * so "sampler3" is ignored unless "sampler" and "sampler2" also exist.
     */
    public static final String[] SAMPLER_NAMES = { "sampler", "sampler2", "sampler3" };
    public int viewProjectionMatrixLocation = -1;
    public final float[] viewProjectionMatrix = new float[16];
    public int modelMatrixLocation = -1;
    public final float[] modelMatrix = new float[16];
    public int[] samplerLocations = new int[] { -1, -1, -1 };
    public int positionLocation = -1;
    public int textureStLocation = -1;
    public int textureSt2Location = -1;

    /**
     * @param vertexShaderCode
     *            Vertex Shader source code, which will be compiled in the {@link #compileShader(int, String)} function.
     * @param fragmentShaderCode
     *            Fragment Shader source code, which will be compiled in the {@link #compileShader(int, String)} function.
     */
    public ShaderProgram(String vertexShaderCode, String fragmentShaderCode) {
        super(vertexShaderCode, fragmentShaderCode);
        // set up matrices
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(viewProjectionMatrix, 0);
    }

    /**
     * Compile shaders, link program, bind attributes locations, and configure it to use by default.
     * 
     * @see app.render.gl.ShaderProgramBase#linkProgram()
     */
    @Override
    public void linkProgram() {
        // Every call compiles both shaders again and creates a new program object.
        int vertexShaderHandle = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShaderHandle = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        programHandle = GLES20.glCreateProgram();
        if (programHandle == 0) {
            throw new RuntimeException("Unable to create program object.");
        }
        GLES20.glAttachShader(programHandle, vertexShaderHandle);
        GLES20.glAttachShader(programHandle, fragmentShaderHandle);
        GLES20.glLinkProgram(programHandle);
        final int[] linked = new int[1];
        GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == GLES20.GL_FALSE) {
            throw new RuntimeException("Program linking failed.");
        }
        // find uniform and attribute locations
        viewProjectionMatrixLocation = (programHandle > 0) ? GLES20.glGetUniformLocation(programHandle, "viewProjectionMatrix") : -1;
        modelMatrixLocation = (programHandle > 0) ? GLES20.glGetUniformLocation(programHandle, "modelMatrix") : -1;
        positionLocation = (programHandle > 0) ? GLES20.glGetAttribLocation(programHandle, "position") : -1;
        textureStLocation = (programHandle > 0) ? GLES20.glGetAttribLocation(programHandle, "textureST") : -1;
        textureSt2Location = (programHandle > 0) ? GLES20.glGetAttribLocation(programHandle, "textureST2") : -1;
        // samplers
        int numberSamplers = 0;
        // numberSamplers is the count of leading samplers found. With only "sampler" and
        // "sampler2" declared, it is 2 and samplerLocations[2] is not looked up.
        for (int i = 0; i < SAMPLER_NAMES.length; i++) {
            samplerLocations[i] = getUniformLocation(SAMPLER_NAMES[i]);
            if (samplerLocations[i] < 0) {
                break;
            }
            numberSamplers++;
        }
        // check max texture units count
        int[] numberTextureUnits = new int[1];
        // The link fails if the device has fewer texture image units than the shader's leading
        // samplers.
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, numberTextureUnits, 0);
        if (numberTextureUnits[0] < numberSamplers) {
            throw new RuntimeException("Max texture image units count is not sufficient.");
        }
        // initialization: the program is bound while the initial matrices are applied
        GLES20.glUseProgram(programHandle);
        // These setters throw when the uniform is missing, so any shader linked here must declare
        // both viewProjectionMatrix and modelMatrix.
        setModelMatrix(modelMatrix);
        setViewProjectionMatrix(viewProjectionMatrix);
        // No program is left bound afterwards; callers must call glUseProgram before using the
        // setters.
        GLES20.glUseProgram(0);
    }

    /**
     * Call this to set the View projection matrix of your view model. It will be remembered.<br>
     * Be sure to bind the shader program before setting the matrix. <b>Make sure it's not null.</b>
     * 
     * @param viewProjectionMatrix
     *            View projection matrix float array.
     */
    public void setViewProjectionMatrix(float[] viewProjectionMatrix) {
        if (viewProjectionMatrix == null) {
            throw new IllegalArgumentException("viewProjectionMatrix cannot be null.");
        }
        // Only -1 is rejected here, and it is also the value before linkProgram runs, so calling
        // this before linking throws.
        if (viewProjectionMatrixLocation == -1) {
            throw new IllegalStateException("View projection matrix uniform was not found in the shader.");
        }
        // copy
        System.arraycopy(viewProjectionMatrix, 0, this.viewProjectionMatrix, 0, viewProjectionMatrix.length);
        // applies latest
        GLES20.glUniformMatrix4fv(viewProjectionMatrixLocation, 1, false, this.viewProjectionMatrix, 0);
    }

    /**
     * Call this to set the uv coordinates coordinate. It will be remembered.
     * 
     * @param textureBuffer
     *            {@link Buffer} texture
     * @param stride coordinates stride.
     */
    public void setTextureCoordinates(Buffer textureBuffer, int stride) {
        if (textureStLocation == -1) {
            throw new IllegalStateException("Texture coordinates attribute was not found in the shader.");
        }
        if (textureBuffer != null) {
            // Two floats (s, t) per vertex. The stride is in bytes, and reading starts at the
            // buffer's current position.
            GLES20.glVertexAttribPointer(textureStLocation, 2, GLES20.GL_FLOAT, false, stride, textureBuffer);
            GLES20.glEnableVertexAttribArray(textureStLocation);
        } else {
            // A null buffer detaches the array, so the attribute falls back to its constant vertex
            // value.
            GLES20.glVertexAttribPointer(textureStLocation, 4, GLES20.GL_FLOAT, false, 0, null);
            GLES20.glDisableVertexAttribArray(textureStLocation);
        }
    }

    /**
     * Call this to set the model matrix of your graphic node. It will be remembered.<br>
     * Be sure to bind the shader program before setting the matrix. <b>Make sure it's not null.</b>
     * 
     * @param modelMatrix
     *            Model matrix float array.
     */
    public void setModelMatrix(float[] modelMatrix) {
        if (modelMatrix == null) {
            throw new IllegalArgumentException("modelMatrix cannot be null.");
        }
        if (modelMatrixLocation == -1) {
            throw new IllegalStateException("Model matrix uniform was not found in the shader.");
        }
        // copy
        System.arraycopy(modelMatrix, 0, this.modelMatrix, 0, modelMatrix.length);
        // applies latest
        GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, this.modelMatrix, 0);
    }

    /**
     * Call this to set the position coordinate. It will be remembered.
     * 
     * @param positionBuffer
     *            {@link Buffer} position
     * @param stride coordinates stride.
     */
    public void setPosition(Buffer positionBuffer, int stride) {
        if (positionLocation == -1) {
            throw new IllegalStateException("Position attribute was not found in the shader.");
        }
        if (positionBuffer != null) {
            // Three floats (x, y, z) per vertex. The stride is in bytes.
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, stride, positionBuffer);
            GLES20.glEnableVertexAttribArray(positionLocation);
        } else {
            GLES20.glVertexAttribPointer(positionLocation, 4, GLES20.GL_FLOAT, false, 0, null);
            GLES20.glDisableVertexAttribArray(positionLocation);
        }
    }

}
