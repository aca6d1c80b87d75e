/*
 * Runs the command-line programs in rsearch.connector.test as plain method calls and checks what
 * they print, captured by output through a swapped System.out. CSV input goes through temp files
 * made by csv. One RouteServer on a free port serves the programs that take host and port as
 * arguments, while the fixed-port tests start and close their own.
 */
package rsearch.connector.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import routeserver.RouteServer;

/**
 * rsearch.connector.test 의 프로그램들 : 경로 서버 대체물을 같은 프로세스에서 빈 포트에 띄운다.
 * localhost:5099 를 쓰는 RouteTestP2P 와 RouteTestStress1 은 그 테스트 동안만 5099 에 서버를 띄운다.
 */
public class ProgramsTest {
	static int _port;

	@BeforeClass
	public static void startServer() throws Exception {
		_port = start(new RouteServer(0)).getPort();
	}

	static RouteServer start(RouteServer server) {
		Thread t = new Thread(server);
		t.setDaemon(true);
		t.start();
		return server;
	}

	/**
	 * The file is written as UTF-8 and deleted when the JVM exits.
	 */
	static String csv(String text) throws Exception {
		File f = File.createTempFile("route", ".csv");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f.getPath();
	}

	interface Program {
		void run() throws Exception;
	}

	static String output(Program program) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			program.run();
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void csv1LoadersSkipTheHeaderAndConvertWGS84() throws Exception {
		// The header row and the blank line are both skipped, leaving one point. loadCSV_WGS84
		// turns lon and lat into KATECH metres, while loadCSV keeps the raw longitude in x.
		String file = csv("type,date,key,lon,lat\n\nS,20261217,k1,126.9780,37.5665\n");
		Vector pts = RouteTestCSV1.loadCSV_WGS84(file);
		assertEquals(1, pts.size());
		RouteTestCSV1.PointItem p = (RouteTestCSV1.PointItem) pts.elementAt(0);
		assertEquals('S', p.type);
		assertEquals("k1", p.key);
		// KATECH 서울시청 부근
		assertEquals(309910, p.x, 20);
		assertEquals(552073, p.y, 20);
		assertEquals(126.978, ((RouteTestCSV1.PointItem) RouteTestCSV1.loadCSV(file).elementAt(0)).x, 0);

		// A non-numeric longitude makes the loader return null rather than skip the row.
		assertNull(RouteTestCSV1.loadCSV_WGS84(csv("type,date,key,lon,lat\nS,20261217,k1,east,37.5\n")));
	}

	@Test
	public void csv1PrintsOneRouteAGroup() throws Exception {
		// Rows run S, M, E then S, E, so two routes print and splitting on the total-distance
		// label gives three pieces. The M row shows up as a pass point.
		final String file = csv("type,date,key,lon,lat\n" + "S,20261217,k1,126.9780,37.5665\n" + "M,20261217,k2,127.0276,37.4979\n"
				+ "E,20261217,k3,127.1000,37.4000\n" + "S,20261217,k4,129.0756,35.1796\n" + "E,20261217,k5,129.0403,35.1150\n");
		String out = output(new Program() {
			public void run() throws Exception {
				RouteTestCSV1.main(new String[] { "localhost", "" + _port, file });
			}
		});
		assertEquals(out, 3, out.split("전체거리: ").length);
		assertTrue(out, out.contains("경유지: {M,20261217,k2,"));
		assertTrue(out, !out.contains("탐색실패"));
	}

	@Test
	public void csv2PrintsEachRowsDistance() throws Exception {
		final String file = csv("sx,sy,ex,ey\n0,0,3000,4000\n278614.5,554405.5,278630.5,554185.5\n");
		String out = output(new Program() {
			public void run() throws Exception {
				RouteTestCSV2.main(new String[] { "localhost", "" + _port, file });
			}
		});
		// The server answers with straight lines: the first row is 5000, and the second is
		// sqrt(16² + 220²) = sqrt(48656) ≈ 220.58.
		assertTrue(out, out.contains("{0.0,0.0,3000.0,4000.0}=5000.0"));
		assertTrue(out, out.contains("{278614.5,554405.5,278630.5,554185.5}=220.58"));
	}

	@Test
	public void p2pPrintsTotalsAndEachSection() throws Exception {
		RouteServer server = start(new RouteServer(5099));
		String out;
		try {
			out = output(new Program() {
				public void run() throws Exception {
					RouteTestP2P.main(new String[0]);
				}
			});
		} finally {
			// Closing in finally frees port 5099 for the next test that binds it.
			server.close();
		}
		assertTrue(out, out.contains("전체거리: 0.0180"));
		assertTrue(out, out.contains("탐색구간수: 2"));
		assertTrue(out, out.contains("========= 구간 2 ==========="));
	}

	@Test
	public void stress1ThreadSendsItsRequestsAndGoesOnAfterFailedSearches() throws Exception {
		Program thread = new Program() {
			public void run() throws Exception {
				new RouteTestStress1().run();
			}
		};
		RouteServer routeServer = start(new RouteServer(5099));
		String out;
		try {
			out = output(thread);
		} finally {
			routeServer.close();
		}
		// Splitting on the one-section label and subtracting one counts its matches: one for each
		// of the 1000 requests.
		assertEquals(1000, out.split("탐색구간수: 1").length - 1);
		assertTrue(out, out.contains("[1000] 전체거리: 325083.1"));

		// 5099 에서 요청을 끝까지 읽고 답 없이 닫는 가짜 서버 : 탐색은 모두 null 이 된다
		final ServerSocket server = new ServerSocket(5099);
		// The loop serves every connection the same way until close makes accept throw, which ends
		// the thread.
		Thread t = new Thread() {
			public void run() {
				try {
					while (true) {
						Socket s = server.accept();
						DataInputStream in = new DataInputStream(s.getInputStream());
						byte[] hdr = new byte[76];
						in.readFully(hdr);
						in.readFully(new byte[ByteBuffer.wrap(hdr).order(ByteOrder.LITTLE_ENDIAN).getInt(72)]);
						s.close();
					}
				} catch (IOException e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
		try {
			// The same program object runs again against this server, and each of its 1000
			// searches must print a failure.
			out = output(thread);
		} finally {
			server.close();
		}
		assertEquals(1000, out.split("탐색실패").length - 1);
		assertTrue(out, out.contains("[1000] 탐색실패"));
	}
}
