/*
 * The GHome result codes that channels report, and the message for each.
 */
package com.velrizo.sdk.common;

public class Constants {

    /**
     * 错误码对应的提示信息
     */
    public static String getErrorMsg(int code) {
        switch (code) {
            case -100:
                return "登录取消";
            case -10869608:
                return "登录失败";
            case 1:
                return "未知错误";
            case -10869609:
                return "支付取消";
            case -10869614:
                return "重复购买";
            case -10869604:
                return "支付失败";
            case -10869613:
                return "不支持的指令";
            default:
                return "操作失败";
        }
    }
}
