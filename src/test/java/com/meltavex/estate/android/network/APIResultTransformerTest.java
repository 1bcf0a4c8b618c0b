package com.meltavex.estate.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltavex.estate.utils.Optional;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import org.junit.Test;

public class APIResultTransformerTest {

    private static APIResult<String> reply(String json) {
        return new Gson().fromJson(json, new TypeToken<APIResult<String>>() {
        }.getType());
    }

    @Test
    public void nonZeroStatusBecomesApiExceptionWithServerCodeAndMessage() {
        TestObserver<String> observer = Single.just(reply("{\"status\":{\"code\":100002,\"msg\":\"expired\"}}"))
                .compose(new APIResultTransformer<>())
                .test();
        observer.assertError(e -> e instanceof APIException
                && ((APIException) e).getCode() == 100002 && "expired".equals(((APIException) e).getMsg()));
    }

    @Test
    public void safeTransformerGivesEmptyOptionalForReplyWithoutData() {
        Optional<String> value = Single.just(reply("{\"status\":{\"code\":0,\"msg\":\"\"}}"))
                .compose(new SafeAPIResultTransformer<>())
                .blockingGet();
        assertFalse(value.isPresent());
        assertEquals("ok", Single.just(reply("{\"status\":{\"code\":0},\"data\":\"ok\"}"))
                .compose(new APIResultTransformer<>()).blockingGet());
    }

    @Test
    public void errorConsumerHandsOtherFailuresOnAsDefaultMessage() throws Exception {
        final APIException[] seen = new APIException[1];
        new APIErrorConsumer() {
            @Override
            protected void handleError(APIException e) {
                seen[0] = e;
            }
        }.accept(new java.io.IOException("no route"));
        assertEquals(-1, seen[0].getCode());
        assertEquals(NetworkConfig.defaultErrorMessage, seen[0].getMsg());
    }
}
