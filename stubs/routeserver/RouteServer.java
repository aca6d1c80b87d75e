/*
 * 대체물 (stand-in): 경로 계산 서버를 구할 수 없어 대신하는 간단한 서버.
 * A plain stand-in for the route server: it speaks the RSN1 protocol that CalcGuideRoute writes and
 * reads, on localhost, and computes each answer from the request, with straight lines for roads.
 * Start: mvn -q compile exec:java -Dexec.mainClass=routeserver.RouteServer [-Dexec.args=PORT]
 */
package routeserver;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rsearch.lib.RPoint;

public class RouteServer implements Runnable {
	/** 고정 속도 60km/h : 초당 미터 (fixed speed in metres a second) */
	static final double SPEED = 60000.0 / 3600.0;

	final ServerSocket _server;
	/** 도로 테이블 (roads.csv) : id, lane, speedLimit, roadCate, linkCate, x, y */
	final List<double[]> _roads = new ArrayList<double[]>();

	/**
	 * port 0 은 빈 포트를 고른다 (port 0 picks a free one).
	 */
	public RouteServer(int port) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(RouteServer.class.getResourceAsStream("roads.csv"), "UTF-8"));
		in.readLine(); // header
		for (String line; (line = in.readLine()) != null;) {
			String[] items = line.split(",");
			double[] road = new double[items.length];
			for (int i = 0; i < items.length; i++)
				road[i] = Double.parseDouble(items[i]);
			_roads.add(road);
		}
		in.close();
		_server = new ServerSocket(port, 200, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return _server.getLocalPort();
	}

	/** 포트를 닫으면 run() 이 끝난다 (closing the port ends run()) */
	public void close() throws IOException {
		_server.close();
	}

	public static void main(String[] args) throws IOException {
		RouteServer server = new RouteServer(args.length > 0 ? Integer.parseInt(args[0]) : 5099);
		System.out.println("route server stand-in listening on localhost:" + server.getPort());
		server.run();
	}

	/** 접속마다 쓰레드 하나 (one thread a connection) */
	public void run() {
		while (true) {
			final Socket sock;
			try {
				sock = _server.accept();
			} catch (IOException e) {
				return;
			}
			new Thread() {
				public void run() {
					serve(sock);
				}
			}.start();
		}
	}

	/**
	 * 클라이언트가 닫을 때까지 요청에 답한다. 알 수 없는 요청 종류나 짧은 본문은 접속을 닫는다.
	 * (An unknown request type or a body too short for its counts closes the connection.)
	 */
	void serve(Socket sock) {
		try {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			byte[] hdr = new byte[76];
			while (true) {
				try {
					in.readFully(hdr);
				} catch (EOFException e) {
					break;
				}
				ByteBuffer hdrBuf = ByteBuffer.wrap(hdr).order(ByteOrder.LITTLE_ENDIAN);
				int type = hdrBuf.getShort(6);
				byte[] body = new byte[hdrBuf.getInt(72)];
				in.readFully(body);
				ByteBuffer req = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
				ByteBuffer ans;
				if (type == 21) ans = route(req);
				else if (type == 31) ans = roadInfo(req);
				else break;

				ans.flip();
				hdrBuf.putInt(72, ans.limit());
				out.write(hdr);
				out.write(ans.array(), 0, ans.limit());
				out.flush();
			}
		} catch (IOException | RuntimeException e) {
			System.out.println("route server stand-in: " + e);
		} finally {
			try {
				sock.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 요청 21 : 구간마다 직선 경로. 회피 영역은 읽기만 하고 돌아가지 않는다.
	 */
	ByteBuffer route(ByteBuffer req) throws IOException {
		req.get(); // mode
		boolean guide = req.get() == 1;
		RPoint start = new RPoint(req.getDouble(), req.getDouble());
		RPoint goal = new RPoint(req.getDouble(), req.getDouble());
		List<RPoint> pts = new ArrayList<RPoint>();
		pts.add(start);
		for (int i = 0, cnt = req.getShort(); i < cnt; i++)
			pts.add(new RPoint(req.getDouble(), req.getDouble()));
		pts.add(goal);
		req.position(req.position() + 20 * req.getShort()); // avoid areas : x, y, radius

		ByteBuffer sections = ByteBuffer.allocate(4096 * pts.size()).order(ByteOrder.LITTLE_ENDIAN);
		double total = 0;
		int totalTime = 0;
		for (int i = 1; i < pts.size(); i++) {
			RPoint a = pts.get(i - 1), b = pts.get(i);
			double dist = a.distance(b);
			int time = (int) Math.round(dist / SPEED);
			total += dist;
			totalTime += time;
			sections.putDouble(dist);
			sections.putDouble(dist); // _distanceType[0]
			sections.position(sections.position() + 19 * 8);
			sections.putInt(time);
			sections.position(sections.position() + 6 * 4); // coins 0
			sections.putDouble(a.x).putDouble(a.y).putDouble(b.x).putDouble(b.y);
			sections.putInt(2);
			sections.putInt(guide ? 2 : 0);
			sections.putDouble(a.x).putDouble(a.y).putDouble(b.x).putDouble(b.y);
			if (guide) {
				putLine(sections, String.format("출발 (%.1f, %.1f)", a.x, a.y));
				putLine(sections, String.format("도착 (%.1f, %.1f) 구간거리 %.0fm", b.x, b.y, dist));
			}
		}
		sections.flip();

		ByteBuffer ans = ByteBuffer.allocate(200 + sections.limit()).order(ByteOrder.LITTLE_ENDIAN);
		ans.putDouble(total);
		ans.putDouble(total); // totalDistanceType[0]
		ans.position(ans.position() + 19 * 8);
		ans.putInt(totalTime);
		ans.position(ans.position() + 6 * 4); // coins 0
		ans.putShort((short) (pts.size() - 1));
		ans.put(sections);
		return ans;
	}

	static void putLine(ByteBuffer buf, String line) throws IOException {
		byte[] text = line.getBytes("euc-kr");
		buf.putShort((short) text.length);
		buf.put(text);
	}

	/**
	 * 요청 31 : 반경 안의 도로, 가까운 순서로 최대 maxcount 개
	 */
	ByteBuffer roadInfo(ByteBuffer req) {
		RPoint point = new RPoint(req.getDouble(), req.getDouble());
		int radius = req.getInt(), maxcount = req.getInt();
		List<double[]> found = new ArrayList<double[]>();
		for (double[] road : _roads) {
			double dist = point.distance(new RPoint(road[5], road[6]));
			if (dist <= radius) found.add(new double[] { road[0], road[1], road[2], road[3], road[4], dist });
		}
		Collections.sort(found, new Comparator<double[]>() {
			public int compare(double[] a, double[] b) {
				return Double.compare(a[5], b[5]);
			}
		});
		int cnt = Math.max(0, Math.min(maxcount, found.size()));
		ByteBuffer ans = ByteBuffer.allocate(4 + 14 * cnt).order(ByteOrder.LITTLE_ENDIAN);
		ans.putInt(cnt);
		for (int i = 0; i < cnt; i++) {
			double[] road = found.get(i);
			ans.putInt((int) road[0]);
			ans.putShort((short) road[1]);
			ans.putShort((short) road[2]);
			ans.put((byte) road[3]);
			ans.put((byte) road[4]);
			ans.putInt((int) Math.round(road[5]));
		}
		return ans;
	}
}
