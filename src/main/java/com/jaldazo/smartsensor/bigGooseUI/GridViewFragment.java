/*
 * Shows a four-cell grid of device categories plus a filler image, and picks the icons by whether
 * GetDataIntoDB reports any sensors. onCreateView builds the screen once, then schedules four more
 * rebuilds through checkUIAgain, so sensor data that arrives after the view exists still changes
 * the grid. The flag sensorActive is shared state: inititalizeScreen writes it and the click
 * listener reads it. Tapping cell 0 goes to the host activity's GridViewCallbacks, and tapping
 * cell 3 runs network, location and mobile-data checks before opening SelectWifiFragment. onAttach
 * must run before onCreateView, because it creates the getDataIntoDB that inititalizeScreen reads.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaldazo.smartsensor.ContentProvider.GetDataIntoDB;
import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.SelectWifiFragment;
import com.jaldazo.smartsensor.utils.NetworkUtil;

import java.util.Timer;
import java.util.TimerTask;

public class GridViewFragment extends Fragment{
    GridView gridView;
    ImageView imageViewFiller;
    /**
     * Cell labels in grid order; each index must match the same index in the image array passed to
     * ImageAdapter, and the click listener acts on positions 0 and 3.
     */
    static final String[] MOBILE_OS = new String[]{
            "Water Sensors", "Smart Valves", "Delta Sensor", "Add Device"};
    Boolean SensorsFound;
    GetDataIntoDB getDataIntoDB;

    /**
     * Written by inititalizeScreen; while false, taps on cell 0 do nothing.
     */
    public boolean sensorActive = false;
    private Integer[] mThumbIds = {
            R.drawable.sensorsinactive,R.drawable.valveinactive,
            R.drawable.deltainactive,R.drawable.circle_add_blue
    };

    public static GridViewFragment newInstance() {
        GridViewFragment fragment = new GridViewFragment();
        return fragment;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host activity does not implement GridViewCallbacks.
        gridViewCallbacks = (GridViewCallbacks) activity;
        // inititalizeScreen reads this, so onCreateView depends on onAttach having run first.
        getDataIntoDB = new GetDataIntoDB(getActivity());
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Clearing the shared static flag keeps later view creations from showing the toast again,
        // unless other code sets the flag back.
        if(NetworkUtil.ONLY_ONCE_REMINDER){
            Toast.makeText(getActivity(),
                    getActivity().getString(R.string.do_not_uninstall), Toast.LENGTH_LONG).show();
            NetworkUtil.ONLY_ONCE_REMINDER = false;
        }
        View view = inflater.inflate(R.layout.fragment_master, container, false);
        imageViewFiller = (ImageView) view.findViewById(R.id.image_filler);
        gridView = (GridView) view.findViewById(R.id.gridView1);
        inititalizeScreen();

        // Rebuilds the grid at 500, 1000, 2000 and 3000 ms after view creation, so the icons
        // follow sensor data that shows up in the database later.
        checkUIAgain(500);
        checkUIAgain(1000);
        checkUIAgain(2000);
        checkUIAgain(3000);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View itemView, final int position, long id) {
                // Cell 0 opens only when sensors were found; cells 1 and 2 have no action.
                if (position==0 && sensorActive) {
                    gridViewCallbacks.gridItemClicked(position);
                }

                else if (position == 3) {
                    // The wrong-network check is skipped on an emulator; on a device on the wrong
                    // network the tap just returns.
                    if (!NetworkUtil.isEmulator() && NetworkUtil.isConnectedToWrongNetwork(getActivity())){
                        return;
                    }
                    // With both location providers off, the dialog's OK opens location settings
                    // and the tap ends, so the user must tap the cell again after turning location
                    // on.
                    if(!isLocationEnabled()){
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getActivity().getResources().getString(R.string.location_off_title));
                        builder.setMessage(getActivity().getResources().getString(R.string.location_off)).setPositiveButton("OK", dialogClickListener)
                                .show();
                        return;
                    }
                    // The length check guards substring(0, 2); for example, a DEVICE_TYPE of "L"
                    // skips this branch. When mobile data is on and the prefix matches, a dialog
                    // that cannot be cancelled sends the user to system settings instead of
                    // opening the Wi-Fi screen.
                    if(NetworkUtil.DEVICE_TYPE.length()>1 &&
                            NetworkUtil.checkIfMobileDataEnabled(getActivity()) && NetworkUtil.DEVICE_TYPE.substring(0,2).equals("LG")) {
                        AlertDialog alertDialog_noMobileData = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getResources().getString(R.string.nomobiledatatitle))
                                .setCancelable(false)
                                .setMessage(getActivity().getResources().getString(R.string.turnoffmobiledata))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                                    }
                                })
                                .setIcon(android.R.drawable.ic_delete)
                                .show();


                    }else {
                        // Opens SelectWifiFragment as an activity through an explicit Intent.
                        Intent intent = new Intent(getActivity(), SelectWifiFragment.class);
                        startActivity(intent);
                    }
                }
            }
        });

        return view;

    }
    /**
     * Each call starts its own Timer thread, which ends after its one task. The view work is posted
     * to the UI thread because views may only be changed there.
     */
    private void checkUIAgain(long milliseconds) {
        System.out.println("na1: checkUIAgain: " + milliseconds);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                Activity activity = getActivity();
                // the fragment may have been detached before the timer fired
                if (activity == null) {
                    return;
                }
                // Timer tasks run on the Timer's own thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inititalizeScreen();
                    }
                });
            }
        }, milliseconds);
    }

    /**
     * Replaces the adapter on each call. The two icon sets differ only in cell 0, which is active
     * only when areSensorsAvailable returns true.
     */
    private void inititalizeScreen() {
        SensorsFound = getDataIntoDB.areSensorsAvailable();
        int[] image_array = null;
        if(!SensorsFound){
            sensorActive = false;
            image_array = new int[]{
                    R.drawable.sensorsinactive,R.drawable.valveinactive,
                    R.drawable.deltainactive,R.drawable.circle_add_blue};
            imageViewFiller.setImageResource(R.drawable.get_started);

        }
        if(SensorsFound){
            sensorActive = true;

            image_array = new int[]{
                    R.drawable.sensors_active,R.drawable.valveinactive,
                    R.drawable.deltainactive,R.drawable.circle_add_blue};
            imageViewFiller.setImageResource(R.drawable.tipswater);

            // The cast requires the filler image's parent to be a LinearLayout; this branch adds a
            // 10-pixel bottom margin and makes the image match the parent's width.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageViewFiller.getLayoutParams();
            params.setMargins(0, 0, 0, 10);
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            imageViewFiller.setLayoutParams(params);
        }
        gridView.setAdapter(new ImageAdapter(getActivity(), MOBILE_OS, image_array));
    }


    /**
     * Returns true if either the GPS or the network provider is enabled; an exception from a
     * provider check counts as that provider being off.
     */
    private boolean isLocationEnabled(){
        LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {}
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {}
        if (gps_enabled || network_enabled)
            return true;
        else
            return false;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the fragment does not hold it after detaching.
        gridViewCallbacks = null;
    }
    interface GridViewCallbacks {
        void gridItemClicked(int position);
    }

    public GridViewCallbacks gridViewCallbacks;

 private void launchWarningMessage(){
 }

}
