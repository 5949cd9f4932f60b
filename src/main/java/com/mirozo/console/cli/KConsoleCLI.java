/*
 * Top-level console menu for instance management: show() asks the user to pick an operation, maps
 * the chosen option value back to a CliOperateEnum, then builds and shows the matching sub-guide.
 * Every sub-guide receives this object as its parent, so it can return to this menu by calling
 * show on it again.
 */
package com.mirozo.console.cli;

import com.mirozo.console.cbb.common.AppArgs;
import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cli.enums.CliOperateEnum;
import com.mirozo.console.cli.guide.Guide;
import com.mirozo.console.cli.guide.InstanceCreateGuide;
import com.mirozo.console.cli.guide.InstanceDropGuide;
import com.mirozo.console.cli.guide.InstanceListGuide;
import com.mirozo.console.cli.guide.InstanceServiceGuide;
import com.mirozo.console.cli.guide.InstanceStartStopGuide;
import com.mirozo.console.cli.guide.item.EnumsGuideItem;
import com.mirozo.console.cli.utils.CLIResourceBundleUtils;

public class KConsoleCLI implements Guide {

    private final AppArgs appArgs;


    private KConsoleCLI(AppArgs appArgs) {
        this.appArgs = appArgs;
    }

    public static KConsoleCLI getInstance(AppArgs appArgs) {
        return new KConsoleCLI(appArgs);
    }

    /**
     * Maps an operation to its sub-guide; CREATE and any unlisted constant, including EXIT if it
     * ever reached here, fall through to InstanceCreateGuide.
     */
    private Guide buildGuide(CliOperateEnum operateEnum) {
        switch (operateEnum) {
            case VIEW:
                return new InstanceListGuide(appArgs, this);

            case START_STOP:
                return new InstanceStartStopGuide(appArgs, this);

            case SERVICE:
                return new InstanceServiceGuide(appArgs, this);

            case REMOVE:
                return new InstanceDropGuide(appArgs, this);

            case CREATE:
            default:
                return new InstanceCreateGuide(appArgs, this);

        }
    }

    @Override
    public void show() {
        // Offers every CliOperateEnum constant, EXIT included, under the localized
        // INSTANCE.MANAGER.TIP prompt.
        EnumsGuideItem operateItem = new EnumsGuideItem("",
                CLIResourceBundleUtils.getI18nStr("INSTANCE.MANAGER.TIP"),
                CliOperateEnum.values(),
                CliOperateEnum.CREATE);
        EnumOption option = operateItem.show(true);

        CliOperateEnum operateEnum = CliOperateEnum.fromValue(option.getValue());
        // EXIT ends the whole process with status 0 before buildGuide is reached, so no guide is
        // built for it.
        if (CliOperateEnum.EXIT.equals(operateEnum)) {
            System.exit(0);
            return;
        }
        Guide guide = buildGuide(operateEnum);

        // Control passes to the sub-guide; this method returns only after that guide's chain of
        // show calls returns.
        guide.show();

    }

}
