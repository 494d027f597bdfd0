package hti.thermal.imager.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import hti.thermal.imager.R;

/**
 * Shows one photo of LWPhotoActivity's list, the one at the "position" extra.
 */
public class LWPhotoDetialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lw_photo_detial_activity);
        int position = getIntent().getIntExtra("position", 0);
        ImageView image = findViewById(R.id.lw_photo_detial_img);
        image.setImageBitmap(BitmapFactory.decodeFile(LWPhotoActivity.mList.get(position).getPath()));
    }
}
