package hti.thermal.imager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hti.thermal.imager.R;
import hti.thermal.imager.bean.LWPhotos;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Album grid: a thumbnail and the file name per entry. Type 1 lists photos, type 2 videos.
 */
public class LWPhotosAdapter extends BaseAdapter {
    private final Context context;
    private final int type;
    private List<LWPhotos> data = new ArrayList<>();

    public LWPhotosAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setData(List<LWPhotos> list) {
        data = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.lw_photos_adapter_item, null);
            holder = new ViewHolder();
            holder.img = convertView.findViewById(R.id.lw_photos_item_img);
            holder.name = convertView.findViewById(R.id.lw_photos_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String path = data.get(position).getPath();
        holder.name.setText(new File(path).getName());
        holder.img.setImageBitmap(type == 1 ? photoThumbnail(path)
                : ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
        return convertView;
    }

    private static Bitmap photoThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        return BitmapFactory.decodeFile(path, options);
    }

    class ViewHolder {
        ImageView img;
        TextView name;
    }
}
