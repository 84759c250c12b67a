precision mediump float;
uniform sampler2D sampler;
varying vec2 vTexture;

void main() {
    vec4 color = texture2D(sampler, vTexture);
    float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(vec3(grey), color.a * 0.5);
}
