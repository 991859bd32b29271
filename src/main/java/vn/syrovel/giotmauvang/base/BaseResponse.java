package vn.syrovel.giotmauvang.base;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Every backend answer: { "code": ..., "data": ... }. data() gives the payload as JSON text for
 * JSON.decode, or null when there is none.
 */
public class BaseResponse {
    private String code;
    private JsonElement data;

    public String getCode() {
        return code;
    }

    public JsonElement getData() {
        return data;
    }

    public String data() {
        return data == null ? null : data.toString();
    }

    /**
     * Throws IllegalStateException when data is not a JSON object, NullPointerException when absent.
     */
    public JsonObject getDataObject() {
        return data.getAsJsonObject();
    }
}
