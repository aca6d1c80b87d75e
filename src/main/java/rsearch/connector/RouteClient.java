package rsearch.connector;

import java.io.IOException;

/**
 * 
 * <pre>
 * 
 * 경로 계산을 위한 래퍼 클래스.
 * 계산 파라미터를 받아서 계산 후 결과를 구성해서 반환한다.
 * 
 * </pre>
 */
public class RouteClient {
	/** 경로 계산 서버 정보 : 각 엔진으로 전달 */
	private String _serverAddr = "";
	/**
	 * Address and port are handed to each new engine on every call.
	 */
	private int _serverPort = 5099;

	private boolean _debugFlag = false;

	/**
	 * 생성자
	 */
	public RouteClient() {

	}

	public void setDebug(boolean debugFlag) {
		this._debugFlag = debugFlag;
	}

	/**
	 * 경로 계산 서버 설정[필수]
	 */
	public boolean setServer(String serverAddr, int serverPort) {
		this._serverAddr = serverAddr;
		this._serverPort = serverPort;
		// Always returns true.
		return true;
	}

	/**
	 * 제공되는 모드에 따라 해당하는 방법으로 계산 후 경로 결과를 반환
	 */
	public RouteResult routeCalc(RouteParameters params) throws IOException {

		CalcBase calc = null;

		// A new engine is built on each call, chosen by route mode, so no state carries over
		// between calls.
		switch (params._routeMode) {
		case RouteParameters.ROUTE_CALC_DISTANCE: {
			calc = new CalcDistance();
		}
			break;
		case RouteParameters.ROUTE_MIN_DISTANCE:
		case RouteParameters.ROUTE_OPTIMUM_SPEED: 
		case RouteParameters.ROUTE_OPTIMUM_SPEED_TRAFFIC: {
			// 네트워크 통신을 통해서 서버에 경로 계산을 요청한다.
			calc = new CalcGuideRoute();
		}
			break;
		case RouteParameters.ROUTE_CALC_RIGHT_ANGLE_DISTANCE: {
			calc = new CalcRightAngleDistance();
		}
			break;
		}

		calc.setDebug(this._debugFlag);
		calc.setServer(this._serverAddr, this._serverPort);
		return calc.routeCalc(params);
	}

	/**
	 * Always uses CalcGuideRoute, whatever the route mode.
	 */
	public RoadInfo[] queryRoadInfo(double x, double y, int radius, int maxcount) throws IOException {
		CalcGuideRoute obj = new CalcGuideRoute();

		obj.setDebug(this._debugFlag);
		obj.setServer(this._serverAddr, this._serverPort);

		return obj.queryRoadInfo(x, y, radius, maxcount);
	}
}
