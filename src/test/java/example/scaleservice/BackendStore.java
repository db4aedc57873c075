package example.scaleservice;

import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * The tests' access to the backend stand-in's store, for what the app can't make itself: the server
 * stamps each weight with the time it arrives, so weights of past days are moved back here.
 */
public class BackendStore {
    /** Moves the weights of an account's profile back, one value in days per weight, oldest first. */
    public static void backdate(BackendStandIn backend, String email, int profile, int... daysAgo) {
        synchronized (backend) {
            for (BackendStandIn.Account account : backend.accounts) {
                if (email.equals(account.email)) {
                    // Value i goes to weight i. More values than weights throws, and fewer leave
                    // the later weights as stamped. An email that matches no account changes
                    // nothing.
                    for (int i = 0; i < daysAgo.length; i++) {
                        // This stamps in UTC as the server does. A value of 3 gives now minus
                        // three days, at the same time of day.
                        account.profiles.get(profile).weights.get(i).measureDateTime = LocalDateTime.now(ZoneOffset.UTC)
                                .minusDays(daysAgo[i]).format(BackendStandIn.DATE_TIME);
                    }
                }
            }
        }
    }

    /** The weights of an account's profile in kg, oldest first. */
    public static float[] weights(BackendStandIn backend, String email, int profile) {
        synchronized (backend) {
            for (BackendStandIn.Account account : backend.accounts) {
                if (email.equals(account.email)) {
                    float[] weights = new float[account.profiles.get(profile).weights.size()];
                    for (int i = 0; i < weights.length; i++) {
                        weights[i] = account.profiles.get(profile).weights.get(i).weight;
                    }
                    return weights;
                }
            }
        }
        return null;
    }

    /** The goal weight of an account's profile in kg. */
    public static float goal(BackendStandIn backend, String email, int profile) {
        synchronized (backend) {
            for (BackendStandIn.Account account : backend.accounts) {
                if (email.equals(account.email)) {
                    return account.profiles.get(profile).goalWeight;
                }
            }
        }
        // A result of 0 also means that no account has the email.
        return 0;
    }

    /** The time zone the server keeps for an account. */
    public static String timeZone(BackendStandIn backend, String email) {
        synchronized (backend) {
            for (BackendStandIn.Account account : backend.accounts) {
                if (email.equals(account.email)) {
                    return account.timezone;
                }
            }
        }
        return null;
    }

    /** Sets a field of the app version the server gives ("androidApp" is the store's) and returns the old value. */
    public static String appVersion(BackendStandIn backend, String field, String value) {
        synchronized (backend) {
            JsonObject version = backend.data.getAsJsonObject("appVersion");
            // A field the object lacks gives null here, and so a NullPointerException. The old
            // value is returned so that the test can put it back.
            String old = version.get(field).getAsString();
            version.addProperty(field, value);
            return old;
        }
    }

    /** Makes the server answer every request under the path with the status and body, as a failing server does, until closed. */
    public static AutoCloseable failing(BackendStandIn backend, String path, int status, String body) {
        // HttpServer picks the longest matching context, so this one overrides a shorter path. A
        // context already at this exact path makes createContext throw.
        backend.server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length counts UTF-8 bytes. An empty body gives 0, which HttpExchange takes as a
            // chunked body, not as no body.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        // Closing twice throws, because the context is then gone.
        return () -> backend.server.removeContext(path);
    }
}
