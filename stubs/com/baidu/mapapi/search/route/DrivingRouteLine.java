// Stand-in for the Baidu map SDK (not served by any registry): one driving route.
package com.baidu.mapapi.search.route;

/**
 * Empty here; the SDK's route line carries steps, distance and duration.
 */
public class DrivingRouteLine {
}
