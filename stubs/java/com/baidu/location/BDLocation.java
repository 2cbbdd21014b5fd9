// Stand-in for the Baidu location SDK (com.baidu.location), written for this project: a located
// place; the province is null when there was no fix or no address for it.
package com.baidu.location;

public class BDLocation {
    private final String province;

    BDLocation(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }
}
