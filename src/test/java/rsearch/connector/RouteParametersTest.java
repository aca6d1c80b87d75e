/*
 * Checks how RouteParameters guards its inputs. An unaccepted mode is ignored, and the pass and
 * avoid lists are capped. Each avoid radius stays beside its point when CalcGuideRoute serialises
 * the request, and toString shortens long lists.
 */
package rsearch.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class RouteParametersTest {

	@Test
	public void unknownModeKeepsThePreviousOne() {
		RouteParameters param = new RouteParameters();
		param.setRouteMode(RouteParameters.ROUTE_OPTIMUM_SPEED_TRAFFIC);
		// Mode 3 is not accepted, so the earlier mode stays.
		param.setRouteMode(3);
		assertEquals(RouteParameters.ROUTE_OPTIMUM_SPEED_TRAFFIC, param._routeMode);
	}

	@Test
	public void listsStopGrowingAt301() {
		RouteParameters param = new RouteParameters();
		for (int i = 0; i < 400; i++) {
			param.addPass(i, i);
			param.addAvoid(i, i, i);
		}
		// 400 adds leave 301 entries, and the radius list grows in step with the avoid list.
		assertEquals(301, param._lstPass.size());
		assertEquals(301, param._lstAvoid.size());
		assertEquals(301, param._lstAvoidRadius.size());
	}

	@Test
	public void avoidRadiusStaysBesideItsPointInTheRequest() {
		RouteParameters param = new RouteParameters();
		param.addAvoid(10, 20);
		param.addAvoid(30, 40, 150);

		byte[] packet = new CalcGuideRoute().makeRequestPacket(param);
		// After the 76-byte header come 36 bytes of mode, guide flag, start, goal and pass count,
		// then a 2-byte avoid count and 20 bytes per avoid: x, y and an int radius. The avoid
		// added without a radius is sent as 0.
		assertEquals(76 + 36 + 2 + 40, packet.length);
		ByteBuffer buf = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(36 + 2 + 40, buf.getInt(72));
		int avoid = 76 + 36;
		assertEquals(2, buf.getShort(avoid));
		assertEquals(0, buf.getInt(avoid + 2 + 16));
		assertEquals(30.0, buf.getDouble(avoid + 2 + 20), 0);
		assertEquals(150, buf.getInt(avoid + 2 + 20 + 16));

		param.clearAvoid();
		assertEquals(0, param._lstAvoidRadius.size());
	}

	@Test
	public void toStringShowsPointsAndAtMostTenOfEachList() {
		RouteParameters param = new RouteParameters();
		param.setStart(1.5, 2.5);
		for (int i = 0; i < 12; i++)
			param.addPass(i, 0);
		String text = param.toString();
		assertTrue(text, text.contains("_pointStart=(1.5,2.5)"));
		// Pass points 0 to 11 print only the first ten, ending at (9.0,0.0).
		assertTrue(text, text.contains("(9.0,0.0)]"));
		assertTrue(text, !text.contains("(10.0,0.0)"));
	}
}
