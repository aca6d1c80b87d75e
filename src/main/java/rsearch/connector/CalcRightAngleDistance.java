/*
 * Computes route results locally, with no server: each section is a straight segment measured by
 * RPoint.rightAngleDistance. routeCalc first lays out section endpoints by multipoint type, then
 * _processSection fills each distance and path, and the section distances are summed into
 * totalDistance. setDebug and setServer do nothing here.
 */
package rsearch.connector;

import rsearch.lib.RPoint;

class CalcRightAngleDistance implements CalcBase
{
	public void setDebug(boolean isset) {
	}

	public void setServer(String serverAddr, int serverPort) {
	}

	public RouteResult routeCalc(RouteParameters params) {
		RouteResult ret = new RouteResult();

		// 거리계산
		switch (params._multipointType) {
		case RouteParameters.PointToMultipoint: // 1-to-M
		{
			ret.sections = new RouteResultSection[params._lstGoal.size()];

			for (int i = 0; i < ret.sections.length; i++)
				ret.sections[i] = new RouteResultSection();

			if (!params._lstGoal.isEmpty()) {
				for (int i = 0; i < params._lstGoal.size(); i++) {
					ret.sections[i]._pointStart = params._pointStart;
					ret.sections[i]._pointGoal = (RPoint) params._lstGoal.elementAt(i);
				}
			}
		}
			break;
		case RouteParameters.MultipointToPoint: // M-to-1
		{
			ret.sections = new RouteResultSection[params._lstStart.size()];

			for (int i = 0; i < ret.sections.length; i++)
				ret.sections[i] = new RouteResultSection();

			if (!params._lstStart.isEmpty()) {
				for (int i = 0; i < params._lstStart.size(); i++) {
					ret.sections[i]._pointStart = (RPoint) params._lstStart.elementAt(i);
					ret.sections[i]._pointGoal = params._pointGoal;
				}
			}
		}
			break;
		case RouteParameters.PointToPoint: // 1-to-1
		default:
			// One section per pass point plus one. For example, with pass points p1 and p2 the
			// sections are start→p1, p1→p2 and p2→goal.
			ret.sections = new RouteResultSection[1 + params._lstPass.size()];

			for (int i = 0; i < ret.sections.length; i++)
				ret.sections[i] = new RouteResultSection();

			ret.sections[0]._pointStart = params._pointStart;
			ret.sections[ret.sections.length - 1]._pointGoal = params._pointGoal;

			if (!params._lstPass.isEmpty()) {
				// 경유지 처리 (split)
				for (int i = 0; i < params._lstPass.size(); i++) {
					// Each pass point ends section i and starts section i+1, which chains the
					// legs.
					ret.sections[i]._pointGoal = (RPoint) params._lstPass.elementAt(i);
					ret.sections[i + 1]._pointStart = (RPoint) params._lstPass.elementAt(i);
				}
			}
			break;
		}

		// distance 
		for (int i = 0; i < ret.sections.length; i++) {
			_processSection(ret.sections[i]);
			ret.totalDistance += ret.sections[i]._distance;
		}

		return ret;
	}

	/**
	 * Always returns true. The path holds the same RPoint objects as the section endpoints.
	 */
	boolean _processSection(RouteResultSection section) {
		section._distance = section._pointStart.rightAngleDistance(section._pointGoal);

		// 경로 그리기용 좌표 (시작, 끝)
		section._points = new RPoint[2];
		section._points[0] = section._pointStart;
		section._points[1] = section._pointGoal;

		return true;
	}
}
