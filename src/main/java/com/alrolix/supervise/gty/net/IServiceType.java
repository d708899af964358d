/*
 * Marker type for service identifiers; ResidentParams sends its toString().
 */
package com.alrolix.supervise.gty.net;

public interface IServiceType {
}
