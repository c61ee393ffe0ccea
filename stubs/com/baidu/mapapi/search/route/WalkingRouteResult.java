// Stand-in for the Baidu map SDK (not served by any registry): the answer to a walking search.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
