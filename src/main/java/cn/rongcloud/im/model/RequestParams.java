package cn.rongcloud.im.model;

import java.io.File;
import java.util.Map;

/**
 * Gives a request's parameters as a value map, a file map and a JSON string.
 */
public interface RequestParams {
    Map<String, Object> getStringParams();
    Map<String, File> getFileParams();
    String getJsonParams();
}
