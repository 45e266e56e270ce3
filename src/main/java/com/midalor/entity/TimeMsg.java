/*
 * Holds timing figures and two status codes for one operation and renders them as a single
 * comma-separated line ending in a newline.
 */
package com.midalor.entity;

public class TimeMsg {
    long connect;
    long random;
    long open;
    long total;
    String opentime;

    short code;
    short result;

    /**
     * Takes result before code, the reverse of the order the two fields are declared in.
     */
    public TimeMsg(long connect, long random, long open,
                   long total, String opentime, short result, short code) {
        this.connect = connect;
        this.random = random;
        this.open = open;
        this.total = total;
        this.opentime = opentime;
        this.code = code;
        this.result = result;
    }

    @Override
    public String toString() {
        // Output order follows the constructor order, so connect 1, random 2, open 3, total 6,
        // opentime t, result 0 and code 1 give "1,2,3,6,t,0,1" and a newline.
        return connect + "," + random + "," + open + ","
                + total + "," + opentime + "," + result + "," + code + "\n";
    }
}
