// A bitmap used as an alpha mask, filled with one color.
precision mediump float;
uniform sampler2D uTexture;
uniform vec4 uColor;
uniform float uOpacity;
varying vec2 vTextureCoord;

void main() {
    float alpha = texture2D(uTexture, vTextureCoord).a * uColor.a * uOpacity;
    gl_FragColor = vec4(uColor.rgb * alpha, alpha);
}
