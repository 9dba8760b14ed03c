package com.unicom.online.account.yjyz;

/**
 * An error reported to the app: a code and a message. The SDK passes empty strings for the last
 * two constructor arguments, and nothing reads them.
 */
public final class JiYanEntity {
    private Integer code;
    private String msg;

    /**
     * seq and response are accepted but not stored, so nothing can read them back.
     */
    public JiYanEntity(Integer code, String msg, String seq, String response) {
        this.code = code;
        this.msg = msg;
    }

    public final Integer getCode() {
        return this.code;
    }

    public final String getMsg() {
        return this.msg;
    }
}
