/*
 * Handler created inside LocationThread.run after Looper.prepare, so its messages run on that
 * thread. A what of 1 passes msg.obj as a String to y.d(thread.collector).a when that is non-null;
 * every other what is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.aps.y;

/** 
 * @ClassName: ThreadHandler 

 */
final class ThreadHandler extends Handler {
	private LocationThread thread;
	
	ThreadHandler(final LocationThread thread) {
             this.thread = thread;
	}

	@Override
	public final void handleMessage(final Message msg)
	{
		try
		{
			switch (msg.what)
			{
				case 0: 
					return;
				
				case 1: 
					// 将消息中的字符串交给监听器处理
					if(null != y.d(thread.collector))
						y.d(thread.collector).a((String)msg.obj);
					return;
			}
		}
		catch(final Exception ex)
		{
		}
	}
}// ThreadHandler
