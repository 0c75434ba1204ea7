/*
 * Keeps a lazily created, process-wide map from a namespace to a family of hosts, so callers can
 * ask for a host and take one out of use when it fails. A lookup returns the first entry in the
 * family's available list. Disabling a host moves it to the unavailable list, so the next lookup
 * returns the following host. When a namespace has no family, or the family yields no host, the
 * lookup calls initialize() and returns null for that call, so callers must ask again. Every
 * failure is logged and turned into a null result rather than thrown.
 */
package com.zalrelor.uac.android.api.util;

import java.util.List;
import java.util.Map;

public class DDNS {
    private final static String TAG = "DDNS";

    private Map<String, HostFamily> hostFamilies = null;
    private static DDNS ddns = null;

    private static class HostFamily {
        /**
         * List order is priority: index 0 is the host handed out.
         */
        public List<String> hostsAvailabled = null;
        private List<String> hostsUnavailabled = null;
        
        public String getHostAvailable() {
            String host = null;
            
            if (null == hostsAvailabled || hostsAvailabled.size() <= 0) {
                LOG.e(TAG, "hosts availabled is empty");
            } else {
                try {
                    host = hostsAvailabled.get(0);
                } catch (Throwable e) {
                    LOG.e(TAG, "get host availabled failed(Throwable)", e);
                }
            }
            
            return host;
        }
        
        public void disableHost(String host) {
            synchronized (this) {
                // Hosts that are unknown or already disabled are only logged, so disabling the
                // same host twice does no harm.
                if (hostsAvailabled.contains(host)) {
                    hostsAvailabled.remove(host);
                    hostsUnavailabled.add(host);
                } else {
                    LOG.e(TAG, "[host:" + host + "]"
                            + " unregistered host, ignore ...");
                }
            }
        }
    }
    
    public static String getHostAvailable(String namespace) {
        return getDDNS().getHostAvailableInternal(namespace);
    }
    
    public static void disableHost(String namespace, String host) {
        getDDNS().disableHostInternal(namespace, host);
    }
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    private static synchronized DDNS getDDNS() {
        if (null == ddns) {
            ddns = new DDNS();
        }
        
        return ddns;
    }
    
    private String getHostAvailableInternal(String namespace) {
        String host = null;
        
        try {
            HostFamily hostFamily = hostFamilies.get(namespace);
            if (null == hostFamily) {
                LOG.e(TAG, "[namespace:" + namespace + "]"
                        + " there's no host family");
                // The refresh does not retry the lookup, so this call still ends with a null
                // return.
                initialize();
            } else {
                host = hostFamily.getHostAvailable();
                if (!TextUtils.isEmpty(host)) {
                    return host;
                }
                
                LOG.e(TAG, "[namespace:" + namespace + "]"
                        + " there's no host in family");
                initialize();
            }
        } catch (Throwable e) {
            LOG.e(TAG, "[namespace:" + namespace + "]"
                    + " get host available failed(Throwable)", e);
        }
        
        return null;
    }
    
    /**
     * Callers use the static disableHost, which reaches this method through the shared instance.
     */
    public void disableHostInternal(String namespace, String host) {
        try {
            HostFamily hostFamily = hostFamilies.get(namespace);
            if (null == hostFamily) {
                LOG.e(TAG, "[namespace:" + namespace + "]"
                        + "[host:" + host + "]"
                        + " there's no host family");
            } else {
                hostFamily.disableHost(host);
            }
        } catch (Throwable e) {
            LOG.e(TAG, "[namespace:" + namespace + "]"
                    + "[host:" + host + "]"
                    + " disable host failed(Throwable)", e);
        }
    }
    
    private DDNS() {
        initialize();
    }
    
    /**
     * Runs from the constructor and again after each lookup that finds no host.
     */
    public void initialize() {
    }
}
