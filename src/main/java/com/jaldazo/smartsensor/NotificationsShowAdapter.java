/*
 * Binds each ServerNotification in a shared list to a notification_card view. The creation time is
 * read as UTC and shown in the device's time zone, and a literal prefix is removed from the text.
 * getItemCount and onBindViewHolder read the list given to the constructor on every call, so
 * changes the owner makes to that list appear once the adapter is notified.
 */
package com.jaldazo.smartsensor;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldazo.smartsensor.utils.ServerNotification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class NotificationsShowAdapter extends RecyclerView.Adapter<NotificationsShowAdapter.ViewHolder> {

    /**
     * Holds the caller's list object, so the owner and this adapter see the same entries.
     */
    private ArrayList<ServerNotification> serverNotificationList;

    public NotificationsShowAdapter(ArrayList<ServerNotification> serverNotificationList) {
        this.serverNotificationList = serverNotificationList;
    }

    @Override
    public NotificationsShowAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_card, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(NotificationsShowAdapter.ViewHolder holder, int position) {
        ServerNotification SNotification = serverNotificationList.get(position);
        String formattedDate = SNotification.CreatedDate;
        // The input has minute precision. DateFormat.parse(String) stops after the leading match,
        // so trailing text such as seconds is ignored rather than rejected.
        SimpleDateFormat formatterIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        // Timestamps are taken as UTC.
        formatterIn.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        try {


            Date date = formatterIn.parse(SNotification.CreatedDate);
            SimpleDateFormat formatterOut = new SimpleDateFormat("EEE, MMM d, yyyy h:mm:ss a z");
            // The output pattern ends in z, so the shown time carries the device zone's name. For
            // example, 14:30 UTC shows as 9:30 in a zone five hours behind.
            formatterOut.setTimeZone((TimeZone.getDefault()));
            formattedDate = formatterOut.format(date);
        } catch (ParseException e1) {
            e1.printStackTrace();

        }

        holder.tvNotificationDate.setText(formattedDate);
        // String.replace removes every occurrence of the prefix, not only a leading one.
        String stNotificationText = SNotification.NotificationText.replace("notification, ", "");

        holder.tvNotificationText.setText(stNotificationText);
    }

    @Override
    public int getItemCount() {
        return serverNotificationList.size();
    }


    /**
     * Looks up the two TextViews once per inflated card so that binding only sets their text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvNotificationDate;
        public TextView tvNotificationText;

        public ViewHolder(View v) {
            super(v);
            tvNotificationDate = (TextView) v.findViewById(R.id.notification_date);
            tvNotificationText = (TextView) v.findViewById(R.id.notification_text);
        }
    }
}
