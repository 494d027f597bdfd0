/*
 * Video gallery: lists the files under LWConstant.APP_VIDEOS in a grid, opens a player on tap and
 * offers deletion on long press. A worker thread loads the list and replaces mList, then a message
 * to uiHandler hands it to the adapter on the main thread. mList supplies the positions used by
 * click, long click and delete, so its order must match what the adapter shows.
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

public class LWMediaActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code meaning the list has loaded. The photo screen uses the same value.
     */
    private final int GETDATA = 0xeb;

    private ImageView backBtn;
    private GridView mGridView;
    private List<LWPhotos> mList;
    private LWPhotosAdapter mAdapter;
    private Handler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lw_media_activity);

        initView();
    }

    private void initView() {
        mList = new ArrayList<>();
        backBtn = findViewById(R.id.lw_media_back_btn);
        backBtn.setOnClickListener(this);

        mGridView = findViewById(R.id.lw_media_gridview);
        // The column count comes from the map DisplayUtils returns, under key "n", cast to
        // Integer.
        mGridView.setNumColumns((Integer) DisplayUtils.getGridViewDisplay(this).get("n"));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LWMediaActivity.this, LWPlayerActivity.class);
                // Sends the item's path field under the "video_name" extra.
                intent.putExtra("video_name", mList.get(position).path);
                startActivity(intent);
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dialogDelete(position);
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
        // Mode 2 is passed for this screen, while the photo screen passes 1.
        mAdapter = new LWPhotosAdapter(this, 2);
        mGridView.setAdapter(mAdapter);
        // Created on the main thread in initView, so handleMessage runs there and may update the
        // adapter.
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
        // APP_VIDEOS is read once at creation, so a workspace change only reaches screens opened
        // afterwards.
        getPhotoVideoList(new File(LWConstant.APP_VIDEOS));
    }


    private void getPhotoVideoList(final File path_photo) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                mList.clear();
                // Replaces the field with the list returned for the directory. The handler then
                // passes this new list to the adapter.
                mList = LWFileUtil.getImagesList(path_photo);
                uiHandler.sendEmptyMessage(GETDATA);
            }
        }).start();

    }

    private void dialogDelete(final int position) {
        String msg = getString(R.string.lw_media_del);
        String title = getString(R.string.lw_photo_warning);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.lw_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the file, then removes the same index from mList and refreshes the
                // adapter so grid positions stay aligned with the list.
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
                // Cancel only closes the dialog and leaves the file and the list unchanged.
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lw_media_back_btn:
                finish();
                break;
        }
    }
}
