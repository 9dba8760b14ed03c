package com.welronia.yp.onepass;

class ErrorCode {

    /**
     * A readable message for a status code.
     */
    static String getMessage(int code) {
        // Codes other than 200 and -1 read as unknown error.
        switch (code) {
            case 200:
                return "success";
            case -1:
                return "request failed";
            default:
                return "unknown error";
        }
    }
}
