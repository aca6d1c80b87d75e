package rsearch.connector;

/**
 * 경로계산 요청에 대한 응답 Class
 */
public class RouteResult {

	/** 총 경로 거리 */
	public double totalDistance = 0;

	/** 총 경로용 도로 거리 분포 */
	public double[] totalDistanceType = new double[20];
	
	/** 총 경로용 이동 시간 */
	public int totalTraveTime = 0;

	/** 총 경로 coin 정보 */
	public int[] totalCoin = new int[6];

	/** 구간별 결과 */
	public RouteResultSection[] sections = null;

}
