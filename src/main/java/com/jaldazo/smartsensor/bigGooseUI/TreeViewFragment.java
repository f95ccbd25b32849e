/*
 * Builds the notification history shown in a RecyclerView from rows in the local database. Each
 * reload runs GetServerInfoTask: doInBackground resets the shared fields, loads device names and
 * late-check-in flags, turns raw notification rows into display entries through the check methods,
 * then inserts a date header before each run of same-day entries. onPostExecute then binds the
 * result to a new MoviesAdapter. Reloads start from onResume and, once launchCheckUpdatesTimer has
 * run, from a timer every ten seconds. The check methods share notificationsList, k, set and
 * DateCreatedTemp, so within one pass they must run in loop order.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldazo.smartsensor.ContentProvider.Devices;
import com.jaldazo.smartsensor.ContentProvider.GetDataIntoDB;
import com.jaldazo.smartsensor.ContentProvider.Notifications;
import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.utils.NetworkUtil;
import com.jaldazo.smartsensor.utils.ServerDevice;
import com.jaldazo.smartsensor.utils.ServerNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TreeViewFragment extends Fragment {
	
	/**
	 * Preferences file from which cur_email is read and passed to each task.
	 */
	private static final String PREFS_NAME = "JaldazoPrefsFile";
	SharedPreferences settings;

	/**
	 * Device ids, as strings, that already got a late check-in entry in the current pass; cleared
	 * at the start of each doInBackground.
	 */
	Set<String> set = new HashSet<String>();
	private RecyclerView recyclerView;
	private MoviesAdapter mAdapter;
	/**
	 * List currently bound to the adapter; each onPostExecute replaces it rather than changing it.
	 */
	private List<ServerNotification> movieList = new ArrayList<>();
	/**
	 * Entries built by the current pass: the check methods append to it, and doInBackground then
	 * swaps in the version with headers.
	 */
	ArrayList<ServerNotification>notificationsList = new ArrayList<>();
	/**
	 * Maps a device id as a decimal string to the device name; filled by getSensorInfoFromDB.
	 */
	HashMap<String,String> hmap = new HashMap<>();
	ArrayList<ServerDevice> serverDeviceList;
	ArrayList<Notifications> notifications  ;
	/**
	 * SensorName value that marks an entry as a date header rather than a notification.
	 */
	public static String HEADER = "header";
	/**
	 * Creation time of the last entry that received all checks. doInBackground resets it, so each
	 * reload starts without one.
	 */
	private String DateCreatedTemp = "";

	public static TreeViewFragment newInstance() {
		return new TreeViewFragment();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Timer task that reloads the notification list on every tick.
	 */
	public class CheckForLatestUpdatesTimer extends TimerTask {

		@Override
		public void run() {
			if(settings==null){
				// Fetches the preferences if onCreate has not set them yet, then starts a reload
				// with the stored email.
				settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			}
			GetServerInfoTask newTask = new GetServerInfoTask(settings.getString("cur_email", ""));
			newTask.execute((Void) null);

		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Relies on onCreate having set settings, which the fragment lifecycle runs before
		// onResume.
		GetServerInfoTask newTask = new GetServerInfoTask(settings.getString("cur_email", ""));
		newTask.execute((Void) null);

	}


	class GetServerInfoTask extends AsyncTask<Void, Void, ArrayList<ServerNotification>> {

		private final String mEmail;
		private Hashtable<String,String> mapDeviceNotifications;
		private String deviceResponse;


		GetServerInfoTask(String email) {
			mEmail = email;
		}

		/**
		 * Rebuilds serverDeviceList from the device table and adds each id-to-name pair to hmap.
		 * getLateCheckIn and getSensorNameFromMap read these, so this must run before any
		 * notification row is processed.
		 */
		private void getSensorInfoFromDB() {
			serverDeviceList = new ArrayList<>();
			GetDataIntoDB alData = new GetDataIntoDB(getActivity());
			ArrayList<Devices> ad = alData.returnSensorDataFromDB();
			Devices cd;
			ServerDevice serverDevice;
			for (int i = 0; i < ad.size(); i++) {
				cd = ad.get(i);
				serverDevice = new ServerDevice(null,cd);
				serverDeviceList.add(serverDevice);
				hmap.put(String.valueOf(cd.getDEVICE_ID()),cd.getNAME());
			}
		}

		private void sortTheData(){
			// Sorts notificationsList in place by getDateTime, then sorts it again with
			// Collections.reverseOrder().
			Collections.sort(notificationsList, new Comparator<ServerNotification>() {
				@Override
				public int compare(ServerNotification lhs, ServerNotification rhs) {
					return lhs.getDateTime().compareTo(rhs.getDateTime());
				}
			});
			Collections.sort(notificationsList, Collections.reverseOrder());
		}

		@Override
		protected ArrayList<ServerNotification> doInBackground(Void... params) {

			// Each pass starts fresh. The list is a new one, because the adapter still shows the
			// previous pass's list (movieList) until onPostExecute.
			set.clear();
			DateCreatedTemp = "";
			notificationsList = new ArrayList<>();
			hmap.clear();

			getSensorInfoFromDB();
			// The flag is consumed here, so only the first reload after it is set filters by that
			// device; later reloads show all devices.
			if(SensorListFragment.FROM_SENSOR_DETAIL){
				SensorListFragment.FROM_SENSOR_DETAIL = false;
				populateNotificationDataFromDB(SensorListFragment.SENSOR_NAME, SensorListFragment.DEVICE_ID);
			}else{
				populateNotificationDataFromDB("","");
			}

			ArrayList<ServerNotification> notificationWithHeaders = new ArrayList<>();
			//populate the headers.
			String currDate, tempCurrDate;
			tempCurrDate =null;
			for(int i = 0; i< notificationsList.size();i++){
				currDate = NetworkUtil.getDateRemoveTimeStamp(notificationsList.get(i).CreatedDate);
				// tempCurrDate starts null, so the first entry always gets a header. Headers group
				// only consecutive entries, so the rows must already be in date order: rows dated
				// day A, day A, day B give header A, row, row, header B, row.
				if(!currDate.equals(tempCurrDate)){
					JSONObject jo = new JSONObject();
					// A header carries an empty JSON object and no database row; only SensorName
					// and CreatedDate are set.
					ServerNotification newNotification = new ServerNotification(jo,null);

					newNotification.SensorName = HEADER;
					newNotification.CreatedDate = currDate;
					notificationWithHeaders.add(newNotification);
				}
				notificationWithHeaders.add(notificationsList.get(i));
				tempCurrDate = currDate;
			}

			notificationsList = notificationWithHeaders;

			return notificationsList;
		}

		@Override
		protected void onPostExecute(ArrayList<ServerNotification> result) {
			// Runs on the main thread after doInBackground: the result becomes movieList, and a
			// new adapter, layout manager and animator are attached on every pass.
			movieList = result;
			mAdapter = new MoviesAdapter(movieList,getActivity());
			RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			recyclerView.setAdapter(mAdapter);

			mAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Loads all notifications when no sensor name is given, otherwise those of the given device.
	 * @param sensorNameTemp
	 * @param deviceIdTemp
	 */
	int k = 0;
	/**
	 * Turns each raw row into zero or more display entries appended to notificationsList, using k
	 * to reach the previous row.
	 */
	private void populateNotificationDataFromDB(String sensorNameTemp, String deviceIdTemp){
		GetDataIntoDB gd = new GetDataIntoDB(getActivity());
		if(sensorNameTemp.equals("")){
			notifications = gd.getAllNotifications();
		}else{
			notifications = gd.getNotificationsByDeviceID(deviceIdTemp);
		}
		ServerNotification serverNotification;
		Notifications not;
		int deviceId;
		// Only the first row of each formatted creation time gets all four checks. Later rows with
		// the same time can add only water entries, and only when the row before them was not a
		// water detection. Example: rows A at t1, B at t1 (water) and C at t2: A gets all checks,
		// B gets water entries if A was not water, and C gets all checks.
		for(int i = 0; i< notifications.size(); i++) {
			// k is the current row's index; getPreviousNotification and checkWaterCleared read it
			// during this iteration.
			k = i;
			not = notifications.get(i);
			serverNotification = new ServerNotification(null, not);
			String deviceIdString = String.valueOf(serverNotification.deviceId);
			String sensorName = getSensorNameFromMap(deviceIdString);
			serverNotification.SensorName = sensorName;
			//already run for this date? Check date to date
				if(!DateCreatedTemp.equals("") && NetworkUtil.getFormattedDateAndTime(serverNotification.CreatedDate).equals(NetworkUtil.getFormattedDateAndTime(DateCreatedTemp))){
					//already run, only a new water detection is added
					if(NetworkUtil.isWaterDetect(serverNotification.NotificationText)){
						// k is at least 1 here: because doInBackground clears DateCreatedTemp, the
						// first row always takes the else branch, so a previous row exists.
						if(!NetworkUtil.isWaterDetect(getPreviousNotification().getMessage())){
								checkWaterDetect( not, null, serverNotification, sensorName);

							}

					}
				}else{
					// Later rows whose formatted time matches this one take the reduced branch
					// above.
					DateCreatedTemp = serverNotification.CreatedDate;
					//add all 4.
					checkWaterDetect( not, null, serverNotification, sensorName);
					determineBatteryStrength( not, null, serverNotification, sensorName);
					determineMotionDetection( not, null, serverNotification, sensorName);
            determineLateCheckIn( not, null, serverNotification, sensorName,deviceIdString);
        }
      }
		
		//with fewer than 3 entries and nothing added, make sure people see the battery level.
		if(notifications.size() >0 && notifications.size()<3){
			// Adds one battery entry from the first row when the loop added nothing.
			if(notificationsList.size() == 0){
				not = notifications.get(0);
				serverNotification = new ServerNotification(null, not);
				deviceId= serverNotification.deviceId;
				String deviceIdString = String.valueOf(deviceId);
				String sensorName = getSensorNameFromMap(deviceIdString);
				determineBatteryStrength( not, null, serverNotification, sensorName);
			}
		}
		
	}

	//adds a water cleared entry when the previous notification was not a water detection
	private void checkWaterCleared(Notifications not, JSONObject jo, ServerNotification sr, String sensorName){
		// Index 0 has no previous row for getPreviousNotification to return.
		if(k==0){
			//cannot ever be first...
			return;
		}

		if(!NetworkUtil.isWaterDetect(getPreviousNotification().getMessage())) {
			ServerNotification sn = new ServerNotification(jo, not);
			sn.NotificationText = NetworkUtil.WATER_CLEARED;
			sn.SensorName = sensorName;
			notificationsList.add(sn);
			// Also clears the shared NetworkUtil.WATER_DETECTED_NOW flag.
			NetworkUtil.WATER_DETECTED_NOW = false;
		}
	}

	private Notifications getPreviousNotification(){
		// Precondition: k >= 1, because get(-1) throws IndexOutOfBoundsException.
		return notifications.get(k-1);
	}


	private void determineLateCheckIn(Notifications not,  JSONObject jo, ServerNotification sr, String sensorName, String deviceId){
		// parseInt cannot fail here, because the string was built with String.valueOf from an int.
		boolean lateCheckIn = getLateCheckIn(Integer.parseInt(deviceId));
		// must have only one late check in!
		if(lateCheckIn && set.add(deviceId)){
			sr = new ServerNotification(jo,  not);
			sr.NotificationText = NetworkUtil.LATE_CHECK_IN;
			sr.SensorName = sensorName;
			notificationsList.add(sr);
		}
		
	}


	private String getSensorNameFromMap(String deviceIdString){
		// Returns null for any id that getSensorInfoFromDB did not load.
		return hmap.get(deviceIdString);
	}


	/**
	 * Linear search that returns the flag of the first matching device, or false when the id is
	 * not in serverDeviceList.
	 */
	private boolean getLateCheckIn(int deviceId){
		ServerDevice sd;
		for(int i = 0; i< serverDeviceList.size();i++){ 
			sd = serverDeviceList.get(i);
	      	if(sd.deviceId == deviceId){
	      		return sd.IsReportedLateToCheckin;
	        }
		}
		return false;
	}


	private void determineMotionDetection(Notifications not,  JSONObject jo, ServerNotification sr, String sensorName){
		// Reads the original text from sr, then replaces sr with a new entry built from the row,
		// so the caller's object is never added.
		boolean motionDetect = NetworkUtil.isMotion(sr.NotificationText);
		if(motionDetect){
			sr = new ServerNotification(jo,   not);
			sr.NotificationText = "Motion";
			sr.SensorName = sensorName;
			notificationsList.add(sr);
		}
	}

	//determine the battery status
	private void determineBatteryStrength(Notifications not, JSONObject jo, ServerNotification sr, String sensorName){
		// Exactly one entry is appended on every call: GOOD and BATTERY_IS_BAD_REPLACE_IT map to
		// themselves, and any other status string becomes REPLACE_BATTERY_SOON.
		String batteryStatus = NetworkUtil.isBatteryBad(sr.NotificationText);
		if (batteryStatus.equals(NetworkUtil.GOOD)) {
			sr = new ServerNotification(jo,  not);
			sr.NotificationText = NetworkUtil.GOOD;
			sr.SensorName = sensorName;
			notificationsList.add(sr);
		}else if(batteryStatus.equals(NetworkUtil.BATTERY_IS_BAD_REPLACE_IT)){
			sr = new ServerNotification(jo, not);
			sr.NotificationText = NetworkUtil.BATTERY_IS_BAD_REPLACE_IT;
			sr.SensorName = sensorName;
			notificationsList.add(sr);
		}else{
			sr =   new ServerNotification(jo,  not);
			sr.NotificationText = NetworkUtil.REPLACE_BATTERY_SOON;
			sr.SensorName = sensorName;
			notificationsList.add(sr);
		}
	}

	//check if water detect occured
	private void checkWaterDetect(Notifications not, JSONObject jo, ServerNotification sr, String sensorName){
		boolean waterDetect = NetworkUtil.isWaterDetect(sr.NotificationText);
		if(waterDetect){
			// A water-cleared entry, when one is added, goes into the list before the Water
			// Detected entry.
			checkWaterCleared(not, jo, sr, sensorName);
			sr = new ServerNotification(jo,  not);
			sr.NotificationText = "Water Detected";
			sr.SensorName = sensorName;
			notificationsList.add(sr);
		}
	}
	
	/**
	 * Sorts the given list in place and returns that same list.
	 */
	private ArrayList<Notifications> sortTheNotificationData(ArrayList<Notifications> notifications){
		Collections.sort(notifications, new Comparator<Notifications>() {
	          @Override
	          public int compare(Notifications notification1, Notifications notification2)
	          {
	            return notification1.getDateHeader().compareTo(notification2.getDateHeader());
	          }
	        });
        Collections.sort(notifications, Collections.reverseOrder());

        return notifications;
	}
	private void launchCheckUpdatesTimer(){
		// The timer is created only when the field is null, so all instances share one. It is a
		// daemon timer, and fixed-rate scheduling runs the first reload at once and then every
		// 10000 ms.
		if(timer==null) {
			CheckForLatestUpdatesTimer timerTask = new CheckForLatestUpdatesTimer();
			timer = new Timer(true);

			timer.scheduleAtFixedRate(timerTask, 0, 10000);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(settings==null){
			// Loaded here so that onResume can read cur_email.
			settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View mRootView = inflater.inflate(R.layout.activityhistory_layout, container, false);

		// Kept for onPostExecute, which attaches each pass's adapter to it.
		recyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
		return mRootView;
	}
	/**
	 * Static, so all instances of this fragment share it; this class never sets it back to null.
	 */
	private static Timer timer;
}
