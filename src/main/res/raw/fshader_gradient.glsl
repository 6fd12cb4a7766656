// One color faded along the quad (positions 0..1): uFactor picks the axes the fade runs on,
// uInvert flips them, and with uDiagonal the two axes are averaged.
precision mediump float;
uniform vec4 uColor;
uniform float uOpacity;
uniform float uDiagonal;
uniform vec2 uInvert;
uniform vec2 uFactor;
varying vec2 vPosition;

void main() {
    vec2 p = mix(vPosition, vec2(1.0) - vPosition, uInvert);
    float t;
    if (uDiagonal > 0.5) {
        t = (p.x + p.y) * 0.5;
    } else {
        t = max(p.x * uFactor.x, p.y * uFactor.y);
    }
    float alpha = uColor.a * uOpacity * clamp(t, 0.0, 1.0);
    gl_FragColor = vec4(uColor.rgb * alpha, alpha);
}
