/*
 * Runs the proxy service from main as a caller would. It gets the service, registers a listener
 * that prints failed connections, and starts the service with a config. It then installs a
 * two-chain HTTP proxy configuration and prints the ports, the diagnosis ids and the SDK details.
 * Finally it stops the service.
 */
package io.agora.fpa.proxy;

/**
 * Uses the FPA proxy SDK as a caller would (over the JNI stand-in in stubs/native):
 * mvn -q test-compile exec:exec@fpa-example
 */
public class FpaProxyExample {

    public static void main(String[] args) throws Exception {
        FpaProxyService service = FpaProxyService.getInstance();
        service.setListener(new IFpaServiceListener() {
            @Override
            public void onConnectionFailed(FpaProxyConnectionInfo connectionInfo, FailedReason reason) {
                System.out.println("connection failed: " + connectionInfo + " " + reason);
            }
        });
        FpaProxyServiceConfig config = new FpaProxyServiceConfig.Builder(System.getProperty("java.io.tmpdir") + "/fpa.log")
                .setAppId("example-app-id").setToken("example-token").setLogLevel(LogLevel.INFO).build();
        System.out.println("start: " + service.start(config));
        // Each FpaChainInfo here only holds values. Its fields are copied one by one into
        // addChainInfo below, and web is used again for the transparent-port lookup.
        FpaChainInfo web = new FpaChainInfo(254, "frank-web-demo.rtns.sd-rtn.com", 30113, true);
        FpaChainInfo download = new FpaChainInfo(204, "www.qq.com", 80, true);
        System.out.println("chain config: " + service.setOrUpdateHttpProxyChainConfig(new FpaHttpProxyChainConfig.Builder()
                .addChainInfo(web.chainId, web.address, web.port, web.enableFallback)
                .addChainInfo(download.chainId, download.address, download.port, download.enableFallback)
                .fallbackWhenNoChainAvailable(true).build()));
        System.out.println("http proxy port: " + service.getHttpProxyPort());
        // The port is looked up by chain. The tests expect -1 for a null chain or for a chain that
        // is not in the configuration.
        System.out.println("transparent proxy port of chain " + web.chainId + ": " + service.getTransparentProxyPort(web));
        FpaProxyServiceDiagnosisInfo info = service.getDiagnosisInfo();
        System.out.println("diagnosis: install id " + info.installId + ", instance id " + info.instanceId);
        System.out.println("sdk version: " + FpaProxyService.getSdkVersion());
        System.out.println("sdk build info: " + FpaProxyService.getSdkBuildInfo());
        service.stop();
        System.out.println("stopped");
    }
}
