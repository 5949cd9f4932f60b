package com.mirozo.console.cbb.instance.model;

/**
 * @description:  删除实例参数
 */
public class DropInstanceParams extends InstanceParams {

}
