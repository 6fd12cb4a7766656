// A frame buffer drawn back with an opacity mask:
// 0 none; 1 a disc inscribed in the quad; 2 and 3 a band of uOpacityFrom..uOpacityTo (fractions)
// faded in from the top and bottom, or the left and right, edges; 4 the vertex colors, faded in
// from the left over uOpacityFrom..uOpacityTo and out to the right over uOpacityTo2..uOpacityFrom2;
// 5 a dial faded out away from the angle uOpacityFrom (degrees) on the side of uOpacityTo (+1 or -1),
// its lower half kept at uOpacityBottom; 6 the fades of 4 without the colors, and the rectangle
// uShapeChange (x0, x1, y0, y1) cut out.
precision mediump float;
uniform sampler2D uTexture;
uniform float uOpacity;
uniform int uMask;
uniform float uOpacityFrom;
uniform float uOpacityTo;
uniform float uOpacityFrom2;
uniform float uOpacityTo2;
uniform float uOpacityBottom;
uniform vec4 uShapeChange;
uniform float uDarkness;
varying vec2 vTextureCoord;
varying vec4 vColor;

// 0 at from, 1 at to; a hard edge where both are equal.
float ramp(float from, float to, float v) {
    if (from == to) {
        return step(to, v);
    }
    return clamp((v - from) / (to - from), 0.0, 1.0);
}

void main() {
    vec4 color = texture2D(uTexture, vTextureCoord);
    color.rgb *= uDarkness;
    float alpha = uOpacity;
    vec2 uv = vTextureCoord;
    if (uMask == 1) {
        alpha *= 1.0 - smoothstep(0.49, 0.5, length(uv - vec2(0.5)));
    } else if (uMask == 2) {
        alpha *= ramp(uOpacityTo, uOpacityFrom, uv.y) * ramp(uOpacityTo, uOpacityFrom, 1.0 - uv.y);
    } else if (uMask == 3) {
        alpha *= ramp(uOpacityTo, uOpacityFrom, uv.x) * ramp(uOpacityTo, uOpacityFrom, 1.0 - uv.x);
    } else if (uMask == 4 || uMask == 6) {
        alpha *= ramp(uOpacityFrom, uOpacityTo, uv.x) * ramp(uOpacityFrom2, uOpacityTo2, uv.x);
        if (uMask == 4) {
            color *= vColor;
        } else if (uv.x > uShapeChange.x && uv.x < uShapeChange.y
                && uv.y > uShapeChange.z && uv.y < uShapeChange.w) {
            alpha = 0.0;
        }
    } else if (uMask == 5) {
        vec2 p = uv - vec2(0.5);
        float angle = degrees(atan(p.x, p.y));
        float away = (angle - uOpacityFrom) * uOpacityTo;
        alpha *= 1.0 - smoothstep(60.0, 90.0, away);
        if (p.y < 0.0) {
            alpha *= uOpacityBottom;
        }
    }
    gl_FragColor = color * alpha;
}
