package unnamed;

import java.io.Serializable;

/**
 * 相邻基站信息 (one entry of CellDataBlock.neighbors, written as short, int, byte)
 */
public final class NeighborCell implements Serializable {
    // ! Location area code of the neighboring cell.
    public short lac = 0;
    // ! Id of the neighboring cell.
    public int cellId = 0;
    // ! Signal strength of the neighboring cell.
    public byte signalStrength = 0;
}// NeighborCell
