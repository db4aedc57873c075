package com.mimera.scale.cn.network;

import android.content.Context;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What every request hands its screen: the result of each server status and of no answer at all,
 * which the screens tell apart (a new login on 403, the message otherwise), and the password hash
 * that the login, sign-up and reset requests send.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpResultRulesTest {
    private static final String BODY = "{\"result\":false,\"code\":\"0102\"}";
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void eachStatusMapsToItsResult() {
        String networkError = app.getString(R.string.network_err);
        TOIHttpResult invalid = TOIHttps.makeTOIHttpResult(response(400), app);
        assertTrue(invalid.isValidation());
        assertFalse(invalid.isSuccess() || invalid.isAuthentication());
        assertEquals("validation 오류", invalid.getData());
        TOIHttpResult denied = TOIHttps.makeTOIHttpResult(response(403), app);
        assertTrue(denied.isAuthentication());
        assertFalse(denied.isSuccess() || denied.isValidation());
        assertEquals(networkError, denied.getData());
        TOIHttpResult failed = TOIHttps.makeTOIHttpResult(response(500), app);
        assertFalse(failed.isSuccess() || failed.isAuthentication() || failed.isValidation());
        assertEquals(BODY, failed.getData());
        TOIHttpResult other = TOIHttps.makeTOIHttpResult(response(404), app);
        assertEquals(404, other.getStatusCode());
        assertFalse(other.isSuccess() || other.isAuthentication() || other.isValidation());
        assertEquals(networkError, other.getData());
        assertNull(TOIHttps.makeTOIHttpResult(null, app));
    }

    /** No answer (no network, refused) reaches the screen as a failure with status 600. */
    @Test
    public void noAnswerIsAFailureWithTheNetworkMessage() {
        AtomicReference<Boolean> success = new AtomicReference<>();
        AtomicReference<TOIHttpResult> result = new AtomicReference<>();
        TOIHttps.onFailMake((ok, answer) -> {
            success.set(ok);
            result.set(answer);
        }, app);
        assertFalse(success.get());
        assertEquals(TOIHttps.STATUS_600, result.get().getStatusCode());
        assertEquals(app.getString(R.string.network_err), result.get().getData());
        TOIHttps.onFailMake(null, app);
    }

    /** The server keeps SHA-512 as 128 lowercase hex digits, leading zeros of each byte kept (0a, 0e). */
    @Test
    public void passwordIsSentAsItsSha512InHex() {
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", TOIApi.getSHA512Hashing("abc"));
    }

    private static Response response(int code) {
        return new Response.Builder().request(new Request.Builder().url("http://localhost/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("status " + code)
                .body(ResponseBody.create(MediaType.get("application/json"), BODY)).build();
    }
}
