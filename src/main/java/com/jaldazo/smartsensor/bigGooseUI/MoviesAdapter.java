/*
 * RecyclerView adapter that lists ServerNotification entries of two kinds. Entries whose
 * SensorName equals TreeViewFragment.HEADER become header rows (view type 0) that show a formatted
 * date. Other entries become normal rows (type 1) that show sensor name, mapped message, time and
 * an icon. onCreateViewHolder inflates a layout per type, and MyViewHolder looks up both layouts'
 * views, binding using only those of the row's kind. Each known notification text is mapped to an
 * index into mThumbIds and sometimes to a display string.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.utils.NetworkUtil;
import com.jaldazo.smartsensor.utils.ServerNotification;

import java.util.HashSet;
import java.util.List;

public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.MyViewHolder> {

    private List<ServerNotification> moviesList;
    HashSet<String> set = new HashSet<>();
    Context context;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView sensor_name, txtmessage, year;
        public ImageView imageView;
        public TextView txtHeader;

        public MyViewHolder(View view) {
            super(view);
            sensor_name = (TextView) view.findViewById(R.id.sensor_name);
            txtmessage = (TextView) view.findViewById(R.id.notification_message);
            year = (TextView) view.findViewById(R.id.year);
            txtHeader=(TextView) view.findViewById(R.id.headerTitle);
            imageView = (ImageView) view.findViewById(R.id.activity_icon);
        }
    }

    /**
     * Icon table indexed by the image value chosen in onBindViewHolder; for example LATE_CHECK_IN
     * gives 3, which is circle_checkin_late.
     */
    private Integer[] mThumbIds = {
            R.drawable.circle_batt_50, R.drawable.circle_batt_critical,
            R.drawable.circle_checkin, R.drawable.circle_checkin_late,
            R.drawable.circle_motion_clear, R.drawable.circle_motion_detect,
            R.drawable.circle_water_detect, R.drawable.circle_checkmark,
            R.drawable.circle_batt_100
    };

    public MoviesAdapter(List<ServerNotification> moviesList, Context context) {
        this.moviesList = moviesList;
        this.context = context;
    }
    @Override
    public int getItemViewType(int position) {
        // Header entries are marked by a sentinel sensor name rather than a separate flag.
        if (moviesList.get(position).SensorName.equals(TreeViewFragment.HEADER)) {
                return 0;
        }
        return 1;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView ;
        if(viewType == 1)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_list_row, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Guards get(position) against an empty list.
        if(moviesList.size()>0){
            ServerNotification movie = moviesList.get(position);
            // Defaults to index 0. Text that matches no branch therefore gets circle_batt_50 and
            // an empty message, while REPLACE_BATTERY_SOON also gets index 0 but keeps its own
            // text.
            Integer image = 0;
            if (movie.SensorName.equals(TreeViewFragment.HEADER)) {
                holder.txtHeader.setText(NetworkUtil.FormatDateString(movie.CreatedDate));
            } else {
                String date = NetworkUtil.convertFromMilitaryTime(movie.CreatedDate);
                String notificationText = movie.NotificationText;
                // Texts are compared exactly, so any difference in case or spacing falls through
                // to the empty-message case.
                if (notificationText.equals("Water Detected")) {
                    image = 6;
                    notificationText = "Water Detected";

                } else if (notificationText.equals(NetworkUtil.GOOD)) {
                    image = 8;
                    notificationText = "Battery is good";
                } else if (notificationText.equals(NetworkUtil.REPLACE_BATTERY_SOON)) {
                    image = 0;
                } else if (notificationText.equals(NetworkUtil.BATTERY_IS_BAD_REPLACE_IT)) {
                    image = 1;
                } else if (notificationText.equals(NetworkUtil.LATE_CHECK_IN)) {
                    image = 3;
                    notificationText = "Sensor lost communication to WiFi";
                } else if (notificationText.equals("Motion")) {
                    image = 5;
                    notificationText = "Motion Detected - Sensor moved";
                } else if (notificationText.equals(NetworkUtil.WATER_CLEARED)) {
                    image = 7;
                    notificationText = NetworkUtil.WATER_CLEARED;
                } else {
                    notificationText = "";
                }
                Bitmap b = null;
                try {
                    // Decodes the icon sampled down to IMAGE_SIZE in both dimensions, keeping
                    // bitmap memory small per row. If OutOfMemoryError is thrown, the icon is not
                    // updated but the text fields below are still set.
                    b = NetworkUtil.decodeSampledBitmapFromResource(context.getResources(),
                            mThumbIds[image], NetworkUtil.IMAGE_SIZE, NetworkUtil.IMAGE_SIZE);

                    holder.imageView.setImageBitmap(b);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    if (b != null) {
                        b.recycle();
                    }
                    b = null;
                    System.gc();
                }

                // Drops the local reference and asks for garbage collection after every bind; the
                // ImageView keeps its own reference to the bitmap.
                b = null;
                System.gc();
                holder.sensor_name.setText(movie.SensorName);
                holder.txtmessage.setText(notificationText);
                // The year view holds the time string converted from CreatedDate.
                holder.year.setText(date);
            }
        }
    }
    @Override
    public int getItemCount() {
        return moviesList.size();
    }
}
