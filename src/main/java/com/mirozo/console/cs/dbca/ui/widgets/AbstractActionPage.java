/*
 * Base class for wizard pages that gives them a transparent background, a file path validation
 * rule and the standard footer. getActions returns Previous, Next and Cancel. Previous calls the
 * router's pre. Cancel hands off to the router's exiter. Next runs the page's verification and
 * savePageData hooks before moving the router forward.
 */
package com.mirozo.console.cs.dbca.ui.widgets;

import com.mirozo.console.cbb.common.utils.FileUtils;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.layout.AbstractPage;
import com.mirozo.swing.layout.Exiter;
import com.mirozo.swing.layout.IRouter;
import com.mirozo.swing.layout.foot.FooterAction;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractActionPage extends AbstractPage {

    public AbstractActionPage() {
        setOpaque(false);
    }

    /**
     * Blank input passes this rule, so a separate required rule decides whether the field may be
     * empty. Any other text must name an existing file according to FileUtils.isExistFile.
     */
    protected KFormItemRule createFileItemRule() {
        return new KFormItemRule((filePath) -> {
            String path = (String) filePath;
            if (StringUtils.isNotBlank(path)) {
                return FileUtils.isExistFile(new File((String) filePath));
            } else {
                return true;
            }
        }, KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_FILE_PATH"));
    }

    protected FooterAction createPreAction() {
        return new FooterAction(FooterButtons.createPreButton(), IRouter::pre);
    }

    protected KButton createNextButton(boolean enabled) {
        KButton button = FooterButtons.createNextButton();
        button.setEnabled(enabled);
        return button;
    }

    protected FooterAction createNextAction(boolean enabled) {
        return new FooterAction(createNextButton(enabled), (router) -> {
            // Order matters here. Data is saved only after verification passes, and the router
            // advances only after the save, so a failed check leaves the page and its data
            // unchanged.
            if (verification()) {
                savePageData();
                router.next();
            }
        });
    }

    protected FooterAction createCancelAction() {
        return new FooterAction(FooterButtons.createCancelButton(), (router -> {
            Exiter exiter = router.getExiter();
            exiter.exit();
        }));
    }

    @Override
    public List<FooterAction> getActions() {
        // The Next button is always enabled here; subclasses can call createNextAction(false) in
        // their own getActions to start it disabled.
        FooterAction[] actions = {createPreAction(), createNextAction(true), createCancelAction(),};
        return Arrays.asList(actions);
    }

}
