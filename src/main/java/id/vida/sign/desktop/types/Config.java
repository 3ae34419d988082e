/*
 * Loads one environment's properties file from the classpath when constructed and answers key
 * lookups from it. A missing file or a read error ends construction with an unchecked exception.
 */
package id.vida.sign.desktop.types;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config
{
    private Properties properties;

    public Config(String environment)
    {
        properties = new Properties();
        // For example, environment "dev" reads "config-dev.properties".
        String configFileName = "config-" + environment + ".properties";
        try (InputStream input = this.getClass().getClassLoader().getResourceAsStream(configFileName))
        {
            if (input == null)
            {
                throw new RuntimeException("Sorry, unable to find " + configFileName);
            }

            properties.load(input);

        } catch (IOException ex)
        {
            throw new RuntimeException("Error loading configuration file", ex);
        }
    }

    public String getProperty(String key)
    {
        // Returns null for a key the file does not contain.
        return properties.getProperty(key);
    }
}
