/*
 * Reads rows of start and goal coordinates from a CSV file and asks a route server for a
 * ROUTE_MIN_DISTANCE route for each row, printing the row next to its distance. main sets the
 * static host and port first, loadCSV builds the row list, and routeCalc sends each row through a
 * new RouteClient.
 */
package rsearch.connector.test;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import rsearch.connector.RouteClient;
import rsearch.connector.RouteParameters;
import rsearch.connector.RouteResult;

/**
 * csv 좌표 형식의 파일을 가져와 거리를 반환한다.
 */
public class RouteTestCSV2 {

	/**
	 * Start (sx, sy) and goal (ex, ey) of one request, taken from the file with no coordinate
	 * conversion.
	 */
	static class PointItem {
		double	sx;
		double	sy;
		double	ex;
		double	ey;

		public String toString() {
			return new StringBuffer("{").append(sx).append(",").append(sy).append(",").append(ex).append(",").append(ey).append("}")
					.toString();
		}
	}

	static String	serverhost	= "";
	static int		serverport	= 0;

	public static Vector loadCSV(String filename) {
		Vector pts = new Vector();
		PointItem p;
		RandomAccessFile f = null;
		String line;
		String[] items;
		boolean first = true;

		try {
			f = new RandomAccessFile(filename, "r");
			do {
				line = f.readLine();
				// The first non-empty line is a header and is never parsed.
				if (line == null || line.length() == 0)
					continue;
				if (first == false) {
					// A row 1,2,3,4 gives start (1,2) and goal (3,4). Fewer than four fields or a
					// non-numeric value throws, and the whole load returns null.
					items = line.split(",");
					p = new PointItem();
					p.sx = Double.parseDouble(items[0]);
					p.sy = Double.parseDouble(items[1]);
					p.ex = Double.parseDouble(items[2]);
					p.ey = Double.parseDouble(items[3]);
					pts.add(p);
				}
				first = false;
			} while (line != null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (f != null)
				try {
					f.close();
				} catch (IOException e) {
				}
		}
		System.out.println(new StringBuffer("Item Count = ").append(pts.size()).toString());
		return pts;
	}

	/**
	 * 길찾기를 시도하고 결과를 보여준다.
	 * 
	 * @param param
	 * @return
	 * @throws IOException
	 */
	static double routeCalc(RouteParameters param) throws IOException {
		// 결과받기
		RouteClient client = new RouteClient();
		client.setServer(serverhost, serverport);
		RouteResult result = client.routeCalc(param);

		if (result == null) {
			// 실패인 경우
			System.out.println("탐색실패");
			// main prints this -1 beside the row to show the search failed.
			return -1;
		}
		// 성공인 경우
		System.out.println(new StringBuffer("전체거리: ").append(result.totalDistance).toString());
		return result.totalDistance;
	}

	/** 시작점 */
	public static void main(String[] args) throws IOException {
		if (3 != args.length) {
			System.out.println("사용법: [exec] IP PORT [test.csv]");
			return;
		}

		// 사용시
		serverhost = args[0];
		serverport = Integer.parseInt(args[1]);
		Vector pts = loadCSV(args[2]);
		// 읽기 실패 (the loader has printed why)
		if (pts == null)
			return;
		System.out.println("===============================================");

		// 좌표로 찾기
		System.out.println(System.currentTimeMillis());
		// One request per row, sent one after another; the timestamps around the loop give the
		// total time in milliseconds.
		for (int i = 0; i < pts.size(); i++) {
			RouteParameters param = new RouteParameters();

			// 강제적 옵션지정
			param.setRouteMode(RouteParameters.ROUTE_MIN_DISTANCE);

			// 출발지와 목적지 직접지정
			PointItem item = (PointItem) pts.elementAt(i);
			param.setStart(item.sx, item.sy);
			param.setGoal(item.ex, item.ey);

			// 실행하기
			double dist = routeCalc(param);
			System.out.println(new StringBuffer().append(item).append("=").append(dist).toString());
		}
		System.out.println(System.currentTimeMillis());

		System.out.println("===============================================");
	}
}
