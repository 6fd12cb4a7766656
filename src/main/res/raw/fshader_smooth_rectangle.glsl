// A rectangle centred on the origin with ext extents |uSize| (pixels) and corner radius uRadius,
// antialiased over a pixel: filled with uColorBg, outlined in uColor uLineWidth wide (no outline
// at 0). With uAlphaChange set, the fill fades out towards the centre. Premultiplied alpha.
precision mediump float;
uniform float uOpacity;
uniform vec4 uColor;
uniform vec4 uColorBg;
uniform float uRadius;
uniform float uLineWidth;
uniform vec2 uSize;
uniform int uAlphaChange;
varying vec2 vPosition;

void main() {
    vec2 ext = abs(uSize);
    float radius = min(uRadius, min(ext.x, ext.y));
    vec2 q = abs(vPosition) - ext + vec2(radius);
    float dist = length(max(q, vec2(0.0))) + min(max(q.x, q.y), 0.0) - radius;
    float inside = 1.0 - smoothstep(-0.5, 0.5, dist);
    vec4 fill = uColorBg;
    if (uAlphaChange != 0) {
        fill.a *= clamp(-dist / max(min(ext.x, ext.y), 1.0), 0.0, 1.0);
    }
    vec4 color = fill;
    if (uLineWidth > 0.0) {
        float line = 1.0 - smoothstep(uLineWidth - 0.5, uLineWidth + 0.5, -dist);
        color = mix(fill, uColor, line);
    }
    float alpha = color.a * inside * uOpacity;
    gl_FragColor = vec4(color.rgb * alpha, alpha);
}
