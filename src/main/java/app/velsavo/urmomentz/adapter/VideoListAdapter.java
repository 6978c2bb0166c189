package app.velsavo.urmomentz.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.utility.PagerSilderList;
import app.velsavo.urmomentz.utility.PlayListUtility;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Grid cells of the video and image lists: the video's thumbnail or the image, with the audio
 * rows' download and share actions. A tap opens the whole list as slides at the tapped cell.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.MyViewHolder> {
    Context mContext;
    ArrayList<PlayListUtility> arrayData;
    /**
     * "Video" or "Image", for every cell.
     */
    String FileType;

    public VideoListAdapter(Context context, ArrayList<PlayListUtility> list, String type) {
        this.mContext = context;
        this.arrayData = list;
        this.FileType = type;
    }

    /**
     * The file on the phone when there is one (not on the server yet, or downloaded), else its
     * place in the storage.
     */
    String file(PlayListUtility item) {
        // A row whose checkfile flag is false is shown from its own filepath, even when it is also
        // marked as downloaded.
        if (!item.getcheckfile()) {
            return item.getFilepath();
        }
        return item.getisdownload() ? item.getpathdownload() : PlayListAdapter.storageUrl(mContext, item.getFilename());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        PlayListUtility item = arrayData.get(position);
        // The test ignores case. Any type other than "Video" takes the image branch, which loads
        // the file itself and not a thumbnail.
        if (FileType.equalsIgnoreCase("Video")) {
            Glide.with(mContext).load(item.getThumbnailImageNamePath()).centerCrop().placeholder(R.drawable.ic_videoplaceholder).error(R.drawable.ic_videoplaceholder).into(holder.imageView);
        } else {
            Glide.with(mContext).load(file(item)).centerCrop().placeholder(R.drawable.ic_imageplaceholder).error(R.drawable.ic_imageplaceholder).into(holder.imageView);
        }
        // After an action the whole grid is rebound, so every cell reads its item's flags again.
        PlayListAdapter.bindActions(mContext, holder.itemView, item, FileType, new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the holder's current adapter position rather than the bound one,
                // because cells are reused and the list may have changed since binding.
                showSlides(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Shows every item of the list full screen as slides, starting at position.
     */
    void showSlides(int position) {
        // One slide per item, in list order, so a slide's index equals the cell's adapter
        // position.
        ArrayList<PagerSilderList> slides = new ArrayList<>();
        for (PlayListUtility item : arrayData) {
            PagerSilderList slide = new PagerSilderList();
            slide.setFileName(file(item));
            slide.setFileNameThumbnail(item.getThumbnailImageNamePath());
            slides.add(slide);
        }
        // The dialog is not kept: each tap builds a new one.
        Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_slides);
        ViewPager pager = dialog.findViewById(R.id.pager);
        pager.setAdapter(new PageSlidesViewAdapter(mContext, slides, FileType));
        pager.setCurrentItem(position);
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return arrayData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image_thumbnail);
        }
    }
}
