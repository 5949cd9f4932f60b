/*
 * Defines one interactive console step that shows itself and returns the user's answer.
 */
package com.mirozo.console.cli.guide.item;

public interface GuideItem<R> {

    /**
     * 获取输入值
     *
     * @param isBreakLine 是否需要换行
     * @return 输入值
     */
    R show(boolean isBreakLine);
}
