/*
 * Runs RouteClient against a RouteServer started once on a free loopback port. It checks legs,
 * totals, guide text, road lookup and debug output against that server's straight-line, 60 km/h
 * answers. Other tests use one-shot sockets that send hand-built replies, checking that malformed
 * answers give null and an unreachable port throws IOException.
 */
package rsearch.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.BeforeClass;
import org.junit.Test;

import routeserver.RouteServer;

/**
 * 모드 1, 2, 5 와 도로 정보 : 경로 서버 대체물(stubs/routeserver)을 같은 프로세스에서 띄워 요청한다.
 */
public class ServerRouteTest {
	static int _port;

	@BeforeClass
	public static void startServer() throws IOException {
		_port = startInBackground(new RouteServer(0));
	}

	/**
	 * The daemon flag lets the JVM exit while accept still blocks. The port comes from the already
	 * bound socket, so clients can connect before the thread reaches accept.
	 */
	static int startInBackground(RouteServer server) {
		Thread t = new Thread(server);
		t.setDaemon(true);
		t.start();
		return server.getPort();
	}

	static RouteClient client(int port) {
		RouteClient client = new RouteClient();
		client.setServer("localhost", port);
		return client;
	}

	@Test
	public void pointToPointWithPassAvoidAndGuide() throws Exception {
		RouteParameters param = new RouteParameters();
		param.setRouteMode(RouteParameters.ROUTE_OPTIMUM_SPEED_TRAFFIC);
		param.setMakeGuide(true);
		param.setStart(0, 0);
		param.addPass(3000, 4000);
		param.setGoal(3000, 0);
		param.addAvoid(1000, 1000, 50);

		// Legs of 5000 m and 4000 m take 300 s and 240 s at 60000/3600 m/s, so the route is 9000 m
		// and 540 s. The server reads the avoid area but draws straight lines regardless.
		RouteResult ret = client(_port).routeCalc(param);
		assertEquals(2, ret.sections.length);
		assertEquals(9000.0, ret.totalDistance, 1e-6);
		assertEquals(9000.0, ret.totalDistanceType[0], 1e-6);
		assertEquals(540, ret.totalTraveTime);
		RouteResultSection sec = ret.sections[0];
		assertEquals(5000.0, sec._distance, 1e-6);
		assertEquals(300, sec._travelTime);
		assertEquals(3000.0, sec._pointGoal.x, 0);
		assertEquals(2, sec._points.length);
		assertEquals(4000.0, sec._points[1].y, 0);
		assertEquals(2, sec._guide.length);
		assertEquals("출발 (0.0, 0.0)", sec._guide[0]);
		assertEquals("도착 (3000.0, 4000.0) 구간거리 5000m", sec._guide[1]);

		param.setMakeGuide(false);
		assertEquals(0, client(_port).routeCalc(param).sections[1]._guide.length);
	}

	@Test
	public void oneToManyAndManyToOneSumTheLegs() throws Exception {
		RouteParameters p2m = new RouteParameters();
		p2m.setRouteMode(RouteParameters.ROUTE_MIN_DISTANCE);
		p2m.setMultipointType(RouteParameters.PointToMultipoint);
		p2m.setStart(0, 0);
		p2m.addGoal(3000, 4000);
		p2m.addGoal(6000, 8000);
		// 5000 m plus 10000 m gives 15000 m and 900 s. The server leaves the coin fields zero.
		RouteResult ret = client(_port).routeCalc(p2m);
		assertEquals(2, ret.sections.length);
		assertEquals(6000.0, ret.sections[1]._pointGoal.x, 0);
		assertEquals(15000.0, ret.totalDistance, 1e-6);
		assertEquals(15000.0, ret.totalDistanceType[0], 1e-6);
		assertEquals(900, ret.totalTraveTime);
		assertEquals(0, ret.totalCoin[0]);

		RouteParameters m2p = new RouteParameters();
		m2p.setRouteMode(RouteParameters.ROUTE_OPTIMUM_SPEED);
		m2p.setMultipointType(RouteParameters.MultipointToPoint);
		m2p.addStart(3000, 4000);
		m2p.addStart(0, 4000);
		m2p.setGoal(0, 0);
		ret = client(_port).routeCalc(m2p);
		assertEquals(2, ret.sections.length);
		assertEquals(4000.0, ret.sections[1]._pointStart.y, 0);
		assertEquals(9000.0, ret.totalDistance, 1e-6);
		assertEquals(540, ret.totalTraveTime);
	}

	@Test
	public void roadInfoHonoursRadiusAndMaxcount() throws Exception {
		// roads.csv : 1001 (278620,554400), 1002 (278650,554300), 1003 (278630,554190)
		RoadInfo[] roads = client(_port).queryRoadInfo(278614, 554405, 150, 10);
		// From (278614,554405), road 1001 is sqrt(61) ≈ 7.8 m away and is reported as 8. Road 1002
		// is 111 m away, and road 1003, at about 215.6 m, falls outside the 150 m radius. Roads
		// come back nearest first.
		assertEquals(2, roads.length);
		assertEquals(1001, roads[0].id);
		assertEquals(4, roads[0].lane);
		assertEquals(60, roads[0].speedLimit);
		assertEquals(8, roads[0].distance);
		assertEquals(1002, roads[1].id);

		// maxcount 1 keeps only the nearest road even though the wider radius covers all three.
		roads = client(_port).queryRoadInfo(278614, 554405, 1000, 1);
		assertEquals(1, roads.length);
		assertEquals(1001, roads[0].id);
	}

	@Test
	public void debugLogShowsTheExchange() throws Exception {
		RouteParameters param = new RouteParameters();
		param.setRouteMode(RouteParameters.ROUTE_MIN_DISTANCE);
		param.setGoal(300, 400);
		RouteClient client = client(_port);

		String quiet = captureOut(client, param);
		assertEquals("", quiet);

		client.setDebug(true);
		String log = captureOut(client, param);
		assertTrue(log, log.contains("QueryRegionObject2> connect : [localhost," + _port + "]"));
		// 114 is the 76-byte header plus a 38-byte body for a request with no pass or avoid
		// points.
		assertTrue(log, log.contains("QueryRegionObject2> requestPacket size = 114"));
		assertTrue(log, log.contains("QueryRegionObject2> body size = "));
	}

	static String captureOut(RouteClient client, RouteParameters param) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			client.routeCalc(param);
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}

	/**
	 * 요청 하나를 읽고 reply 를 보낸 뒤 닫는 가짜 서버
	 */
	static int replyOnce(final byte[] reply) throws IOException {
		// Port 0 binds a free port at once, so the returned port takes connections before the
		// thread runs. The whole request, header then the body size read at offset 72, is consumed
		// before the reply is written.
		final ServerSocket server = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					DataInputStream in = new DataInputStream(s.getInputStream());
					byte[] hdr = new byte[76];
					in.readFully(hdr);
					in.readFully(new byte[ByteBuffer.wrap(hdr).order(ByteOrder.LITTLE_ENDIAN).getInt(72)]);
					s.getOutputStream().write(reply);
					s.close();
					server.close();
				} catch (IOException e) {
				}
			}
		}.start();
		return server.getLocalPort();
	}

	/** 헤더와 구간 하나 : 경로점 개수 ptcnt (one section with the given point count) */
	static byte[] reply(int bodySize, int seccnt, int ptcnt) {
		// Offsets follow the server's layout: 196 bytes of totals, then a short section count.
		// Each section holds 228 bytes of distances, time, coins and end points, then the point
		// count and guide line count. A section with no points or lines is therefore 236 bytes,
		// and every unset field reads 0.
		ByteBuffer buf = ByteBuffer.allocate(76 + 198 + 236).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(72, bodySize);
		buf.putShort(76 + 196, (short) seccnt);
		buf.putInt(76 + 198 + 228, ptcnt);
		return buf.array();
	}

	@Test
	public void badRepliesGiveNullAndNoServerGivesIOException() throws Exception {
		RouteParameters p2p = new RouteParameters();
		p2p.setRouteMode(RouteParameters.ROUTE_MIN_DISTANCE);
		// Body size 434 matches the bytes sent, with one empty section, so this reply parses.
		assertEquals(1, client(replyOnce(reply(198 + 236, 1, 0))).routeCalc(p2p).sections.length);

		// 답 없이 닫음, 본문이 짧음, 경로점 개수가 본문보다 큼
		assertNull(client(replyOnce(new byte[0])).routeCalc(p2p));
		// The header claims 600 body bytes but only 434 follow.
		assertNull(client(replyOnce(reply(600, 1, 0))).routeCalc(p2p));
		// 1000 points of 16 bytes each do not fit in a 236-byte section.
		assertNull(client(replyOnce(reply(198 + 236, 1, 1000))).routeCalc(p2p));

		// 1-to-M 의 구간 개수는 1 이어야 한다
		RouteParameters p2m = new RouteParameters();
		p2m.setRouteMode(RouteParameters.ROUTE_MIN_DISTANCE);
		p2m.setMultipointType(RouteParameters.PointToMultipoint);
		p2m.addGoal(1, 1);
		assertNull(client(replyOnce(reply(198 + 236, 0, 0))).routeCalc(p2m));

		// 도로 개수가 본문보다 큼
		ByteBuffer roads = ByteBuffer.allocate(76 + 4).order(ByteOrder.LITTLE_ENDIAN);
		// A body of 4 bytes holds only the count, yet it claims 5 roads of 14 bytes each.
		roads.putInt(72, 4).putInt(76, 5);
		assertNull(client(replyOnce(roads.array())).queryRoadInfo(0, 0, 10, 10));

		// Binding and then closing a socket leaves a port with no listener, so connect fails and
		// routeCalc throws instead of returning null.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		try {
			client(port).routeCalc(p2p);
			fail("IOException expected");
		} catch (IOException e) {
		}
	}
}
