package app.render.gl;

import android.opengl.GLES20;

/**
 * \brief Holds the shader sources and the OpenGL program handle.
 * */
public abstract class ShaderProgramBase {

    /**
     * The OpenGL program handle to which this shader is assigned.
     * */
    public int programHandle;

    /**
     * Initializes the shader program.
     *
     * \param vertexShaderCode [in] The vertex code shader.
     * \param fragmentShaderCode [in] The fragment shader code.
     *
     * \see ShaderProgram#linkProgram
     * */
    public ShaderProgramBase(String vertexShaderCode, String fragmentShaderCode) {
        if (vertexShaderCode == null || vertexShaderCode.equals("")) {
            throw new IllegalArgumentException("vertexShaderCode cannot be null or empty.");
        }

        if (fragmentShaderCode == null || fragmentShaderCode.equals("")) {
            throw new IllegalArgumentException("fragmentShaderCode cannot be null or empty.");
        }

        this.vertexShaderCode = vertexShaderCode;
        this.fragmentShaderCode = fragmentShaderCode;
    }

    /**
     * Loads a shader into the OpenGL context.
     *
     * \param type [in] The type of the shader. It could be GLES20.GL_VERTEX_SHADER, or
     * GLES20.GL_FRAGMENT_SHADER.
     * \param shaderCode [in] The string containing the shader code.
     *
     * \return the handle for the shader. In case compilation failed, an exception is raised.
     * */
    public final int compileShader(int type, String shaderCode) {
        // Creates a shader with a given type
        int shaderHandle = GLES20.glCreateShader(type);

        // glCreateShader returns 0 on failure, for example with no current GL context or an
        // invalid type.
        if (shaderHandle == 0) {
            throw new RuntimeException("Unable to create shader object.");
        }

        // Assigns the code to the shader and compiles it
        GLES20.glShaderSource(shaderHandle, shaderCode);
        GLES20.glCompileShader(shaderHandle);
        // Checks if the compilation was fine
        final int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

        // Only the status is checked, so the exception message carries no compiler log.
        if (compileStatus[0] == GLES20.GL_FALSE) {
            throw new RuntimeException("Shader compilation failed.");
        }

        // The handle is not deleted here; the caller receives it.
        return shaderHandle;
    }

    /**
     * Compiles the shaders and links the program.
     * */
    public abstract void linkProgram();

    /**
     * Gets the location of specified uniform.
     *
     * \param uniformName [in] The uniform name. Is the name under which it is located in the shader.
     *
     * \return the uniform location, or -1 if it was not found or there is no program.
     * */
    public int getUniformLocation(final String uniformName) {
        // This returns -1 both when no program exists (handle 0 or less) and when the name is
        // unknown, the same value glGetUniformLocation gives for missing uniforms. A uniform the
        // compiler dropped as unused also yields -1.
        return programHandle > 0 ? GLES20.glGetUniformLocation(programHandle, uniformName) : -1;
    }

    /**
     * The vertex shader source code.
     * */
    public final String vertexShaderCode;

    /**
     * The fragment shader source code.
     * */
    public final String fragmentShaderCode;
}
