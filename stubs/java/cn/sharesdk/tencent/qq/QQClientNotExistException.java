// Stands in for ShareSDK's QQClientNotExistException (cn.sharesdk.tencent.qq): the QQ app is not installed.
package cn.sharesdk.tencent.qq;

public class QQClientNotExistException extends Exception {

	private static final long serialVersionUID = 1L;
}
