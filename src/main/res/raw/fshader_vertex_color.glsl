// The colors of the vertices, blended across the shape.
precision mediump float;
uniform float uOpacity;
varying vec4 vColor;

void main() {
    float alpha = vColor.a * uOpacity;
    gl_FragColor = vec4(vColor.rgb * alpha, alpha);
}
