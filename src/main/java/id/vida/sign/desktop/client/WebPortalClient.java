/*
 * Talks to the web portal whose base URL comes from GlobalVariable, with a GET health check and a
 * JSON POST that syncs an e-meterai transaction. Each call builds its own HTTP/2 client with a
 * 10-second connect timeout and sends the same User-Agent and bearer token. Each call logs the
 * request and the response, then reduces the outcome to a boolean. The result is true only for
 * status 200, and false for any other status or any exception. The calls share only the static
 * token and logger.
 */
package id.vida.sign.desktop.client;

import com.fasterxml.jackson.databind.ObjectMapper;

import id.vida.sign.desktop.model.WebPortalEmeteraiSyncModel;
import id.vida.sign.desktop.types.GlobalVariable;

import java.lang.invoke.MethodHandles;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebPortalClient
{
    /**
     * Shared instance; the class keeps no per-instance fields, so every caller goes through the
     * same static token.
     */
    public final static WebPortalClient INSTANCE = new WebPortalClient();
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Credential sent as "Bearer <token>" in the Authorization header of both requests.
     */
    private static final String token = "YOUR_API_TOKEN";

    /**
     * Returns true only when GET /healthcheck answers exactly 200. Connect failures, the 10-second
     * request timeout and interruptions are caught, logged at info level, and turned into false.
     */
    public boolean healthCheck()
    {
        HttpClient client = HttpClient.newBuilder()
                .version(HttpClient.Version.HTTP_2)
                .connectTimeout(Duration.ofSeconds(10))
                .build();

        HttpRequest request = HttpRequest.newBuilder()
                .GET()
                .uri(URI.create(GlobalVariable.getUrlWebPortal() + "/healthcheck"))
                .setHeader("User-Agent", "VIDA Desktop HTTP Client")
                .setHeader("Authorization", "Bearer "+token)
                .timeout(Duration.ofSeconds(10))
                .build();

        LOG.info("[{}] {}", request.method(), request.uri());

        // Declared outside the try so it can be read after it; the catch returns early, so it is
        // set by the time the status is checked.
        HttpResponse<String> response = null;
        try
        {
            response = client.send(request, HttpResponse.BodyHandlers.ofString());
            LOG.info("[{}] {}", response.statusCode(), response.body());
        }
        catch (Exception e)
        {
            LOG.info("Web Portal Health Check : " + e.getMessage());
            return false;
        }

        // Any other status, including other 2xx codes such as 204, counts as unhealthy.
        if (response.statusCode() != 200) return false;
        return true;
    }

    /**
     * Serializes the model to JSON with Jackson and POSTs it to /transaction/emeterai. No
     * per-request timeout is set here, so only the 10-second connect timeout bounds the call.
     * Serialization errors, I/O errors and non-200 replies are all logged at error level and
     * return false.
     */
    public boolean syncEmeteraiToWebPortal(WebPortalEmeteraiSyncModel model)
    {
        String json = null;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            json = objectMapper.writeValueAsString(model);

            HttpClient client = HttpClient.newBuilder()
                    .version(HttpClient.Version.HTTP_2)
                    .connectTimeout(Duration.ofSeconds(10))
                    .build();

            HttpRequest request = HttpRequest.newBuilder()
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .uri(URI.create(GlobalVariable.getUrlWebPortal() + "/transaction/emeterai"))
                    .setHeader("User-Agent", "VIDA Desktop HTTP Client")
                    .setHeader("Authorization", "Bearer "+token)
                    .header("Content-Type", "application/json")
                    .build();

            // Logs the full JSON body along with the method and URI.
            LOG.info("[{}] {} {}", request.method(), request.uri(), json);

            HttpResponse<String> response = null;
            response = client.send(request, HttpResponse.BodyHandlers.ofString());
            LOG.info("[{}] {}", response.statusCode(), response.body());

            if (response.statusCode() != 200)
            {
                LOG.error("Failed Sync eMeterai Transaction : HTTP Code " + response.statusCode());
                return false;
            }
            else
            {
                return true;
            }
        }
        catch (Exception e)
        {
            LOG.error("Failed Sync eMeterai Transaction : " + e.getMessage());
            return false;
        }
    }
}
