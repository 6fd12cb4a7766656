// Position and one color per vertex.
uniform mat4 uMVPMatrix;
attribute vec4 aPosition;
attribute vec4 aColor;
varying vec2 vPosition;
varying vec4 vColor;

void main() {
    gl_Position = uMVPMatrix * aPosition;
    vPosition = aPosition.xy;
    vColor = aColor;
}
