package app.bridarix.com.e4e.utils;

import static org.junit.Assert.*;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.apache.http.HttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Utils2ScratchTest {
    @Test
    public void posts() throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress(0), 0);
        s.createContext("/", ex -> { ex.getResponseHeaders().add("ERR", "bad"); ex.getResponseHeaders().add("sessionId", "s1"); ex.sendResponseHeaders(401, -1); ex.close(); });
        s.start();
        HttpResponse r = NetworkUtils.postRequest("http://127.0.0.1:" + s.getAddress().getPort() + "/x", "{}");
        s.stop(0);
        assertEquals(401, r.getStatusLine().getStatusCode());
        assertEquals("s1", NetworkUtils.readSessionId(r, null));
        assertEquals("bad", NetworkUtils.headersToMap(r.getAllHeaders()).get("ERR"));
        assertNull(NetworkUtils.postRequest("http://127.0.0.1:1/x", "{}"));
        assertEquals("keep", NetworkUtils.readSessionId(null, "keep"));
    }
}
