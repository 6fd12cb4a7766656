// One pass of a separable gaussian blur along uDirection; uSize is the size of a texel.
precision mediump float;
uniform sampler2D uTexture;
uniform vec2 uDirection;
uniform vec2 uSize;
varying vec2 vTextureCoord;

void main() {
    vec2 offset = uDirection * uSize;
    vec4 sum = texture2D(uTexture, vTextureCoord) * 0.2270270;
    sum += texture2D(uTexture, vTextureCoord + offset * 1.3846154) * 0.3162162;
    sum += texture2D(uTexture, vTextureCoord - offset * 1.3846154) * 0.3162162;
    sum += texture2D(uTexture, vTextureCoord + offset * 3.2307692) * 0.0702703;
    sum += texture2D(uTexture, vTextureCoord - offset * 3.2307692) * 0.0702703;
    gl_FragColor = sum;
}
