package com.jaldazo.smartsensor.retrofit;

/** Reply of BigGooseClient.doCreateUserWithField; nothing reads its members. */
public class UserList {
}
