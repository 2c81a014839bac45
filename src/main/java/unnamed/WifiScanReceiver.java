/*
 * Reacts to the Wi-Fi scan-results broadcast. It replaces the list from ak.e(locator) with the
 * latest results and records the current time through ak.a. It then cancels the Timer from
 * ak.d(locator) and schedules a one-shot ScanTimerTask on a new Timer after ak.z(), so each
 * delivered result set schedules the next scan request.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import com.aps.ak;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** 
 * @ClassName: WifiScanReceiver 
 * 
 */
public final class WifiScanReceiver extends BroadcastReceiver {   
	final ak locator;
	
	private WifiScanReceiver(final ak locator) {
		this.locator = locator;
	}

	/**
	 * The marker argument is not used.
	 */
	public WifiScanReceiver(final ak locator, final byte marker) {
		this(locator);
	}
	
	@Override
	public final void onReceive (final Context context, final Intent intent) {    
		try{
	        // All three ak lookups must be non-null, including the Timer, otherwise the broadcast
	        // is ignored.
	        if(null == context || null == intent
					|| null == ak.c(locator)
					|| null == ak.d(locator)
					|| null == ak.e(locator)
					|| null == intent.getAction())
				return;
	        if(!android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()))
	        	return;
	        
	        List<ScanResult> Results = ak.c(locator).getScanResults();
            
            //把结果保留到数组中
            synchronized (this)
            {
        		// Cleared first, so the list holds only the latest scan; a null or empty result
        		// leaves it empty.
        		ak.e(locator).clear();
				ak.a(locator, System.currentTimeMillis());

				if(null != Results && Results.size() > 0){
		            for(int i = 0; i < Results.size(); i++)
		            {
		                final ScanResult sr = Results.get(i);
		                ak.e(locator).add(sr);
		            }
            	}
            }
        	// 开启新的定时任务定时发送WIFI信号的扫描请求
        	final TimerTask tt = new ScanTimerTask(this);

			/*用线程锁保证定时器不会被多个线程同时初始化或清除*/
         	synchronized(this){
				if(null != ak.d(locator)){
					ak.d(locator).cancel();
					ak.a(locator, (Timer) null);
				}

				ak.a(locator, new Timer());
				// schedule with a delay runs the task once, so scanning continues only while
				// results keep arriving.
				ak.d(locator).schedule(tt, ak.z());
         	}
		}
		catch (final Exception ex){
		}				
    }
    
}// WifiScanReceiver
