/*
 * Lets the user browse directories, starting at the external storage root, and returns the
 * directory being viewed when confirm is pressed. onCreate must run its steps in order: it
 * enlarges the window, looks up the list and buttons, and only then builds the adapter for the
 * root, since the adapter is attached to listView and later scrolls it. The inner adapter holds
 * the current directory and its sorted listing. Tapping an entry name moves into a subdirectory,
 * or back up through the "..." row, while taps on files are ignored. Confirm sends the adapter's
 * current directory to the OnFileSelectListener, and either button closes the dialog.
 */
package hti.thermal.imager.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hti.thermal.imager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileSelectDialog extends Dialog implements View.OnClickListener {
    private ListView listView;
    /**
     * Top of browsing. The "..." row is added only below this path, so the user cannot move above
     * it.
     */
    private String rootPath;
    private TextView cancelView;
    private TextView confirmView;
    private FileSelectAdapter fileSelectAdapter;
    private OnFileSelectListener listener;
    private Context mContext;

    public FileSelectDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public FileSelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected FileSelectDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select);
        initDialogSize();
        initDialogView();
        initDialogData();
    }

    /**
     * Must be set before confirm is pressed; with no listener, confirm only closes the dialog.
     */
    public void setOnFileSelectListener(OnFileSelectListener listener) {
        this.listener = listener;
    }

    private void initDialogData() {
        String path = getInnerSDCardPath();
        // With an empty path no adapter is created and the list stays empty.
        if (!TextUtils.isEmpty(path)) {
            rootPath = path;
            fileSelectAdapter = new FileSelectAdapter(rootPath);
            listView.setAdapter(fileSelectAdapter);
        }
    }

    private void initDialogView() {
        listView = findViewById(R.id.listview_);
        cancelView = findViewById(R.id.file_select_cancel);
        cancelView.setOnClickListener(this);
        confirmView = findViewById(R.id.file_select_confirm);
        confirmView.setOnClickListener(this);
    }

    private void initDialogSize() {
        //set dialog size
        Window win = getWindow();
        // Padding is in pixels on the decor view, so the full-screen window's content is inset by
        // 80 on the left and right, 200 at the top and 100 at the bottom.
        win.getDecorView().setPadding(80, 200, 80, 100);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
    }

    private String getInnerSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    @Override
    public void onClick(View v) {
        // The cancel branch has no work of its own. Both buttons fall through to the dismiss
        // below, and any other view passed in also closes the dialog.
        if (v.getId() == R.id.file_select_cancel) {
        } else if (v.getId() == R.id.file_select_confirm) {
            if (listener != null) {
                listener.onResultPath(fileSelectAdapter.getSelectPath());
            }
        }
        dismiss();
    }

    public class FileSelectAdapter extends BaseAdapter {
        /**
         * Directory currently shown. It changes only through updatePath, and its value is what
         * confirm reports, not any tapped entry.
         */
        private String path;
        private List<File> data;

        public FileSelectAdapter(String path) {
            this.path = path;
            initData();
        }

        public String getSelectPath() {
            return path;
        }

        private void initData() {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            File f = new File(path);
            // When the path is not a directory, data is left as it was, which for a new adapter
            // means null and a count of zero.
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (data != null) {
                    data.clear();
                } else {
                    data = new ArrayList<>();
                }
                // listFiles() returns null when the directory cannot be read
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        // Names beginning with a dot are skipped, so no real entry can be named
                        // "..." and that text can safely mark the parent row.
                        if (!files[i].getName().startsWith(".")) {
                            data.add(files[i]);
                        }
                    }
                }
                //文件夹排列在前面，文件排列在后面
                Collections.sort(data, new Comparator<File>() {
                    public int compare(File arg0, File arg1) {
                        // Directories sort before files, and entries of the same kind compare by
                        // String.compareTo. That comparison is case-sensitive, so "Zeta" comes
                        // before "alpha".
                        if (arg0.isDirectory() && arg1.isFile())
                            return -1;
                        else if (arg0.isFile() && arg1.isDirectory())
                            return 1;
                        else
                            return arg0.getName().compareTo(arg1.getName());
                    }
                });
                if (!path.equals(rootPath)) {
                    // Added after sorting so the parent row always stays at index 0.
                    data.add(0, new File("..."));
                }
            }
        }

        @Override
        public int getCount() {
            // Returns 0 while data is still null.
            return data != null && data.size() > 0 ? data.size() : 0;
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
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_item, parent, false);
                holder = new ViewHolder();
                holder.fileIcon = convertView.findViewById(R.id.file_icon);
                holder.fileName = convertView.findViewById(R.id.file_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            File file = data.get(position);
            // Only row 0 can hold the "..." marker, so the check is made only there; other rows go
            // straight to the real file name and icon.
            if (position == 0) {
                if (file.toString().equals("...")) {
                    holder.fileName.setText("...");
                    holder.fileIcon.setImageResource(R.mipmap.ic_file_select_directory);
                } else {
                    holder.fileName.setText(file.getName());
                    if (file.isDirectory()) {
                        holder.fileIcon.setImageResource(R.mipmap.ic_file_select_directory);
                    } else {
                        holder.fileIcon.setImageResource(R.mipmap.ic_file_select_file);
                    }
                }
            } else {
                holder.fileName.setText(file.getName());
                if (file.isDirectory()) {
                    holder.fileIcon.setImageResource(R.mipmap.ic_file_select_directory);
                } else {
                    holder.fileIcon.setImageResource(R.mipmap.ic_file_select_file);
                }
            }

            // Rows are recycled, so the row's current position is stored on the name view and the
            // listener is bound again on every call. The click reads the tag rather than the
            // position the view was first made for.
            holder.fileName.setTag(position);
            holder.fileName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    String temp_path = null;
                    if (data.get(position).toString().equals("...")) {
                        File f = new File(path);
                        // Both branches end at the parent of the current directory. With root
                        // /root, /root/a/b gives /root/a and /root/a gives /root.
                        if (!f.getParent().equals(rootPath)) {
                            temp_path = f.getParent();
                        } else {
                            temp_path = rootPath;
                        }
                    } else {
                        temp_path = data.get(position).getPath();
                    }
                    // Taps on files also reach this call, but updatePath ignores anything that is
                    // not a directory, so files cannot be selected.
                    updatePath(temp_path);
                }
            });
            return convertView;
        }

        private void updatePath(String path) {
            File f = new File(path);
            // Non-directories are ignored. For a directory, the path is replaced, the listing
            // rebuilt, the list told to refresh and then scrolled back to the top.
            if (f.isDirectory()) {
                this.path = path;
                initData();
                this.notifyDataSetChanged();
                listView.setSelection(0);
            }
        }
    }

    public class ViewHolder {
        public ImageView fileIcon;
        public TextView fileName;
    }

    public interface OnFileSelectListener {
        void onResultPath(String path);
    }
}
