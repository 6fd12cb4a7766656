#extension GL_OES_EGL_image_external : require
// Camera preview frame from an external OES texture.
precision mediump float;
uniform samplerExternalOES uTexture;
uniform float uAlpha;
varying vec2 vTextureCoord;

void main() {
    vec4 color = texture2D(uTexture, vTextureCoord);
    gl_FragColor = vec4(color.rgb * uAlpha, uAlpha);
}
