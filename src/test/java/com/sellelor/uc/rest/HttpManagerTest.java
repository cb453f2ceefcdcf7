package com.sellelor.uc.rest;

import static org.junit.Assert.assertEquals;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The older REST client's transport (UCClient's session, message and contact calls) is made on the
 * platform, whose own older org.apache.http classes once broke httpclient's TLS factory, and
 * builds its GET requests with the parameters in the query.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest
{
    @Test
    public void theClientIsMadeAndAGetCarriesItsParametersInTheQuery()
    {
        List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("user_id", "5"),
                new BasicNameValuePair("q", "a b"));

        HttpUriRequest get = HttpManager.getInstance().getHttpGet("https://ucc.example/uccapi/message/list", params);
        assertEquals("https://ucc.example/uccapi/message/list?user_id=5&q=a+b", get.getURI().toString());

        HttpUriRequest withQuery = HttpManager.getInstance().getHttpGet("https://ucc.example/x?v=1", params);
        assertEquals("https://ucc.example/x?v=1&user_id=5&q=a+b", withQuery.getURI().toString());
    }
}
