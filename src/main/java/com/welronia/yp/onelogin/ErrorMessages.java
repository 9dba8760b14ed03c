/*
 * Maps error codes to messages. -1, -4 and -5 have their own text, and any other code gets the
 * default.
 */
package com.welronia.yp.onelogin;

class ErrorMessages {

    /**
     * 错误码对应的说明
     */
    static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case -1:
                return "请求异常";
            case -4:
                return "预取号失败";
            case -5:
                return "取号失败";
            default:
                return "未知错误";
        }
    }
}
