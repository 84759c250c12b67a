uniform mat4 viewProjectionMatrix;
uniform mat4 modelMatrix;
attribute vec3 position;
attribute vec2 textureST;
varying vec2 vTexture;

void main() {
    vTexture = textureST;
    gl_Position = viewProjectionMatrix * modelMatrix * vec4(position, 1.0);
}
