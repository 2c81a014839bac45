package unnamed;

import java.io.Serializable;

/**
 * Wi-Fi数据块 of a LocationReport
 */
public final class WifiInfoBlock implements Serializable {
}// WifiInfoBlock
