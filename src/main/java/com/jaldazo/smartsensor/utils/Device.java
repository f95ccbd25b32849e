package com.jaldazo.smartsensor.utils;

/**
 * A sensor found on the network: its name and the host of its web server (the address, followed
 * by ":port" when the server is not on port 80).
 */
public class Device {
    public String name;
    public String host;

    public Device(String name, String host) {
        this.name = name;
        this.host = host;
    }
}
