package unnamed;

import java.io.Serializable;

/**
 * GPS数据块 of a LocationReport
 */
public final class GpsBlock implements Serializable {
}// GpsBlock
