// Stand-in for the AnyThink (TopOn) ad SDK (see ATSDK): what a shown ad tells about itself. The stand-in
// serves no network's ad, so the network id is -1 and there is no revenue.
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public int getNetworkFirmId() { return -1; }
    public Double getPublisherRevenue() { return 0.0; }
    public String getCurrency() { return "CNY"; }
    public String getNetworkPlacementId() { return placementId; }
    public double getEcpm() { return 0.0; }
}
