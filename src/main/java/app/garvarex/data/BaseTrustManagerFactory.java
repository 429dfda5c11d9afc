/*
 * Empty abstract base; concrete subclasses must implement all abstract TrustManagerFactorySpi
 * engine methods.
 */
package app.garvarex.data;

import javax.net.ssl.TrustManagerFactorySpi;

public abstract class BaseTrustManagerFactory extends TrustManagerFactorySpi {

}
