// A disc of radius uRadius on the unit quad (positions -1..1) in the vertex colors.
precision mediump float;
uniform float uOpacity;
uniform float uRadius;
varying vec2 vPosition;
varying vec4 vColor;

void main() {
    float alpha = vColor.a * uOpacity * (1.0 - smoothstep(uRadius * 0.98, uRadius, length(vPosition)));
    gl_FragColor = vec4(vColor.rgb * alpha, alpha);
}
