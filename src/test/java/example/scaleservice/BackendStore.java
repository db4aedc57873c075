package example.scaleservice;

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
                    for (int i = 0; i < daysAgo.length; i++) {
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
        return 0;
    }
}
