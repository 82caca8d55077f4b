/*
 * Maps stored letter-type codes to localized display names. Each constant pairs a code with a
 * default label and a resource key. getName loads the label through ResManager each time it is
 * called. fromVal scans the constants for a matching code and falls back to the unknown entry.
 */
package kd.scm.tnd.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 通知书类型（supletterstype）
 */
public enum TndLettersTypeEnum {

    WINNOTICE("1", "中标通知书", "TndLettersTypeEnum_0"),
    CANDIDATE("2", "候选通知书", "TndLettersTypeEnum_1"),
    THANKLETTER("3", "感谢信", "TndLettersTypeEnum_2"),
    INVITELETTER("4", "邀请函", "TndLettersTypeEnum_3"),
    CULTIVATE("5", "培养通知书", "TndLettersTypeEnum_4"),
    UNRECOMMEND("6", "不推荐通知书", "TndLettersTypeEnum_5"),
    PREWINNOTICE("9", "预中标通知书", "TndLettersTypeEnum_6"),
    UNKNOW("", "未知", "TndLettersTypeEnum_7");

    private final String value;
    private final String name;
    private final String resKey;

    TndLettersTypeEnum(String value, String name, String resKey) {
        this.value = value;
        this.name = name;
        this.resKey = resKey;
    }

    public String getName() {
        return ResManager.loadKDString(name, resKey, "scm-tnd-common", new Object[0]);
    }

    /**
     * 根据通知书类型取名称，未知类型返回 UNKNOW 的名称
     */
    public static String fromVal(String value) {
        for (TndLettersTypeEnum type : values()) {
            // UNKNOW is left out of matching, so it is reached only through the fallback below. A
            // null value matches nothing, because equals is called on the constant's code.
            if (type != UNKNOW && type.value.equals(value)) {
                return type.getName();
            }
        }
        return UNKNOW.getName();
    }
}
