/*
 * Checks straight-line and right-angle routing through RouteClient by building RouteParameters and
 * reading legs and totals back from RouteResult. The same parameter object is reused across modes,
 * so setRouteMode and clearGoal change only what the next calc sees.
 */
package rsearch.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * 모드 0 (직선 거리), 모드 4 (직각 거리) : 서버 없이 계산
 */
public class LocalDistanceTest {

	/**
	 * No server address is set on this client, so every result here comes from the locally
	 * computed modes.
	 */
	static RouteResult calc(RouteParameters param) throws Exception {
		return new RouteClient().routeCalc(param);
	}

	@Test
	public void pointToPointWithPassPointGivesOneSectionALeg() throws Exception {
		RouteParameters param = new RouteParameters();
		param.setStart(0, 0);
		param.addPass(3, 4);
		param.setGoal(3, 0);

		// With the default mode the legs are straight lines: (0,0)→(3,4) is 5 and (3,4)→(3,0) is
		// 4, giving 9. The pass point object ends one leg and starts the next.
		RouteResult ret = calc(param);
		assertEquals(2, ret.sections.length);
		assertEquals(5.0, ret.sections[0]._distance, 1e-9);
		assertEquals(4.0, ret.sections[1]._distance, 1e-9);
		assertEquals(9.0, ret.totalDistance, 1e-9);
		assertSame(ret.sections[0]._pointGoal, ret.sections[1]._pointStart);
		assertEquals(2, ret.sections[1]._points.length);

		param.setRouteMode(RouteParameters.ROUTE_CALC_RIGHT_ANGLE_DISTANCE);
		// Right-angle distance sums |dx| and |dy|: 3+4 = 7 for the first leg and 0+4 = 4 for the
		// second, 11 in all.
		ret = calc(param);
		assertEquals(2, ret.sections.length);
		assertEquals(7.0, ret.sections[0]._distance, 1e-9);
		assertEquals(11.0, ret.totalDistance, 1e-9);
	}

	@Test
	public void oneToManyAndManyToOne() throws Exception {
		int[] modes = { RouteParameters.ROUTE_CALC_DISTANCE, RouteParameters.ROUTE_CALC_RIGHT_ANGLE_DISTANCE };
		// From the origin, goals (3,4) and (6,8) give 5+10 = 15 in straight lines and 7+14 = 21
		// right-angled. Swapping starts and goal keeps the same sums.
		double[] totals = { 15.0, 21.0 };
		for (int m = 0; m < modes.length; m++) {
			RouteParameters p2m = new RouteParameters();
			p2m.setRouteMode(modes[m]);
			p2m.setMultipointType(RouteParameters.PointToMultipoint);
			p2m.setStart(0, 0);
			p2m.addGoal(3, 4);
			p2m.addGoal(6, 8);
			RouteResult ret = calc(p2m);
			assertEquals(2, ret.sections.length);
			assertEquals(6.0, ret.sections[1]._pointGoal.x, 0);
			assertEquals(totals[m], ret.totalDistance, 1e-9);

			RouteParameters m2p = new RouteParameters();
			m2p.setRouteMode(modes[m]);
			m2p.setMultipointType(RouteParameters.MultipointToPoint);
			m2p.addStart(3, 4);
			m2p.addStart(6, 8);
			m2p.setGoal(0, 0);
			ret = calc(m2p);
			assertEquals(2, ret.sections.length);
			assertEquals(6.0, ret.sections[1]._pointStart.x, 0);
			assertEquals(totals[m], ret.totalDistance, 1e-9);

			// 목적지가 없으면 구간 0개, 거리 0
			p2m.clearGoal();
			ret = calc(p2m);
			assertEquals(0, ret.sections.length);
			assertEquals(0.0, ret.totalDistance, 0);
		}
	}
}
