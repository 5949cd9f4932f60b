/*
 * Settings for registering an existing data directory as a managed instance. It adds nothing to
 * InstanceParams; the type tells the manager which operation the settings belong to.
 */
package com.mirozo.console.cbb.instance.model;

public class RegisterInstanceParams extends InstanceParams {

}
