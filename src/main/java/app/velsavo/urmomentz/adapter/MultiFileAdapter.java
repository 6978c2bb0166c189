package app.velsavo.urmomentz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.dataModel.SelectFileDataArray;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class MultiFileAdapter extends RecyclerView.Adapter<MultiFileAdapter.MyViewHolder> {
    /**
     * One listener serves every row; it finds its row through the position that onBindViewHolder
     * stored in the checkbox tag.
     */
    CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MultiFileAdapter.this.mSparseBooleanArray.put((Integer) buttonView.getTag(), isChecked);
            // The entry exists because the row was bound, which fills SelectFileDataArrays up to
            // that position, before its checkbox could fire.
            MultiFileAdapter.this.SelectFileDataArrays.get((Integer) buttonView.getTag()).setIsCheck(isChecked);
        }
    };
    private Context mContext;
    private ArrayList<String> mImagesList;
    private SparseBooleanArray mSparseBooleanArray;
    /**
     * Indexed by adapter position and padded with nulls up to the highest position bound so far;
     * e.g. a first bind at position 5 on an empty list adds six nulls and then fills index 5.
     */
    ArrayList<SelectFileDataArray> SelectFileDataArrays;
    String TypeOfFile;

    public MultiFileAdapter(Context context, ArrayList<String> imageList, String type) {
        this.mContext = context;
        this.mSparseBooleanArray = new SparseBooleanArray();
        this.mImagesList = imageList;
        this.SelectFileDataArrays = new ArrayList<>();
        this.TypeOfFile = type;
    }

    public ArrayList<SelectFileDataArray> getCheckedItems() {
        ArrayList<SelectFileDataArray> checkedItems = new ArrayList<>();
        for (int i = 0; i < this.mImagesList.size(); i++) {
            if (this.mSparseBooleanArray.get(i)) {
                SelectFileDataArray selectFileDataArray = new SelectFileDataArray();
                selectFileDataArray.setImagePath(this.mImagesList.get(i));
                checkedItems.add(selectFileDataArray);
            }
        }
        return checkedItems;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_multiphoto_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String imageUrl = this.mImagesList.get(position);
        // The type is matched case-insensitively; any other value issues no image load for the
        // row.
        if (this.TypeOfFile.equalsIgnoreCase("Video")) {
            Glide.with(this.mContext).load("file://" + imageUrl).centerCrop().placeholder(R.drawable.ic_videoplaceholder).error(R.drawable.ic_videoplaceholder).into(holder.imageView);
        } else if (this.TypeOfFile.equalsIgnoreCase("Audio")) {
            // Audio rows skip Glide's disk cache.
            Glide.with(this.mContext).load("file://" + imageUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_audioicon).error(R.drawable.ic_audioicon).into(holder.imageView);
        } else if (this.TypeOfFile.equalsIgnoreCase("Image")) {
            Glide.with(this.mContext).load("file://" + imageUrl).centerCrop().placeholder(R.drawable.ic_imageplaceholder).error(R.drawable.ic_imageplaceholder).into(holder.imageView);
        }
        // One entry per position, made at its first bind; later binds keep it and its check.
        SelectFileDataArray selectFileDataArray = new SelectFileDataArray();
        selectFileDataArray.setImageName("");
        selectFileDataArray.setIsCheck(false);
        selectFileDataArray.setImagePath("file://" + imageUrl);
        while (this.SelectFileDataArrays.size() <= position) {
            this.SelectFileDataArrays.add(null);
        }
        if (this.SelectFileDataArrays.get(position) == null) {
            this.SelectFileDataArrays.set(position, selectFileDataArray);
        }
        // The tag must be set before setChecked. A recycled holder still carries the listener, so
        // setChecked may fire it, and it then writes this position's own stored value back instead
        // of touching the old row.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(this.SelectFileDataArrays.get(position).getIsCheck());
        holder.checkBox.setOnCheckedChangeListener(this.mCheckedChangeListener);
    }

    @Override
    public int getItemCount() {
        return this.mImagesList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            this.checkBox = view.findViewById(R.id.checkBox1);
            this.imageView = view.findViewById(R.id.imageView1);
        }
    }
}
