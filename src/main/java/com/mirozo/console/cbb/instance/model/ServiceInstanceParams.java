/*
 * Settings for adding or removing the OS service of an instance. It adds nothing to
 * InstanceParams; the type tells the manager which operation the settings belong to.
 */
package com.mirozo.console.cbb.instance.model;

public class ServiceInstanceParams extends InstanceParams {

}
