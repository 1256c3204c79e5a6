// Stand-in for AMap's GeocodeResult (com.amap.api.services.geocoder): the answer to an address-to-coordinate
// search. The app only reverse geocodes, so this type appears only in the listener's signature.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
