package rsearch.connector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rsearch.lib.RPoint;

/**
 * <pre>
 * <h1>통신 패킷 구조 (little endian)</h1>
 * <h2>1. 공통 헤더 76byte</h2>
 * <ul>
 * <li>1~4	: 문자열 "RSN1"이라는 상수 문자열
 * <li>5~6	: 패킷 버전
 * <li>7~8	: 패킷 종류 ID
 * <li>9~72	: 임의 식별자 문자열
 * <li>73~76: body data 크기
 * </ul>
 * 
 * <h2>2. body	:	패킷종류ID - 데이터구조</h2>
 * <h3>1001	: 요청패킷</h3>
 * <ul>
 * <li>1~2		: route mode
 * <li>3~18	: 출발지 x,y
 * <li>19~34	: 도착지 x,y
 * <li>35~36	: 경유지 count
 * <li>이하 경유지 x,y			x,y개수=경유지개수 
 * </ul>
 * <h3>응답패킷	RouteResult로</h3>
 * <ul>
 * <li>1~8		: totalDistance
 * <li>9~168    : totalDistanceType[20]
 * <li>169~172	: totalTraveTime
 * <li>173~174	: section 개수	
 * <li>175~...	: seciton 의 구조 저장
 * </ul>
 * <h4>section 구조</h4>
 * <ul>
 * <li>1~8   : _distance
 * <li>9~168 : _distanceType[20]
 * <li>169~172  : _travelTime
 * <li>173~204  : _pointStart, _pointGoal
 * <pre>  
 * 		173~180  : _pointStart.x
 *     	181~188  : _pointStart.y
 * 		189~196  : _pointGoal.x
 *     	197~204  : _pointGoal.y
 * </pre>
 * 
 * <li>205~208   : 경로점 개수
 * <li>209~      : 경로점 x,y
 * </ul>
 * 
 * </pre>
 */
class CalcRoute implements CalcBase {
	/** 디버깅 플래그 */
	boolean _isDebug = true;

	/**
	 * Written as a 2-byte short into bytes 5–6 of every request header.
	 */
	public final static int PACKET_VERSION = 2;

	/** 경로 계산 서버 주소 */
	String _serverIP = "route-server.example";
	/** 경로 계산 서버 포트 */
	int _serverPort = 5099;
	/** 통신 타임아웃 */
	int _timeout = 0;

	public void setDebug(boolean isset) {
		_isDebug = isset;
	}

	public void setServer(String serverAddr, int serverPort) {
		_serverIP = serverAddr;
		_serverPort = serverPort;
	}

	/**
	 * In milliseconds. Used for both the connect and every read, and 0 means wait indefinitely.
	 */
	public void setTimeout(int millis) {
		_timeout = millis;
	}

	public int getTimeout() {
		return _timeout;
	}

	void dbg(String msg) {
		if (_isDebug)
			System.out.println("QueryRegionObject2> " + msg);
	}

	void dbgExcept(Exception e) {
		if (_isDebug) {
			System.out.println("QueryRegionObject2> " + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/** 메인 진입 함수 */
	public RouteResult routeCalc(RouteParameters params) throws IOException {

		switch (params._multipointType) {
		// Any unrecognised multipoint type is handled as point-to-point.
		case RouteParameters.PointToPoint:	// 1-to-1 (default)
		default:
			return _routeCalcP2P(params);
		case RouteParameters.PointToMultipoint:	// 1-to-M
			return _routeCalcP2M(params);
		case RouteParameters.MultipointToPoint:	// M-to-1
			return _routeCalcM2P(params);
		}

	}

	/** 경로 계산(일반적인 P2P) */
	public RouteResult _routeCalcP2P(RouteParameters params) throws IOException {

		// One request and one response over one connection, with via points in the same packet. A
		// short or malformed response gives null, and the socket is closed in every case.
		dbg("routeCalc {" + params + "}");

		//	Request 호출	
		// 	Requst 패킷 구성
		byte[] request = makeRequestPacket(params);
		dbg("requestPacket size = " + request.length);

		// 	Socket 연결
		Socket sock = getConnection();
		if (sock == null)
			return null;

		RouteResult ret = null;

		BufferedInputStream recvStream = null;
		BufferedOutputStream sendStream = null;

		try {
			recvStream = new BufferedInputStream(sock.getInputStream());
			sendStream = new BufferedOutputStream(sock.getOutputStream());

			//	결과 패킷 수신 
			if (sendRequestPacket(sendStream, request))
				ret = recvResponsePacket(recvStream);
		} finally {
			// Close errors are swallowed so they cannot replace the result or an exception thrown
			// in the try block.
			if (recvStream != null)
				try {
					recvStream.close();
				} catch (Exception e) {
				}

			if (sendStream != null)
				try {
					sendStream.close();
				} catch (Exception e) {
				}

			try {
				sock.close();
			} catch (Exception e) {
			}
		}

		return ret;
	}

	/** 서버 접속 */
	Socket getConnection() throws IOException {
		// Opens a new socket on every call, and connect failures propagate as IOException.
		dbg("connect : [" + _serverIP + "," + _serverPort + "] Timeout[" + _timeout + "]");
		SocketAddress saddr = new InetSocketAddress(_serverIP, _serverPort);
		Socket ret = new Socket();

		// 타임아웃 설정
		ret.connect(saddr, _timeout);
		// A read that exceeds this time throws SocketTimeoutException out to the caller.
		ret.setSoTimeout(_timeout);

		return ret;
	}

	/** request 패킷 생성 */
	byte[] makeRequestPacket(RouteParameters params) {
		// Body is 2 (mode) + 16 (start) + 16 (goal) + 2 (count) = 36 bytes, plus 16 per via point;
		// for example, 3 via points give 84.
		int bodySize = 36 + 16 * params._lstPass.size();

		// The extra 2048 covers the 76-byte header, and only the bytes actually written are copied
		// out after flip.
		ByteBuffer requestBuf = ByteBuffer.allocate(2048 + bodySize);
		// The server reads little endian, while ByteBuffer defaults to big endian.
		requestBuf.order(ByteOrder.LITTLE_ENDIAN);

		// 헤더
		requestBuf.put("RSN1".getBytes());
		requestBuf.putShort((short) PACKET_VERSION);
		requestBuf.putShort((short) 1001);
		// Zero-filled 64-byte identifier field, bytes 9–72.
		requestBuf.put(new byte[64]);
		requestBuf.putInt(bodySize);

		// body
		requestBuf.putShort((short) params._routeMode);
		requestBuf.putDouble(params._pointStart.x);
		requestBuf.putDouble(params._pointStart.y);
		requestBuf.putDouble(params._pointGoal.x);
		requestBuf.putDouble(params._pointGoal.y);

		// 경유지
		requestBuf.putShort((short) params._lstPass.size());
		for (int i = 0, cnt = params._lstPass.size(); i < cnt; i++) {
			RPoint pt = (RPoint) params._lstPass.elementAt(i);
			requestBuf.putDouble(pt.x);
			requestBuf.putDouble(pt.y);
		}

		// After flip the limit equals the written length, so the packet is 76 + bodySize bytes
		// (112 with no via points).
		requestBuf.flip();

		byte[] ret = new byte[requestBuf.limit()];
		requestBuf.get(ret);
		return ret;
	}

	/** request 패킷 생성 (1개 구간해석) - 1-to-M, M-to-1용 */
	byte[] makeRequestPacketSection(int routeMode, RPoint pointStart, RPoint pointGoal) {
		// Fixed 36-byte body, because this packet carries no via points and its count field is 0.
		int bodySize = 36;

		ByteBuffer requestBuf = ByteBuffer.allocate(2048 + bodySize);
		requestBuf.order(ByteOrder.LITTLE_ENDIAN);

		// 헤더
		requestBuf.put("RSN1".getBytes());
		requestBuf.putShort((short) PACKET_VERSION);
		requestBuf.putShort((short) 1001);
		requestBuf.put(new byte[64]);
		requestBuf.putInt(bodySize);

		// body		
		requestBuf.putShort((short) routeMode);
		requestBuf.putDouble(pointStart.x);
		requestBuf.putDouble(pointStart.y);
		requestBuf.putDouble(pointGoal.x);
		requestBuf.putDouble(pointGoal.y);

		// 경유지 
		requestBuf.putShort((short) 0);

		requestBuf.flip();

		byte[] ret = new byte[requestBuf.limit()];
		requestBuf.get(ret);
		return ret;
	}

	/** RequestPacket 송신 */
	boolean sendRequestPacket(BufferedOutputStream sendStream, byte[] request) throws IOException {
		sendStream.write(request, 0, request.length);
		sendStream.flush();
		// Always returns true, and write failures surface as IOException.
		return true;
	}

	/**
	 * 지정한 크기를 다 채울 때까지 반복해서 읽음. 스트림이 끝나면 false
	 */
	boolean readStream(BufferedInputStream stream, int size, byte[] out) throws IOException {
		int off = 0;
		while (off < size) {
			// read may return fewer bytes than asked for, so the loop repeats until size is
			// filled. At end of stream any partial data is discarded.
			int act = stream.read(out, off, size - off);
			if (-1 == act)
				return false;
			// 대기중 로그
			if (0 == act) {
				dbg("waiting... Act=" + act + ", " + off + "/" + size);
			}
			off += act;
			dbg("recv part... Act=" + act + ", " + off + "/" + size);
		}
		return true;
	}

	/**
	 * 지정한 크기의 body를 수신된 만큼씩 나누어 읽음. 스트림이 끝나면 null
	 */
	private byte[] readBody(BufferedInputStream stream, int size) throws IOException {
		// Reading in 8192-byte chunks means a large declared size allocates memory only as data
		// actually arrives.
		byte[] chunk = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, chunk.length));
		int remain = size;
		while (remain > 0) {
			int n = Math.min(chunk.length, remain);
			if (!readStream(stream, n, chunk))
				return null;
			out.write(chunk, 0, n);
			remain -= n;
		}
		return out.toByteArray();
	}

	/**  Response   Packet 수신 */
	RouteResult recvResponsePacket(BufferedInputStream recvStream) throws IOException {
		//	헤더 바이너리 수신( 76byte)
		byte[] responseHeader = new byte[76];
		if (!readStream(recvStream, responseHeader.length, responseHeader)) {
			dbg("Header recv failed");
			return null;
		}

		//  body 사이즈 계산
		ByteBuffer headerBuf = ByteBuffer.wrap(responseHeader);
		headerBuf.order(ByteOrder.LITTLE_ENDIAN);
		// Body size is the last 4 bytes of the 76-byte header, at offset 72.
		headerBuf.position(72);
		int bodySize = headerBuf.getInt();

		dbg("body size = " + bodySize);
		// A body shorter than the 174 fixed bytes of totals and section count gives null.
		if (bodySize < 174) {
			dbg("invalid body size.");
			return null;
		}

		//  body 수신
		byte[] responseBody = readBody(recvStream, bodySize);
		if (responseBody == null) {
			dbg("Body recv failed");
			return null;
		}

		ByteBuffer bodyBuf = ByteBuffer.wrap(responseBody);
		bodyBuf.order(ByteOrder.LITTLE_ENDIAN);

		RouteResult ret = new RouteResult();
		// Totals take 8 + 160 + 4 = 172 bytes, followed by the 2-byte section count.
		ret.totalDistance = bodyBuf.getDouble();
		for (int i = 0; i < 20; i++)
			ret.totalDistanceType[i] = bodyBuf.getDouble();
		ret.totalTraveTime = bodyBuf.getInt();

		// getShort is signed, so counts above 32767 read as negative and are rejected.
		int seccnt = bodyBuf.getShort();
		if (seccnt < 0) {
			dbg("invalid section count.");
			return null;
		}
		ret.sections = new RouteResultSection[seccnt];

		for (int i = 0; i < seccnt; i++) {
			RouteResultSection sec = new RouteResultSection();
			ret.sections[i] = sec;
			sec._distance = bodyBuf.getDouble();
			for (int k = 0; k < 20; k++)
				sec._distanceType[k] = bodyBuf.getDouble();

			sec._travelTime = bodyBuf.getInt();
			// Fills the RPoint objects the new section already holds.
			sec._pointStart.x = bodyBuf.getDouble();
			sec._pointStart.y = bodyBuf.getDouble();
			sec._pointGoal.x = bodyBuf.getDouble();
			sec._pointGoal.y = bodyBuf.getDouble();

			int cnt = bodyBuf.getInt(); //경로점개수 
			// Each point needs 16 bytes, so a count larger than the remaining body is rejected
			// before allocating; for example, 160 bytes left allows at most 10 points.
			if (cnt < 0 || cnt > bodyBuf.remaining() / 16) {
				dbg("invalid point count.");
				return null;
			}
			sec._points = new RPoint[cnt];
			for (int k = 0; k < cnt; k++) {
				sec._points[k] = new RPoint();
				sec._points[k].x = bodyBuf.getDouble();
				sec._points[k].y = bodyBuf.getDouble();
			}
		}

		return ret;
	}

	/**
	 *  Response   Packet 수신 (1개 구간해석)
	 */
	boolean recvResponsePacketSection(BufferedInputStream recvStream, RouteResultSection sec) throws IOException {
		//	헤더 바이너리 수신( 76byte)
		byte[] responseHeader = new byte[76];
		// Same framing as recvResponsePacket, but it fills the caller's section and requires
		// exactly one section.
		if (!readStream(recvStream, responseHeader.length, responseHeader)) {
			dbg("Header recv failed");
			return false;
		}

		//  body 사이즈 계산
		ByteBuffer headerBuf = ByteBuffer.wrap(responseHeader);
		headerBuf.order(ByteOrder.LITTLE_ENDIAN);
		headerBuf.position(72);
		int bodySize = headerBuf.getInt();

		dbg("body size = " + bodySize);
		// 174 fixed bytes of totals and section count, then 208 for the one section.
		if (bodySize < 382) {
			dbg("invalid body size.");
			return false;
		}

		//  body 수신
		byte[] responseBody = readBody(recvStream, bodySize);
		if (responseBody == null) {
			dbg("Body recv failed");
			return false;
		}

		// 처리
		ByteBuffer bodyBuf = ByteBuffer.wrap(responseBody);
		bodyBuf.order(ByteOrder.LITTLE_ENDIAN);

		double totalDistance = 0;
		double[] totalDistanceType = new double[20];
		int totalTraveTime = 0;

		// Total 부분 - 사용 안함. 구간 부분만 사용.
		totalDistance = bodyBuf.getDouble();
		for (int i = 0; i < 20; i++)
			totalDistanceType[i] = bodyBuf.getDouble();
		totalTraveTime = bodyBuf.getInt();

		int seccnt = bodyBuf.getShort();
		// Each section request has no via points, so exactly one section must come back.
		if (1 != seccnt) {
			dbg("invalid section count.");
			return false;
		}

		// Section 구간 정보
		sec._distance = bodyBuf.getDouble();
		for (int k = 0; k < 20; k++)
			sec._distanceType[k] = bodyBuf.getDouble();

		sec._travelTime = bodyBuf.getInt();
		sec._pointStart.x = bodyBuf.getDouble();
		sec._pointStart.y = bodyBuf.getDouble();
		sec._pointGoal.x = bodyBuf.getDouble();
		sec._pointGoal.y = bodyBuf.getDouble();

		int cnt = bodyBuf.getInt(); //경로점개수 
		if (cnt < 0 || cnt > bodyBuf.remaining() / 16) {
			dbg("invalid point count.");
			return false;
		}
		sec._points = new RPoint[cnt];
		for (int k = 0; k < cnt; k++) {
			sec._points[k] = new RPoint();
			sec._points[k].x = bodyBuf.getDouble();
			sec._points[k].y = bodyBuf.getDouble();
		}

		return true;
	}

	/**
	 *  경로 계산(1-to-M) - 출발지에서 각각의 목적지까지 1:1로 해서 연산
	 */
	public RouteResult _routeCalcP2M(RouteParameters params) throws IOException {

		// Reuses one connection for every goal, strictly one request then one response. Totals are
		// summed here, and any failed section makes the whole result null.
		dbg("routeCalc {" + params + "}");

		// 	Socket 연결
		Socket sock = getConnection();
		if (sock == null)
			return null;

		// sections 계산
		RouteResult ret = new RouteResult();
		// With no goals the loop never runs, giving empty sections and zero totals.
		ret.sections = new RouteResultSection[params._lstGoal.size()];

		BufferedInputStream recvStream = null;
		BufferedOutputStream sendStream = null;

		try {
			recvStream = new BufferedInputStream(sock.getInputStream());
			sendStream = new BufferedOutputStream(sock.getOutputStream());

			for (int i = 0; i < params._lstGoal.size(); i++) {

				ret.sections[i] = new RouteResultSection();

				//	Request 호출	
				// 	Requst 패킷 구성
				byte[] request = makeRequestPacketSection(params._routeMode, params._pointStart,
						(RPoint) params._lstGoal.elementAt(i));
				dbg("requestPacket size = " + request.length);

				//	결과 패킷 수신 
				if (sendRequestPacket(sendStream, request)
						&& recvResponsePacketSection(recvStream, ret.sections[i])) {

					// 구간 정보 누적 (ret.totalDistance, ret.totalDistanceType, ret.totalTraveTime)					
					ret.totalDistance += ret.sections[i]._distance;

					for (int k = 0; k < ret.totalDistanceType.length; k++)
						ret.totalDistanceType[k] += ret.sections[i]._distanceType[k];

					ret.totalTraveTime += ret.sections[i]._travelTime;
				} else {
					// The finally block still runs on this return, closing the streams and socket.
					return null;
				}
			}

			return ret;
		} finally {
			if (recvStream != null)
				try {
					recvStream.close();
				} catch (Exception e) {
				}

			if (sendStream != null)
				try {
					sendStream.close();
				} catch (Exception e) {
				}

			try {
				sock.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 *  경로 계산(M-to-1) - 각각의 출발지에서 목적지까지 1:1로 해서 연산 
	 */
	public RouteResult _routeCalcM2P(RouteParameters params) throws IOException {

		// Mirror of the one-to-many case: the start varies per section while the goal stays fixed.
		dbg("routeCalc {" + params + "}");

		// 	Socket 연결
		Socket sock = getConnection();
		if (sock == null)
			return null;

		// sections 계산
		RouteResult ret = new RouteResult();
		ret.sections = new RouteResultSection[params._lstStart.size()];

		BufferedInputStream recvStream = null;
		BufferedOutputStream sendStream = null;

		try {
			recvStream = new BufferedInputStream(sock.getInputStream());
			sendStream = new BufferedOutputStream(sock.getOutputStream());

			for (int i = 0; i < params._lstStart.size(); i++) {

				ret.sections[i] = new RouteResultSection();

				//	Request 호출	
				// 	Requst 패킷 구성
				byte[] request = makeRequestPacketSection(params._routeMode, (RPoint) params._lstStart.elementAt(i),
						params._pointGoal);
				dbg("requestPacket size = " + request.length);

				//	결과 패킷 수신 
				if (sendRequestPacket(sendStream, request)
						&& recvResponsePacketSection(recvStream, ret.sections[i])) {

					// 구간 정보 누적 (ret.totalDistance, ret.totalDistanceType, ret.totalTraveTime)					
					ret.totalDistance += ret.sections[i]._distance;

					for (int k = 0; k < ret.totalDistanceType.length; k++)
						ret.totalDistanceType[k] += ret.sections[i]._distanceType[k];

					ret.totalTraveTime += ret.sections[i]._travelTime;
				} else {
					return null;
				}
			}

			return ret;
		} finally {
			if (recvStream != null)
				try {
					recvStream.close();
				} catch (Exception e) {
				}

			if (sendStream != null)
				try {
					sendStream.close();
				} catch (Exception e) {
				}

			try {
				sock.close();
			} catch (Exception e) {
			}
		}
	}
}
