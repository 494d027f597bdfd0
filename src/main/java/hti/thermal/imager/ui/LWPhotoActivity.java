/*
 * Photo gallery: lists the files under LWConstant.APP_PHOTOS in a grid, opens a detail screen on
 * tap and offers deletion on long press. A worker thread loads the list into mList, then a message
 * to uiHandler passes it to the adapter on the main thread. mList is public and static, so the
 * loaded list can be reached from outside this activity. The detail screen receives only the
 * tapped position. onRestart redraws the grid without reloading the directory.
 */
package hti.thermal.imager.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import hti.thermal.imager.R;
import hti.thermal.imager.adapter.LWPhotosAdapter;
import hti.thermal.imager.bean.LWPhotos;
import hti.thermal.imager.config.LWConstant;
import hti.thermal.imager.utils.DisplayUtils;
import hti.thermal.imager.utils.LWFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LWPhotoActivity extends BaseActivity implements View.OnClickListener {

    private final int GETDATA = 0xeb;
    /**
     * Static, so it outlives the activity. Each new instance replaces it in initView.
     */
    public static List<LWPhotos> mList;
    private ImageView backBtn;

    private LWPhotosAdapter mAdapter;
    private GridView mGridView;

    private Handler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lw_photo_activity);

        initView();

    }

    private void initView() {
        mList = new ArrayList<>();
        backBtn = findViewById(R.id.lw_photo_back_btn);
        backBtn.setOnClickListener(this);

        mGridView = findViewById(R.id.lw_photo_gridview);
        // The column count comes from DisplayUtils under key "n", the same way as in the video
        // screen.
        mGridView.setNumColumns((Integer) DisplayUtils.getGridViewDisplay(this).get("n"));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LWPhotoActivity.this, LWPhotoDetialActivity.class);
                // Only the grid index is sent, and it refers to the current contents of the static
                // mList.
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dialogDelete(position);
                // Consumes the long press, so the detail screen is not also opened.
                return true;
            }
        });
        // Mode 1 is passed here, while the video screen passes 2.
        mAdapter = new LWPhotosAdapter(this, 1);
        mGridView.setAdapter(mAdapter);
        // Bound to the main looper because it is created on the main thread, so adapter updates
        // happen there.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case GETDATA:
                        mAdapter.setData(mList);
                        break;
                }
            }
        };
        // APP_PHOTOS is read once here, so a new workspace applies to instances created later.
        getPhotoVideoList(new File(LWConstant.APP_PHOTOS));


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the existing data when the user returns, for example from the detail screen. The
        // directory is not scanned again.
        mAdapter.notifyDataSetChanged();
    }

    private void getPhotoVideoList(final File path_photo) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                mList.clear();
                // The field now points to the list returned for the photo directory, which the
                // handler gives to the adapter.
                mList = LWFileUtil.getImagesList(path_photo);
                uiHandler.sendEmptyMessage(GETDATA);
            }
        }).start();

    }

    private void dialogDelete(final int position) {
        String msg = getString(R.string.lw_photo_del);
        String title = getString(R.string.lw_photo_warning);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.lw_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the file, then removes the same index from mList and refreshes the
                // adapter so later positions still match.
                File file = new File(mList.get(position).getPath());
                file.delete();
                mList.remove(position);
                mAdapter.setData(mList);
                uiHandler.sendEmptyMessage(GETDATA);
            }
        });
        builder.setNegativeButton(R.string.lw_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog.
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lw_photo_back_btn:
                finish();
                break;
        }
    }
}
