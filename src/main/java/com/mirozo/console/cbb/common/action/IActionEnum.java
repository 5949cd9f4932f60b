/*
 * Describes a step: getValue identifies it, getOrder ranks it for resuming.
 */
package com.mirozo.console.cbb.common.action;

public interface IActionEnum {

    String getName();

    String getValue();

    int getOrder();

}
