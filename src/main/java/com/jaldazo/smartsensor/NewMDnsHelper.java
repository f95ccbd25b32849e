/*
 * Finds sensors on the local Wi-Fi network with JmDNS and reports each match to a callback as JSON
 * with name, host and age. init must run first, because it sets the WifiManager, the callback and
 * the reference-counted multicast lock that every other method uses. startDiscovery or
 * restartDiscovery acquires the lock, creates a JmDNS instance bound to the phone's Wi-Fi address
 * and registers this object as a service type listener. serviceTypeAdded then subscribes to each
 * type containing SERVICE_TYPE, and serviceResolved passes on only services whose TXT text holds
 * SMARTCONFIG_IDENTIFIER. The jmdns and isDiscovering fields are shared by the start, stop and
 * restart paths, and the *Execute variants run those paths on BackgroundExecutor threads with no
 * locking.
 */
package com.jaldazo.smartsensor;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jaldazo.smartsensor.utils.MDnsCallbackInterface;
import com.jaldazo.smartsensor.utils.NetworkUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.androidannotations.api.BackgroundExecutor;

/**
 * Helper class which uses JMDNS library to start service discovery listeners.
 * Finds smart sensors in local network.
 *
 */
public class NewMDnsHelper implements ServiceListener, ServiceTypeListener {
    /**
     * Matched by substring against each discovered service type in serviceTypeAdded.
     */
    public static final String SERVICE_TYPE = "_http._tcp.local.";

    //SmartConfig MDNS identifier
    public static final String SMARTCONFIG_IDENTIFIER = "srcvers=1D90645";
    private static final String TAG = "MDnsHelper";
    private JmDNS jmdns;
    private Activity activity;
    //multicast lock to acquire the Wi-Fi
    private WifiManager.MulticastLock multicastLock;
    WifiManager wm;
    InetAddress bindingAddress;
    /**
     * Guards startDiscovery and stopDiscovery; it is set true only once a JmDNS instance exists.
     */
    private boolean isDiscovering;
    private MDnsCallbackInterface callback;
    private String CLASS_NAME = "NewMDnsHelper";

    /**
     * Creates multi-cast lock for discovery
     *
     * @param activity
     */
    public void init(Activity activity, MDnsCallbackInterface callback) {
        this.activity = activity;
        this.callback = callback;
        isDiscovering = false;

        wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // The lock is tagged with this class's name.
        multicastLock = wm.createMulticastLock(getClass().getName());
        // Reference counting needs one release per acquire. Every acquire in this class is guarded
        // by isHeld, so this class's count never goes above 1.
        multicastLock.setReferenceCounted(true);
    }

    public void startDiscoveryExecute() {


        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD + CLASS_NAME + " startDiscoveryExecute   ");
        // Runs startDiscovery off the caller's thread because creating JmDNS does network I/O. Any
        // Throwable goes to the default uncaught exception handler instead of being lost in the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    NetworkUtil.debugStatement(CLASS_NAME + "inside startDiscovery_ execute");
                    startDiscovery();

                } catch (final Throwable te) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), te);
                }
            }
        });
    }

    public void restartDiscoveryExecute() {

        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD + CLASS_NAME + " restartDiscoveryExecute    ");
        // Same hand-off as startDiscoveryExecute, for restartDiscovery.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {


                    restartDiscovery();

                } catch (final Throwable te) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), te);
                }
            }
        });
    }


    /**
     * start of mDNS discovery
     */
    public void startDiscovery() {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD + CLASS_NAME + "   startDiscovery  ");

        NetworkUtil.debugStatement(CLASS_NAME + "inside MDnsHelper startDiscoverry");
        NetworkUtil.debugStatement(CLASS_NAME + "GGG M start");
        //check if we are currently discovering something-- if we arent, do this discovery.
        if (isDiscovering) {
            return;
        }


        InetAddress bindingAddress = getDeviceIpAddress(wm);

        // acquire the multicast lock so that mDNS packets are received

        if (!multicastLock.isHeld()) {
            // The lock is taken before JmDNS is created so that multicast replies are not filtered
            // out once listening begins.
            multicastLock.acquire();
        } else {
            NetworkUtil.debugStatement(CLASS_NAME + "na1: Muticast lock already held...");
        }

        // The instance is named "SmartConfig" when created.
        try {
            // create the JmDNS instance bound to the device address

            jmdns = JmDNS.create(bindingAddress, "SmartConfig");

            // listen for new service types
            jmdns.addServiceTypeListener(this);

            NetworkUtil.debugStatement(CLASS_NAME + "na1: Starting MDNS discovery");

        } catch (IOException e) {
            // A failed create gives the lock back, so a failed start does not keep it.
            NetworkUtil.debugStatement(CLASS_NAME + e.getMessage());
            multicastLock.release();

        } finally {
            // The flag is set only if an instance exists, so a start whose create failed can be
            // retried.
            if (jmdns != null) {
                isDiscovering = true;
                NetworkUtil.debugStatement(CLASS_NAME + "na1: discovering services");
            }
        }
    }


    /**
     * stop of mDNS discovery
     */

    public void stopDiscovery() {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD + CLASS_NAME + " stopDiscovery    ");

        try {
            // Stopping when discovery is not running, or when no instance exists, changes nothing.
            if (!isDiscovering) {

                return;
            }

            if (jmdns == null) return;

                //Release the multicast lock
                if (multicastLock.isHeld()) {
                    // The lock is released before the instance is closed.
                    multicastLock.release();
                } else {
                    NetworkUtil.debugStatement(CLASS_NAME + "Multicast lock already released");
                }
                // If unregisterAllServices or close throws IOException, jmdns and isDiscovering
                // keep their values even though the lock is already released.
                jmdns.unregisterAllServices();
                jmdns.close();
                jmdns = null;
                isDiscovering = false;
                NetworkUtil.debugStatement(CLASS_NAME + "MDNS discovery stopped");
            } catch(IOException e){
                e.printStackTrace();
            }


    }


    public void stopDiscoveryExecute() {


        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD + CLASS_NAME + "  stopDiscoveryExecute   ");
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {


                    stopDiscovery();

                } catch (final Throwable te) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), te);
                }
            }
        });
    }

    /**
     * Unlike startDiscovery, this ignores isDiscovering and always closes any current instance
     * before creating a new one. If creation fails, the exception is only logged, jmdns stays null
     * and isDiscovering keeps its previous value.
     */
    public void restartDiscovery() {

        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD + CLASS_NAME + "  restartDiscovery   ");
        try {

            if (jmdns != null) {
                jmdns.unregisterAllServices();
                jmdns.close();
            }
            jmdns = null;
            //create instance of JMDNS class
            InetAddress bindingAddress = getDeviceIpAddress(wm);

            jmdns = JmDNS.create(bindingAddress, "SmartConfig");
            // listen for new service types
            jmdns.addServiceTypeListener(this);
            if (!multicastLock.isHeld()) {
                // Guarded by isHeld so that repeated restarts do not raise the lock's reference
                // count.
                multicastLock.acquire();
            }
            isDiscovering = true;
            NetworkUtil.debugStatement(CLASS_NAME + "na1: reStarting MDNS discovery");

        } catch (Exception e1) {
            NetworkUtil.debugStatement(e1.getMessage());
        }


    }


    @Override
    public void serviceAdded(ServiceEvent event) {
        // Only logs; devices are reported from serviceResolved.
        NetworkUtil.debugStatement(CLASS_NAME + "na1: serviceAdded: " + event + " Nice String:" + event.getInfo().getNiceTextString());

    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
        NetworkUtil.debugStatement(CLASS_NAME + "serviceRemoved: " + event);
    }

    /**
     * Service resolved
     * Does additional verification if needed
     *
     * @param event
     */
    @Override
    public void serviceResolved(ServiceEvent event) {
        NetworkUtil.debugStatement(CLASS_NAME + "na1: serviceResolved " + event);


        // only services advertising the SmartConfig identifier are reported
        if (event.getInfo().getNiceTextString().contains(SMARTCONFIG_IDENTIFIER)) {
            JSONObject jsonObject;
           jsonObject = new JSONObject();
            try {
                // Only the first host address is reported.
                NetworkUtil.debugStatement("seviceResolved: " + event.getName() + " " + event.getInfo().getHostAddresses()[0]);

                jsonObject.put("name", event.getName());
                jsonObject.put("host", event.getInfo().getHostAddresses()[0]);
                // age is always 0 here.
                jsonObject.put("age", 0);
                NetworkUtil.debugStatement("na1: Publishing device found to application,  name: " + event.getName());
                // Called from the JmDNS event thread that delivered the resolution, not from the
                // UI thread.
                callback.onDeviceResolved(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Get the Wi-Fi IP address of this device
     *
     * @return address, or 10.0.0.2 if the Wi-Fi address can not be built
     */
    private InetAddress getDeviceIpAddress(WifiManager wm) {
        NetworkUtil.debugStatement(CLASS_NAME + NetworkUtil.ENTERED_METHOD + CLASS_NAME + "  getDevidceIpAddress   ");
        InetAddress result = null;
        try {
            //default address

           result = InetAddress.getByName("10.0.0.2");
            NetworkUtil.debugStatement("getDeviceIPaddress: " + result);


            //Wifi info
            WifiInfo wifiinfo = wm.getConnectionInfo();
            int ipAddress = wifiinfo.getIpAddress();

            NetworkUtil.debugStatement(CLASS_NAME + "wifiinfo.getIpAddress(): " + ipAddress);

            //Convert the little-endian int into address bytes
            byte[] ipAddressByteArray = new byte[]{
                    (byte) (ipAddress & 0xff),
                    (byte) (ipAddress >> 8 & 0xff),
                    (byte) (ipAddress >> 16 & 0xff),
                    (byte) (ipAddress >> 24 & 0xff)
            };

            result = InetAddress.getByAddress(ipAddressByteArray);


        } catch (UnknownHostException ex) {

            // The result is whatever was last assigned: null if the default lookup itself failed,
            // otherwise 10.0.0.2.
            NetworkUtil.debugStatement(CLASS_NAME + "result34 ip address: " + result);
        }

        return result;
    }

    @Override
    public void serviceTypeAdded(ServiceEvent event) {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD + CLASS_NAME + "  serviceTypeAdded   ");
        NetworkUtil.debugStatement(CLASS_NAME + "na1: serviceTypeAdded: " + event);


        // A substring match, so any type string containing "_http._tcp.local." gets this object as
        // its service listener.
        if (event.getType().contains(SERVICE_TYPE))
            jmdns.addServiceListener(event.getType(), this);


    }

    @Override
    public void subTypeForServiceTypeAdded(ServiceEvent event) {
        // Only logs; subtypes do not change which services are tracked.
        NetworkUtil.debugStatement(CLASS_NAME + "na1: subTypeForServiceTypeAdded: " + event);
    }
}
