/*
 * Holds the result of one remote check item. The static factories fill key, localized name, status
 * and message for the success, warning and error cases, and optionally errorKey, detail and the
 * auto-fix and restart flags. isSuccess is true only for SUCCESS status.
 */
package com.mirozo.console.cbb.common.deploy.model;

import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;
import com.mirozo.console.cbb.rwcluster.manage.enums.CheckStatusEnum;
import lombok.Data;

/***
 * 远端检查实体类
 */
@Data
public class CheckItem {
    /**
     * 唯一检查项目key
     */
    private String key;
    /**
     * Always filled by the factories from the i18n text of key.
     */
    private String name;
    private CheckStatusEnum checkStatus;
    /**
     * Set only by the error factories; warn uses its errorKey argument just to localize the
     * message.
     */
    private String errorKey;
    /**
     * 错误消息
     */
    private String message;
    /**
     * Extra text kept apart from message; only some warn and error overloads set it.
     */
    private String detail;
    /**
     * 是否可以修复
     */
    private boolean canAutoFix = false;
    /**
     * 是否修复后需要重启数据库
     */
    private boolean isRestart = false;

    /**
     * The message is the literal "ok", not a localized string.
     */
    public static CheckItem success(String key) {
        CheckItem checkItem = new CheckItem();
        checkItem.setKey(key);
        checkItem.setName(ResourceBundleUtils.getI18nStr(key));
        checkItem.setMessage("ok");
        checkItem.setCheckStatus(CheckStatusEnum.SUCCESS);
        return checkItem;
    }

    public static CheckItem success(String key, String msg) {
        CheckItem checkItem = new CheckItem();
        checkItem.setKey(key);
        checkItem.setName(ResourceBundleUtils.getI18nStr(key));
        checkItem.setMessage(msg);
        checkItem.setCheckStatus(CheckStatusEnum.SUCCESS);
        return checkItem;
    }

    /**
     * The message is the localized errorKey, but errorKey itself is not stored on the item.
     */
    public static CheckItem warn(String key, String errorKey, String detail) {
        CheckItem checkItem = new CheckItem();
        checkItem.setKey(key);
        checkItem.setName(ResourceBundleUtils.getI18nStr(key));
        checkItem.setMessage(ResourceBundleUtils.getI18nStr(errorKey));
        checkItem.setDetail(detail);
        checkItem.setCheckStatus(CheckStatusEnum.WARNING);
        return checkItem;
    }

    /**
     * The message is used as given, with no i18n lookup.
     */
    public static CheckItem warn(String key, String msg) {
        CheckItem checkItem = new CheckItem();
        checkItem.setKey(key);
        checkItem.setName(ResourceBundleUtils.getI18nStr(key));
        checkItem.setMessage(msg);
        checkItem.setCheckStatus(CheckStatusEnum.WARNING);
        return checkItem;
    }

    /**
     * Both errorKey and its localized text are stored, so callers can match on the key and show
     * the message.
     */
    public static CheckItem error(String key, String errorKey) {
        CheckItem checkItem = new CheckItem();
        checkItem.setKey(key);
        checkItem.setName(ResourceBundleUtils.getI18nStr(key));
        checkItem.setErrorKey(errorKey);
        checkItem.setMessage(ResourceBundleUtils.getI18nStr(errorKey));
        checkItem.setCheckStatus(CheckStatusEnum.ERROR);
        return checkItem;
    }

    public static CheckItem error(String key, String errorKey, boolean canAutoFix) {
        CheckItem checkItem = new CheckItem();
        checkItem.setKey(key);
        checkItem.setName(ResourceBundleUtils.getI18nStr(key));
        checkItem.setErrorKey(errorKey);
        checkItem.setMessage(ResourceBundleUtils.getI18nStr(errorKey));
        checkItem.setCanAutoFix(canAutoFix);
        checkItem.setCheckStatus(CheckStatusEnum.ERROR);
        return checkItem;
    }

    /**
     * Lombok names the setter for the boolean field isRestart as setRestart.
     */
    public static CheckItem error(String key, String errorKey, boolean canAutoFix, boolean isRestart) {
        CheckItem checkItem = new CheckItem();
        checkItem.setKey(key);
        checkItem.setName(ResourceBundleUtils.getI18nStr(key));
        checkItem.setErrorKey(errorKey);
        checkItem.setMessage(ResourceBundleUtils.getI18nStr(errorKey));
        checkItem.setCheckStatus(CheckStatusEnum.ERROR);
        checkItem.setCanAutoFix(canAutoFix);
        checkItem.setRestart(isRestart);
        return checkItem;
    }

    /**
     * The boolean comes before detail here, which keeps this overload apart from error(key,
     * errorKey, detail).
     */
    public static CheckItem error(String key, String errorKey, boolean canAutoFix, String detail) {
        CheckItem checkItem = new CheckItem();
        checkItem.setKey(key);
        checkItem.setName(ResourceBundleUtils.getI18nStr(key));
        checkItem.setErrorKey(errorKey);
        checkItem.setMessage(ResourceBundleUtils.getI18nStr(errorKey));
        checkItem.setCheckStatus(CheckStatusEnum.ERROR);
        checkItem.setCanAutoFix(canAutoFix);
        checkItem.setDetail(detail);
        return checkItem;
    }

    /**
     * Named differently because error(String, String, String) already exists; that overload
     * localizes errorKey and treats its third argument as detail, while this one uses the third
     * argument as the message itself.
     */
    public static CheckItem error2(String key, String errorKey, String msg) {
        CheckItem checkItem = new CheckItem();
        checkItem.setKey(key);
        checkItem.setName(ResourceBundleUtils.getI18nStr(key));
        checkItem.setErrorKey(errorKey);
        checkItem.setMessage(msg);
        checkItem.setCheckStatus(CheckStatusEnum.ERROR);
        return checkItem;
    }

    public static CheckItem error(String key, String errorKey, String detail) {
        CheckItem checkItem = new CheckItem();
        checkItem.setKey(key);
        checkItem.setName(ResourceBundleUtils.getI18nStr(key));
        checkItem.setErrorKey(errorKey);
        checkItem.setMessage(ResourceBundleUtils.getI18nStr(errorKey));
        checkItem.setDetail(detail);
        checkItem.setCheckStatus(CheckStatusEnum.ERROR);
        return checkItem;
    }

    /**
     * The message is taken as given rather than looked up from errorKey.
     */
    public static CheckItem error(String key, String errorKey, String msg, boolean canAutoFix) {
        CheckItem checkItem = new CheckItem();
        checkItem.setKey(key);
        checkItem.setName(ResourceBundleUtils.getI18nStr(key));
        checkItem.setErrorKey(errorKey);
        checkItem.setMessage(msg);
        checkItem.setCanAutoFix(canAutoFix);
        checkItem.setCheckStatus(CheckStatusEnum.ERROR);
        return checkItem;
    }

    /**
     * WARNING and ERROR items both return false.
     */
    public boolean isSuccess() {
        return CheckStatusEnum.SUCCESS.equals(getCheckStatus());
    }
}
