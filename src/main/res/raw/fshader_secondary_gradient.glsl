// One color whose opacity runs from uOpacityFrom at the bottom to uOpacityTo at the top of the
// unit quad (positions -1..1).
precision mediump float;
uniform vec4 uColor;
uniform float uOpacity;
uniform float uOpacityFrom;
uniform float uOpacityTo;
varying vec2 vPosition;

void main() {
    float t = clamp(vPosition.y * 0.5 + 0.5, 0.0, 1.0);
    float alpha = uColor.a * uOpacity * mix(uOpacityFrom, uOpacityTo, t);
    gl_FragColor = vec4(uColor.rgb * alpha, alpha);
}
