// A disc of radius uRadius on the unit quad (positions -1..1) in the vertex colors, stretched by
// uSize; only the arc from uAngles.x to uAngles.y (degrees, counter-clockwise from the right)
// shows, cut into dashes of uDash.x degrees with gaps of uDash.y when uDash.x is set. With uMask
// set, the edge is feathered. Straight alpha.
precision mediump float;
uniform float uOpacity;
uniform float uRadius;
uniform vec2 uAngles;
uniform vec2 uSize;
uniform int uMask;
uniform vec2 uDash;
varying vec2 vPosition;
varying vec4 vColor;

void main() {
    vec2 p = vPosition / uSize;
    float dist = length(p);
    float edge = uMask != 0 ? 0.2 * uRadius : 0.02 * uRadius;
    float alpha = 1.0 - smoothstep(uRadius - edge, uRadius, dist);
    float angle = degrees(atan(p.y, p.x));
    if (angle < 0.0) {
        angle += 360.0;
    }
    float from = min(uAngles.x, uAngles.y);
    float to = max(uAngles.x, uAngles.y);
    if (to - from < 360.0 && (angle < from || angle > to)) {
        alpha = 0.0;
    }
    if (uDash.x > 0.0 && mod(angle - from, uDash.x + uDash.y) > uDash.x) {
        alpha = 0.0;
    }
    gl_FragColor = vec4(vColor.rgb, vColor.a * alpha * uOpacity);
}
