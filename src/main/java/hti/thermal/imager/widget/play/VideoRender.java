/*
 * Shows the frames a producer writes into a Surface, drawing them with OpenGL ES 2.0 on a
 * GLSurfaceView. onSurfaceCreated builds the shader program, makes an external texture and wraps
 * it in a SurfaceTexture and Surface, then calls RendererCB.read() so the owner can hand that
 * Surface to a player. onFrameAvailable may run off the GL thread; it only raises a flag under the
 * object's lock and asks for a render. onDrawFrame latches the newest frame when the flag is set
 * and then draws with the size stored by onSurfaceChanged, in one viewport or two depending on
 * vrView.
 */
package hti.thermal.imager.widget.play;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the frames a video player writes into its Surface: the Surface feeds a SurfaceTexture on an
 * external texture, and each new frame is drawn once across the view (plane) or twice side by side
 * (VR). RendererCB.read() is called once the Surface exists.
 */
public class VideoRender implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    /**
     * Passes clip-space positions through untransformed and forwards the texture coordinate, so
     * the quad's corners map straight onto the viewport.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec2 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = aPosition;\n"
                    + "  vTexCoord = aTexCoord;\n"
                    + "}\n";
    /**
     * samplerExternalOES and the extension line are needed to sample a texture bound to
     * GL_TEXTURE_EXTERNAL_OES, which is the target a SurfaceTexture fills.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                    + "}\n";
    /** Two triangles covering the viewport, x, y then s, t per corner. */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 1f,
            1f, -1f, 1f, 1f,
            -1f, 1f, 0f, 0f,
            1f, 1f, 1f, 0f};

    /**
     * Held only to call requestRender when the layout changes or a frame arrives.
     */
    private final GLSurfaceView glSurfaceView;
    /**
     * Interleaved x, y, s, t floats; draw reads it from float offset 0 and 2 with a 16-byte
     * stride.
     */
    private final FloatBuffer quad;
    /**
     * Null is allowed; then read() is simply not called and the owner must ask getSurface()
     * itself.
     */
    private RendererCB rendererCB;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Guarded by this object's lock: set in onFrameAvailable, cleared on the GL thread once
     * updateTexImage has latched the frame.
     */
    private boolean frameAvailable = false;
    /**
     * Read on every draw, so a change takes effect at the next render.
     */
    private boolean vrView = false;
    /**
     * Program id, 0 until onSurfaceCreated runs in the current GL context.
     */
    private int program;
    /**
     * Viewport size in pixels from onSurfaceChanged; both stay 0 until that call, and draw then
     * uses an empty viewport.
     */
    private int width;
    private int height;

    public VideoRender(GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
        quad = newQuad();
    }

    /**
     * The buffer must be direct and in native byte order for glVertexAttribPointer to read it; 16
     * floats take 4 bytes each, 64 bytes. Position is reset to 0 after the put so the first read
     * starts at the first vertex. The t coordinate is 1 at the bottom corners and 0 at the top
     * ones.
     */
    static FloatBuffer newQuad() {
        FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        return quad;
    }

    /**
     * Must be set before the GL thread calls onSurfaceCreated, or the read() notice for that
     * surface is missed.
     */
    public void setOnRendererCB(RendererCB rendererCB) {
        this.rendererCB = rendererCB;
    }

    /**
     * Null until onSurfaceCreated has run on the GL thread.
     */
    public Surface getSurface() {
        return surface;
    }

    /**
     * Asks for a redraw so the new layout shows at once, even while no new frame arrives.
     */
    public void setVRView() {
        vrView = true;
        glSurfaceView.requestRender();
    }

    public void setPlaneView() {
        vrView = false;
        glSurfaceView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread with its context current; the program and texture ids are valid
        // only in that context.
        program = buildProgram(FRAGMENT_SHADER);
        // newTexture leaves this texture bound on the external target, and draw never rebinds it,
        // so every later draw samples this texture.
        surfaceTexture = new SurfaceTexture(newTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES));
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        // Called only after the Surface exists, so the receiver can pass getSurface() straight to
        // a player.
        if (rendererCB != null) {
            rendererCB.read();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The same lock as onFrameAvailable, so a frame that arrives during this block sets the
        // flag again after it rather than being cleared unseen. updateTexImage latches only the
        // newest frame; with no new frame the last latched image is drawn again.
        synchronized (this) {
            if (frameAvailable) {
                surfaceTexture.updateTexImage();
                frameAvailable = false;
            }
        }
        draw(program, width, height, vrView, quad);
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        frameAvailable = true;
        glSurfaceView.requestRender();
    }

    /**
     * Compiles the shared vertex shader with the given fragment shader.
     */
    static int buildProgram(String fragmentShader) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        return program;
    }

    /**
     * A new linear-filtered texture of the given kind, clamped to its edges, left bound.
     */
    static int newTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Draws the bound texture over the whole view, or once in each half for the VR view.
     */
    static void draw(int program, int width, int height, boolean vrView, FloatBuffer quad) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        int views = vrView ? 2 : 1;
        for (int i = 0; i < views; i++) {
            GLES20.glViewport(i * width / views, 0, width / views, height);
            // Four strip vertices make the two triangles that cover the viewport.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    /**
     * read() is invoked from onSurfaceCreated, so it runs on the GL thread.
     */
    public interface RendererCB {
        void read();
    }
}
