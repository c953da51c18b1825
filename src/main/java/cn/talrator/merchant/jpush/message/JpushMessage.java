/*
 * Push payload object holding the act, id and step strings that decide which screen a notification
 * opens.
 */
package cn.talrator.merchant.jpush.message;

import java.io.Serializable;

public class JpushMessage implements Serializable {

	/**
	 * 他的ACT标识，用于定位跳转到哪里;例如，id=3333&act=order&step=2
	 */
	public String act;
	/**
	 * 他的ID标识，用于定位资源ID，ACT+ID=唯一标识
	 */
	public String id;
	/**
	 * 他的STEP标识，用于步骤跳转，例如审核时，区分审核步骤，跳转到哪里,从0，1、2开始，不同的模块有不同的定义
	 */
	public String step;

}
