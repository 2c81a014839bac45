/*
 * Stand-in for SMSSDK's EventHandler (Mob's SMS verification service): told before and after each
 * SMS event (sending a code, checking a code).
 */
package cn.smssdk;

public class EventHandler {

    public void beforeEvent(int event, Object data) {
    }

    public void afterEvent(int event, int result, Object data) {
    }
}
