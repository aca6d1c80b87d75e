package rsearch.connector;

import java.util.Vector;

import rsearch.lib.RPoint;

public class RouteParameters {

	/** 경로 계산 모드 */
	public final static int ROUTE_CALC_DISTANCE = 0;
	public final static int ROUTE_MIN_DISTANCE = 1;
	public final static int ROUTE_OPTIMUM_SPEED = 2;
	public final static int ROUTE_CALC_RIGHT_ANGLE_DISTANCE = 4;
	/** 트래픽기반 최적경로 */
	public final static int ROUTE_OPTIMUM_SPEED_TRAFFIC = 5;

	/** multipoint 타입 : P2P 외에는 구간별로 1:1 요청해서 계산 */
	public final static int PointToPoint = 0;			/* 1-to-1 */
	public final static int PointToMultipoint = 1;		/* 1-to-M */
	public final static int MultipointToPoint = 2;		/* M-to-1 */

	/** 출발지 */
	RPoint _pointStart = new RPoint();
	/** 목적지 */
	RPoint _pointGoal = new RPoint();

	/** 경유지 출발/도착 정보 */
	Vector _lstPass = new Vector();		// vector of (RPoint)
	/**
	 * Only read for multipoint type 2, while _lstGoal is only read for type 1.
	 */
	Vector _lstStart = new Vector();	// (M-to-1), vector of (RPoint)
	Vector _lstGoal = new Vector();		// (1-to-M), vector of (RPoint)

	/** 회피 정보 */
	Vector _lstAvoid = new Vector();			// vector of (RPoint)
	/**
	 * Kept index-aligned with _lstAvoid, so both lists are added to and cleared together.
	 */
	Vector _lstAvoidRadius = new Vector();		// vector of (Integer)

	/** 세션 식별자 */
	String _sessionIdentity = Long.toString( System.currentTimeMillis() );

	/** 탐색 모드 */
	int _routeMode = ROUTE_CALC_DISTANCE;

	/** 가이드 생성 여부  */
	boolean _makeGuide = false;

	/** multipoint 타입 */
	int _multipointType = PointToPoint;
	//--------------------------------------------------------------------------
	// 경로 계산 시 전달되는 파라미터 데이터 설정 메소드
	//--------------------------------------------------------------------------	
	
	/**
	 * 세션 ID 설정 (필요한 경우, 사용자가 직접 관리하도록)
	 */
	public void setSessionIdentity(String sessionIdentity) {
		this._sessionIdentity = sessionIdentity;
	}

	/**
	 * 경로 계산 모드 설정[필수]
	 */
	public void setRouteMode(int routeMode) {
		// Values other than the five mode constants are ignored, keeping the previous mode
		// (initially ROUTE_CALC_DISTANCE).
		switch (routeMode) {
		case RouteParameters.ROUTE_CALC_DISTANCE:
		case RouteParameters.ROUTE_MIN_DISTANCE:
		case RouteParameters.ROUTE_OPTIMUM_SPEED: 
		case RouteParameters.ROUTE_CALC_RIGHT_ANGLE_DISTANCE:
		case RouteParameters.ROUTE_OPTIMUM_SPEED_TRAFFIC: {
			this._routeMode = routeMode;
		}
			break;
		}
	}

	/**
	 * 출발지 설정
	 */
	public void setStart(double x, double y) {
		this._pointStart.set(x, y);
	}

	/**
	 * (M-to-1)출발지 추가
	 */
	public void addStart(double x, double y) {

		// The check runs before adding, so a list can reach 301 entries. Later adds are dropped
		// silently, and the same limit applies to every list here.
		if (_lstStart.size() > 300) {
			return;
		}

		this._lstStart.add(new RPoint(x, y));
	}

	/**
	 * (M-to-1)출발지 데이터 클리어
	 */
	public void clearStart() {
		this._lstStart.clear();
	}

	/**
	 * 목적지 설정
	 */
	public void setGoal(double x, double y) {
		this._pointGoal.set(x, y);
	}

	/**
	 * (1-to-M)목적지 추가
	 */
	public void addGoal(double x, double y) {

		if (_lstGoal.size() > 300) {
			return;
		}

		this._lstGoal.add(new RPoint(x, y));
	}

	/**
	 * (1-to-M)목적지 데이터 클리어
	 */
	public void clearGoal() {
		this._lstGoal.clear();
	}

	/**
	 * 경유지 추가
	 */
	public void addPass(double x, double y) {

		// Each via point adds 16 bytes to the request body; 301 points give 36 + 4816 = 4852.
		if (_lstPass.size() > 300) {
			return;
		}

		this._lstPass.add(new RPoint(x, y));
	}

	/**
	 * 경유지 데이터 클리어
	 */
	public void clearPass() {
		this._lstPass.clear();
	}

	/**
	 * 회피지점 추가
	 */
	public void addAvoid(double x, double y) {

		if (_lstAvoid.size() > 300) {
			return;
		}

		this._lstAvoid.add(new RPoint(x, y));
		// Radius 0 is stored when none is given, keeping the radius list aligned with the points.
		this._lstAvoidRadius.add(new Integer(0));
	}

	/**
	 * 회피지점 추가
	 */
	public void addAvoid(double x, double y, int radius) {

		if (_lstAvoid.size() > 300) {
			return;
		}

		this._lstAvoid.add(new RPoint(x, y));
		this._lstAvoidRadius.add(new Integer(radius));
	}

	/**
	 * 회피지점 데이터 클리어
	 */
	public void clearAvoid() {
		this._lstAvoid.clear();
		this._lstAvoidRadius.clear();
	}

	/**
	 * 경로 안내 기능 설정
	 */
	public void setMakeGuide(boolean isOn) {
		this._makeGuide = isOn;
	}

	/**
	 * multipoint 타입 설정
	 * <br> RouteParameters.PointToPoint: 1-to-1
	 * <br> RouteParameters.PointToMultipoint: 1-to-M
	 * <br> RouteParameters.MultipointToPoint: M-to-1
	 */
	public void setMultipointType(int multipointType) {
		// Not validated. CalcRoute and CalcRightAngleDistance treat any value other than 1 or 2 as
		// point-to-point.
		this._multipointType = multipointType;
	}

	@Override
	public String toString() {
		int maxLen = 10;
		StringBuffer buf = new StringBuffer();
		// Each list prints at most its first 10 entries, keeping long lists short in debug logs.
		buf.append("RouteParameters [_pointStart=").append(_pointStart)
				.append(", _pointGoal=").append(_pointGoal).append(", _lstPass=")
				.append(_lstPass != null ? _lstPass.subList(0, Math.min(_lstPass.size(), maxLen)) : null)
				.append(", _lstStart=")
				.append(_lstStart != null ? _lstStart.subList(0, Math.min(_lstStart.size(), maxLen)) : null)
				.append(", _lstGoal=")
				.append(_lstGoal != null ? _lstGoal.subList(0, Math.min(_lstGoal.size(), maxLen)) : null)
				.append(", _sessionIdentity=").append(_sessionIdentity).append(", _routeMode=").append(_routeMode)
				.append(", _makeGuide=").append(_makeGuide).append(", _multipointType=").append(_multipointType)
				.append("]");
		return buf.toString();
	}
}
