/*
 * Retrofit service interface for the app's HTTP calls: reads of notifications and devices, and
 * posts that register ids and change or delete devices. Each method returns a Call that the caller
 * must execute or enqueue. Path segments are filled from the String arguments, and @Body objects
 * are converted by the Retrofit converter.
 */
package com.jaldazo.smartsensor.retrofit;

import com.jaldazo.smartsensor.ContentProvider.ServerNotificationData;
import com.jaldazo.smartsensor.bigGooseUI.ServerPojo;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface BigGooseClient  {
    @FormUrlEncoded
    @POST("/api/users?")
    Call<UserList> doCreateUserWithField(@Field("name") String name, @Field("job") String job);

    /**
     * Both notification methods hit the same endpoint and differ only in the type the returned
     * JSON list is converted into.
     */
    @GET("/api/notifications/{deviceid}")
    Call<List<ServerNotificationData>> getNotificationDataByDeviceID(@Path("deviceid") String deviceId);

    @GET("/api/notifications/{deviceid}")
    Call<List<ServerPojo>> getNotificationPojosByDeviceID(@Path("deviceid") String deviceId);

    @GET("/api/devices/{email}")
    Call<List<SensorServerData>> getSensorServerDataByEmail(@Path("email") String email);

    @POST("/wesapi/SetRegIdAll")
    Call<ServerReponse> postnewRegID( @Body NewRegId body);

    @POST("/wesapi/naderwashereAPI")
   Call<ServerReponse> nadertest(@Body NewRegId body);

    /**
     * Sends the device changes as URL query parameters; postChangeDevice1 posts to the same
     * endpoint with a body object instead.
     */
    @POST("/wesapi/ChangeDevice")
    Call<ServerReponse> postChangeDevice(@QueryMap HashMap<String,String> map);

    @POST("/wesapi/DeleteDevice")
    Call<ServerReponse> deleteDevice( @Body DeleteDevice body);

    @POST("/wesapi/ChangeDevice")
    Call<ServerReponse> postChangeDevice1( @Body ChangeDevice body);
}
