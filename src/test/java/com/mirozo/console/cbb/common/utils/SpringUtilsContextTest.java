/*
 * Every manager the GUI and CLI ask SpringUtils for comes from the one context that scans
 * com.mirozo.console.cbb: the context refreshes and each interface has exactly one bean.
 */
package com.mirozo.console.cbb.common.utils;

import com.mirozo.console.cbb.common.deploy.RemoteNodeCheck;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.license.LacLicenseManager;
import com.mirozo.console.cbb.license.LocalLicenseManager;
import com.mirozo.console.cbb.license.OnlineLicenseManager;
import com.mirozo.console.cbb.rwcluster.manage.ClusterCheck;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.RWClusterManager;
import com.mirozo.console.cbb.securecmdd.SecurecmddManager;
import com.mirozo.console.cbb.sysrman.SysrmanBackupManager;
import com.mirozo.console.cbb.sysrman.SysrmanRepoNodeManager;
import com.mirozo.console.cbb.sysrman.SysrmanRestoreManager;
import com.mirozo.console.cbb.sysrman.manage.SysrmanCheck;
import com.mirozo.console.cbb.sysrman.manage.SysrmanFixup;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The parameterized test runs once for each listed type and asks SpringUtils for a bean of that
 * type.
 */
class SpringUtilsContextTest {

    /**
     * The list mixes managers, checks and the fixup type; each must resolve to a bean when looked
     * up by its class.
     */
    @ParameterizedTest
    @ValueSource(classes = {InstanceManager.class, OnlineLicenseManager.class, LacLicenseManager.class,
            LocalLicenseManager.class, SecurecmddManager.class, SysrmanBackupManager.class,
            SysrmanRepoNodeManager.class, SysrmanRestoreManager.class, HaManager.class, RWClusterManager.class,
            ClusterCheck.class, RemoteNodeCheck.class, SysrmanCheck.class, SysrmanFixup.class})
    void everyManagerComesFromTheContext(Class<?> managerType) {
        // isInstance is false for null, so a lookup that returns null fails this case.
        assertTrue(managerType.isInstance(SpringUtils.getBean(managerType)));
    }
}
