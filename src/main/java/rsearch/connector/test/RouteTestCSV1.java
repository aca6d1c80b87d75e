/*
 * Reads start, pass and goal points from a CSV file, converts them from WGS84 to KATECH, and asks
 * a route server for the distance of each start-to-goal group. main stores the host and port in
 * the static fields first, because routeCalc reads them on every call. loadCSV_WGS84 builds the
 * point list, and main turns each S…E run of rows into one request.
 */
package rsearch.connector.test;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import petabyte.Transform.Coord;
import petabyte.Transform.TransCore;

import rsearch.connector.RouteClient;
import rsearch.connector.RouteParameters;
import rsearch.connector.RouteResult;

/**
 * csv 좌표 형식의 파일을 가져와 거리를 반환한다.
 */
public class RouteTestCSV1 {

	/**
	 * One CSV row; date and key are only used when the item is printed.
	 */
	static class PointItem {
		char	type;
		String	date;
		String	key;
		double	x;
		double	y;

		public String toString() {
			return new StringBuffer("{").append(type).append(",").append(date).append(",").append(key).append(",").append(x).append(",").append(y)
					.append("}").toString();
		}
	}

	/**
	 * Empty and 0 until main fills them from the command line.
	 */
	static String	serverhost	= "";
	static int		serverport	= 0;

	/**
	 * 파일을 읽고 Vector로 반환한다.
	 * 
	 * @param filename
	 * @return
	 */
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
				// Blank lines are skipped before first is cleared, so the first non-empty line is
				// always the header that goes unparsed.
				if (line == null || line.length() == 0)
					continue;
				if (first == false) {
					// Columns are type, date, key, x, y. A short row, an empty type field or a
					// non-numeric coordinate throws, and the catch then returns null instead of
					// the rows read so far.
					items = line.split(",");
					p = new PointItem();
					p.type = items[0].charAt(0);
					p.date = items[1];
					p.key = items[2];
					p.x = Double.parseDouble(items[3]);
					p.y = Double.parseDouble(items[4]);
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
	 * 파일을 읽어서 WGS84로부터 KATECH 좌표계로 변환한다. 파일을 읽고 Vector로 반환한다.
	 * 
	 * @param filename
	 * @return
	 */
	public static Vector loadCSV_WGS84(String filename) {
		TransCore trans = new TransCore();
		Coord coord = new Coord();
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
				if (line == null || line.length() == 0)
					continue;

				if (first == false) {
					items = line.split(",");
					p = new PointItem();
					p.type = items[0].charAt(0);
					p.date = items[1];
					p.key = items[2];
					p.x = Double.parseDouble(items[3]);
					p.y = Double.parseDouble(items[4]);
					// coord is reused for every row, so its values are copied into the item before
					// the next row overwrites them.
					TransCore.WGS84_to_KATECH(p.x, p.y, coord);
					p.x = coord.xlon;
					p.y = coord.ylat;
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
			// main ignores this return value; only the printed message shows the outcome.
			return -1;
		}
		// 성공인 경우
		System.out.println(new StringBuffer("전체거리: ").append(result.totalDistance).toString());
		return result.totalDistance;
	}

	/** 시작점 */
	public static void main(String[] args) throws IOException {
		// Arguments are host, port and CSV path; a non-numeric port throws out of main.
		if (3 != args.length) {
			System.out.println("사용법: [exec] IP PORT [test.csv]");
			return;
		}

		// 사용시
		serverhost = args[0];
		serverport = Integer.parseInt(args[1]);
		Vector pts = loadCSV_WGS84(args[2]);
		// 읽기 실패 (the loader has printed why)
		if (pts == null)
			return;

		System.out.println("===============================================");
		PointItem item;

		// 출발지/경유지를 모으고 목적지가 나오면 경로계산
		System.out.println(System.currentTimeMillis());
		// Each outer pass builds one request. The inner loop consumes S and M rows and stops on E
		// without advancing i, so the for loop's i++ steps past the goal. Rows S,M,E,S,E give two
		// requests, the first with one pass point.
		for (int i = 0; i < pts.size(); i++) {
			System.out.println("===============================================");
			RouteParameters param = new RouteParameters();

			// 강제적 옵션지정
			param.setRouteMode(RouteParameters.ROUTE_OPTIMUM_SPEED);

			// 기본적인 출발지와 목적지
			while (i < pts.size()) {
				item = (PointItem) pts.elementAt(i);
				switch (item.type) {
				case 'S':
					System.out.println(new StringBuffer("출발지: ").append(item).toString());
					param.setStart(item.x, item.y);
					i++;
					break;
				case 'E':
					System.out.println(new StringBuffer("목적지: ").append(item).toString());
					param.setGoal(item.x, item.y);
					break;
				case 'M':
					System.out.println(new StringBuffer("경유지: ").append(item).toString());
					param.addPass(item.x, item.y);
					i++;
					break;
				// Any other type letter ends the whole program, including routes not yet sent.
				default:
					System.out.println("unknown type");
					System.exit(0);
					return;
				}
				if (item.type == 'E') {
					break;
				}
			}
			routeCalc(param);
			System.out.println("===============================================");
		}
		// The two millisecond timestamps bracket all requests, so their difference is the total
		// run time.
		System.out.println(System.currentTimeMillis());
		System.out.println("===============================================");
	}
}
