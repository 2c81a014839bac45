/*
 * Holds one cell-tower sample and writes it in a fixed binary layout: a version byte, lac as a
 * short, cellId as an int, netType and neighborCount as bytes, then per neighbor its lac short,
 * cellId int and signal byte. That comes to 9 bytes plus 7 per neighbor, so two neighbors give 23
 * bytes.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 手机的基站信息数据块
 */
public final class CellDataBlock implements Serializable {
    private byte version = 2;
    // ! Location area code of the current cell.
    public short lac = 0;
    // ! Id of the current cell.
    public int cellId = 0;
    // ! Network type.
    public byte netType = 0;
    // ! The number of neighboring cells.
    public byte neighborCount = 0;
    // ! Neighboring cells.
    public ArrayList neighbors = new ArrayList();

    /**
     * Returns true only if every write succeeds; on IOException it returns false and bytes already
     * written stay in the stream. The loop is driven by neighborCount, not the list size, so
     * neighborCount must not exceed neighbors.size() and each element must be a NeighborCell.
     */
    protected final Boolean writeTo(DataOutputStream writer) {
        Boolean bReturn = false;
        try {
            writer.writeByte(version);
            writer.writeShort(lac);
            writer.writeInt(cellId);
            writer.writeByte(netType);
            writer.writeByte(neighborCount);
            for (int nIndex = 0; nIndex < neighborCount; nIndex++) {
                writer.writeShort(((NeighborCell) neighbors.get(nIndex)).lac);
                writer.writeInt(((NeighborCell) neighbors.get(nIndex)).cellId);
                writer.writeByte(((NeighborCell) neighbors.get(nIndex)).signalStrength);
            }
            bReturn = true;
        } catch (IOException ioex) {
        }
        return bReturn;
    }

}// CellDataBlock
