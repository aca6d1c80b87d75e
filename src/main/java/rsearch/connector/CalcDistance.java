/*
 * Computes routes locally without any server. It splits the request into sections by multipoint
 * type and gives each section only its two endpoints and their RPoint.distance. The server and
 * debug setters do nothing here, and routeCalc sums the section distances into totalDistance.
 */
package rsearch.connector;

import rsearch.lib.RPoint;

class CalcDistance implements CalcBase {
	public void setDebug(boolean mode) {
	}

	public void setServer(String ip, int port) {
	}

	public RouteResult routeCalc(RouteParameters rp) {
		RouteResult result = new RouteResult();

		// Each branch first fills the array with empty sections and then sets their endpoints; an
		// empty start or goal list yields zero sections, so no distance is added.
		switch (rp._multipointType) {
		case RouteParameters.MultipointToPoint: // several starts to one goal
			result.sections = new RouteResultSection[rp._lstStart.size()];
			for (int i = 0; i < result.sections.length; i++)
				result.sections[i] = new RouteResultSection();

			if (false == rp._lstStart.isEmpty())
				for (int i = 0; i < rp._lstStart.size(); i++) {
					result.sections[i]._pointStart = (RPoint) rp._lstStart.elementAt(i);
					result.sections[i]._pointGoal = rp._pointGoal;
				}
			break;
		case RouteParameters.PointToMultipoint: // one start to several goals
			result.sections = new RouteResultSection[rp._lstGoal.size()];
			for (int i = 0; i < result.sections.length; i++)
				result.sections[i] = new RouteResultSection();

			if (false == rp._lstGoal.isEmpty())
				for (int i = 0; i < rp._lstGoal.size(); i++) {
					result.sections[i]._pointStart = rp._pointStart;
					result.sections[i]._pointGoal = (RPoint) rp._lstGoal.elementAt(i);
				}
			break;
		// Pass points chain the legs: with pass points A and B there are three sections, start to
		// A, A to B and B to goal; with no pass points a single section joins start and goal.
		default:
			result.sections = new RouteResultSection[rp._lstPass.size() + 1];
			for (int i = 0; i < result.sections.length; i++)
				result.sections[i] = new RouteResultSection();

			result.sections[0]._pointStart = rp._pointStart;
			result.sections[result.sections.length - 1]._pointGoal = rp._pointGoal;
			if (false == rp._lstPass.isEmpty())
				for (int i = 0; i < rp._lstPass.size(); i++) {
					result.sections[i]._pointGoal = (RPoint) rp._lstPass.elementAt(i);
					result.sections[i + 1]._pointStart = (RPoint) rp._lstPass.elementAt(i);
				}
			break;
		}

		for (int i = 0; i < result.sections.length; i++) {
			_processSection(result.sections[i]);
			result.totalDistance += result.sections[i]._distance;
		}
		return result;
	}

	/**
	 * Uses the two endpoints as the whole point list and always returns true; both endpoints must
	 * be set before the call.
	 */
	boolean _processSection(RouteResultSection sec) {
		sec._distance = sec._pointStart.distance(sec._pointGoal);
		sec._points = new RPoint[2];
		sec._points[0] = sec._pointStart;
		sec._points[1] = sec._pointGoal;
		return true;
	}
}
