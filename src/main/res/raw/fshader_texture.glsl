// A bitmap. With uMask set, only the bitmap's alpha is kept and its color is white.
precision mediump float;
uniform sampler2D uTexture;
uniform float uOpacity;
uniform int uMask;
varying vec2 vTextureCoord;

void main() {
    vec4 color = texture2D(uTexture, vTextureCoord);
    if (uMask != 0) {
        color = vec4(color.a);
    }
    gl_FragColor = color * uOpacity;
}
