// Part of a ring in uColor: radii from uSize.x to uSize.y (fractions of the half size) over the
// quad's texture coordinates, from uAngles.x to uAngles.y degrees counter-clockwise from the
// right. Premultiplied alpha.
precision mediump float;
uniform float uOpacity;
uniform vec4 uColor;
uniform vec2 uAngles;
uniform vec2 uSize;
varying vec2 vTextureCoord;

void main() {
    vec2 p = vTextureCoord * 2.0 - vec2(1.0);
    p.y = -p.y;
    float dist = length(p);
    float aa = 0.01;
    float alpha = smoothstep(uSize.x - aa, uSize.x, dist) * (1.0 - smoothstep(uSize.y, uSize.y + aa, dist));
    float angle = degrees(atan(p.y, p.x));
    if (angle < 0.0) {
        angle += 360.0;
    }
    float from = min(uAngles.x, uAngles.y);
    float to = max(uAngles.x, uAngles.y);
    if (to - from < 360.0 && (angle < from || angle > to)) {
        alpha = 0.0;
    }
    alpha *= uColor.a * uOpacity;
    gl_FragColor = vec4(uColor.rgb * alpha, alpha);
}
