package app.velsavo.urmomentz.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.backend.APICaller;
import app.velsavo.urmomentz.fragment.FragmentByTypeMemories.ByAllMemoriesFragment;
import app.velsavo.urmomentz.fragment.FragmentByTypeMemories.BySortMemoriesByMonthFragment;
import app.velsavo.urmomentz.utility.PlayListUtility;
import app.velsavo.urmomentz.utility.Utility;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Rows of the audio lists: name, date and size, with a download action for a file that the server
 * holds and the phone does not, and a share action for a file the server holds. Both go through
 * the memories screen that shows the list; VideoListAdapter's cells use them too.
 */
public class PlayListAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<PlayListUtility> arrayData;

    public PlayListAdapter(Context context, ArrayList<PlayListUtility> list) {
        this.mContext = context;
        this.arrayData = list;
    }

    @Override
    public int getCount() {
        return arrayData.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; bindActions resets visibility and listeners every time, so a reused
        // row keeps nothing from its last item.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_playlist, parent, false);
        }
        // For example, a size of 1,572,864 bytes shows as "1.50 MB".
        PlayListUtility item = arrayData.get(position);
        ((TextView) convertView.findViewById(R.id.file_name)).setText(item.getFilename());
        ((TextView) convertView.findViewById(R.id.file_date)).setText(item.getFiledate());
        // Sizes are stored in bytes.
        ((TextView) convertView.findViewById(R.id.file_size)).setText(new DecimalFormat("0.00").format(item.getsize() / 1024.0 / 1024.0) + " MB");
        // After a download this redraws the list, so the row's download action goes.
        bindActions(mContext, convertView, item, "Audio", new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * The file's place in the storage, under the user's email.
     */
    static String storageUrl(Context context, String filename) {
        return context.getResources().getString(R.string.storage_url) + "/" + Utility.getEmail_Id() + "/" + filename;
    }

    /**
     * True while the by-type screen shows the list; otherwise the by-month screen does.
     */
    static boolean byType() {
        // isAdded matters because the by-type instance can exist while not attached. When this is
        // false, the by-month fragment's instance must exist, as it is used unchecked.
        return ByAllMemoriesFragment.getInstance() != null && ByAllMemoriesFragment.getInstance().isAdded();
    }

    /**
     * Sets up the row's download and share actions for item of type tag; changed runs once a
     * download has marked the item.
     */
    static void bindActions(final Context context, View row, final PlayListUtility item, final String tag, final Runnable changed) {
        ImageView download = row.findViewById(R.id.download);
        ImageView share = row.findViewById(R.id.share);
        // Download shows only for a file the server holds and the phone has not downloaded; share
        // shows for any file the server holds.
        download.setVisibility(item.getcheckfile() && !item.getisdownload() ? View.VISIBLE : View.GONE);
        share.setVisibility(item.getcheckfile() ? View.VISIBLE : View.GONE);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DownloadTask(context, item, tag, changed).execute();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = storageUrl(context, item.getFilename());
                // A video shares its thumbnail path; other types use the file's own URL as the
                // thumbnail.
                String thumbnail = tag.equals("Video") ? item.getThumbnailImageNamePath() : url;
                if (byType()) {
                    ByAllMemoriesFragment.getInstance().shareURl(url, thumbnail);
                } else {
                    BySortMemoriesByMonthFragment.getInstance().shareURl(url, thumbnail);
                }
            }
        });
    }

    /**
     * Fetches the item's file from the storage into the app's files under the parent's progress
     * dialog, then hands the path to the parent's cancelPD, which marks the row; an empty path
     * means the download failed. The item is marked too, so its download action goes.
     */
    static class DownloadTask extends AsyncTask<Void, Void, String> {
        Context context;
        PlayListUtility item;
        String tag;
        Runnable changed;

        DownloadTask(Context context, PlayListUtility item, String tag, Runnable changed) {
            this.context = context;
            this.item = item;
            this.tag = tag;
            this.changed = changed;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread, so the dialog is up before the download starts.
            if (byType()) {
                ByAllMemoriesFragment.getInstance().showDialog();
            } else {
                BySortMemoriesByMonthFragment.getInstance().showDialog();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // A dot-named folder in the app's private files; mkdir does nothing if it already
            // exists.
            File folder = new File(context.getFilesDir().getAbsolutePath() + "/.URMomentz");
            folder.mkdir();
            // Named by the server filename, so an earlier download with the same name is
            // overwritten.
            File file = new File(folder, item.getFilename());
            return new APICaller().getFileFromUrl(storageUrl(context, item.getFilename()), file) ? file.getAbsolutePath() : "";
        }

        @Override
        protected void onPostExecute(String path) {
            // cancelPD runs on both success and failure, so the dialog always closes.
            if (byType()) {
                ByAllMemoriesFragment.getInstance().cancelPD(path, tag, item.getFilename());
            } else {
                BySortMemoriesByMonthFragment.getInstance().cancelPD(path, tag, item.getFilename());
            }
            // Only a successful download marks the item.
            if (path.length() != 0) {
                item.setisdownload(true);
                item.setpathdownload(path);
                changed.run();
            }
        }
    }
}
