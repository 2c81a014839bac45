package com.obvotor.meetup.user.login;

import java.util.HashMap;

/**
 * ShareSDK所依赖的用户资料登录平台的登录回调接口。<p/>
 * 当用户资料登录动作完成后，提供了相应的回调方法的实现，由其完成分享后需要处理的动作。<p/>
 * 实现此接口之后，在显示登录界面之前需要调用
 * {@link LoginActivity#setOnLoginListener(OnLoginListener)}
 * @see LoginActivity
 */
public interface OnLoginListener {
	/**
	 * 登录完成的回调。具体的登录结果返回，<p/>
	 * 可以通过返回的platform判断是登录到哪个平台上面，<p/>
	 * 通过返回的res获取其他有用的信息
	 * @param platform 用户登录到的平台名称，具体参考ShareSDK官网文档<p/>
	 * 关于各个平台的介绍。
	 * @param res 登录平台返回的参数列表
	 * @return 如果return true，将取消默认的提示信息，否则弹出默认的<p/>
	 * Toast提示
	 */
	boolean onSignin(String platform, HashMap<String, Object> res);
	
     /**
      * 注册完成的回调。
      * @param info 注册的用户信息
      * @return 如果return true，将取消默认的提示信息，否则弹出默认的<p/>
      * Toast提示
	  */
     boolean onSignUp(UserInfo info);
}
