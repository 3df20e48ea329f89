// Stand-in for Discord and Modrinth, which can't be reached here: a local HTTPS tunnel proxy that this
// JVM is pointed at, answering the webhook and version-list paths the plug-in and its libraries call.
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import org.bukkit.Bukkit;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebReplacement extends Dispatcher {
    /** Names the file whose JSON array the version list answers; unset, it answers 404. */
    public static final String VERSIONS_PROPERTY = "modrinth.versions";
    private static MockWebServer web;

    /** Starts the proxy once for this JVM, before anything here opens a TLS connection. */
    public static synchronized void start() throws Exception {
        if (web != null) {
            return;
        }
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("discord.com")
                .addSubjectAlternativeName("api.modrinth.com")
                .build();
        web = new MockWebServer();
        web.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        web.setDispatcher(new WebReplacement());
        web.start();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", certificate.certificate());
        File trustStore = File.createTempFile("standin-trust", ".p12");
        trustStore.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, "standin".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("https.proxyHost", web.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(web.getPort()));
    }

    /** MockWebServer reads this to tell when a tunnel's CONNECT is answered and TLS begins. */
    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        if (request.getMethod().equals("CONNECT")) {
            return peek();
        } else if (request.getMethod().equals("POST") && path.startsWith("/api/v9/webhooks/")) {
            // Every webhook post is answered with the message, where Discord sends the message
            // only when the wait query is true, and otherwise answers 204 with no body.
            return new MockResponse().setBody(discordMessage(new JSONObject(request.getBody().readUtf8())).toString());
        } else if (path.equals("/v2/project/bannedwordseffective/version") && System.getProperty(VERSIONS_PROPERTY) != null) {
            try {
                return new MockResponse().setBody(Files.readString(Path.of(System.getProperty(VERSIONS_PROPERTY))));
            } catch (IOException e) {
                return new MockResponse().setResponseCode(500);
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /** Prints each embed, and gives back the message Discord would have created from the post. */
    private static JSONObject discordMessage(JSONObject message) {
        JSONArray embeds = message.optJSONArray("embeds");
        for (int i = 0; embeds != null && i < embeds.length(); i++) {
            JSONObject embed = embeds.getJSONObject(i);
            Bukkit.getServer().print("[Discord] " + embed.optString("title"));
            JSONArray fields = embed.optJSONArray("fields");
            for (int j = 0; fields != null && j < fields.length(); j++) {
                Bukkit.getServer().print("[Discord]   " + fields.getJSONObject(j).getString("name") + ": " + fields.getJSONObject(j).getString("value"));
            }
            JSONObject thumbnail = embed.optJSONObject("thumbnail");
            if (thumbnail != null) {
                // Here proxy_url repeats url, and width and height are 0, where Discord fills them
                // from the image it fetched.
                thumbnail.put("proxy_url", thumbnail.getString("url")).put("width", 0).put("height", 0);
            }
        }
        String id = String.valueOf(System.nanoTime());
        // The id comes from nanoTime, and channel_id and the author id are a fixed "1", unlike
        // Discord's snowflake ids.
        return message.put("id", id).put("channel_id", "1")
                .put("author", new JSONObject().put("id", "1").put("username", message.optString("username", "Webhook")).put("discriminator", "0000"))
                .put("content", message.optString("content", "")).put("tts", message.optBoolean("tts"))
                .put("mention_everyone", false).put("mentions", new JSONArray()).put("mention_roles", new JSONArray())
                .put("attachments", new JSONArray());
    }
}
