/*
 * Fills the membership screen from local and remote data. The heading and storage line are set
 * synchronously from Utility and from a sum over the three memory tables. The plan list arrives
 * later: onViewCreated starts the BackEndApiDataLoader service with a Messenger around
 * membershipHandler, and the handler builds one row per plan from the reply.
 */
package app.velsavo.urmomentz.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.backend.BackEndApiDataLoader;
import app.velsavo.urmomentz.backend.DataBase;
import app.velsavo.urmomentz.utility.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Shows the user's membership with the storage its memories use, and the plans the backend
 * offers, the current one marked.
 */
public class MembershipFragment extends Fragment {
    TextView current_membership, storage_used;
    ListView membership_list;
    Utility utility = new Utility();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_membership, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        current_membership = view.findViewById(R.id.current_membership);
        storage_used = view.findViewById(R.id.storage_used);
        membership_list = view.findViewById(R.id.membership_list);

        // Reads as type, size and unit, for example "Silver (100 MB)".
        current_membership.setText(utility.getMembershipType() + " (" + utility.getMembership_size() + " " + utility.getByteType() + ")");

        SQLiteDatabase database = getActivity().openOrCreateDatabase("database", Context.MODE_PRIVATE, null);
        new DataBase().getDataBase(database);
        // total() over the UNION ALL yields one row even when all three tables are empty.
        Cursor c = database.rawQuery("SELECT total(size) FROM (SELECT size FROM VideoList UNION ALL SELECT size FROM AudioList UNION ALL SELECT size FROM ImageList)", null);
        c.moveToFirst();
        // 5,242,880 stored bytes shows "5.00 MB used". The format uses the default locale's
        // separator.
        storage_used.setText(new DecimalFormat("0.00").format(c.getDouble(0) / 1024 / 1024) + " MB used");
        c.close();

        Intent dataIntent = new Intent(getActivity(), BackEndApiDataLoader.class);
        dataIntent.putExtra("MESSENGER", new Messenger(membershipHandler));
        // The ordinal tells the service which request to run; the Messenger carries its reply back
        // to membershipHandler.
        dataIntent.putExtra("type", BackEndApiDataLoader.DataType.getMembership.ordinal());
        getActivity().startService(dataIntent);
    }

    private Handler membershipHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // A reply that comes after the fragment has left its activity is dropped.
            if (getActivity() == null) {
                return;
            }
            try {
                // Expects "data" to hold a JSON array of plans, each with membershipType,
                // membership_size and byteType.
                JSONArray plans = new JSONArray(message.getData().getString("data"));
                ArrayList<String> rows = new ArrayList<>();
                for (int i = 0; i < plans.length(); i++) {
                    JSONObject plan = plans.getJSONObject(i);
                    String type = plan.getString("membershipType");
                    // A row reads like "Gold (5 GB)", with "  current" added when its type matches
                    // the user's type, ignoring case.
                    rows.add(type + " (" + plan.getInt("membership_size") + " " + plan.getString("byteType") + ")"
                            + (type.equalsIgnoreCase(utility.getMembershipType()) ? "  current" : ""));
                }
                membership_list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
            } catch (Exception e) {
                // A missing or malformed reply leaves the list as it was.
                e.printStackTrace();
            }
        }
    };
}
