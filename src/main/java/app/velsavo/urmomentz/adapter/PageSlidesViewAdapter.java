/*
 * Builds ViewPager pages from a list of file entries and shows one of three areas per page, chosen
 * by the type string: an image preview, a video thumbnail that opens VideoPlayerActivity on tap,
 * or an audio player. Each audio page owns a MediaPlayer, prepared when the page is created, and a
 * Handler loop that refreshes its seek bar and position label once a second. The page view itself
 * is the key handed back to the pager. destroyItem runs a cleanup Runnable kept in the view's tag
 * to stop that page's loop and release its player.
 */
package app.velsavo.urmomentz.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.activity.VideoPlayerActivity;
import app.velsavo.urmomentz.utility.PagerSilderList;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PageSlidesViewAdapter extends PagerAdapter {
    ArrayList<PagerSilderList> arrayData;
    LayoutInflater mLayoutInflater;
    Context mContext;
    /**
     * Overwritten by every audio page that is created; it only serves as the handle for that
     * page's first post, since each tick re-posts itself.
     */
    Runnable run = null;
    String FileType;

    public PageSlidesViewAdapter(Context context, ArrayList<PagerSilderList> array, String fileType) {
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.arrayData = array;
        this.FileType = fileType;
    }

    @Override
    public int getCount() {
        return this.arrayData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view, so the key and the page view are the same
        // object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = this.mLayoutInflater.inflate(R.layout.adapter_page_silder_view, container, false);
        ImageView imagePreview = itemView.findViewById(R.id.image_priview);
        final RelativeLayout videoPlayerLayout = itemView.findViewById(R.id.lay_videoplayer);
        ImageView thumbnailImage = itemView.findViewById(R.id.image_Thumbnail);
        RelativeLayout audioPlayerLayout = itemView.findViewById(R.id.lay_audio_player);
        final ImageView playPauseButton = itemView.findViewById(R.id.playPauseButton);
        final SeekBar musicSeekBar = itemView.findViewById(R.id.musicSeekBar);
        final TextView musicCurrentLoc = itemView.findViewById(R.id.musicCurrentLoc);
        final TextView musicDuration = itemView.findViewById(R.id.musicDuration);
        // The same file name feeds Glide, the video intent extra or MediaPlayer.setDataSource,
        // depending on the type.
        final String fileName = this.arrayData.get(position).getFileName();
        Log.e("PageAdapter", this.FileType);
        // For a type other than the three matched here, no area is hidden and nothing is loaded.
        if (this.FileType.equalsIgnoreCase("Image")) {
            videoPlayerLayout.setVisibility(View.GONE);
            audioPlayerLayout.setVisibility(View.GONE);
            Glide.with(this.mContext).load(fileName).centerCrop().placeholder(R.drawable.ic_imageplaceholder).error(R.drawable.ic_imageplaceholder).into(imagePreview);
        } else if (this.FileType.equalsIgnoreCase("Video")) {
            imagePreview.setVisibility(View.GONE);
            audioPlayerLayout.setVisibility(View.GONE);
            Glide.with(this.mContext).load(this.arrayData.get(position).getFileNameThumbnail()).centerCrop().placeholder(R.drawable.ic_imageplaceholder).error(R.drawable.ic_imageplaceholder).into(thumbnailImage);
            videoPlayerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PageSlidesViewAdapter.this.mContext, VideoPlayerActivity.class);
                    intent.putExtra("video_name", fileName);
                    PageSlidesViewAdapter.this.mContext.startActivity(intent);
                }
            });
        } else if (this.FileType.equalsIgnoreCase("Audio")) {
            imagePreview.setVisibility(View.GONE);
            videoPlayerLayout.setVisibility(View.GONE);
            // Created on the thread running instantiateItem, so its ticks run on that thread too
            // and can update the page's views.
            final Handler seekHandler = new Handler();
            try {
                final MediaPlayer mediaPlayer = new MediaPlayer();
                // destroyItem runs the page's tag to end its seek loop and release its player.
                itemView.setTag(new Runnable() {
                    @Override
                    public void run() {
                        seekHandler.removeCallbacksAndMessages(null);
                        mediaPlayer.release();
                    }
                });
                // The setup below can throw. The tag is already set, so on failure the catch
                // leaves a page without wired controls whose player destroyItem still releases.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(fileName);
                // prepare() blocks until the file is ready, so the page is not returned to the
                // pager before then.
                mediaPlayer.prepare();
                // The bar's range is the track length in milliseconds, and its progress is the
                // current position in the same unit.
                musicSeekBar.setMax(mediaPlayer.getDuration());
                musicSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                this.run = new Runnable() {
                    @Override
                    public void run() {
                        musicSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                        // Re-post this page's own updater so other pages don't take over its loop
                        seekHandler.postDelayed(this, 1000L);
                        // Minutes, then the seconds within the current minute: 75,000 ms gives
                        // 1 min, 75 - 60 = 15 sec.
                        musicCurrentLoc.setText(String.format("%d min, %d sec", TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition()), TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition()))));
                    }
                };
                // The first tick is one second out; each tick then re-posts itself, so the loop
                // runs until destroyItem stops it.
                seekHandler.postDelayed(this.run, 1000L);
                musicCurrentLoc.setText(String.format("%d min, %d sec", TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition()), TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition()))));
                // Minutes and the same minute-remainder, so a 125,000 ms track shows 2:05.
                musicDuration.setText(String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration()), TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration()))));
                // Overwrites the label set two lines up, in the m:ss form until the first tick.
                musicCurrentLoc.setText(String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition()), TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition()))));
                // A fresh player is not playing, so the button starts with the play icon.
                playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                playPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A page plays only when tapped: a click starts its own player when it is
                        // not playing, otherwise it pauses it.
                        if (!mediaPlayer.isPlaying()) {
                            playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
                            mediaPlayer.start();
                            return;
                        }
                        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                        mediaPlayer.pause();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Adding the page to the container is this adapter's job; destroyItem undoes it.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the page layout's root is a RelativeLayout; a different root type would
        // throw here.
        container.removeView((RelativeLayout) object);
        // An audio page's tag stops its seek loop and releases its player.
        if (((View) object).getTag() != null) {
            ((Runnable) ((View) object).getTag()).run();
        }
    }

    /**
     * Both finishUpdate overloads only delegate to PagerAdapter.
     */
    @Override
    public void finishUpdate(View container) {
        super.finishUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }
}
