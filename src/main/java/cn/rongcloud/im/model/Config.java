/*
 * Holds a license file name, license ID, API key and secret key as public, mutable static strings.
 */
package cn.rongcloud.im.model;

public class Config {
    public static String licenseFileName = "idl-license.face-android";
    public static String licenseID = "YOUR_LICENSE_ID";
    public static String apiKey = "YOUR_API_KEY";
    public static String secretKey = "YOUR_SECRET_KEY";
}
