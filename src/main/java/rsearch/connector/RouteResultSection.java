package rsearch.connector;

import rsearch.lib.RPoint;

/**
 * 
 * <pre>
 * 구간별 경로 정보
 * </pre>
 */
public class RouteResultSection {
	/** 구간별 거리 */
	public double _distance = 0;

	/** 구간별 도로종류별 거리 */
	public double[] _distanceType = new double[20];

	/** 선분 경로점 시작 */
	public RPoint _pointStart = new RPoint();
	/** 선분 경로점 끝 */
	public RPoint _pointGoal = new RPoint();

	/** 구간별 이동 소요시간 */
	public int _travelTime = 0;

	/** 구간별 coin 정보 */
	public int[] _coin = new int[6];

	/** 구간별 경로 그리기용 좌표 */
	public RPoint[] _points = null;

	/** 구간별 길 안내 정보 배열 */
    public String[] _guide = null;
}
