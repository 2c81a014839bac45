/*
 * Plain container that groups a flag, a timestamp, a GPS header and the optional cell, Wi-Fi, GPS
 * and sensor blocks, all null until assigned.
 */
package unnamed;

import java.io.Serializable;

/** 
 * @ClassName: LocationReport 
 */
public final class LocationReport implements Serializable {
    protected short flag = 0;
    public int timestamp = 0;
    public GpsInfoBlock header = null;
    public CellDataBlock cellBlock = null;
    public WifiInfoBlock wifiBlock = null;
    public GpsBlock gpsBlock = null;
    public SensorBlock sensorBlock = null;

}// LocationReport
