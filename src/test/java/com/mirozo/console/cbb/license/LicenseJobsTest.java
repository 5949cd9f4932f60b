/*
 * Licence and licence-agent jobs through the managers of the real Spring context against the
 * stand-ins (server binary, lac_agent, lac_agentd.sh, loopback sshd, licence service stand-in on
 * 127.0.0.1:18080). Every licence check is refused. The shared lac_agent.conf, license.dat and
 * the private ~/.kconsole/config.json are put back as they were.
 */
package com.mirozo.console.cbb.license;

import com.mirozo.console.cbb.common.kes.conf.LacAgentConf;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.kes.enums.LicenseEditionEnum;
import com.mirozo.console.cbb.common.kes.enums.LogLevelEnum;
import com.mirozo.console.cbb.common.kes.model.CheckLicenseResult;
import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.AppConfig;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cbb.license.model.LacGetActiveFilesParams;
import com.mirozo.console.cbb.license.model.LacInfo;
import com.mirozo.console.cbb.license.model.LacManualAgentParams;
import com.mirozo.console.cbb.license.model.LacServiceParams;
import com.mirozo.console.cbb.license.model.LacStartAgentParams;
import com.mirozo.console.cbb.license.model.LacStopAgentParams;
import com.mirozo.console.cbb.license.model.LacUpdateAgentConfParams;
import com.mirozo.console.cbb.license.model.LicenseInfo;
import com.mirozo.console.cbb.license.model.LocalAuthParams;
import com.mirozo.console.cbb.license.model.LocalGetLicenseInfoParams;
import com.mirozo.console.cbb.license.model.OnlineLoginEmailParams;
import com.mirozo.console.cbb.license.model.OnlineLoginPasswordParams;
import com.mirozo.console.cbb.license.model.OnlineLoginSmsParams;
import com.mirozo.console.cbb.license.online.BBSLoginData;
import com.mirozo.console.support.TestInstances;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Drives LocalLicenseManager, OnlineLicenseManager and LacLicenseManager as Spring beans and
 * asserts the error code or message each refusal maps to. setUp records the bytes of
 * lac_agent.conf and the names beside it, and resolves license.dat, config.json and a temporary
 * data dir. Tests then overwrite those files freely. tearDown writes the conf back, deletes any
 * name that appeared beside it, and removes the files the tests create. The online tests steer the
 * manager only through the bbsUrl key of config.json, so each checkOnline sees whatever was last
 * written there.
 */
class LicenseJobsTest {

    /**
     * Expected to answer, so checkOnline passes and the later online calls reach a server that
     * refuses them.
     */
    private static final String STAND_IN_URL = "http://127.0.0.1:18080";
    /**
     * Expected to have no listener, which checkOnline maps to BBS_URL_UN_REACHABLE and the lac web
     * lookup to LAC_WEB_URL_UN_REACHABLE.
     */
    private static final String CLOSED_URL = "http://127.0.0.1:55429";

    static Path conf;
    /**
     * Exact bytes of lac_agent.conf before any test; several tests overwrite the file, and
     * tearDown writes these back.
     */
    static byte[] savedConf;
    /**
     * Names beside lac_agent.conf at start; anything else found there at the end, such as the
     * lac_agent.conf_ backup an update makes, is deleted.
     */
    static Set<String> shareFiles;
    static Path licenseDat;
    static Path configJson;
    /**
     * Passed as the data dir; deleteIfExists throws on a non-empty directory, so tests remove what
     * they put here.
     */
    static Path dataDir;

    @BeforeAll
    static void setUp() throws Exception {
        KesDir kesDir = KesDir.buildByBinDir(KesDirUtils.getServerBinDir());
        conf = Paths.get(KesDir.buildByBinDir(KesDirUtils.getServerBinDir()).setUnixDir().getLacAgentConfPath());
        savedConf = Files.readAllBytes(conf);
        shareFiles = new HashSet<>(Arrays.asList(conf.getParent().toFile().list()));
        licenseDat = Paths.get(kesDir.getLicenseFilePath());
        configJson = Paths.get(AppConfig.getAppDataDir(), "config.json");
        dataDir = Files.createTempDirectory("kc-lic-");
    }

    @AfterAll
    static void tearDown() throws Exception {
        // Restored before the listing pass; the conf's own name was recorded at setUp, so the loop
        // keeps it.
        Files.write(conf, savedConf);
        for (String name : conf.getParent().toFile().list()) {
            if (!shareFiles.contains(name)) {
                Files.delete(conf.resolveSibling(name));
            }
        }
        Files.deleteIfExists(licenseDat);
        Files.deleteIfExists(configJson);
        Files.deleteIfExists(Paths.get(AppConfig.getAppDataDir(), "bbsUser.json"));
        Files.deleteIfExists(dataDir);
    }

    /**
     * Replaces config.json with just a bbsUrl entry; the URL is concatenated into the JSON
     * unescaped, so it must hold no quote or backslash.
     */
    private static void bbsUrl(String url) throws Exception {
        Files.createDirectories(configJson.getParent());
        Files.write(configJson, ("{\"bbsUrl\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void viewLicenceShowsTheRefusedCheckTheFileItemsAndTheVersion() throws Exception {
        // One block in the licence file layout followed by one item line; the 3.0 in its BEGIN
        // line is what getVersion must report.
        Files.write(licenseDat, ("-----BEGIN LICENSE.3.0 PRIVATE KEY-----\nQUFB\nMD5SUM\n0011\n"
                + "-----END LICENSE.3.0 PRIVATE KEY-----\nItem one --- ok --- x\n").getBytes(StandardCharsets.UTF_8));
        LocalGetLicenseInfoParams params = new LocalGetLicenseInfoParams();
        params.setDataDir(dataDir.toString());
        ManagerDataResult<LicenseInfo> result = SpringUtils.getBean(LocalLicenseManager.class).getLicenseInfo(params);
        // Success here only means the information was gathered; whether the licence is valid is
        // reported inside the data.
        assertTrue(result.isSuccess(), result.getMsg());
        LicenseInfo info = result.getData();
        assertFalse(info.isValid());
        assertFalse(info.isLac());
        assertTrue(info.getErrorMsg().startsWith("No licence can be checked"));
        assertEquals("V009R002C014", info.getDbVersion());
        assertEquals("3.0", info.getVersion());
        assertEquals("Item one", info.getItems().get(0).getKey());
        // Removed so the next test, which asserts license.dat is absent, starts without it;
        // tearDown deletes it too if an assertion stops the test first.
        Files.delete(licenseDat);
    }

    @Test
    void localLicenceFileIsRefusedAndLicenseDatLeftAlone() throws Exception {
        LocalLicenseManager manager = SpringUtils.getBean(LocalLicenseManager.class);
        LocalAuthParams params = new LocalAuthParams();
        params.setDataDir(dataDir.toString());
        params.setLicenseFile(new File(dataDir.toFile(), "missing.dat"));
        assertEquals("LICENSE.LICENSE_FILE_NOT_EXIST", manager.authLocal(params).getErrorCode());

        Path candidate = Files.write(dataDir.resolve("candidate.dat"), "x\n".getBytes(StandardCharsets.UTF_8));
        params.setLicenseFile(candidate.toFile());
        ManagerDataResult<CheckLicenseResult> result = manager.authLocal(params);
        // Deleted before the asserts run, so a failing assertion leaves nothing in dataDir to
        // block tearDown's directory delete.
        Files.delete(candidate);
        assertEquals("LICENSE.LICENSE_CHECK_FAILED", result.getErrorCode());
        assertTrue(result.getDetail().contains("Check failed."), result.getDetail());
        assertFalse(Files.exists(licenseDat));
        // A refused file must not be installed: no file named license.dat or starting with that
        // name, such as a copy or backup, may appear.
        assertArrayEquals(new String[0], licenseDat.getParent().toFile().list((d, n) -> n.startsWith("license.dat")));
    }

    @Test
    void onlineActivationChecksItsUrlAndEveryLoginIsRefused() throws Exception {
        OnlineLicenseManager manager = SpringUtils.getBean(OnlineLicenseManager.class);
        // With no config.json there is no bbsUrl, the first of the three states checkOnline
        // distinguishes.
        Files.deleteIfExists(configJson);
        assertEquals("LICENSE.BBS_URL_UN_CONFIG", manager.checkOnline().getErrorCode());
        bbsUrl(CLOSED_URL);
        assertEquals("LICENSE.BBS_URL_UN_REACHABLE", manager.checkOnline().getErrorCode());
        bbsUrl(STAND_IN_URL);
        assertTrue(manager.checkOnline().isSuccess());

        OnlineLoginSmsParams sms = new OnlineLoginSmsParams();
        sms.setPhone("13800000000");
        sms.setCode("123456");
        ManagerDataResult<BBSLoginData> login = manager.loginBBSBySms(sms);
        assertEquals("LICENSE.BBS_LOGIN_FAILED", login.getErrorCode());
        // The detail keeps the HTTP status of the refused login call.
        assertTrue(login.getDetail().startsWith("HTTP 403"), login.getDetail());
        OnlineLoginEmailParams email = new OnlineLoginEmailParams();
        email.setEmail("a@example.com");
        email.setCode("123456");
        assertEquals("LICENSE.BBS_LOGIN_FAILED", manager.loginBBSByEmail(email).getErrorCode());
        OnlineLoginPasswordParams password = new OnlineLoginPasswordParams();
        password.setUsername("user");
        password.setPassword("secret");
        assertEquals("LICENSE.BBS_LOGIN_FAILED", manager.loginBBSByPassword(password).getErrorCode());
        assertEquals("LICENSE.BBS_SEND_SMS_FAILED", manager.sendSmdCode("13800000000").getErrorCode());
        assertEquals("LICENSE.BBS_SEND_EMAIL_FAILED", manager.sendEmailCode("a@example.com").getErrorCode());
    }

    @Test
    void cachedLoginOlderThanItsLimitIsNotUsed() throws Exception {
        // 31 days and one hour before now, in the pattern of the cache's createTime field; the
        // test expects that age to be past the cached login's limit.
        String old = LocalDateTime.now().minusDays(31).minusHours(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        Files.createDirectories(configJson.getParent());
        // Goes into the app data dir, the same directory as config.json, which the line above
        // ensures exists.
        Files.write(Paths.get(AppConfig.getAppDataDir(), "bbsUser.json"), ("{\"id\":\"bbsUser\",\"createTime\":\"" + old
                + "\",\"username\":\"x\",\"password\":\"y\"}").getBytes(StandardCharsets.UTF_8));
        assertEquals("NO_CACHE_LOGIN_USER", SpringUtils.getBean(OnlineLicenseManager.class).loginBBSByCache().getErrorCode());
    }

    @Test
    void lacAgentConfIsShownSavedWithBackupAndReadBack() throws Exception {
        // A conf without the generated header, so the update below must back it up before
        // overwriting it.
        Files.write(conf, "# written by hand\nlac_host = ''\nlac_port = 12007\n".getBytes(StandardCharsets.UTF_8));
        LacLicenseManager manager = SpringUtils.getBean(LacLicenseManager.class);
        LacInfo info = manager.getLacInfo().getData();
        assertEquals(InstanceStatusEnum.STOP, info.getStatusEnum());
        assertEquals("12007", info.getLacAgentConf().getLacPort());

        LacUpdateAgentConfParams params = new LacUpdateAgentConfParams();
        params.setLacHost("127.0.0.1");
        params.setLacPort("12008");
        params.setLacType(LicenseEditionEnum.STD);
        params.setDbPaths(Arrays.asList("/tmp/a", "/tmp/b"));
        params.setLogLevel(LogLevelEnum.WARNING);
        params.setLacInterval(60);
        params.setUseVcpuLimit(true);
        assertTrue(manager.updateLacAgentConf(params).isSuccess());
        // The backup is a new name starting with lac_agent.conf_, one that was not listed at
        // setUp.
        assertTrue(Arrays.stream(conf.getParent().toFile().list()).anyMatch(n -> n.startsWith("lac_agent.conf_") && !shareFiles.contains(n)));
        assertTrue(new String(Files.readAllBytes(conf), StandardCharsets.UTF_8).startsWith("# Generate By KConsole"));

        LacAgentConf read = manager.getLacInfo().getData().getLacAgentConf();
        assertEquals("127.0.0.1", read.getLacHost());
        assertEquals("12008", read.getLacPort());
        // Values are stored in the conf's own spelling: STD reads back as Std and true as 1, and
        // the two paths are joined by a comma with no space.
        assertEquals("Std", read.getLacType());
        assertEquals("/tmp/a,/tmp/b", read.getDbPaths());
        assertEquals("WARNING", read.getLogLevel());
        // logFacility was never set in params, yet it reads back as STDERR.
        assertEquals("STDERR", read.getLogFacility());
        assertEquals("60", read.getLacInterval());
        assertEquals("1", read.getUseVcpuLimit());
    }

    @Test
    void activationFilesFromTheLacWebStandInAreRefused() {
        LacLicenseManager manager = SpringUtils.getBean(LacLicenseManager.class);
        LacGetActiveFilesParams params = new LacGetActiveFilesParams();
        params.setLacHost("127.0.0.1");
        params.setLacPort(55429);
        // A refused connection maps to an error code.
        assertEquals("LICENSE.LAC_WEB_URL_UN_REACHABLE", manager.getLacActiveFiles(params).getErrorCode());
        params.setLacPort(18080);
        ManagerResult refused = manager.getLacActiveFiles(params);
        assertFalse(refused.isSuccess());
        // Port 18080 answers with HTTP 403; here the message, not an error code, carries that
        // status.
        assertTrue(refused.getMsg().startsWith("HTTP 403"), refused.getMsg());
    }

    @Test
    void agentStartStopAndManualRunsShowTheAgentRefusal() {
        LacLicenseManager manager = SpringUtils.getBean(LacLicenseManager.class);
        StringBuilder log = new StringBuilder();
        // All three calls stream their output through log::append and fail; the combined log must
        // hold the agent's refusal text.
        assertFalse(manager.startLacAgent(new LacStartAgentParams(), log::append).isSuccess());
        assertFalse(manager.stopLacAgent(new LacStopAgentParams(), log::append).isSuccess());
        assertFalse(manager.manualLacAgent(new LacManualAgentParams(), log::append).isSuccess());
        assertTrue(log.toString().contains("not available in this stand-in"), log.toString());
    }

    @Test
    void agentServiceRegisterAndStopRunOverSshAsRoot() {
        LacLicenseManager manager = SpringUtils.getBean(LacLicenseManager.class);
        LacServiceParams params = new LacServiceParams();
        // The root password and SSH port are what addLacService and stopLacService use to act as
        // root; each failure message must name the command it ran.
        params.setRootPassword("rootpw123");
        params.setSshPort("22");
        ManagerResult add = manager.addLacService(params);
        assertFalse(add.isSuccess());
        assertTrue(add.getMsg().contains("lac_agentd.sh"), add.getMsg());
        ManagerResult stop = manager.stopLacService(params);
        assertFalse(stop.isSuccess());
        assertTrue(stop.getMsg().contains("systemctl stop lac_agentd"), stop.getMsg());
    }

    @Test
    void droppingAnInstanceRemovesItsDataDirFromDbPaths() throws Exception {
        // A real instance on port 55421; its data dir becomes the second db_paths entry written
        // below.
        TestInstances.Created inst = TestInstances.create("lic_drop", 55421);
        Files.write(conf, ("lac_host = ''\ndb_paths = '/tmp/other," + inst.dataDir + "'\n").getBytes(StandardCharsets.UTF_8));
        TestInstances.remove(inst);
        // Removing the instance must rewrite db_paths without its data dir, leaving only
        // /tmp/other.
        assertEquals("/tmp/other", SpringUtils.getBean(LacLicenseManager.class).getLacInfo().getData().getLacAgentConf().getDbPaths());
    }
}
