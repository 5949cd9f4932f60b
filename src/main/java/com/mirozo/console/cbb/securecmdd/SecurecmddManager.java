/*
 * Declares the operations on securecmdd nodes: pre-deploy checks, deploy, start, stop, uninstall,
 * registering an existing install, removing and listing saved nodes. Results come back as
 * ManagerResult or ManagerDataResult instead of exceptions. Long-running steps report progress
 * through Consumer callbacks, ActionLog for step status and String for raw log lines. The three
 * methods taking SecurecmddParams with ScmddDeployNodeParams expose single deployment stages one
 * at a time: uploading and starting, starting, and preparing the environment.
 */
package com.mirozo.console.cbb.securecmdd;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.securecmdd.model.DeploySecurecmddParams;
import com.mirozo.console.cbb.securecmdd.model.FindSecurecmddDirParams;
import com.mirozo.console.cbb.securecmdd.model.RegisterSecurecmddParams;
import com.mirozo.console.cbb.securecmdd.model.ScmddDeployNodeParams;
import com.mirozo.console.cbb.securecmdd.model.SecurecmddDetail;
import com.mirozo.console.cbb.securecmdd.model.SecurecmddParams;
import com.mirozo.console.cbb.securecmdd.model.StartSecurecmddParams;
import com.mirozo.console.cbb.securecmdd.model.StopSecurecmddParams;
import com.mirozo.console.cbb.securecmdd.model.UninstallSecurecmddParams;

import java.util.List;
import java.util.function.Consumer;

public interface SecurecmddManager {

    /**
     * Returns a list of check items for the same params that deploy takes, so every problem can be
     * shown at once before deploying.
     */
    ManagerDataResult<List<CheckItem>> checkDeploy(DeploySecurecmddParams params);

    ManagerResult deploy(DeploySecurecmddParams params, Consumer<ActionLog> actionLogConsumer, Consumer<String> logConsumer);

    ManagerResult start(StartSecurecmddParams params, Consumer<String> logConsumer);

    ManagerResult stop(StopSecurecmddParams params, Consumer<String> logConsumer);

    ManagerResult uninstall(UninstallSecurecmddParams params, Consumer<String> logConsumer);

    ManagerResult register(RegisterSecurecmddParams params);

    /**
     * The found directory is carried as the result's data.
     */
    ManagerDataResult<String> findSecurecmddDir(FindSecurecmddDirParams params);

    /**
     * The id names a saved node; checkSavedSecurecmdd takes the same id.
     */
    ManagerResult remove(String id);

    ManagerDataResult<List<CheckItem>> checkSavedSecurecmdd(String id);

    List<SecurecmddDetail> getSecurecmddNodes();

    List<ActionLog> getDeployActionLogs();

    ManagerResult uploadAndStart(SecurecmddParams params, ScmddDeployNodeParams deployNodeParams, Consumer<ActionLog> actionLogConsumer, Consumer<String> logConsumer);

    ManagerResult start(SecurecmddParams params, ScmddDeployNodeParams deployNodeParams, Consumer<ActionLog> actionLogConsumer, Consumer<String> logConsumer);

    ManagerResult initEnv(SecurecmddParams params, ScmddDeployNodeParams deployNodeParams, Consumer<String> logConsumer);
}
