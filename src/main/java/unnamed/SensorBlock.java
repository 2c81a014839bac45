package unnamed;

import java.io.Serializable;

/**
 * 传感器数据块 of a LocationReport
 */
public final class SensorBlock implements Serializable {
}// SensorBlock
