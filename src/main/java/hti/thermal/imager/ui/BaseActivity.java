/*
 * Common base for the app's activities. It registers each instance with LWAppManager on create and
 * removes it on destroy, and it caches the application object and the activity itself. On start it
 * sizes an optional status-bar placeholder view to the system status-bar height. Subclasses also
 * get helpers to hide the keyboard and to show toasts from any thread.
 */
package hti.thermal.imager.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import hti.thermal.imager.R;
import hti.thermal.imager.manager.HtiApplication;
import hti.thermal.imager.manager.LWAppManager;
import hti.thermal.imager.utils.LWLogUtils;
import hti.thermal.imager.utils.LWUIUtils;

public abstract class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";
    protected static HtiApplication appContext;
    protected Activity aContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so the activity is tracked even before its layout
        // exists. It is paired with removeActivity in onDestroy.
        LWAppManager.addActivity(this);
        super.onCreate(savedInstanceState);
        setTransparencyStateBar();
        aContext = this;
        // Static and shared by all subclasses, so only the first activity created fills it.
        if (appContext == null) {
            appContext = (HtiApplication) getApplicationContext();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // For layouts without an lw_statebar view, findViewById returns null. The exception that
        // follows is caught and logged, so those screens still start.
        try {
            View stateBar = findViewById(R.id.lw_statebar);
            ViewGroup.LayoutParams layoutParams = stateBar.getLayoutParams();
            layoutParams.height = LWUIUtils.getStatusBarHeight();
            stateBar.setLayoutParams(layoutParams);
        } catch (Exception e) {
            LWLogUtils.e("not find statebar");
        }
    }

    /**
     * Empty hook called from onCreate, which subclasses may override.
     */
    public void setTransparencyStateBar() {
    }

    public void closeInputMethod(View view){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() without a view tells whether the input method is active at all. Hiding uses
        // the given view's window token.
        boolean isOpen = imm.isActive();
        if(isOpen){
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LWAppManager.removeActivity(this);
    }

    protected void showL(String msg) {
        Log.i("xiao_", msg);
    }

    protected void toastMsg(final String msg) {
        // Posted through runOnUiThread so these toast helpers can be called from background
        // threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    protected void toastMsg(final int id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The resource id is resolved inside the runnable, on the UI thread.
                Toast.makeText(BaseActivity.this, getResources().getString(id), Toast.LENGTH_SHORT)
                        .show();
            }
        });

    }


}
