/*
 * Sends one route request with two start points and one goal to a local server, then prints the
 * distances in the result. printResult prints the total distance and the per-type totals, then
 * each section's distance and per-type distances.
 */
package rsearch.connector.test;

import java.io.IOException;

import rsearch.connector.RouteClient;
import rsearch.connector.RouteParameters;
import rsearch.connector.RouteResult;
import rsearch.lib.RPoint;

public class RouteTestP2P {
	public static void main(String[] args) throws IOException {
		RouteParameters param = new RouteParameters();
		
		// 강제적 옵션지정
		param.setRouteMode(RouteParameters.ROUTE_OPTIMUM_SPEED_TRAFFIC);
		// setMakeGuide(true) asks for guidance along with the route, while printResult prints only
		// distances.
		param.setMakeGuide(true);
		
		// Two start points for one goal. The multipoint type is set to MultipointToPoint just before
		// the request, matching the N:1 label printed there.
		param.addStart(127.616196, 37.2421341);
		param.addStart(127.616195, 37.2421345);
		param.setGoal(127.608286, 37.237749);

		// 결과받기
		RouteClient client = new RouteClient();
		client.setDebug(true);
		client.setServer("localhost", 5099);

		System.out.println("****************** N:1 ************");
		param.setMultipointType(RouteParameters.MultipointToPoint);
		printResult(client.routeCalc(param));
	}

	public static void printResult(RouteResult result) {
		RPoint point;

		// A null result means the search failed, and nothing else is printed.
		if (result == null) {
			System.out.println("탐색실패");
			return;
		}

		// 성공인 경우
		System.out.println(new StringBuffer("전체거리: ").append(result.totalDistance).toString());
		System.out.println(new StringBuffer("탐색구간수: ").append(result.sections.length).toString());
		// One line per entry of totalDistanceType, indexed from 0.
		for (int i = 0; i < result.totalDistanceType.length; i++) {
			System.out.println(new StringBuffer("종별거리[").append(i).append("] = ").append(result.totalDistanceType[i]).toString());
		}

		for (int secpos = 0; secpos < result.sections.length; secpos++) {
			// Sections are numbered from 1 in the output while secpos counts from 0.
			System.out.println(new StringBuffer("========= 구간 ").append(secpos + 1).append(" ===========").toString());
			System.out.println(new StringBuffer("구간거리: ").append(result.sections[secpos]._distance).toString());
			for (int i = 0; i < result.sections[secpos]._distanceType.length; i++) {
				System.out.println(new StringBuffer("종별거리[").append(i).append("] = ").append(result.sections[secpos]._distanceType[i]).toString());
			}
			for (int idxPt = 0; idxPt < result.sections[secpos]._points.length; idxPt++) {
				point = result.sections[secpos]._points[idxPt];
			}
		}
	}
}
