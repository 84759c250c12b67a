precision mediump float;
// sampler: the image shown in each field; sampler2: the field colours of the template.
uniform sampler2D sampler;
uniform sampler2D sampler2;
uniform vec2 mixCoefs;
varying vec2 vTexture;
varying vec2 vTexture2;

void main() {
    vec4 field = texture2D(sampler2, vTexture);
    vec4 tile = texture2D(sampler, vTexture2);
    gl_FragColor = vec4(field.rgb * mixCoefs.x + tile.rgb * mixCoefs.y, 1.0);
}
