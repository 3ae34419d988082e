/*
 * Static access point for the loaded configuration. initialize builds one Config and records its
 * environment, and each getter reads a fixed key from it. The e-meterai URLs are formed by
 * appending fixed API paths to the urlESTAMP value. initialize must run before any getter, because
 * config stays null until then.
 */
package id.vida.sign.desktop.types;

public class GlobalVariable
{
    private static Config config;
    private static String environment;

    public static void initialize(String env)
    {
        // Calling this again replaces the configuration for every later getter call.
        config = new Config(env);
        environment = env;
    }

    public static String getUrlEstamp()
    {
        return config.getProperty("urlESTAMP");
    }

    public static String getUrlWebPortal()
    {
        return config.getProperty("urlWebPortal");
    }

    public static String getSsoUrl()
    {
        return config.getProperty("ssoUrl");
    }

    public static String getKeystorePassword()
    {
        return config.getProperty("keystore.password");
    }

    public static String getConfigEnvironment()
    {
        return environment;
    }

    public static String getUrlUploadPDF()
    {
        return getUrlEstamp() + "/api/v1/stampgateway/upload/ansyc";
    }

    public static String getUrlEmateraiStatus()
    {
        // This path ends in a slash, unlike its siblings, so a further path segment can be
        // appended directly.
        return getUrlEstamp() + "/api/v1/stampgateway/docstamp/";
    }

    public static String getUrlEmateraiDocType()
    {
        return getUrlEstamp() + "/api/v1/stampgateway/doctype";
    }

    public static String getUrlEmateraiQuota()
    {
        return getUrlEstamp() + "/api/v1/stampgateway/quota";
    }

    public static String getMaxFileUpload()
    {
        return config.getProperty("maxFileUpload");
    }

    public static String getMaxBodySize()
    {
        return config.getProperty("maxBodySize");
    }

    public static String getAdminPassword()
    {
        return config.getProperty("adminPassword");
    }
}
