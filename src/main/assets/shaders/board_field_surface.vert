uniform mat4 viewProjectionMatrix;
uniform mat4 modelMatrix;
attribute vec3 position;
attribute vec2 textureST;
attribute vec2 textureST2;
varying vec2 vTexture;
varying vec2 vTexture2;

void main() {
    vTexture = textureST;
    vTexture2 = textureST2;
    gl_Position = viewProjectionMatrix * modelMatrix * vec4(position, 1.0);
}
