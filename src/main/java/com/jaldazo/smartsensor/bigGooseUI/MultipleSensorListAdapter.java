/*
 * Binds sensor records to list rows, filling each row from the notifications stored for that row's
 * device. The constructor clears SensorListFragment.sensorListFragmentFocus so taps in the list
 * are accepted. It also creates the GetDataIntoDB helper that onBindViewHolder queries for each
 * row by device ID. The first notification's message goes to NetworkUtil helpers that pull out the
 * version, temperature, WiFi and battery values, while the leak status is worked out from the
 * whole notification list.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldazo.smartsensor.ContentProvider.GetDataIntoDB;
import com.jaldazo.smartsensor.ContentProvider.Notifications;
import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.utils.NetworkUtil;

import java.util.ArrayList;

public class MultipleSensorListAdapter extends RecyclerView.Adapter<MultipleSensorListAdapter.MyViewHolder> {
    public ArrayList<SensorData> sensorDataArrayList;
    /**
     * Holds the index most recently bound and is overwritten on each bind, so it follows binding
     * order, not the user's selection.
     */
    public int position = 0;
    Context context;
    GetDataIntoDB getDataIntoDB;
    /**
     * onBindViewHolder reloads this for each row, so the first bind replaces what the constructor
     * loaded for the first device.
     */
    ArrayList<Notifications> notificationsList;

    public MultipleSensorListAdapter(ArrayList<SensorData> sensorDataArrayList, Context context) {
        // Clearing this static flag lets MultipleSensorList act on taps again, since it returns
        // early while the flag is true.
        SensorListFragment.sensorListFragmentFocus = false;
        this.sensorDataArrayList = sensorDataArrayList;
        this.context = context;
        this.getDataIntoDB = new GetDataIntoDB(this.context);
        // The preload runs only for a non-null, non-empty list and uses the first record's device
        // ID.
        if (sensorDataArrayList != null && !sensorDataArrayList.isEmpty())
            this.notificationsList = getDataIntoDB.getNotificationsByDeviceID(sensorDataArrayList.get(0).getDeviceID());
    }

    /**
     * Looks up a row's views once per holder so that binding only sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView sensor_name_row;
        public TextView sensor_status;
        public TextView last_activity;
        public ImageView sensor_image1;
        public TextView txt_sensor_version;
        public TextView txt_sensor_temp;
        public LinearLayout linearLayout;
        public TextView txtWiFi;
        public ImageView wiFiImage;
        public TextView txtBatteryLevel;
        public ImageView batteryImage;
        public MyViewHolder(View view) {
            super(view);
            sensor_name_row = (TextView) view.findViewById(R.id.sensor_name_row);
            sensor_status = (TextView) view.findViewById(R.id.sensor_status_row);
            last_activity = (TextView) view.findViewById(R.id.last_activity);
            sensor_image1 = (ImageView) view.findViewById(R.id.sensor_image1);
            txt_sensor_version = (TextView) view.findViewById(R.id.txt_sensor_version);
            txt_sensor_temp = (TextView) view.findViewById(R.id.txt_sensor_temp);
            linearLayout = (LinearLayout) view.findViewById(R.id.ll_icons);
            // The WiFi and battery views are searched for inside the ll_icons layout rather than
            // the whole row, so they must be children of it.
            txtWiFi = (TextView) linearLayout.findViewById(R.id.txt_wifi);
            wiFiImage = (ImageView) linearLayout.findViewById(R.id.img_wifi);
            txtBatteryLevel = (TextView) linearLayout.findViewById(R.id.txt_battery_level);
            batteryImage = (ImageView) linearLayout.findViewById(R.id.img_battery);
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.multiple_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int pos) {
        position = pos;
        // A database read runs each time a row is bound, so scrolling back to a row queries again
        // and picks up newer notifications.
        notificationsList = getDataIntoDB.getNotificationsByDeviceID(sensorDataArrayList.get(pos).getDeviceID());
        holder.sensor_name_row.setText(sensorDataArrayList.get(pos).getSensorName());
        // Without notifications only the name is set. The other views are cleared, since the
        // holder may have shown another sensor before.
        if (notificationsList.size() == 0) {
            for (TextView t : new TextView[]{holder.sensor_status, holder.last_activity, holder.txt_sensor_version, holder.txt_sensor_temp, holder.txtWiFi, holder.txtBatteryLevel})
                t.setText("");
            holder.sensor_image1.setImageDrawable(null);
            holder.wiFiImage.setImageDrawable(null);
            holder.batteryImage.setImageDrawable(null);
            return;
        }
        // Html.fromHtml renders the label in bold, and the date after it comes from NetworkUtil
        // for this device.
        String activity = "<b>Last Activity:</b> " + NetworkUtil.returnLatestHeaderDate(this.sensorDataArrayList.get(pos).getDeviceID(), context);
        holder.last_activity.setText(Html.fromHtml(activity));
        // The first notification's message is the payload for version, temperature, WiFi and
        // battery. The order in which getNotificationsByDeviceID returns them decides which
        // message that is.
        String pl = notificationsList.get(0).getMessage();
        holder.txt_sensor_version.setText(NetworkUtil.getVersionNumber(pl));
        holder.txt_sensor_temp.setText(this.context.getString(R.string.random_once_a_day) + NetworkUtil.getTemperature(pl));
        // Unlike the other fields, the status is derived from the whole notification list, not
        // only the first message.
        holder.sensor_status.setText(NetworkUtil.getWaterLeakStatus(notificationsList));
        holder.sensor_image1.setImageResource(R.drawable.product_watersensor);
        holder.wiFiImage.setImageResource(NetworkUtil.getWifiStrengthImage(pl));
        holder.txtWiFi.setText(NetworkUtil.getWifiStrengthText(pl));
        holder.txtBatteryLevel.setText(NetworkUtil.getBatteryStrengthText(pl));
        holder.batteryImage.setImageResource(NetworkUtil.getBatteryStrengthImage(pl));
    }


    @Override
    public int getItemCount() {
        // One row per record in the list.
        return sensorDataArrayList.size();
    }
}
