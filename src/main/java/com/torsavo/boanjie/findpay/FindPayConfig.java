/*
 * Lazily created singleton that supplies the FindPay base URL to classes in its package.
 */
package com.torsavo.boanjie.findpay;

public final class FindPayConfig {

    private static FindPayConfig instance;

    public static FindPayConfig getInstance() {
        if(instance==null)
            createInstance();
        return instance;
    }

    /**
     * The second null check, made under the lock, keeps two first callers from each creating an
     * instance.
     */
    private static synchronized void createInstance() {
        if(instance==null)
            instance = new FindPayConfig();
    }

    String getBaseUrl() {
        return "https://mpay.talvatia.com:16128/findPay/";
    }

    private boolean initialized = false;

}
