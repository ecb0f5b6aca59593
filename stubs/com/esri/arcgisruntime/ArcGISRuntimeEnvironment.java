// Stand-in for the ArcGIS Runtime environment (ArcGIS Runtime is not served here): keeps the licence string only.
package com.esri.arcgisruntime;

public final class ArcGISRuntimeEnvironment {
    public static String license;

    private ArcGISRuntimeEnvironment() {}

    public static void setLicense(String key) { license = key; }
}
