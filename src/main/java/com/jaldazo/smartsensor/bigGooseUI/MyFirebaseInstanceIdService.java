/*
 * On each token refresh, stores the new Firebase registration token in a static NetworkUtil field
 * and in shared preferences, then sends it to the server through GetDataIntoDB's POST call.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.jaldazo.smartsensor.ContentProvider.GetDataIntoDB;
import com.jaldazo.smartsensor.utils.NetworkUtil;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        NetworkUtil.PUSH_NOTIFICATIONS_REG_ID = FirebaseInstanceId.getInstance().getToken();
        NetworkUtil.setStringSharedPreference(getApplicationContext(), NetworkUtil.FIRE_BASE_REG_ID_KEY, NetworkUtil.PUSH_NOTIFICATIONS_REG_ID);
        // This runs after the preference write, so the stored value already holds the new token
        // when the POST starts.
        new GetDataIntoDB(getApplicationContext()).retrofitPOSTChangeFirebaseRegId();
        System.out.println("na1: regid:" + NetworkUtil.PUSH_NOTIFICATIONS_REG_ID);
    }
}
