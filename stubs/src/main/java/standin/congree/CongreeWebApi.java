// Stand-in for the Congree linguistic Web API server: tokens, rule sets, their languages, the linguistic check and the CWI script.
package standin.congree;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Answers the paths of the plug-in's <tt>IntegrationConfig</tt> below its REST API URL, grants tokens at
 * <tt>/token</tt>, and serves a placeholder CWI script at <tt>/cwi/cwi.js</tt>.
 * <p>
 * Settings (system properties): <tt>congree.port</tt> (8091), <tt>congree.secret</tt> (the trust-CMS secret it
 * accepts; secret), <tt>congree.rulesets</tt> (rule set names and languages, a rule set without one has no language
 * settings; <tt>Congree Standard=en-US;Standard EN=en-US;Standard DE=de-DE</tt>).
 */
public class CongreeWebApi {

    private static final String RULE_SETS_PATH = "/api/Settings/v1/ThirdParty/Current/AvailableRuleSets";

    private static final String LANGUAGE_PATH = "/api/Settings/v1/Document/";

    private static final String CHECK_PATH = "/api/Linguistic/v1/Check";

    private static final String CWI_PATH = "/cwi/cwi.js";

    private static final ObjectMapper mapper = new ObjectMapper();

    private final String secret;

    private final Map<String, String> ruleSetLanguages;

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private final HttpServer server;

    public CongreeWebApi(int port, String secret, Map<String, String> ruleSetLanguages) throws IOException {
        this.secret = secret;
        this.ruleSetLanguages = ruleSetLanguages;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> ruleSets = new LinkedHashMap<>();
        for (String ruleSet : System.getProperty("congree.rulesets",
                "Congree Standard=en-US;Standard EN=en-US;Standard DE=de-DE").split(";")) {
            ruleSets.put(StringUtils.substringBefore(ruleSet, "=").trim(), StringUtils.trimToNull(StringUtils.substringAfter(ruleSet, "=")));
        }
        new CongreeWebApi(Integer.getInteger("congree.port", 8091), System.getProperty("congree.secret", "secret"), ruleSets)
                .start();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
        if (path.equals("/token")) {
            Map<String, String> form = parse(body);
            if ("CongreeWebAPI".equals(form.get("client_id")) && secret.equals(form.get("password"))
                    && StringUtils.isNotBlank(form.get("third_party_identifier"))) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                answer(exchange, 200, map("access_token", token));
            } else {
                answer(exchange, 400, map("error", "invalid_grant"));
            }
            return;
        }
        if (path.equals(CWI_PATH)) {
            send(exchange, 200, "application/javascript; charset=utf-8",
                    "// Placeholder for the Congree CWI script: the Congree stand-in serves no sidebar.\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String authorization = StringUtils.defaultString(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!StringUtils.startsWithIgnoreCase(authorization, "bearer ") || !tokens.contains(authorization.substring(7))) {
            answer(exchange, 401, map("Message", "Authorization has been denied for this request."));
        } else if (path.equals(RULE_SETS_PATH)) {
            answer(exchange, 200, map("AvailableRuleSets", ruleSetLanguages.keySet()));
        } else if (path.startsWith(LANGUAGE_PATH) && path.endsWith("/LanguageSettings")) {
            String ruleSet = StringUtils.substringBetween(path, LANGUAGE_PATH, "/LanguageSettings");
            String language = ruleSetLanguages.get(ruleSet);
            if (language == null) {
                answer(exchange, 404, map("Message", "No language settings for rule set '" + ruleSet + "'."));
            } else {
                answer(exchange, 200, map("LanguageSettings", map("Language", language)));
            }
        } else if (path.equals(CHECK_PATH)) {
            String xml = mapper.readTree(body).path("Xml").getTextValue();
            answerForRuleSet(exchange, parse(exchange.getRequestURI().getRawQuery()).get("ruleSet"),
                    map("Reporting", map("ReleaseLevel", releaseLevel(xml))));
        } else {
            answer(exchange, 404, map("Message", "No resource at " + path));
        }
    }

    /**
     * @return the share of the text's sentences that have at most 20 words, in percent
     */
    private static double releaseLevel(String xml) {
        String text = StringUtils.defaultString(xml).replaceAll("<[^>]*>", " ");
        int sentences = 0;
        int shortSentences = 0;
        for (String sentence : text.split("[.!?]+")) {
            if (StringUtils.isNotBlank(sentence)) {
                sentences++;
                if (sentence.trim().split("\\s+").length <= 20) {
                    shortSentences++;
                }
            }
        }
        return sentences == 0 ? 100d : 100d * shortSentences / sentences;
    }

    private void answerForRuleSet(HttpExchange exchange, String ruleSet, Map<String, Object> found) throws IOException {
        if (ruleSetLanguages.containsKey(ruleSet)) {
            answer(exchange, 200, found);
        } else {
            answer(exchange, 404, map("Message", "Unknown rule set '" + ruleSet + "'."));
        }
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : StringUtils.defaultString(encoded).split("&")) {
            values.put(URLDecoder.decode(StringUtils.substringBefore(pair, "="), "UTF-8"),
                    URLDecoder.decode(StringUtils.substringAfter(pair, "="), "UTF-8"));
        }
        return values;
    }

    private static Map<String, Object> map(String key, Object value) {
        return Collections.singletonMap(key, value);
    }

    private static void answer(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", mapper.writeValueAsBytes(json));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
