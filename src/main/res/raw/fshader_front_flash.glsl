// The front flash: the screen lit in uColor around the preview window. Positions are pixels
// centred on the origin. The window is |x| < uMiddleSize.x, its top at uTopGuide (0: centred) and
// uMiddleSize.y * 2 high; below it the light is uOpacityBottom strong. The hollow under the
// cutout, uHollowSize.x wide each side and uHollowSize.y * 2 high from uHollowTop down, stays dark.
precision mediump float;
uniform float uOpacity;
uniform float uOpacityBottom;
uniform vec4 uColor;
uniform float uTopGuide;
uniform vec2 uMiddleSize;
uniform vec2 uHollowSize;
uniform float uHollowTop;
varying vec2 vPosition;

void main() {
    vec2 p = vPosition;
    float alpha = uColor.a * uOpacity;
    float top = uTopGuide == 0.0 ? uMiddleSize.y : uTopGuide;
    float bottom = top - 2.0 * uMiddleSize.y;
    if (abs(p.x) < uMiddleSize.x && p.y < top && p.y > bottom) {
        alpha = 0.0;
    } else if (p.y <= bottom) {
        alpha *= uOpacityBottom;
    }
    if (uHollowSize.x > 0.0 && abs(p.x) < uHollowSize.x
            && p.y <= uHollowTop && p.y >= uHollowTop - 2.0 * uHollowSize.y) {
        alpha = 0.0;
    }
    gl_FragColor = vec4(uColor.rgb * alpha, alpha);
}
