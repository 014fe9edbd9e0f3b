// Stands in for ShareSDK's WechatClientNotExistException (cn.sharesdk.wechat.utils): the WeChat app is not installed.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {

	private static final long serialVersionUID = 1L;
}
