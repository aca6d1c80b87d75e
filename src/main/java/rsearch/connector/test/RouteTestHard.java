/*
 * Sends the same fixed route request to a server on localhost port 5099 in an endless loop,
 * printing a running request count before each one. Each iteration builds a new RouteClient with
 * debug output on, and an IOException from any request ends main.
 */
package rsearch.connector.test;

import java.io.IOException;

import rsearch.connector.RouteClient;
import rsearch.connector.RouteParameters;
import rsearch.connector.RouteResult;

public class RouteTestHard {
	public static void main(String[] args) throws IOException {
		long cnt = 0;
		
		// No exit condition: the loop runs until the process is stopped or a request throws.
		while(true) {
			cnt++;
			System.out.println("Request = "+cnt);
			// test
			routeTest();
		}
	}

	/**
	 * 경로계산해서 거리 구하기.
	 * @throws IOException
	 */
	static void routeTest() throws IOException {

		RouteParameters param = new RouteParameters();
		param.setRouteMode(RouteParameters.ROUTE_OPTIMUM_SPEED_TRAFFIC);
		param.setStart(278614.2936326844, 554405.6302278028);
		param.setGoal(278630.0580216012, 554185.2269543168);
		
		RouteClient client = new RouteClient();
		client.setDebug(true);
		client.setServer("localhost", 5099);
		RouteResult result = client.routeCalc(param);

		if (result == null) {
			// 실패인 경우
			System.out.println("탐색실패");
			return;
		}

		// 성공인 경우
		System.out.println(new StringBuffer("전체거리: ").append(result.totalDistance).toString());
		System.out.println(new StringBuffer("탐색구간수: ").append(result.sections.length).toString());
	}
}
