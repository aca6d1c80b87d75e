/*
 * Talks to a route server over TCP using a little-endian binary frame: a 76-byte header (the RSN1
 * tag, version, message type, 64 zero bytes, body size) followed by the body. routeCalc dispatches
 * on the multipoint type. The point-to-point path sends one request carrying pass and avoid points
 * and parses a multi-section reply. The multipoint paths keep one connection open, send a
 * single-leg request per start or goal, and sum the one-section replies. queryRoadInfo uses
 * message type 31 for nearby road records; address and timeout are read by getConnection and the
 * debug flag by dbg, so setters must run before the call they should affect.
 */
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

class CalcGuideRoute implements CalcBase {

	/**
	 * Starts on, so dbg and dbgExcept print to standard output until setDebug(false) is called.
	 */
	boolean _isDebug = true;

	public static final int PACKET_VERSION = 2;

	String _serverIP = "route-server.example";
	int _serverPort = 5099;
	/**
	 * Used as both the connect wait and the read timeout in milliseconds; 0 means wait
	 * indefinitely for either.
	 */
	int _timeout = 0;

	public void setDebug(boolean mode) {
		_isDebug = mode;
	}

	public void setServer(String ip, int port) {
		_serverIP = ip;
		_serverPort = port;
	}

	public void setTimeout(int n) {
		_timeout = n;
	}

	public int getTimeout() {
		return _timeout;
	}

	void dbg(String log) {
		if (_isDebug) System.out.println("QueryRegionObject2> " + log);
	}

	void dbgExcept(Exception e) {
		if (_isDebug) {
			System.out.println("QueryRegionObject2> " + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Any type other than the two multipoint constants, including plain point-to-point, takes the
	 * single-request path.
	 */
	public RouteResult routeCalc(RouteParameters rp) throws IOException {
		switch (rp._multipointType) {
		case RouteParameters.MultipointToPoint: // several starts to one goal
			return _routeCalcM2P(rp);
		case RouteParameters.PointToMultipoint: // one start to several goals
			return _routeCalcP2M(rp);
		}
		return _routeCalcP2P(rp);
	}

	public RouteResult _routeCalcP2P(RouteParameters rp) throws IOException {
		dbg("routeCalc {" + rp + "}");

		// The packet is built before connecting, so an error in the parameters surfaces before any
		// socket is opened.
		byte[] requestPacket = makeRequestPacket(rp);
		dbg("requestPacket size = " + requestPacket.length);

		Socket sock = getConnection();
		if (null == sock) return null;

		RouteResult result = null;
		BufferedInputStream inStream = null;
		BufferedOutputStream outStream = null;
		// A null result means recvResponsePacket rejected the reply; exceptions from parsing still
		// propagate after the finally block has closed everything.
		try {
			inStream = new BufferedInputStream(sock.getInputStream());
			outStream = new BufferedOutputStream(sock.getOutputStream());
			if (sendRequestPacket(outStream, requestPacket)) {
				result = recvResponsePacket(inStream);
			}
		} finally {
			if (null != inStream)
				try {
					inStream.close();
				} catch (Exception ex) {
				}
			if (null != outStream)
				try {
					outStream.close();
				} catch (Exception ex) {
				}
			try {
				sock.close();
			} catch (Exception ex) {
			}
		}

		return result;
	}

	Socket getConnection() throws IOException {
		dbg("connect : [" + _serverIP + "," + _serverPort + "] Timeout[" + _timeout + "]");

		// connect waits at most _timeout ms, and setSoTimeout makes each later read throw
		// SocketTimeoutException after the same span; the method returns a connected socket or
		// throws.
		SocketAddress addr = new InetSocketAddress(_serverIP, _serverPort);
		Socket s = new Socket();
		s.connect(addr, _timeout);
		s.setSoTimeout(_timeout);
		return s;
	}

	byte[] makeRequestPacket(RouteParameters rp) {
		// 36 bytes cover mode and guide flag (1 byte each), start and goal (four doubles, 32
		// bytes) and the 2-byte pass count; each pass point adds 16, the avoid count 2, and each
		// avoid point 20 (two doubles and an int radius). One pass and one avoid point give
		// 36+16+2+20 = 74.
		int bodySize = 36;
		bodySize += 16 * rp._lstPass.size();
		bodySize += 2;
		bodySize += 20 * rp._lstAvoid.size();
		// The extra 2048 bytes leave room for the 76-byte header; flip and copy then return
		// exactly 76 + bodySize bytes.
		ByteBuffer buf = ByteBuffer.allocate(2048 + bodySize);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		buf.put("RSN1".getBytes());
		buf.putShort((short) PACKET_VERSION);
		buf.putShort((short) 21); // route request
		buf.put(new byte[64]);
		buf.putInt(bodySize);

		// body
		buf.put((byte) rp._routeMode);
		buf.put((byte) (rp._makeGuide ? 1 : 0));
		buf.putDouble(rp._pointStart.x);
		buf.putDouble(rp._pointStart.y);
		buf.putDouble(rp._pointGoal.x);
		buf.putDouble(rp._pointGoal.y);
		// Counts go out as shorts, so more than 32767 entries per list do not fit the format.
		buf.putShort((short) rp._lstPass.size());
		for (int i = 0, cnt = rp._lstPass.size(); i < cnt; ++i) {
			RPoint pt = (RPoint) rp._lstPass.elementAt(i);
			buf.putDouble(pt.x);
			buf.putDouble(pt.y);
		}
		int cnt = rp._lstAvoid.size();
		buf.putShort((short) cnt);
		for (int i = 0; i < cnt; ++i) {
			RPoint pt = (RPoint) rp._lstAvoid.elementAt(i);
			buf.putDouble(pt.x);
			buf.putDouble(pt.y);
			// _lstAvoidRadius must hold an Integer for every avoid point, matched by index.
			buf.putInt(((Integer) rp._lstAvoidRadius.elementAt(i)).intValue());
		}

		buf.flip();
		byte[] ret = new byte[buf.limit()];
		buf.get(ret);
		return ret;
	}

	/**
	 * Single-leg request. The body is 38 bytes: mode, flag, start, goal, a pass count of 0 and an
	 * avoid count of 0.
	 */
	byte[] makeRequestPacketSection(int routeMode, boolean makeGuide, RPoint startPoint, RPoint goalPoint) {
		// The header matches makeRequestPacket's, so the server receives an ordinary route request
		// with empty pass and avoid lists.
		int bodySize = 38;
		ByteBuffer buf = ByteBuffer.allocate(2048 + bodySize);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		buf.put("RSN1".getBytes());
		buf.putShort((short) PACKET_VERSION);
		buf.putShort((short) 21); // route request
		buf.put(new byte[64]);
		buf.putInt(bodySize);

		// body
		buf.put((byte) routeMode);
		buf.put((byte) (makeGuide ? 1 : 0));
		buf.putDouble(startPoint.x);
		buf.putDouble(startPoint.y);
		buf.putDouble(goalPoint.x);
		buf.putDouble(goalPoint.y);
		buf.putShort((short) 0);
		buf.putShort((short) 0); // avoid count

		buf.flip();
		byte[] ret = new byte[buf.limit()];
		buf.get(ret);
		return ret;
	}

	boolean sendRequestPacket(BufferedOutputStream outStream, byte[] packet) throws IOException {
		outStream.write(packet, 0, packet.length);
		// Without the flush the request could stay in the buffer while the caller blocks reading
		// the reply; write failures surface as IOException, so the method only returns true.
		outStream.flush();
		return true;
	}

	boolean readStream(BufferedInputStream in, int size, byte[] outbuf) throws IOException {
		// read may deliver fewer bytes than asked, so this loops until size bytes fill outbuf from
		// index 0; end of stream first gives false. outbuf must hold at least size bytes, and size
		// 0 returns true at once.
		int off = 0;
		while (off < size) {
			int act = in.read(outbuf, off, size - off);
			if (-1 == act) return false;
			if (0 == act) {
				dbg("waiting... Act=" + act + ", " + off + "/" + size);
			}

			off += act;
			dbg("recv part... Act=" + act + ", " + off + "/" + size);
		}
		return true;
	}

	private byte[] readBody(BufferedInputStream in, int size) throws IOException {
		// A negative announced size gives null and 0 an empty array; larger bodies are read in
		// chunks of at most 8192 bytes, so memory grows only as data arrives, e.g. 20000 bytes
		// come in as 8192, 8192 and 3616.
		if (size < 0) return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 8192));
		byte[] chunk = new byte[Math.min(size, 8192)];
		int remaining = size;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			if (false == readStream(in, n, chunk)) return null;
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Body layout: total distance, 20 distance-type doubles, travel time, 6 coin ints, short
	 * section count, then the sections. A body shorter than these 198 fixed bytes gives null, and
	 * reading past the body end in the sections throws BufferUnderflowException.
	 */
	RouteResult recvResponsePacket(BufferedInputStream in) throws IOException {
		// header
		byte[] hdrBin = new byte[76];
		if (false == readStream(in, hdrBin.length, hdrBin)) {
			dbg("Header recv failed");
			return null;
		}

		ByteBuffer hdrBuf = ByteBuffer.wrap(hdrBin);
		hdrBuf.order(ByteOrder.LITTLE_ENDIAN);

		// Offset 72 follows the 4-byte tag, the two shorts and the 64 reserved bytes.
		hdrBuf.position(72);
		int bodySize = hdrBuf.getInt();
		dbg("body size = " + bodySize);

		byte[] bodyBin = readBody(in, bodySize);
		// 198 = 8 total distance + 160 distance types + 4 travel time + 24 coins + 2 section
		// count.
		if (null == bodyBin || bodyBin.length < 198) {
			dbg("Body recv failed");
			return null;
		}

		ByteBuffer bodyBuf = ByteBuffer.wrap(bodyBin);
		bodyBuf.order(ByteOrder.LITTLE_ENDIAN);

		RouteResult ret = new RouteResult();
		ret.totalDistance = bodyBuf.getDouble();
		int i = 0;
		for (; i < 20;) {
			ret.totalDistanceType[i++] = bodyBuf.getDouble();
		}
		ret.totalTraveTime = bodyBuf.getInt();
		ret.totalCoin[0] = bodyBuf.getInt();
		ret.totalCoin[1] = bodyBuf.getInt();
		ret.totalCoin[2] = bodyBuf.getInt();
		ret.totalCoin[3] = bodyBuf.getInt();
		ret.totalCoin[4] = bodyBuf.getInt();
		ret.totalCoin[5] = bodyBuf.getInt();

		int seccnt = bodyBuf.getShort();
		ret.sections = new RouteResultSection[seccnt];

		byte[] lineBuf = new byte[1024];
		for (i = 0; i < seccnt; ++i) {
			RouteResultSection sec = new RouteResultSection();
			ret.sections[i] = sec;
			// Each section's fixed part is 236 bytes: 8 + 160 + 4 + 24, then four endpoint doubles
			// (32) and the two int counts (8).
			sec._distance = bodyBuf.getDouble();
			for (int n = 0; n < 20;) {
				sec._distanceType[n++] = bodyBuf.getDouble();
			}
			sec._travelTime = bodyBuf.getInt();
			sec._coin[0] = bodyBuf.getInt();
			sec._coin[1] = bodyBuf.getInt();
			sec._coin[2] = bodyBuf.getInt();
			sec._coin[3] = bodyBuf.getInt();
			sec._coin[4] = bodyBuf.getInt();
			sec._coin[5] = bodyBuf.getInt();
			// Values go into the section's existing _pointStart and _pointGoal objects rather than
			// new RPoints.
			sec._pointStart.x = bodyBuf.getDouble();
			sec._pointStart.y = bodyBuf.getDouble();
			sec._pointGoal.x = bodyBuf.getDouble();
			sec._pointGoal.y = bodyBuf.getDouble();
			int ptcnt = bodyBuf.getInt();
			int guidecnt = bodyBuf.getInt();
			// Each count is bounded by the bytes left before any array is allocated: a point needs
			// 16 bytes and a guide line at least its 2-byte length, so with 100 bytes remaining
			// ptcnt may be at most 6 and guidecnt at most 50.
			if (ptcnt < 0 || guidecnt < 0 || ptcnt > bodyBuf.remaining() / 16 || guidecnt > bodyBuf.remaining() / 2) {
				dbg("invalid section size.");
				return null;
			}
			sec._points = new RPoint[ptcnt];
			for (int n = 0; n < ptcnt; ++n) {
				sec._points[n] = new RPoint();
				sec._points[n].x = bodyBuf.getDouble();
				sec._points[n].y = bodyBuf.getDouble();
			}
			sec._guide = new String[guidecnt];
			for (int n = 0; n < guidecnt; ++n) {
				// A length below 1 gives an empty line; a longer line grows the scratch buffer to
				// lineLen + 1024, which is then reused for later lines and sections.
				int lineLen = bodyBuf.getShort();
				if (lineLen < 1) sec._guide[n] = "";
				else {
					if (lineLen > lineBuf.length) {
						lineBuf = new byte[lineLen + 1024];
					}
					bodyBuf.get(lineBuf, 0, lineLen);
					try {
						// Decoded as EUC-KR; if decoding throws, that entry stays null.
						sec._guide[n] = new String(lineBuf, 0, lineLen, "euc-kr");
					} catch (Exception ex) {
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Same layout as recvResponsePacket, but the totals are parsed only to skip them, and exactly
	 * one section must follow, so the body holds at least 198 + 236 fixed bytes. The fields are
	 * written into sec.
	 */
	boolean recvResponsePacketSection(BufferedInputStream in, RouteResultSection sec) throws IOException {
		// header
		byte[] hdrBin = new byte[76];
		if (false == readStream(in, hdrBin.length, hdrBin)) {
			dbg("Header recv failed");
			return false;
		}

		ByteBuffer hdrBuf = ByteBuffer.wrap(hdrBin);
		hdrBuf.order(ByteOrder.LITTLE_ENDIAN);

		hdrBuf.position(72);
		int bodySize = hdrBuf.getInt();
		dbg("body size = " + bodySize);

		byte[] bodyBin = readBody(in, bodySize);
		// 434 is the 198-byte totals block plus one 236-byte section.
		if (null == bodyBin || bodyBin.length < 434) {
			dbg("Body recv failed");
			return false;
		}

		ByteBuffer bodyBuf = ByteBuffer.wrap(bodyBin);
		bodyBuf.order(ByteOrder.LITTLE_ENDIAN);

		double totalDistance = 0;
		double[] totalDistanceType = new double[20];
		int totalTraveTime = 0;
		int[] totalCoin = new int[6];

		totalDistance = bodyBuf.getDouble();
		for (int i = 0; i < 20;) {
			totalDistanceType[i++] = bodyBuf.getDouble();
		}
		totalTraveTime = bodyBuf.getInt();
		totalCoin[0] = bodyBuf.getInt();
		totalCoin[1] = bodyBuf.getInt();
		totalCoin[2] = bodyBuf.getInt();
		totalCoin[3] = bodyBuf.getInt();
		totalCoin[4] = bodyBuf.getInt();
		totalCoin[5] = bodyBuf.getInt();

		int seccnt = bodyBuf.getShort();
		// Only a single-section reply matches a single-leg request; anything else fails the leg.
		if (1 != seccnt) {
			dbg("invalid section count.");
			return false;
		}

		byte[] lineBuf = new byte[1024];
		sec._distance = bodyBuf.getDouble();
		for (int n = 0; n < 20;) {
			sec._distanceType[n++] = bodyBuf.getDouble();
		}
		sec._travelTime = bodyBuf.getInt();
		sec._coin[0] = bodyBuf.getInt();
		sec._coin[1] = bodyBuf.getInt();
		sec._coin[2] = bodyBuf.getInt();
		sec._coin[3] = bodyBuf.getInt();
		sec._coin[4] = bodyBuf.getInt();
		sec._coin[5] = bodyBuf.getInt();
		sec._pointStart.x = bodyBuf.getDouble();
		sec._pointStart.y = bodyBuf.getDouble();
		sec._pointGoal.x = bodyBuf.getDouble();
		sec._pointGoal.y = bodyBuf.getDouble();
		int ptcnt = bodyBuf.getInt();
		int guidecnt = bodyBuf.getInt();
		// On a false return here or earlier, sec may already hold part of the reply, and the
		// callers discard the whole result.
		if (ptcnt < 0 || guidecnt < 0 || ptcnt > bodyBuf.remaining() / 16 || guidecnt > bodyBuf.remaining() / 2) {
			dbg("invalid section size.");
			return false;
		}
		sec._points = new RPoint[ptcnt];
		for (int n = 0; n < ptcnt; ++n) {
			sec._points[n] = new RPoint();
			sec._points[n].x = bodyBuf.getDouble();
			sec._points[n].y = bodyBuf.getDouble();
		}
		sec._guide = new String[guidecnt];
		for (int n = 0; n < guidecnt; ++n) {
			int lineLen = bodyBuf.getShort();
			if (lineLen < 1) sec._guide[n] = "";
			else {
				if (lineLen > lineBuf.length) {
					lineBuf = new byte[lineLen + 1024];
				}
				bodyBuf.get(lineBuf, 0, lineLen);
				try {
					sec._guide[n] = new String(lineBuf, 0, lineLen, "euc-kr");
				} catch (Exception ex) {
				}
			}
		}

		return true;
	}

	public RouteResult _routeCalcP2M(RouteParameters rp) throws IOException {
		dbg("routeCalc {" + rp + "}");

		// One connection serves every goal; each reply is read before the next request is sent, so
		// section i belongs to goal i.
		Socket sock = getConnection();
		if (null == sock) return null;

		RouteResult result = new RouteResult();
		// An empty goal list sends nothing and returns a result with zero sections.
		result.sections = new RouteResultSection[rp._lstGoal.size()];
		BufferedInputStream inStream = null;
		BufferedOutputStream outStream = null;
		try {
			inStream = new BufferedInputStream(sock.getInputStream());
			outStream = new BufferedOutputStream(sock.getOutputStream());

			for (int i = 0; i < rp._lstGoal.size(); ++i) {
				result.sections[i] = new RouteResultSection();

				byte[] requestPacket = makeRequestPacketSection(rp._routeMode, rp._makeGuide, rp._pointStart, (RPoint) rp._lstGoal.elementAt(i));
				dbg("requestPacket size = " + requestPacket.length);

				// A failed leg returns null, dropping the sections already computed; the finally
				// block still closes the streams and socket.
				if (false == sendRequestPacket(outStream, requestPacket)
						|| false == recvResponsePacketSection(inStream, result.sections[i])) return null;
				// Totals are added per leg, the arrays element by element, e.g. legs of 1200 and
				// 800 add 2000 to totalDistance.
				result.totalDistance += result.sections[i]._distance;
				for (int k = 0; k < result.totalDistanceType.length; ++k) result.totalDistanceType[k] += result.sections[i]._distanceType[k];
				result.totalTraveTime += result.sections[i]._travelTime;
				for (int k = 0; k < result.totalCoin.length; ++k) result.totalCoin[k] += result.sections[i]._coin[k];
			}
		} finally {
			if (null != inStream)
				try {
					inStream.close();
				} catch (Exception ex) {
				}
			if (null != outStream)
				try {
					outStream.close();
				} catch (Exception ex) {
				}
			try {
				sock.close();
			} catch (Exception ex) {
			}
		}

		return result;
	}

	public RouteResult _routeCalcM2P(RouteParameters rp) throws IOException {
		dbg("routeCalc {" + rp + "}");

		// Mirrors _routeCalcP2M with the roles swapped: each start in _lstStart is routed in list
		// order to the shared goal over the same connection.
		Socket sock = getConnection();
		if (null == sock) return null;

		RouteResult result = new RouteResult();
		result.sections = new RouteResultSection[rp._lstStart.size()];
		BufferedInputStream inStream = null;
		BufferedOutputStream outStream = null;
		try {
			inStream = new BufferedInputStream(sock.getInputStream());
			outStream = new BufferedOutputStream(sock.getOutputStream());

			for (int i = 0; i < rp._lstStart.size(); ++i) {
				result.sections[i] = new RouteResultSection();

				byte[] requestPacket = makeRequestPacketSection(rp._routeMode, rp._makeGuide, (RPoint) rp._lstStart.elementAt(i), rp._pointGoal);
				dbg("requestPacket size = " + requestPacket.length);

				if (false == sendRequestPacket(outStream, requestPacket)
						|| false == recvResponsePacketSection(inStream, result.sections[i])) return null;
				result.totalDistance += result.sections[i]._distance;
				for (int k = 0; k < result.totalDistanceType.length; ++k) result.totalDistanceType[k] += result.sections[i]._distanceType[k];
				result.totalTraveTime += result.sections[i]._travelTime;
				for (int k = 0; k < result.totalCoin.length; ++k) result.totalCoin[k] += result.sections[i]._coin[k];
			}
		} finally {
			if (null != inStream)
				try {
					inStream.close();
				} catch (Exception ex) {
				}
			if (null != outStream)
				try {
					outStream.close();
				} catch (Exception ex) {
				}
			try {
				sock.close();
			} catch (Exception ex) {
			}
		}

		return result;
	}

	public RoadInfo[] queryRoadInfo(double x, double y, int radiusMeter, int maxcount) throws IOException {
		dbg("queryRoadInfo {" + x + "," + y + "," + radiusMeter + "," + maxcount + "}");

		// Follows the one-shot connection pattern of _routeCalcP2P; null means the header or body
		// could not be read or the record count was out of range.
		byte[] requestPacket = makeRequestPacket_queryRoadInfo(x, y, radiusMeter, maxcount);
		dbg("requestPacket size = " + requestPacket.length);

		Socket sock = getConnection();
		if (null == sock) return null;

		RoadInfo[] result = null;
		BufferedInputStream inStream = null;
		BufferedOutputStream outStream = null;
		try {
			inStream = new BufferedInputStream(sock.getInputStream());
			outStream = new BufferedOutputStream(sock.getOutputStream());
			if (sendRequestPacket(outStream, requestPacket)) {
				result = recvResponsePacket_queryRoadInfo(inStream);
			}
		} finally {
			if (null != inStream)
				try {
					inStream.close();
				} catch (Exception ex) {
				}
			if (null != outStream)
				try {
					outStream.close();
				} catch (Exception ex) {
				}
			try {
				sock.close();
			} catch (Exception ex) {
			}
		}

		return result;
	}

	byte[] makeRequestPacket_queryRoadInfo(double x, double y, int r, int maxcount) {
		// 24 bytes: two coordinate doubles, then the radius in meters and the maximum count as
		// ints.
		int bodySize = 24;
		ByteBuffer buf = ByteBuffer.allocate(2048 + bodySize);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		buf.put("RSN1".getBytes());
		buf.putShort((short) PACKET_VERSION);
		buf.putShort((short) 31); // road info query
		buf.put(new byte[64]);
		buf.putInt(bodySize);

		// body
		buf.putDouble(x);
		buf.putDouble(y);
		buf.putInt(r);
		buf.putInt(maxcount);

		buf.flip();
		byte[] ret = new byte[buf.limit()];
		buf.get(ret);
		return ret;
	}

	RoadInfo[] recvResponsePacket_queryRoadInfo(BufferedInputStream in) throws IOException {
		// header
		byte[] hdrBin = new byte[76];
		if (false == readStream(in, hdrBin.length, hdrBin)) {
			dbg("Header recv failed");
			return null;
		}

		ByteBuffer hdrBuf = ByteBuffer.wrap(hdrBin);
		hdrBuf.order(ByteOrder.LITTLE_ENDIAN);

		hdrBuf.position(72);
		int bodySize = hdrBuf.getInt();
		dbg("body size = " + bodySize);

		byte[] bodyBin = readBody(in, bodySize);
		if (null == bodyBin || bodyBin.length < 4) {
			dbg("Body recv failed");
			return null;
		}

		ByteBuffer bodyBuf = ByteBuffer.wrap(bodyBin);
		bodyBuf.order(ByteOrder.LITTLE_ENDIAN);

		int cnt = bodyBuf.getInt();
		// Each record takes 14 bytes (int id, two shorts, two bytes, int distance), so a 32-byte
		// body leaves 28 bytes after the count and allows at most 2 records.
		if (cnt < 0 || cnt > bodyBuf.remaining() / 14) {
			dbg("invalid road info count.");
			return null;
		}
		RoadInfo[] retlist = new RoadInfo[cnt];
		for (int i = 0; i < cnt; ++i) {
			RoadInfo info = new RoadInfo();
			retlist[i] = info;
			info.id = bodyBuf.getInt();
			info.lane = bodyBuf.getShort();
			info.speedLimit = bodyBuf.getShort();
			info.roadCate = bodyBuf.get();
			info.linkCate = bodyBuf.get();
			info.distance = bodyBuf.getInt();
		}

		return retlist;
	}

}
