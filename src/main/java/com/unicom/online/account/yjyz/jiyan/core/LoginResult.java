/*
 * Wraps one login outcome. For code 0 it parses the response text as JSON to fill accessCode,
 * fakeMobile and exp. In every case it serialises all five constructor arguments into a JSON
 * string.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginResult {
    private String seq;
    private String accessCode;
    private String fakeMobile;
    private long exp;
    private boolean success;
    private String json;

    public LoginResult(int code, String msg, int status, Object response, String seq) {
        this.seq = seq;

        if (code == 0 && response != null) {
            try {
                // Example: the response {"accessCode":"a1","exp":600} gives accessCode a1, an
                // empty fakeMobile from optString and exp 600. Text that is not JSON leaves all
                // three at null or 0.
                JSONObject data = new JSONObject(response.toString());
                this.accessCode = data.optString("accessCode");
                this.fakeMobile = data.optString("fakeMobile");
                this.exp = data.optLong("exp");
            } catch (JSONException ignored) {
            }
        }

        this.success = (code == 0);

        Map resultMap = new HashMap();
        resultMap.put("code", code);
        resultMap.put("msg", msg);
        resultMap.put("status", status);
        resultMap.put("response", response);
        resultMap.put("seq", seq);

        this.json = new JSONObject(resultMap).toString();
    }

    public final String getAccessCode() {
        return this.accessCode;
    }

    public final String getFakeMobile() {
        return this.fakeMobile;
    }

    public final long getExp() {
        return this.exp;
    }

    public final String getSeq() {
        return this.seq;
    }
}
