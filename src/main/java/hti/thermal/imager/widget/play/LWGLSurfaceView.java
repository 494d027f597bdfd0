package hti.thermal.imager.widget.play;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GL view that draws the RGBA frames handed to copyBmpBuffer, across the view (plane) or twice
 * side by side (VR), one draw per frame.
 */
public class LWGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                    + "}\n";
    private final FloatBuffer quad;
    private ByteBuffer frame;
    private int frameWidth;
    private int frameHeight;
    private boolean vrView = false;
    private int program;
    private int texture;
    private int width;
    private int height;

    public LWGLSurfaceView(Context context) {
        super(context);
        quad = VideoRender.newQuad();
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Keeps a copy of the frame (w x h RGBA pixels) and asks for a draw.
     */
    public synchronized void copyBmpBuffer(byte[] bmpData, int w, int h) {
        if (frame == null || frame.capacity() != w * h * 4) {
            frame = ByteBuffer.allocateDirect(w * h * 4);
        }
        frame.clear();
        frame.put(bmpData, 0, w * h * 4).position(0);
        frameWidth = w;
        frameHeight = h;
        requestRender();
    }

    public void setVRView() {
        vrView = true;
        requestRender();
    }

    public void setPlaneView() {
        vrView = false;
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = VideoRender.buildProgram(FRAGMENT_SHADER);
        texture = VideoRender.newTexture(GLES20.GL_TEXTURE_2D);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            if (frame != null) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frameWidth, frameHeight, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frame);
            }
        }
        VideoRender.draw(program, width, height, vrView, quad);
    }
}
