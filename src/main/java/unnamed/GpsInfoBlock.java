/*
 * Holds one GPS fix and writes it as a version byte followed by each field in declaration order.
 * That is 1 + 5×4 + 2 + 1 + 1 + 2×8 = 41 bytes per block.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/** 
 * @ClassName: GpsInfoBlock 
 */
public final class GpsInfoBlock implements Serializable {
    // ! Version of the data block
    private byte version = 1;
    // ! Latitude
    public int latitude = 0;
    // ! Longitude
    public int longitude = 0;
    // ! Altitude
    public int altitude = 0;
    // ! Accuracy
    public int accuracy = 0;
    // ! Speed
    public int speed = 0;
    // ! Bearing
    public short bearing = 0;
    // ! Satellites
    public byte satellites = 0;
    // ! Type of Fix
    public byte fixType = 0;
    // ! Fix time
    public long fixTime = 0;
    // ! Send time
    public long sendTime = 0;

    /**
     * A null writer returns false and writes nothing. An IOException also returns false, possibly
     * after part of the block was written.
     */
    protected final Boolean writeTo(DataOutputStream writer) {
        Boolean bReturn = false;
        if (writer == null) return bReturn;
        try {
            writer.writeByte(version);
            writer.writeInt(latitude);
            writer.writeInt(longitude);
            writer.writeInt(altitude);
            writer.writeInt(accuracy);
            writer.writeInt(speed);
            writer.writeShort(bearing);
            writer.writeByte(satellites);
            writer.writeByte(fixType);
            writer.writeLong(fixTime);
            writer.writeLong(sendTime);
            bReturn = true;
        } catch (IOException ioex) {
            return bReturn;
        }

        return bReturn;
    }

}// GpsInfoBlock
