/*
 * Compiles one vertex and one fragment shader into a program and draws a quad covering the whole
 * viewport with it, sampling a texture bound to either the 2D or the external (OES) target.
 * Callers give draw two matrices: a model-view-projection matrix that moves the quad and a texture
 * matrix that moves its coordinates. IDENTITY is passed when no change is wanted. The nested
 * FrameBuffer gives each filter an offscreen texture to draw into, kept across frames and rebuilt
 * only when the size changes. Every method makes GL calls, so each must run on a thread with a
 * current GL context, and the users shown build their programs inside their draw methods.
 */
package com.sina.weibo.camerakit.effect;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A textured quad drawn with one shader program: what the image filters share.
 */
class GLProgram {
    /**
     * Positions go through uMVPMatrix and texture coordinates through uTexMatrix, and only x and y
     * reach the fragment shader, so a SurfaceTexture's 4x4 transform can be used as it is.
     */
    static final String VERTEX = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";
    static final String FRAGMENT_2D = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";
    /**
     * The extension line must come first, because samplerExternalOES exists only with it, and that
     * sampler is what lets an OES texture be read.
     */
    static final String FRAGMENT_OES = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    /**
     * Clip-space corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right),
     * so four vertices cover the whole viewport.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture corners match VERTICES one for one, mapping the full 0..1 texture onto the quad.
     */
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final int textureTarget;
    private int program;
    private final FloatBuffer vertexBuffer = floatBuffer(VERTICES);
    private final FloatBuffer texBuffer = floatBuffer(TEX_COORDS);
    /**
     * Shared no-op matrix that callers only read; writing into it would change every draw that
     * passes it.
     */
    static final float[] IDENTITY = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    GLProgram(int textureTarget, String fragment) {
        this.textureTarget = textureTarget;
        program = GLES20.glCreateProgram();
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, VERTEX);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragment);
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        // The shaders are deleted right after linking; GL keeps them alive while they are
        // attached, so the program stays usable.
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // A direct buffer in native byte order, 4 bytes per float, because glVertexAttribPointer
        // reads it as native memory; position goes back to 0 so GL reads from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    void draw(int textureId, float[] mvpMatrix, float[] texMatrix) {
        GLES20.glUseProgram(program);
        // Unit 0 is used because the sTexture sampler is never set, and a sampler uniform defaults
        // to unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        GLES20.glEnableVertexAttribArray(position);
        // Two floats per vertex, so the stride of 8 is 2 floats of 4 bytes each.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, texBuffer);
        // Draws into whatever framebuffer and viewport are bound at the time, which
        // FrameBuffer.bind or the caller sets up.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(textureTarget, 0);
    }

    void release() {
        // Setting program to zero makes a second release a no-op.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    /**
     * A framebuffer with a texture of the size given, made again when the size changes.
     */
    static final class FrameBuffer {
        int framebuffer;
        int texture;
        int width;
        int height;

        void bind(int width, int height) {
            // The framebuffer is reused when the size matches; otherwise the old texture is
            // deleted, so any texture id handed out earlier stops being valid after a size change.
            if (framebuffer == 0 || width != this.width || height != this.height) {
                release();
                this.width = width;
                this.height = height;
                int[] ids = new int[1];
                GLES20.glGenTextures(1, ids, 0);
                texture = ids[0];
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                // Allocates RGBA storage of width by height with no initial data; the next draw
                // fills it.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glGenFramebuffers(1, ids, 0);
                framebuffer = ids[0];
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
            }
            // Leaves the framebuffer bound and the viewport at its size, so the next draw fills
            // exactly this texture; callers unbind after drawing.
            GLES20.glViewport(0, 0, width, height);
        }

        void unbind() {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        void release() {
            if (framebuffer != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
                framebuffer = 0;
                texture = 0;
            }
        }
    }
}
