// Stand-in for the host platform: the address of this host, which message links start with.
package kd.bos.url;

public class UrlService {

    private static final String DOMAIN_CONTEXT_URL = "http://localhost";

    public static String getDomainContextUrl() {
        return DOMAIN_CONTEXT_URL;
    }
}
