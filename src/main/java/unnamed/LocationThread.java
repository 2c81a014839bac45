/*
 * Runs the collector's location work on its own Looper thread. It prepares the Looper, passes it
 * and new au and ThreadHandler objects to the collector through y.a, registers GPS status and NMEA
 * listeners, requests passive updates with a 1000 ms minimum interval and y.l() as the minimum
 * distance, and then blocks in Looper.loop.
 */
package unnamed;

import android.os.Looper;

import com.aps.au;
import com.aps.y;

import java.util.List;

/** 
 * @ClassName: LocationThread 
 */ 
public final class LocationThread extends Thread {
	final y collector;
	
	public LocationThread(final y collector, String threadName) {
		super(threadName);
		
		this.collector = collector;
	}
	
	@Override
	public final void run() {
		try {
			// Must come before any Handler is created on this thread, including the ThreadHandler
			// below.
			Looper.prepare();
			
			// 将Handler对线程启动时所监听的循环线程实现绑定
			y.a(collector, Looper.myLooper());
			
			y.a(collector, new au(collector));
			
			// 注册GPS状态和NMEA监听器
			try {
				y.e(collector).addGpsStatusListener(y.d(collector));
				y.e(collector).addNmeaListener(y.d(collector));
			} catch (Exception e) {
			}
			
			// 使用一个Handler来发送线程消息
			y.a(collector, new ThreadHandler(this));
			
			final List<String> providers = y.e(collector).getAllProviders();
			
            if(providers != null && providers.contains("gps"))
            {
                providers.contains("passive");
            }
		
			// 向系统请求被动定位更新
			try {
				// Each registration is wrapped on its own, so a failure is swallowed and the
				// thread still reaches Looper.loop.
				y.e(collector).requestLocationUpdates("passive", 1000, y.l(), y.f(collector));
			} catch (Exception e) {
			}
			// Blocks until the Looper quits; callbacks for this thread's handlers run from here.
			Looper.loop();
		}
		catch (final Exception ex)
		{
		}
    }
}// LocationThread
