/*
 * Contract for route calculators: server address, debug switch, and one route calculation.
 */
package rsearch.connector;

import java.io.IOException;

interface CalcBase {
	void setServer(String ip, int port);

	RouteResult routeCalc(RouteParameters rp) throws IOException;

	void setDebug(boolean mode);
}
