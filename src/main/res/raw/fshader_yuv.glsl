// An NV21 frame: luma in one texture, the interleaved V and U pairs in a luminance-alpha one.
precision mediump float;
uniform sampler2D uYTexture;
uniform sampler2D uUVTexture;
uniform float uOpacity;
varying vec2 vTextureCoord;

void main() {
    float y = texture2D(uYTexture, vTextureCoord).r;
    vec4 vu = texture2D(uUVTexture, vTextureCoord);
    float v = vu.r - 0.5;
    float u = vu.a - 0.5;
    vec3 rgb = vec3(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0) * uOpacity, uOpacity);
}
