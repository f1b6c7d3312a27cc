/*
 * Holds trip status in one instance that is created when the class loads and is reached through
 * getInstance: distance, time, an on-trip flag, a trip-started flag, a socket-connected flag and
 * an alert text. Callers read and change the fields through plain getters and setters, and clear()
 * resets all of them together.
 */
package com.jalnoria.eber.driver.models.singleton;

public class Local_status
{
    /**
     * Created eagerly when the class loads; the private constructor keeps other classes from
     * creating further instances.
     */
    private static Local_status local_status =   new Local_status();

    private double distance;
    private double time = 0.0;
    private boolean istrip = false;
    private boolean socket_connt = true;
    private boolean tripstart =false;
    private String alert="";


    private Local_status()
    {
    }

    public static Local_status getInstance() {

        return local_status;
    }

    public void clear()
    {
       distance=0.0;
       time=0.0;
       istrip=false;
       // After clear() the socket flag is false, while a fresh instance starts with it true.
       socket_connt=false;
       tripstart=false;
       alert="";
    }

    public String getAlert() {
        return alert;
    }

    public double getDistance() {
        return distance;
    }

    public double getTime() {
        return time;
    }

    public boolean isIstrip() {
        return istrip;
    }

    public boolean isSocket_connt() {
        return socket_connt;
    }

    public boolean isTripstart() {
        return tripstart;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setIstrip(boolean istrip) {
        this.istrip = istrip;
    }

    public void setSocket_connt(boolean socket_connt) {
        this.socket_connt = socket_connt;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public void setTripstart(boolean tripstart) {
        this.tripstart = tripstart;
    }
}
