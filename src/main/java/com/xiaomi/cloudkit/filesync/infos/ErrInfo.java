/*
 * Wraps one integer error code and converts it to and from a JSON object under the key "err_code";
 * toJSONObject and Factory.create use the same key, so each reads what the other writes.
 */
package com.xiaomi.cloudkit.filesync.infos;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrInfo {
    private static final String JSON_INT_ERR_CODE = "err_code";

    public int errCode;

    public ErrInfo(int errCode) {
        this.errCode = errCode;
    }

    public JSONObject toJSONObject() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(JSON_INT_ERR_CODE, errCode);
        return json;
    }

    public static class Factory {
        /**
         * The throwing private constructor means Factory can only be used through its static
         * method.
         */
        private Factory() {
            throw new IllegalStateException("ErrInfo factory");
        }

        /**
         * getInt throws JSONException when "err_code" is missing or cannot be read as a number, so
         * no ErrInfo is built from such JSON.
         */
        public static ErrInfo create(JSONObject json) throws JSONException {
            return new ErrInfo(json.getInt(JSON_INT_ERR_CODE));
        }
    }

    @Override
    public String toString() {
        return "errInfo {"
                + "errCode:" + errCode
                + "}";
    }
}
