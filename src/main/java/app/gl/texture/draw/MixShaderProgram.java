/*
 * Shader program that also drives a two-float mixCoefs uniform, which starts at (1, 0).
 * linkProgram looks up the uniform and uploads the stored values while the program is briefly
 * current.
 */
package app.gl.texture.draw;

import android.opengl.GLES20;

import app.render.gl.ShaderProgram;

public class MixShaderProgram extends ShaderProgram {
	public int mixCoefsLocation = -1;
	public final float[] mixCoefs = new float[2];

	public MixShaderProgram(final String vertexShaderCode, final String fragmentShaderCode) {
		super(vertexShaderCode, fragmentShaderCode);

		mixCoefs[0] = 1;
		mixCoefs[1] = 0;
	}

	@Override
	public void linkProgram() {
		super.linkProgram();
		// A handle of 0 or less keeps the location at -1, so the setMixCoefs call below then
		// throws.
		mixCoefsLocation = programHandle > 0 ? GLES20.glGetUniformLocation(programHandle, "mixCoefs") : -1;
		GLES20.glUseProgram(programHandle);
		setMixCoefs(mixCoefs);
		GLES20.glUseProgram(0);
	}

	public void setMixCoefs(float[] mixCoefs) {
		if (mixCoefs == null) {
			throw new IllegalArgumentException("mixCoefs cannot be null.");
		}
		else if (mixCoefsLocation == -1) {
			throw new IllegalStateException("mixCoefs uniform was not found in the shader.");
		}
		
		// Copies mixCoefs.length values; an array longer than 2 throws
		// ArrayIndexOutOfBoundsException.
		System.arraycopy(mixCoefs, 0, this.mixCoefs, 0, mixCoefs.length);
		GLES20.glUniform2fv(mixCoefsLocation, 1, this.mixCoefs, 0);
	}
}
