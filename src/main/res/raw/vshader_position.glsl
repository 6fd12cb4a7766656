// Position only; the untransformed position is handed on for shapes drawn in the shader.
uniform mat4 uMVPMatrix;
attribute vec4 aPosition;
varying vec2 vPosition;

void main() {
    gl_Position = uMVPMatrix * aPosition;
    vPosition = aPosition.xy;
}
