/*
 * Tests the argument and state checks of FpaProxyService on the instance from getInstance. A
 * failed check shows up either as a thrown RuntimeException or as a -1 result. Success is 0, or a
 * positive value for a port.
 */
package io.agora.fpa.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The rules FpaProxyService and its builders check, over the JNI stand-in of the vendor's library. */
public class FpaProxyServiceTest {

    private final FpaProxyService service = FpaProxyService.getInstance();

    /**
     * Builds configs that differ only in app id; startRefusesConfigWithoutAppId passes an empty
     * one.
     */
    private static FpaProxyServiceConfig config(String appId) {
        return new FpaProxyServiceConfig.Builder("/tmp/fpa.log").setAppId(appId).setToken("token")
                .setLogLevel(LogLevel.INFO).build();
    }

    /**
     * Runs after every test, including tests that never started the service, so a started service
     * does not carry over into the next test.
     */
    @After
    public void stop() {
        service.stop();
    }

    @Test
    public void startRefusesConfigWithoutAppId() {
        assertThrows(RuntimeException.class, () -> service.start(config("")));
    }

    @Test
    public void builderRefusesEmptyLogFilePath() {
        assertThrows(RuntimeException.class, () -> new FpaProxyServiceConfig.Builder(""));
    }

    @Test
    public void emptyChainConfigAnswersMinusOne() {
        assertEquals(-1, service.setOrUpdateHttpProxyChainConfig(new FpaHttpProxyChainConfig.Builder().build()));
    }

    @Test
    public void nullChainAnswersMinusOneForItsPort() {
        assertEquals(-1, service.getTransparentProxyPort(null));
    }

    @Test
    public void setParametersAfterStopAnswersMinusOne() throws Exception {
        service.start(config("app"));
        assertEquals(0, service.setParameters("{\"rtc.log_filter\":1}"));
        service.stop();
        assertEquals(-1, service.setParameters("{\"rtc.log_filter\":1}"));
    }

    @Test
    public void startedServiceAnswersItsPorts() throws Exception {
        assertTrue(service.start(config("app")) >= 0);
        FpaChainInfo chain = new FpaChainInfo(254, "frank-web-demo.rtns.sd-rtn.com", 30113, true);
        assertEquals(0, service.setOrUpdateHttpProxyChainConfig(new FpaHttpProxyChainConfig.Builder()
                .addChainInfo(204, "www.qq.com", 80, true).addChainInfo(254, chain.address, chain.port, true).build()));
        assertTrue(service.getHttpProxyPort() > 0);
        assertTrue(service.getTransparentProxyPort(chain) > 0);
        // Chain id 999 was never added, so its lookup answers -1 even though the service is
        // started and configured.
        assertEquals(-1, service.getTransparentProxyPort(new FpaChainInfo(999, "a.b", 1, false)));
        assertNotNull(service.getDiagnosisInfo().installId);
    }
}
