/*
 * Turns the body of a java.net.http string response into a Jackson tree, using the mapper and
 * factory the caller supplies. A parse failure is logged and gives null, while a failure to create
 * the parser propagates as an IOException.
 */
package id.vida.sign.desktop.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.net.http.HttpResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtils {
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public static JsonNode getJsonNode(ObjectMapper mapper, JsonFactory factory, HttpResponse<String> httpResponse) throws IOException {
        String response = httpResponse.body();
        JsonParser jsonParser = factory.createParser(response);
        // Stays null when readTree throws, so callers must check the result for null before using
        // it.
        JsonNode jsonNode = null;
        try {
            jsonNode = mapper.readTree(jsonParser);
        } catch (IOException e) {
            LOG.error(e.getMessage());
        }
        return jsonNode;
    }
}
