/*
 * Wraps an LWGLSurfaceView in a black RelativeLayout and passes frame data and view-mode switches
 * straight through to it. All three constructors end in initView, which creates and adds the
 * surface view.
 */
package hti.thermal.imager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import hti.thermal.imager.R;
import hti.thermal.imager.widget.play.LWGLSurfaceView;

public class LWPlayLayout extends RelativeLayout{

    private LWGLSurfaceView mLWGLSurfaceView;

    private int ModuleType = 0;

    public LWPlayLayout(Context context) {
        this(context, null);
    }

    public LWPlayLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LWPlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.color.black);
        initView(context);

    }

    public void initView(Context context){
        // The null check keeps a second call from adding another surface view.
        if(mLWGLSurfaceView == null){
            mLWGLSurfaceView = new LWGLSurfaceView(context);
            this.addView(mLWGLSurfaceView);
        }
    }

    /**
     * Forwards the byte buffer and its width and height unchanged. Calls are dropped only when no
     * surface view exists.
     */
    public void OnFrame(byte[] bmpData, int w, int h) {
        if(mLWGLSurfaceView != null) {
            mLWGLSurfaceView.copyBmpBuffer(bmpData,w,h);
        }
    }
    public void setVRView(){
        if(mLWGLSurfaceView != null) {
            mLWGLSurfaceView.setVRView();
        }
    }
    public void setPlaneView(){
        if(mLWGLSurfaceView != null) {
            mLWGLSurfaceView.setPlaneView();
        }
    }
}
