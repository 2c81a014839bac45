/*
 * Timer task that calls startScan on the object ak.c(receiver.locator) returns, but only while
 * bd.a is true and that object is non-null; any exception is swallowed.
 */
package unnamed;

import com.aps.ak;
import com.aps.bd;

import java.util.TimerTask;

final class ScanTimerTask extends TimerTask {
    private WifiScanReceiver receiver;
	
	ScanTimerTask(final WifiScanReceiver receiver) {
            this.receiver = receiver;
	}
	
	@Override
	public final void run(){
		try {
			if (bd.a && null != ak.c(receiver.locator))
                ak.c(receiver.locator).startScan();
		}
		catch (final Exception ex) {
		}
			
	}
}
