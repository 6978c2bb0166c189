/*
 * Binds one text row per month and keeps a single chosen position in selected. A tap updates
 * selected and redraws every row, so only the chosen row uses the highlight colors. The tap then
 * passes that month's number to the static by-month list screen that matches FileType.
 */
package app.velsavo.urmomentz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.fragment.FragmentMemoriesList.bySortMonth.SortMonthAudioList;
import app.velsavo.urmomentz.fragment.FragmentMemoriesList.bySortMonth.SortMonthImageList;
import app.velsavo.urmomentz.fragment.FragmentMemoriesList.bySortMonth.SortMonthVideoList;
import app.velsavo.urmomentz.utility.PlayListSetMonth;

import java.util.ArrayList;

/**
 * The month strip of the by-month lists: a tap lists that month in the type's list ("Video",
 * "Audio" or "Image") and marks the month as the chosen one.
 */
public class SortMonthAdapter extends RecyclerView.Adapter<SortMonthAdapter.MyViewHolder> {
    Context mContext;
    ArrayList<PlayListSetMonth> arrayData;
    /**
     * Matched ignoring case. A value other than Video, Audio or Image makes a tap change only the
     * highlight.
     */
    String FileType;
    /**
     * No month is chosen until the first tap.
     */
    int selected = -1;

    public SortMonthAdapter(Context context, ArrayList<PlayListSetMonth> months, String type) {
        this.mContext = context;
        this.arrayData = months;
        this.FileType = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_month, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.month_name.setText(arrayData.get(position).getMonthName());
        // Both branches set color and background, because a recycled row may still carry the other
        // state.
        if (position == selected) {
            holder.month_name.setTextColor(mContext.getResources().getColor(R.color.select_text_color));
            holder.month_name.setBackgroundResource(R.drawable.select_bg);
        } else {
            holder.month_name.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.month_name.setBackgroundResource(R.drawable.un_select_bg);
        }
        holder.month_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition reads the holder's position at tap time rather than the
                // position captured at bind time.
                selected = holder.getAdapterPosition();
                // A full refresh rebinds both the previously chosen row and the new one. Before
                // the first tap selected is -1, so no row matches it.
                notifyDataSetChanged();
                // The list receives getMonthNumber, not the row position, so the strip's order
                // need not follow calendar order.
                int month = arrayData.get(selected).getMonthNumber();
                if (FileType.equalsIgnoreCase("Video")) {
                    // The screen is reached through its static instance, which must be set
                    // whenever this strip takes a tap.
                    SortMonthVideoList.getInstance().setMonthList(month);
                } else if (FileType.equalsIgnoreCase("Audio")) {
                    SortMonthAudioList.getInstance().setMonthList(month);
                } else if (FileType.equalsIgnoreCase("Image")) {
                    SortMonthImageList.getInstance().setMonthList(month);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView month_name;

        public MyViewHolder(View view) {
            super(view);
            month_name = view.findViewById(R.id.month_name);
        }
    }
}
