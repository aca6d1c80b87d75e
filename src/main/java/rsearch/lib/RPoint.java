package rsearch.lib;

/**
 * 좌표 점 (x, y). 경로 계산의 출발지, 목적지, 경유지, 경로점에 쓰인다.
 * A point in plane coordinates, such as KATECH metres.
 */
public class RPoint {
	public double x = 0;
	public double y = 0;

	public RPoint() {
	}

	public RPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void set(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * 직선 거리 (straight-line distance)
	 */
	public double distance(RPoint pt) {
		return Math.sqrt((x - pt.x) * (x - pt.x) + (y - pt.y) * (y - pt.y));
	}

	/**
	 * 직각 거리 : |dx| + |dy|, the length of the right-angled path between the two points.
	 */
	public double rightAngleDistance(RPoint pt) {
		return Math.abs(x - pt.x) + Math.abs(y - pt.y);
	}

	public String toString() {
		return new StringBuffer("(").append(x).append(",").append(y).append(")").toString();
	}
}
