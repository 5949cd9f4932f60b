/*
 * ResourceBundleUtils hands back a key it does not know, the empty key too: the cluster actions
 * that have no title (NODE_*_FINISH) rest on it.
 */
package com.mirozo.console.cbb.common.utils;

import com.mirozo.console.cbb.rwcluster.manage.enums.ActionEnum;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ResourceBundleUtilsTest {

    @Test
    void missingKeysComeBackUnchanged() {
        assertEquals("", ActionEnum.NODE_DEPLOY_FINISH.getName());
        assertEquals("NO.SUCH.KEY", ResourceBundleUtils.getI18nStr("NO.SUCH.KEY"));
        assertEquals("NO.SUCH.KEY", ResourceBundleUtils.getI18nStr("no_such_bundle", "NO.SUCH.KEY"));
    }
}
