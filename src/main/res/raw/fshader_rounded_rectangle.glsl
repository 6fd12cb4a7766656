// A rectangle with round corners on the unit quad (positions -1..1), in the vertex colors: uSize
// is where the straight edges end on each axis, so the corners are ellipses of 1 - uSize. A
// shadow of uColor spreads uFactor beyond the edge. Straight alpha.
precision mediump float;
uniform float uOpacity;
uniform vec2 uSize;
uniform vec4 uColor;
uniform float uFactor;
varying vec2 vPosition;
varying vec4 vColor;

void main() {
    vec2 corner = max(vec2(1.0) - uSize, vec2(0.0001));
    vec2 q = max(abs(vPosition) - uSize, vec2(0.0)) / corner;
    float dist = length(q);
    float inside = 1.0 - smoothstep(0.96, 1.0, dist);
    vec4 color = vec4(vColor.rgb, vColor.a * inside);
    if (uFactor > 0.0 && inside < 1.0) {
        float shadow = uColor.a * (1.0 - smoothstep(1.0, 1.0 + uFactor, dist));
        color = mix(vec4(uColor.rgb, shadow), color, inside);
    }
    gl_FragColor = vec4(color.rgb, color.a * uOpacity);
}
