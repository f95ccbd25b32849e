/*
 * Binds each ServerDevice in the list shared with DeviceShowActivity to one device_card row.
 * onBindViewHolder fills the name, carrier, phone, water, battery, check-in and temperature
 * fields, and wires three controls per card: a switch that posts the device's water report
 * setting, a button that opens NotificationsActivity with the device id and name, and a delete
 * button that asks for confirmation before starting DeleteDeviceTask with the account email and
 * the activity. The header fields of each card switch to the alert color when the device is late
 * to check in, has detected water or has isBatteryOk false. getItemCount reads the list directly,
 * so the row count follows whatever the activity puts in it.
 */
package com.jaldazo.smartsensor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.jaldazo.smartsensor.utils.ServerDevice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class DeviceShowAdapter extends RecyclerView.Adapter<DeviceShowAdapter.ViewHolder> {
    // RecyclerView.ViewHolder describes an item view and metadata about its place within the RecyclerView.

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDeviceName;
        public TextView tvWaterDetected;
        public ImageView ivWaterIcon;
        public TextView tvBatteryVoltage;
        public ImageView ivBatteryIcon;
        public TextView tvTemperature;
        public ImageView ivTemperatureIcon;
        public TextView tvCarrierName;
        public TextView tvPhoneNumber;
        public TextView tvLateCheckin;
        public ImageView ivCheckinIcon;
        public Switch btnSuppressWater;
        public Button btnNotifications;
        private Button btnDeleteDevice;

        /**
         * Looks up each child view once per card so that binding only sets values; every id used
         * here must exist in the device_card layout.
         */
        public ViewHolder(View v) {
            super(v);
            tvDeviceName = (TextView) v.findViewById(R.id.tvDeviceName);
            tvWaterDetected = (TextView) v.findViewById(R.id.tvWaterDetected);
            ivWaterIcon = (ImageView) v.findViewById(R.id.ivWaterIcon);
            tvBatteryVoltage = (TextView) v.findViewById(R.id.tvBatteryVoltage);
            ivBatteryIcon = (ImageView) v.findViewById(R.id.ivBatteryIcon);
            tvTemperature = (TextView) v.findViewById(R.id.tvTemperature);
            ivTemperatureIcon = (ImageView) v.findViewById(R.id.ivTemperatureIcon);
            tvCarrierName = (TextView) v.findViewById(R.id.tvCarrierName);
            tvPhoneNumber = (TextView) v.findViewById(R.id.tvPhoneNumber);
            tvLateCheckin = (TextView) v.findViewById(R.id.tvLateCheckin);
            ivCheckinIcon = (ImageView) v.findViewById(R.id.ivCheckinIcon);
            btnSuppressWater = (Switch) v.findViewById(R.id.btnSuppressWater);
            btnNotifications = (Button) v.findViewById(R.id.btnNotifications);
            btnDeleteDevice = (Button) v.findViewById(R.id.btnDeleteDevice);
        }
    }

    /**
     * The same list object the activity fills; the constructor keeps the reference without
     * copying, so the adapter sees the activity's changes once it is notified of them.
     */
    private ArrayList<ServerDevice> serverDeviceList;
    /**
     * Captured at construction; later changes to cur_email in preferences do not reach this field.
     */
    private String accountEmail;
    private DeviceShowActivity myActivity;

    // Provide a suitable constructor (depends on the kind of dataset)
    public DeviceShowAdapter(ArrayList<ServerDevice> list, String accountEmail, DeviceShowActivity myActivity) {
        serverDeviceList = list;
        this.accountEmail = accountEmail;
        this.myActivity = myActivity;
    }

    // *****************************  Interface Functions *******************************************
    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // inflate (generate a View) for a new row view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_card, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents  (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The listeners below capture sd rather than position, so each acts on the device the card
        // showed when it was last bound.
        final ServerDevice sd = serverDeviceList.get(position);
        holder.tvDeviceName.setText(sd.Name);
        holder.tvCarrierName.setText(sd.CarrierName);
        holder.tvPhoneNumber.setText(sd.PhoneNumber);
        holder.tvWaterDetected.setText((sd.isWaterDetect) ? "YES" : "no");
        holder.ivWaterIcon.setImageResource(R.drawable.exclamation_point);
        holder.ivWaterIcon.setVisibility((sd.isWaterDetect) ? View.VISIBLE : View.INVISIBLE);
        // The switch shows DoReportWaterDetect. Each toggle posts the new state of this device's
        // "water" report setting; a reused card's listener is dropped first, so showing this
        // device's state posts nothing for the device the card held before.
        holder.btnSuppressWater.setOnCheckedChangeListener(null);
        holder.btnSuppressWater.setChecked(sd.DoReportWaterDetect);
        holder.btnSuppressWater.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new PostClearReportClass(sd.deviceId, "water", isChecked).execute((Void) null);

            }
        });

        holder.btnNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, NotificationsActivity.class);
                // deviceId is an int sent as a String extra, so the receiving screen has to read
                // it with getStringExtra.
                intent.putExtra("deviceId", Integer.toString(sd.deviceId));
                intent.putExtra("deviceName", sd.Name);
                context.startActivity(intent);
            }
        });

        holder.btnDeleteDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The delete task starts only from the yes button; the no button closes the dialog
                // and does nothing else.
                new AlertDialog.Builder(v.getContext())
                        .setTitle("Delete Device")
                        .setMessage("Are you sure you want to delete this device?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new DeleteDeviceTask(sd.deviceId, accountEmail, myActivity).execute();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        BigDecimal batterylevel = BigDecimal.valueOf(0);
        String bat_output = "--";

        if(sd.BatteryVoltage != null) {
            // new BigDecimal(double) takes the exact binary value, so a stored 2.675 is slightly
            // below 2.675 and rounds to 2.67, not 2.68. A voltage of 7.996 shows as 8.00V, yet the
            // test below still sees 7.996 and picks the alert icon.
            batterylevel = new BigDecimal(sd.BatteryVoltage);
            batterylevel = batterylevel.setScale(2, RoundingMode.HALF_UP);
            bat_output = batterylevel.toString() + "V";
        }

        holder.tvBatteryVoltage.setText(bat_output);

        // compare the unrounded voltage
        if(sd.BatteryVoltage != null && sd.BatteryVoltage > 8.0)
            holder.ivBatteryIcon.setImageResource(R.drawable.bat_green);
        else
            holder.ivBatteryIcon.setImageResource(R.drawable.exclamation_point);

        holder.tvLateCheckin.setText((sd.IsReportedLateToCheckin) ? "YES" : "no");
        holder.ivCheckinIcon.setImageResource((sd.IsReportedLateToCheckin) ? R.drawable.exclamation_point : R.drawable.thumb_clock_green);

        String tempString = "--";

        // Rounded to whole degrees with HALF_EVEN: 72.5 shows 72 and 73.5 shows 74; a null reading
        // shows "--".
        if (sd.TempF != null) {
           BigDecimal temp = new BigDecimal(sd.TempF);
            temp = temp.setScale(0, RoundingMode.HALF_EVEN);
            tempString = temp.toString() + " \u00b0F";

        }
        holder.tvTemperature.setText(tempString);


        // change card background. if there is something wrong it will be red.
        Boolean good = true;
        // isBatteryOk is a separate flag from the 8.0 V icon test above, so the battery icon and
        // the card color can disagree for the same device.
        if (sd.IsReportedLateToCheckin || sd.isWaterDetect)
            good = false;
        if (!sd.isBatteryOk)
            good = false;

        // Both branches set all three header fields, so a reused card always takes this device's
        // color and never keeps the one from the device it showed before.
        if (good == true) {
            //change color for good.
            holder.tvDeviceName.setBackgroundColor(0xFF4999D4);
            holder.tvCarrierName.setBackgroundColor(0xFF4999D4);
            holder.tvPhoneNumber.setBackgroundColor(0xFF4999D4);
        }
        else {
            holder.tvDeviceName.setBackgroundColor(0xFFFF4444);
            holder.tvCarrierName.setBackgroundColor(0xFFFF4444);
            holder.tvPhoneNumber.setBackgroundColor(0xFFFF4444);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Reads the live size of the shared list, so an emptied list shows no cards.
        return serverDeviceList.size();
    }
}
